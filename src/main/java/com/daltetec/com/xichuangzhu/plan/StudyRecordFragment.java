/*
 * Lists the works a user has studied, paging through the getStudyWorkRecordsByUser cloud function
 * for the userId given in the fragment's arguments. The fragment has no refresh layout of its own.
 * It drives the host MyHomePageActivity's SmartRefreshLayout, so it only works inside that
 * activity. The first page loads when the view is built, and load and refresh move the shared page
 * counter before calling the same loader. Replies fill planWorks, which SrAdapter and SrHolder
 * read by position, and tapping a row opens the poem detail with the record's Works object.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyRecordFragment extends Fragment {

    private View view;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private TextView empty;
    private SrAdapter adapter;
    /**
     * Pages hold 30 records here. page is shared by load, refresh and the reply callback.
     */
    private int page = 1, perPage = 30;
    private String userId;
    private List<StudyPlanWork> planWorks = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, userId stays null and is sent as null in the request.
        if (getArguments() != null)
            userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_study_record, container, false);
        initView();
        return view;
    }

    private void initView() {
        // The cast assumes the host is MyHomePageActivity; in any other activity it throws
        // ClassCastException.
        smartRefreshLayout = ((MyHomePageActivity) getActivity()).smartRefreshLayout;
        empty = view.findViewById(R.id.empty);
        recyclerView = view.findViewById(R.id.record_recycle);
        adapter = new SrAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), ScreenUtils.dip2px(getActivity(), 20), 1));
        recyclerView.setAdapter(adapter);

        // Loads page 1 immediately, because page starts at 1, without waiting for the host's
        // refresh gesture.
        getRecords();
    }

    public void load() {
        page++;
        getRecords();
    }

    public void refresh() {
        page = 1;
        getRecords();
    }

    private void getRecords() {
        Map map = new HashMap();
        map.put("userId", userId);
        map.put("page", page);
        map.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getStudyWorkRecordsByUser", map, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> object,AVException e) {
                // A null or empty reply is handled the same way whether or not an error came with
                // it. On page 1 the list is hidden and the empty message shown; on later pages the
                // host layout is told there is no more data.
                if (object == null || object.isEmpty()) {
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // Visibility is reset on every non-empty reply, so a list that was empty
                    // before becomes visible again after a later refresh that succeeds.
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // page 1 replaces the old records and later pages append, with the choice made
                    // from page as it is when the reply arrives.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        planWorks.clear();
                    } else smartRefreshLayout.finishLoadMore();
                    planWorks.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    private class SrAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SrHolder(LayoutInflater.from(getActivity()).inflate(R.layout.study_record_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((SrHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return planWorks.size();
        }
    }

    private class SrHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView time;
        private TextView name;


        public SrHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.study_title);
            time = itemView.findViewById(R.id.study_time);
            name = itemView.findViewById(R.id.study_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records without a Works object ignore the tap.
                    StudyPlanWork planWork = planWorks.get(getAdapterPosition());
                    if (planWork == null || planWork.getWorks() == null) return;
                    Intent intent;
                    if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                        intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(getActivity(), PoetryDetailAct.class);
                    }
                    // The detail screen gets the FragmentLibrary simple name as "from" and the
                    // Works object itself under the key "Works". For that putExtra overload to
                    // compile, Works must be Parcelable or Serializable.
                    intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), planWork.getWorks());
                    startActivity(intent);
                }
            });
        }

        public void initData(int position) {
            StudyPlanWork planWork = planWorks.get(position);
            // A record missing its works, study plan or time throws here. The catch keeps the list
            // alive, and that row's views keep whatever text they already had.
            try {
                title.setText(planWork.getWorks().getAuthor() + " 《" + planWork.getWorks().getTitle() + "》");
                // studiedAt is passed to DateTimeFormat.fromTodayString, and the resulting string
                // is what appears.
                time.setText(DateTimeFormat.fromTodayString(planWork.getStudiedAt()));
                name.setText(planWork.getStudyPlan().getName());
            }catch (Exception e){
                e.printStackTrace();
                L.i("studyPlanWork=="+planWork.getObjectId());
            }

        }
    }
}
