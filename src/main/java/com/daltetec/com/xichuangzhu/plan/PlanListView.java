/*
 * Shows one paged list of a study plan's works, either the not-yet-studied ones (type 0) or the
 * studied ones (any other type), loaded from cloud functions. The constructor inflates the layout
 * and starts the first load. onRefresh resets the page to 1 and onLoad advances it. Both then call
 * one of two fetch methods, whose callbacks fill planWorks, the list PlanWorkAdapter reads, and
 * end the refresh or load-more on the SmartRefreshLayout supplied by the caller. Tapping a row
 * opens a pager over the listed works, long-pressing offers removal, and the check-in button opens
 * a confirm dialog that marks the work studied.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.BaseRecyView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListView extends BaseRecyView {

    /**
     * Used to inflate views, build dialogs and start activities.
     */
    private Context context;
    private View view;
    private RecyclerView recyclerView;
    private PlanWorkAdapter adapter;
    private TextView empty;
    private StudyPlan studyPlan;

    /**
     * 0 selects the unstudied list. Every other value selects the studied list, both for the first
     * load and for each later refresh or load-more.
     */
    private int type;
    /**
     * Backing list for the adapter. A non-empty page 1 replaces it and later pages append to it.
     */
    private List<StudyPlanWork> planWorks = new ArrayList<>();
    /**
     * 1-based page number sent with each request, with perPage items asked for per page.
     */
    private int page = 1;
    private int perPage = 30;
    /**
     * Supplied by the caller. This view only triggers autoRefresh on it and ends its refresh and
     * load-more states.
     */
    private final SmartRefreshLayout smartRefreshLayout;

    public PlanListView(@NonNull Context context, StudyPlan studyPlan, int type, SmartRefreshLayout smartRefreshLayout) {
        this.context = context;
        this.context = context;
        this.studyPlan = studyPlan;
        this.type = type;
        // Inflated without a parent, so the caller attaches it through getView.
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        adapter = new PlanWorkAdapter();
        recyclerView = view.findViewById(R.id.topic_rec_view);
        this.smartRefreshLayout = smartRefreshLayout;
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries by re-running the layout's refresh.
                smartRefreshLayout.autoRefresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setAdapter(adapter);
        L.i("plan+=" + type);
        // Type 0 starts through the layout's autoRefresh. Other types load page 1 directly through
        // onRefresh.
        if (type == 0) {
            smartRefreshLayout.autoRefresh();
        } else {
            onRefresh();
        }
    }


    public View getView() {
        return view;
    }

    /**
     * Requests one page of unstudied works. For example, a page 1 with 30 items replaces
     * planWorks, while an empty page 2 ends load-more with no more data.
     */
    private void getUnStudiedWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", page);
        params.put("perPage", perPage);
        // The tr flag is sent only when the app setting equals "2". Otherwise the key is left out.
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            params.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground("getUnstudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> planWorks, AVException e) {
                // A failed call only ends the refresh or load-more and keeps the current list.
                if (e != null) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // A null or empty result is treated like an empty page, so on page 1 it shows the
                // empty view. On a later page it marks the list as having no more data.
                if (null != planWorks && !planWorks.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        // Clearing happens only here, so an empty or failed page 1 leaves the old
                        // items in planWorks while the list is hidden or unchanged.
                        PlanListView.this.planWorks.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    PlanListView.this.planWorks.addAll(planWorks);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        // A plan with some progress shows the finished text. Otherwise the
                        // layout's own empty text stays.
                        if (studyPlan.getPercent() > 0) {
                            empty.setText("已完成学习");
                        }
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                }

            }
        });

    }

    /**
     * Same flow as getUnStudiedWorks, but it calls the studied-works function and sets its own
     * empty text.
     */
    private void getStudiedWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("page", page);
        params.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            params.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground("getStudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> planWorks, AVException e) {
                if (e != null) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (null != planWorks && !planWorks.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        PlanListView.this.planWorks.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    PlanListView.this.planWorks.addAll(planWorks);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        // A plan with no studied works gets the not-started text. Otherwise the
                        // layout's default text stays.
                        if (studyPlan.getStudiedCount() == 0) {
                            empty.setText("还没有学习");
                        }
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                }

            }
        });

    }

    @Override
    public void attachrec() {
        // Clears the no-more-data state that an earlier finishLoadMoreWithNoMoreData set, so
        // load-more can fire again.
        smartRefreshLayout.setNoMoreData(false);
    }

    @Override
    public void onRefresh() {
        // Every refresh starts from page 1, so the callback replaces the list instead of
        // appending.
        page = 1;
        if (type == 0) {
            getUnStudiedWorks();
        } else {
            getStudiedWorks();
        }

    }

    @Override
    public void onLoad() {
        // page is advanced before the request and rolled back on failure, so a failed load asks
        // for the same page on the next attempt.
        page++;
        if (type == 0) {
            getUnStudiedWorks();
        } else {
            getStudiedWorks();
        }
    }

    /**
     * Shows a one-item menu. Choosing it calls removeWorkFromStudyPlan with the row's object id,
     * and the callback then drops the row at the position captured when the menu opened.
     */
    private void delete(int position) {
        StudyPlanWork studyPlanWork = planWorks.get(position);
        new AlertDialog.Builder(context).setItems(new String[]{"移除作品"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AVCloud.rpcFunctionInBackground("removeWorkFromStudyPlan", new HashMap<String, Object>() {{
                    put("studyPlanWorkId", studyPlanWork.getObjectId());
                }}, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        planWorks.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                });
            }
        }).show();
    }

    /**
     * Opens the confirm dialog. When its listener fires, the work is marked studied locally and
     * the row is rebound. A second dialog for the same work is shown, the shared plan-change flag
     * is set, and a hosting PlanDetailActivity is asked to reload the plan.
     */
    private void doDaka(int position, StudyPlanWork studyPlanWork) {
        DakaConfirmDialog dakaConfirmDialog = new DakaConfirmDialog(context, studyPlanWork);
        dakaConfirmDialog.setDakaListener(new DakaConfirmDialog.DaKadaListener() {
            @Override
            public void daka() {
                studyPlanWork.setStudied(true);
                adapter.notifyItemChanged(position);
                DakaConfirmDialog dialog = new DakaConfirmDialog(context, studyPlanWork);
                dialog.show();
                Constant.studyPlanChange = true;
                if (context instanceof PlanDetailActivity) {
                    ((PlanDetailActivity) context).refreshPlan();
                }
            }
        });
        dakaConfirmDialog.show();
    }


    /**
     * Every row uses one view type, plan_work_item, and binding is delegated to
     * PlanWorkHolder.initData.
     */
    class PlanWorkAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PlanWorkHolder(LayoutInflater.from(context).inflate(R.layout.plan_work_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PlanWorkHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when planWorks is null, so an empty adapter shows no rows.
            return planWorks == null ? 0 : planWorks.size();
        }
    }

    class PlanWorkHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subTitle;
        private TextView daka;

        public PlanWorkHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.work_title);
            subTitle = itemView.findViewById(R.id.work_sub_title);
            daka = itemView.findViewById(R.id.work_daka);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ArrayList<String> poetryIdList = new ArrayList<>();
                        // Works that are null are skipped, so the pager gets only entries that
                        // have a local work id.
                        for (StudyPlanWork studyPlanWork : planWorks) {
                            if (studyPlanWork.getWorks() == null) {
                                continue;
                            }
                            poetryIdList.add(studyPlanWork.getWorks().getLocalWorkId() + "");
                        }
                        Intent intent;
                        // A stored TRANS_LAYOUT of 2 opens PoetryVpSecActivity. Any other value
                        // opens PoetryVpActivity.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryVpSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryVpActivity.class);
                        }
                        intent.putExtra("workList", poetryIdList);
                        intent.putExtra("position", getAdapterPosition());
                        intent.putExtra("fromCollect", true);
                        // Any exception while building or starting the intent is swallowed, so the
                        // tap simply does nothing.
                        context.startActivity(intent);
                    } catch (Exception ignore) {
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so a normal click does not also
                    // fire.
                    delete(getAdapterPosition());
                    return true;
                }
            });
        }

        /**
         * Returns early when the entry or its work is null, leaving the holder's previous text in
         * place. The check-in listener is set again on each bind, so it always uses the currently
         * bound position and work.
         */
        public void initData(final int position) {
            final StudyPlanWork studyPlanWork = planWorks.get(position);
            if (studyPlanWork == null) {
                return;
            }
            Works works = studyPlanWork.getWorks();
            if (works == null) {
                return;
            }
            title.setText(works.getTitle());
            subTitle.setText(works.getSubTitle());
            if (studyPlanWork.getStudied()) {
                daka.setSelected(true);
                daka.setText("已打卡");
            } else {
                daka.setSelected(false);
                daka.setText("打卡");
            }

            daka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDaka(position, studyPlanWork);
                }
            });
        }
    }
}
