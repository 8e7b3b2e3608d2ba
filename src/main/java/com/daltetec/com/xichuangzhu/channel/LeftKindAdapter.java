/*
 * Shows a single-selection list of channel kinds whose entries may be ChannelKind objects or plain
 * strings. The selected row gets a white background and the other rows get the view background
 * color. Tapping a different row first reports its kind id to the LeftSeclectListener, then moves
 * the selection and rebinds every row.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ChannelKind;

import java.util.List;

public class LeftKindAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Entries must be ChannelKind or String, because initData casts every other entry to String.
     */
    private List<Object> kindsList;
    /**
     * Index of the highlighted row; it starts at 0, so the first row begins selected.
     */
    private int selPosition=0;
    private LeftSeclectListener leftLisener;



    public LeftKindAdapter(Context context, List<Object> kindsList) {
        this.context = context;
        this.kindsList=kindsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftHolder(LayoutInflater.from(context).inflate(R.layout.left_kind_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LeftHolder) holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return kindsList==null?0:kindsList.size();
    }

    class LeftHolder extends RecyclerView.ViewHolder{
        TextView textView;
        String kindId="";
        public LeftHolder(View itemView) {
            super(itemView);
            textView=(TextView)itemView;
        }

        public void initData(final int position) {
            Object object=kindsList.get(position);
            if(object instanceof ChannelKind){
                textView.setText(((ChannelKind)object).getName());
                kindId=((ChannelKind) object).getObjectId();
            }else{
                // A String entry serves as both the label and the kind id.
                textView.setText((String)object);
                kindId=(String)object;
            }
            if(selPosition==position){
                textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            }else{
                textView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so the listener is
                    // never told about the same kind twice in a row.
                    if(selPosition==position){return;}
                    if(leftLisener!=null){
                        leftLisener.onSelect(kindId);
                    }
                    // The listener runs first; doSelect then records the position and redraws all
                    // rows, so both the old and the new highlight update.
                    doSelect(position);
                }
            });

        }
    }

    public void doSelect(int position){
        this.selPosition=position;
        notifyDataSetChanged();
    }

    public void setLeftLisener(LeftSeclectListener seclectListener){
        this.leftLisener=seclectListener;
    }

    public interface LeftSeclectListener{
        void onSelect(String kindId);
    }
}
