/*
 * Shows a mixed list in which MyModel entries are kind headers and every other entry is a
 * Collections item. getItemViewType returns 0 for MyModel and 1 otherwise; onCreateViewHolder
 * picks the layout from that value, and onBindViewHolder dispatches by holder class. A header tap
 * routes by kind id: "6" opens the books screen, "4" opens the festival screen, and ids not in
 * cIDs open CatagoryMoreActivity with the kind's id and name. An item tap opens CatagoryListAct
 * for that collection.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.FestivalPoetryActivity;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class    CollectionKindsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> collectionKindsList;
    /**
     * Kind ids whose header hides the "more" link and does not open CatagoryMoreActivity. "4" is
     * in this list, but it is routed to its own screen before this list is checked.
     */
    private List<String> cIDs = Arrays.asList("","4","5","9");

    public CollectionKindsAdapter(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            // Both layouts are inflated with a null root, so their root layout parameters are not
            // taken from the RecyclerView.
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_item, null));
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class matches getItemViewType, so every non-MyModel entry reaches ItemHolder
        // and is cast to Collections. The list may therefore hold only MyModel and Collections
        // objects, or the cast throws.
        if(holder instanceof ItemHolder){
            ((ItemHolder)holder).bindViews(position);
        }else{
            ((HeadHolder)holder).bindViews(position);
        }
    }

    @Override
    public int getItemCount() {
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, [MyModel, Collections, Collections] gives view types 0, 1, 1: one header
        // row followed by two collection rows.
        return collectionKindsList.get(position) instanceof MyModel ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class HeadHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        LinearLayout more;
        LinearLayout root;

        public HeadHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvGroup);
            more = (LinearLayout) view.findViewById(R.id.ca_more);
            root = (LinearLayout) view.findViewById(R.id.head_line);
        }

        private void bindViews(int position) {
            final MyModel info = (MyModel) collectionKindsList.get(position);
            if (info != null) {
                tv_category_title.setText(info.getName());
                // Visibility is set both ways because a recycled header keeps the state of the
                // kind it showed before.
                if (cIDs.contains(info.getId())) {
                    more.setVisibility(View.GONE);
                }else {
                    more.setVisibility(View.VISIBLE);
                }
                if (info != null) {
                    tv_category_title.setText(info.getName());
                    // The listener is replaced on each bind and captures this header's MyModel.
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The order of checks matters: "6" and "4" return early, and only then
                            // is cIDs consulted. Without the "4" branch, a festival tap would do
                            // nothing because "4" is in cIDs.
                            if (info.getId().equals("6")){
                                context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                                return;
                            }
                            // Kind "4" is the festival kind (节日, as ExcerptCategoryActivity names it): its poems and posts screen.
                            if (info.getId().equals("4")) {
                                context.startActivity(new Intent(context, FestivalPoetryActivity.class));
                                return;
                            }
                            // Trace: id "7" is neither "6" nor "4" and is not in cIDs, so
                            // CatagoryMoreActivity opens with kindId "7". Id "5" passes both early
                            // checks but is in cIDs, so the tap does nothing.
                            if (!cIDs.contains(info.getId())) {
                                context.startActivity(new Intent(context, CatagoryMoreActivity.class).putExtra("kindId", info.getId()).putExtra("kindName", info.getName()));
                            }
                        }
                    });
                }
            }
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        CircleImageView imgPic;
        LinearLayout root;

        public ItemHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvName);
            imgPic = (CircleImageView) view.findViewById(R.id.imgPic);
            root = (LinearLayout) view.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {
            // The cast relies on getItemViewType having sent only non-MyModel entries to this
            // holder.
            final Collections info = (Collections) collectionKindsList.get(position);
            tv_category_title.setText(info.getName());
            imgPic.setImageResource(info.getCoverRes(context));
            // Set on each bind, capturing the bound Collections, so a tap opens the item this row
            // shows now.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    intent.putExtra(Collections.class.getSimpleName(), info);
                    context.startActivity(intent);
                }
            });

        }
    }
}
