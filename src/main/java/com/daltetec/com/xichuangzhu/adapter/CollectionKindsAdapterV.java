/*
 * Shows the same mixed header-and-collection list as CollectionKindsAdapter, using the *_itemv
 * layouts. Collection rows show the traditional-script name in the wyue.otf font and a short
 * description instead of a cover image. View type 0 marks MyModel headers and 1 marks Collections
 * items. Header taps route by kind id: "6" opens books, "4" opens festivals, and ids outside cIDs
 * open CatagoryMoreActivity. Item taps open CatagoryListAct with the tapped collection.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import java.util.Arrays;
import java.util.List;

public class CollectionKindsAdapterV extends RecyclerView.Adapter {


    private Context context;
    private Typeface typeface;
    private List<Object> collectionKindsList;
    /**
     * Kind ids whose header hides "more" and opens no more-screen. "4" is still reachable through
     * its own branch, which runs before this list is checked.
     */
    private List<String> cIDs = Arrays.asList("","4","5","9");

    public CollectionKindsAdapterV(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
        // The font is read from assets once per adapter and shared by all item rows;
        // createFromAsset throws if the asset is missing.
        typeface=Typeface.createFromAsset(context.getResources().getAssets(),"fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            // Both layouts are inflated with a null root, so their root layout parameters are not
            // taken from the RecyclerView.
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_itemv, null));
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class must agree with getItemViewType; every non-MyModel entry is
        // cast to Collections in ItemHolder.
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
        // For example, [MyModel, Collections] gives view types 0 then 1: a header row over one
        // collection row.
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
                // Visibility is set in both branches so a recycled header does not keep the
                // previous kind's state.
                if (cIDs.contains(info.getId())) {
                    more.setVisibility(View.GONE);
                }else {
                    more.setVisibility(View.VISIBLE);
                }
                tv_category_title.setText(info.getName());
                // The listener is replaced on each bind and captures this header's MyModel.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in a fixed order: "6", then "4", then cIDs. Because "4" is in
                        // cIDs, the festival screen is reachable only through its own branch.
                        if (info.getId().equals("6")){
                            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                            return;
                        }
                        // Kind "4" is the festival kind (节日, as ExcerptCategoryActivity names it): its poems and posts screen.
                        if (info.getId().equals("4")) {
                            context.startActivity(new Intent(context, FestivalPoetryActivity.class));
                            return;
                        }
                        // Trace: id "8" passes both early checks and is outside cIDs, so
                        // CatagoryMoreActivity gets kindId "8" and that kind's name. Id "9" is in
                        // cIDs, so the tap does nothing.
                        if (!cIDs.contains(info.getId())) {
                            context.startActivity(new Intent(context, CatagoryMoreActivity.class).putExtra("kindId", info.getId()).putExtra("kindName", info.getName()));
                        }
                    }
                });
            }
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        TextView tvdesc;
        LinearLayout root;

        public ItemHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvName);
            tvdesc = (TextView) view.findViewById(R.id.tvDesc);
            root = (LinearLayout) view.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {
            // The cast relies on getItemViewType having sent only non-MyModel entries to this
            // holder.
            final Collections info = (Collections) collectionKindsList.get(position);
            // The shared typeface is applied on each bind, since a recycled item row is reused for
            // other collections.
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(info.getName_tr() );
            tvdesc.setText(info.getShort_desc());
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
