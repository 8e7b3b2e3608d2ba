package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Lists saved quotes (Review objects). Each row shows the quote on one line and the author
 * followed by the work in 《》 on the other, with the date view hidden. The click and long-click
 * listeners are attached once in the holder constructor and read getAdapterPosition when the event
 * happens, so they follow the row's current place. A tap opens QuoteVpActivity with the whole list
 * and the tapped index. A long press forwards the index to the optional LongListener.
 */
public class QuoteRecycleAdapter extends RecyclerView.Adapter {

    private Context context;
    private LongListener longListener;
    private List<Review> quoteList;
    private boolean fromCollect;

    public QuoteRecycleAdapter(Context context, List<Review> quoteList) {
        this.context = context;
        this.quoteList = quoteList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false keeps the row layout's size
        // parameters.
        return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.my_list_view_item, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WorkHolder)holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return quoteList == null?0:quoteList.size();
    }


    class WorkHolder extends RecyclerView.ViewHolder{

        TextView recmdTitle;
        TextView recmdAuthor;
        ImageView delBtn;

        public WorkHolder(View itemView) {
            super(itemView);
            recmdTitle = (TextView) itemView.findViewById(R.id.quote);
            recmdAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
            delBtn = (ImageView) itemView.findViewById(R.id.del_btn);
            itemView.findViewById(R.id.date_time).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuoteVpActivity.class);
                    // The cast requires the runtime List to be Serializable (ArrayList is); the
                    // whole list goes in the extra so the next screen can page through it from the
                    // given position.
                    intent.putExtra("reviewList", (Serializable) quoteList);
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                    // being removed or its position is not yet laid out.
                    intent.putExtra("position",getAdapterPosition());
                    context.startActivity(intent);
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longListener != null)
                        longListener.onLong(getAdapterPosition());
                    // Returning true consumes the long press even when no listener is set, so no
                    // click follows it.
                    return true;
                }
            });
        }

        public void initData(int position){
            final Review review = quoteList.get(position);
            recmdTitle.setText(review.getQuote());
            // An author "A" and a work "B" give "A《B》".
            recmdAuthor.setText(review.getAuthor()+"《" + review.getWork() + "》");
        }
    }

    /**
     * Can be set or replaced at any time, because the holders read the field only when a long
     * press happens.
     */
    public  void setLongClick(LongListener longClickListener){
        this.longListener = longClickListener;
    }

    public interface LongListener{
        void onLong(int position);
    }
}
