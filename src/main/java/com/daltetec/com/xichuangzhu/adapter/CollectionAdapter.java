/*
 * Shows collections, each as its name and a round cover image. A tap opens CatagoryListAct with
 * the tapped Collections object under the key "Collections" and "from" set to FragmentCategory's
 * simple name. The click listener is attached once per holder in its constructor, and the item is
 * looked up when the click happens.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Collections> collectionses;

    public CollectionAdapter(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the row XML's layout parameters
        // and leaves attaching to RecyclerView.
        return new CAViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CAViewHolder)holder).bindViews(position);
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

    class CAViewHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        CircleImageView imgPic;

        public CAViewHolder(View view) {
            super(view);
            tv_category_title = (TextView) view.findViewById(R.id.tvName);
            imgPic = (CircleImageView) view.findViewById(R.id.imgPic);
            // The listener is set once per holder, and getAdapterPosition is read at click time,
            // so a recycled holder opens the collection it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections col = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());

                    // The key is the class's simple name, "Collections", so the receiving screen
                    // must read the extra under that same name.
                    intent.putExtra(Collections.class.getSimpleName(), col);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int position) {
            Collections info = collectionses.get(position);
            tv_category_title.setText(info.getName() );
            // getCoverRes resolves the cover to a drawable resource id through the context; the
            // image is set on every bind, replacing the one from the holder's previous item.
            imgPic.setImageResource(info.getCoverRes(context));

        }
    }
}
