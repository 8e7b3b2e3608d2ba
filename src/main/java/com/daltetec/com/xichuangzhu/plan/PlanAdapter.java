/*
 * RecyclerView adapter with one header row followed by one row per study plan. The header reads
 * the current user's studiedWorksCount, continualStudyDays and studyDays, and shows zeros when
 * nobody is signed in. Each plan row shows the plan's name, progress bar and counts, and tapping
 * it opens PlanDetailActivity with the plan under "studyPlan". Rows are read from the caller's
 * list at bind time, so the caller must notify the adapter after changing that list. Adapter
 * position p maps to plans.get(p - 1).
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The user's study plans. Position 0 is a header with the current user's study counts; position
 * p > 0 shows plans.get(p - 1) and opens its detail.
 */
public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEAD = 0;
    private static final int ITEM = 1;

    private Context context;
    private List<StudyPlan> plans;

    public PlanAdapter(Context context, List<StudyPlan> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; getItemCount adds one row for it.
        return position == 0 ? HEAD : ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.plan_adapter_head, parent, false));
        }
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.plan_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, which matches getItemViewType because HEAD only ever creates
        // a HeadHolder. Plan rows subtract one for the header, so position 1 binds plans.get(0).
        if (holder instanceof HeadHolder) {
            ((HeadHolder) holder).bind();
        } else {
            ((PlanHolder) holder).bind(plans.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // Three plans give four rows, and an empty list still shows the header.
        return plans.size() + 1;
    }

    private class HeadHolder extends RecyclerView.ViewHolder {
        private TextView studied, continual, days;

        HeadHolder(View itemView) {
            super(itemView);
            studied = (TextView) itemView.findViewById(R.id.plan_head_studied);
            continual = (TextView) itemView.findViewById(R.id.plan_head_continual);
            days = (TextView) itemView.findViewById(R.id.plan_head_days);
        }

        void bind() {
            AVUser user = AVUser.getCurrentUser();
            // Each count falls back to 0 when no user is signed in.
            int studiedCount = user == null ? 0 : user.getInt("studiedWorksCount");
            int continualDays = user == null ? 0 : user.getInt("continualStudyDays");
            int studyDays = user == null ? 0 : user.getInt("studyDays");
            studied.setText("已学 " + studiedCount + " 首");
            continual.setText("连续 " + continualDays + " 天");
            days.setText("累计 " + studyDays + " 天");
        }
    }

    private class PlanHolder extends RecyclerView.ViewHolder {
        private TextView name, info;
        private ProgressBar progress;

        PlanHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.plan_item_name);
            info = (TextView) itemView.findViewById(R.id.plan_item_info);
            progress = (ProgressBar) itemView.findViewById(R.id.plan_item_progress);
        }

        void bind(final StudyPlan plan) {
            name.setText(plan.getName());
            // getPercent is passed straight to setProgress, so it must be on the same scale as the
            // bar's maximum.
            progress.setProgress(plan.getPercent());
            // 5 studied out of 20 works gives "已学 5/20 首".
            String text = "已学 " + plan.getStudiedCount() + "/" + plan.getWorksCount() + " 首";
            if (plan.getLastDate() != null) {
                // The last-study date is appended only when one exists, formatted as
                // year/month/day with slashes.
                text += "  上次学习 " + new SimpleDateFormat("yyyy/MM/dd").format(plan.getLastDate());
            }
            info.setText(text);
            // The listener is set again on every bind, so a recycled row opens the plan it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PlanDetailActivity reads this extra with getParcelableExtra.
                    context.startActivity(new Intent(context, PlanDetailActivity.class).putExtra("studyPlan", plan));
                }
            });
        }
    }
}
