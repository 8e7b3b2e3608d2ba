/*
 * Shows a mixed list of AVObjects as cards that all share the topic_item layout and TopicHolder.
 * bindData picks its path from the object's runtime type. A TopicModel gets a label from its kind,
 * its date and item count, and a click that opens a detail screen chosen by kind. A Quiz gets the
 * quiz label and participant count, and a click that opens its ranking list. Objects of any other
 * type bind nothing, so the recycled row keeps whatever it showed before.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public class TopicSubAdapter extends RecyclerView.Adapter {

    private final int HEAD = 0, ITEM = 1;
    private Context context;
    /**
     * Only TopicModel and Quiz instances are drawn, and elements of any other AVObject type are
     * skipped inside bindData.
     */
    private List<AVObject> topicModels;

    public TopicSubAdapter(Context context, List<AVObject> topicModels) {
        this.context = context;
        this.topicModels = topicModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position gets a TopicHolder, because this adapter does not override
        // getItemViewType.
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.topic_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return topicModels == null?0:topicModels.size();
    }

    class TopicHolder extends RecyclerView.ViewHolder{

        private TextView type,name,time,count;
        private ImageView cover,topic_icon;
        private LinearLayout root;

        public TopicHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.topic_type);
            name = (TextView) itemView.findViewById(R.id.topic_name);
            time = (TextView) itemView.findViewById(R.id.topic_time);
            cover = (ImageView) itemView.findViewById(R.id.topic_img);
            topic_icon = (ImageView) itemView.findViewById(R.id.topic_icon);
            count = (TextView) itemView.findViewById(R.id.topic_count);
            root = (LinearLayout) itemView.findViewById(R.id.topic_item_root);
        }

        public void bindData(int position){
           final AVObject avObj = topicModels.get(position);
            if (avObj instanceof TopicModel) {
                final TopicModel topicModel = (TopicModel) avObj;
                // Kind 0 maps to f_huodong and 1 to f_zhengji, while 2 and 3 share f_youxi. Any
                // other kind leaves str empty, which clears the label.
                int kind = topicModel.getKind();
                String str = "";
                switch (kind) {
                    case 0:
                        str = context.getString(R.string.f_huodong);
                        break;
                    case 1:
                        str = context.getString(R.string.f_zhengji);
                        break;
                    case 2:
                    case 3:
                        str = context.getString(R.string.f_youxi);
                        break;
                }
                type.setText(str);
                name.setText(topicModel.getTitle());
                time.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
                count.setText(topicModel.getItemCounts()+"");
                // Set to VISIBLE here because the Quiz branch hides the same view, and a recycled
                // row may arrive hidden.
                topic_icon.setVisibility(View.VISIBLE);
                // Height in pixels uses integer math. On a screen 1080 pixels wide, 1080*3/7 =
                // 462. The same line appears in the Quiz branch so both card types match.
                cover.getLayoutParams().height = ScreenUtils.getScreenWidth(context)*3/7;
                ImageUtils.loadImage(topicModel.getCover(),cover);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Kind is read again at click time. Kinds 0 and 1 open
                        // TopicDetailActivity, kinds 2 and 3 open TopicGameDetActivity, and any
                        // other kind makes the click do nothing.
                        if (topicModel.getKind() == 0 || topicModel.getKind() == 1) {
                            context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic", topicModel));
                        } else if (topicModel.getKind() == 2 || topicModel.getKind() == 3){
                            context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic", topicModel));
                        }
                    }
                });
            } else if (avObj instanceof Quiz) {
                final Quiz quiz = (Quiz) avObj;
                type.setText(context.getString(R.string.f_dati));
                name.setText(quiz.getTitle());
                // The participant count fills the time slot, with the suffix "人参与" appended.
                time.setText(quiz.getUserCount() + "人参与");
                // The icon is hidden here, and the TopicModel branch sets it back to visible.
                topic_icon.setVisibility(View.GONE);
                // Cleared because a recycled row may still show a topic's item count.
                count.setText("");
                cover.getLayoutParams().height = ScreenUtils.getScreenWidth(context)*3/7;
                ImageUtils.loadImage(quiz.getCover(),cover);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole Quiz object goes along as an extra, so Quiz must match one of
                        // Intent's putExtra overloads.
                        context.startActivity(new Intent(context, RankListActivity.class).putExtra("quiz", quiz));
                    }
                });
            }
        }
    }

    class TopHeadHolder extends RecyclerView.ViewHolder{

        public TopHeadHolder(View itemView) {
            super(itemView);
        }
    }

}
