/*
 * Binds a list of Works to RecyclerView rows that show dynasty, author, title and the first
 * sentence of the content. Tapping a row sends the ids of every listed work, the tapped position
 * and the fromCollect flag to one of two pager activities. A stored TRANS_LAYOUT preference
 * chooses which activity opens. A long press goes to an optional LongListener that a caller
 * supplies through setLongClick.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class WorksRecycleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Works> worksList;

    /**
     * This flag is passed unchanged to the detail activity as the "fromCollect" extra on every row
     * click.
     */
    private boolean fromCollect;

    public WorksRecycleAdapter(Context context, List<Works> works) {
        this.context = context;
        worksList = works;
    }

    public void setFromCollect(boolean fromCollect) {
        this.fromCollect = fromCollect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.work_recycle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WorkHolder) holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return worksList == null ? 0 : worksList.size();
    }


    class WorkHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_dynasty, tv_author, tv_sub_title;

        public WorkHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_dynasty = (TextView) itemView.findViewById(R.id.tv_dynasty);
            tv_author = (TextView) itemView.findViewById(R.id.author_and_title);
            tv_sub_title = (TextView) itemView.findViewById(R.id.tv_sub_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id list is rebuilt from the current worksList on every click, so the
                    // detail screen gets the whole list and can page away from the tapped work.
                    ArrayList<String> collectIds = new ArrayList<>();
                    for (Works works : worksList) {
                        collectIds.add(works.getLocalWorkId() + "");
                    }
                    Intent intent;
                    // A stored value of 2 opens PoetryVpSecActivity, and any other value opens
                    // PoetryVpActivity. Both receive the same three extras.
                    if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(context, PoetryVpSecActivity.class);
                    } else {
                        intent = new Intent(context, PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", collectIds);
                    // The position is read at click time, so it reflects where the holder sits now
                    // rather than where it was bound.
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("fromCollect", fromCollect);
                    context.startActivity(intent);
                }
            });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(longListener!=null){
                            longListener.onLong(getAdapterPosition());
                        }
                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire. This holds even when no LongListener is set.
                        return true;
                    }

                });
        }

        public void initData(int position) {
            Works works = worksList.get(position);

            String title = TextUtils.isEmpty(works.getTitle()) ? "" : works.getTitle()
                    .replace("[", "").replace("]", "");
            String content = TextUtils.isEmpty(works.getContent()) ? "" : works.getContent().replace("[", "")
                    .replace("]", "");

            // end of the first sentence, up to the earlier of "。" and "？"
            int index1 = content.indexOf("。") + 1;
            int index2 = content.indexOf("？") + 1;
            // This uses the same sentence-end rule as WorksAdapter. For "ab？cd。" the index is 3,
            // and with no "。" at all the excerpt is empty.
            int index = (index2 != 0 && index2 < index1) ? index2 : index1;

            // Nothing here changes visibility. Dynasty is always wrapped in brackets, and author
            // is set untrimmed.
            tv_dynasty.setText("[" + works.getDynasty() + "]");
            tv_author.setText(works.getAuthor());
            tv_title.setText(title);
            tv_sub_title.setText(content.substring(0, index));

        }
    }
    /**
     * The long-press callback is optional. When it is null, long presses are consumed and ignored.
     */
    private LongListener longListener;
    public interface  LongListener{
        void onLong(int pos);
    }
    public void setLongClick(LongListener longListener){
        this.longListener=longListener;
    }
}
