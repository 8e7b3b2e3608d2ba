/*
 * Lists a store page: position 0 holds a Store rendered as a header with its banner and
 * description, and each later position holds a Product rendered as a card. getItemViewType picks
 * the header type only for position 0, so the data list must start with the Store and hold only
 * Products after it, or a cast in bindData fails. Tapping a product card hands its link to
 * Utils.gotoMarket.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class MarketSubAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Object> datas;
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int head = 0;
    private final int item = 1;

    public MarketSubAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == head) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.market_head, null));
        } else {
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.market_item, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which matches the view type chosen for the position.
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).bindData();
        } else {
            ((ItemHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? head : item;
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView desc;

        public HeadHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.store_img);
            desc = itemView.findViewById(R.id.store_desc);
        }

        public void bindData() {
            // Always reads index 0, whatever position the header is bound at.
            Store store = (Store) datas.get(0);
            ImageUtils.loadImage(store.getBanner(), imageView);
            desc.setText(store.getDesc());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView name;
        private TextView fix;
        private TextView desc;
        private ImageView imageView;

        public ItemHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.pro_root);
            name = itemView.findViewById(R.id.pro_name);
            fix = itemView.findViewById(R.id.pro_fix);
            desc = itemView.findViewById(R.id.pro_desc);
            imageView = itemView.findViewById(R.id.pro_img);
        }

        public void bindData(int p) {
            final Product product = (Product) datas.get(p);
            name.setText(product.getName());
            fix.setText(product.getuffix());
            desc.setText(product.getDesc());

            int wid = Utils.getScreenWidth(context);
            // Scales the cover to the full screen width while keeping its aspect ratio; a 1080px
            // screen and a 750 by 500 cover give a factor of 1.44 and a height of 720px.
            float width = (float) wid / product.getCoverWidth();
            int height = (int) (width * product.getCoverHeight());
            imageView.getLayoutParams().height = height;
            imageView.getLayoutParams().width = RecyclerView.LayoutParams.MATCH_PARENT;
            ImageUtils.loadImage(product.getBanner(), imageView);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The product is captured at bind time, so a recycled card opens the link of
                    // the product it last showed.
                    Utils.gotoMarket(context,product.getLinkurl());
                }
            });
        }
    }
}
