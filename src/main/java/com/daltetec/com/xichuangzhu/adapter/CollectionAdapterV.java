/*
 * Shows collections as a traditional-script name in the wyue.otf font above a short description,
 * with no image. A tap opens CatagoryListAct with the tapped Collections object under
 * "Collections" and "from" set to FragmentCategory's simple name. Row layout and click routing
 * follow the same pattern as CollectionAdapter, but with the fragment_category_child_itemv layout.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;

import java.util.List;

public class CollectionAdapterV extends RecyclerView.Adapter {


    private Context context;
    private Typeface typeface;
    private List<Collections> collectionses;

    public CollectionAdapterV(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
        // The font is loaded from assets once per adapter and shared by every row instead of being
        // read on each bind. createFromAsset throws if the font file is absent.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the row XML's layout parameters
        // and leaves attaching to RecyclerView.
        return new CViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CViewHolder)holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        // The list is not null-checked, so the adapter must be given a non-null list.
        return collectionses.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items are inserted, removed or
        // moved.
        return position;
    }

    class CViewHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        TextView tvdesc;


        public CViewHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvName);
            tvdesc = (TextView) view.findViewById(R.id.tvDesc);
            // Set once per holder; the position is read at click time so a recycled holder opens
            // the collection it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections col = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());

                    // The key is the class's simple name, "Collections"; CatagoryListAct must use
                    // the same key to read it back.
                    intent.putExtra(Collections.class.getSimpleName(), col);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int position) {
            Collections info = collectionses.get(position);
            // The shared typeface is applied on each bind, and name and description are both
            // overwritten, so nothing from a recycled row's previous item remains.
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(info.getName_tr() );
            tvdesc.setText(info.getShort_desc());
        }
    }
}
