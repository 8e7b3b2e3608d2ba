/*
 * Lists the current user's liked works through the "getLikedWorks2" cloud function, 30 per page,
 * optionally filtered by dynasty, author and form chosen in a collapsible AppBarLayout panel.
 * loadWorks reads the shared paging and filter fields, and its callback replaces workList on page
 * 1 or appends to it. The adapter renders workList. Reaching the bottom of the list increments
 * pageIndex and loads the next page, while choosing a filter resets to page 1. A long press offers
 * "取消收藏", which calls "unlikeWork" and removes the row locally. removedCount tallies those
 * removals so the paging check still recognises full pages.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksRecycleAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏-作品
 */

public class WorksCollectionActivity extends XCZBaseFragmentActivity {

    private ImageView downArr;
    private AppBarLayout appBarLayout;
    private TextView resultTxt;
    private LinearLayout topLine;
    private RecyclerView recyclerView;
    private TextView empty;
    private CollectFiltersView workFiltersView;
    private WorksRecycleAdapter adapter;
    private List<Works> workList = new ArrayList<>();
    /**
     * pageIndex is 1-based and sent as "page"; pageItem is sent as "perPage" and also used to
     * judge whether the last page was full.
     */
    private int pageIndex = 1, pageItem = 30;
    /**
     * Rows removed locally since the last page-1 load; added back to workList.size() so removals
     * do not make a full page look short.
     */
    private int removedCount = 0;
    private boolean isExpanded = false, isLoading = false;
    /**
     * Current filter choices; an empty string or null author means that filter is omitted from the
     * request.
     */
    private String sdynasty,sforms;
    private Authors sAuthor;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_collection);
        // Created before the first loadWorks, because loadWorks shows this dialog on every
        // request.
        dialog = new LoadingDialog(this);
        // Must run before the listeners below, since it creates recyclerView and adapter.
        initView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                L.i("scr=="+workList.size()+"=="+pageIndex);
                // Loads more only at the bottom and only if every page so far came back full: with
                // 30 per page, 30 loaded and 2 removed gives 28 + 2 = 30 >= 30, so page 2 loads; a
                // first page of 20 gives 20 < 30, so no further requests.
                if (!isLoading && !recyclerView.canScrollVertically(1)
                        && workList.size() + removedCount >= pageItem * pageIndex) {
                    L.i("scr========"+workList.size()+"=="+pageIndex*pageIndex);
                    pageIndex++;
                    loadWorks();
                }
            }
        });
        adapter.setLongClick(new WorksRecycleAdapter.LongListener() {
            @Override
            public void onLong(final int position) {
                // The single dialog item is "取消收藏"; its position is captured when the dialog opens
                // and used when it is tapped.
                new AlertDialog.Builder(WorksCollectionActivity.this).setItems(new String[]{"取消收藏"},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                cancleCollectWor(position);
                            }
                        }).show();
            }
        });
        // Initial load with no filters set, page 1.
        loadWorks();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        topLine = (LinearLayout) findViewById(R.id.fw_topline);
        downArr = (ImageView) findViewById(R.id.down_arr);
        resultTxt = (TextView) findViewById(R.id.fw_result);
        workFiltersView = (CollectFiltersView) findViewById(R.id.fw_filter);
        workFiltersView.setType(0);
        appBarLayout = (AppBarLayout) findViewById(R.id.fw_appbar);
        recyclerView = (RecyclerView) findViewById(R.id.fw_recycle);
        empty  = (TextView) findViewById(R.id.empty);
        workFiltersView.setChangeListener(new CollectFiltersView.ChangeFragmentListener() {
            @Override
            public void onSelect(String dynasty, Authors author, String form) {
                sdynasty = dynasty;
                sforms = form;
                sAuthor = author;
                L.i("sel===="+sdynasty+sforms);
                StringBuilder builder = new StringBuilder();
                // Joins the non-empty choices with " - ", e.g. a dynasty, an author and a form
                // give "dynasty - name - form"; if nothing is chosen the summary reads "不限".
                if (!TextUtils.isEmpty(dynasty)) {
                    builder.append(dynasty);
                }
                if (author != null) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append(" - ");
                    }
                    builder.append(author.getName());
                }
                if (!TextUtils.isEmpty(form)) {
                    if (!TextUtils.isEmpty(builder)) {
                        builder.append(" - ");
                    }
                    builder.append(form);
                }
                if (TextUtils.isEmpty(builder)) {
                    builder.append("不限");
                }
                resultTxt.setText(builder);
                // Restarts paging; workList is replaced only when results arrive, and an empty
                // result just hides the list behind the empty view.
                pageIndex = 1;
                loadWorks();
            }
            @Override
            public void onChange(int tabSie) {
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and turns the arrow up; fully collapsed means the
                // offset reaches the total scroll range. Offsets in between leave isExpanded
                // unchanged, so it reflects the last resting state.
                if(verticalOffset == 0) {
                    isExpanded = true;
                    downArr.setRotation(180);
                } else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    isExpanded = false;
                    downArr.setRotation(0);
                }
            }
        });
        // Starts collapsed because isExpanded is initially false.
        appBarLayout.setExpanded(isExpanded);
        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded,true);
                // When opening the panel, the list is also scrolled back to its first item.
                if(isExpanded) {
                    recyclerView.smoothScrollToPosition (0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorksRecycleAdapter(this, workList);
        adapter.setFromCollect(true);
        recyclerView.setAdapter(adapter);
    }
    private void loadWorks() {
        L.i("scr======load");
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("perPage", pageItem);
        // Adds "tr" = true only when the application's getFanjian setting is "2".
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            params.put("tr", true);
        }
        if (!TextUtils.isEmpty(sdynasty)) {
            params.put("dynasty", sdynasty);
        }
        if (sAuthor != null) {
            params.put("authorId", sAuthor.getObjectId());
        }
        if (!TextUtils.isEmpty(sforms)) {
            // The server expects a kind code, so the displayed form label is translated; an
            // unknown label sends an empty kind.
            params.put("kind", getForm(sforms));
        }
        AVCloud.rpcFunctionInBackground("getLikedWorks2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> list, AVException e) {
                // Dismissed on every outcome, including errors, so the dialog never stays up after
                // a request.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // An empty page after page 1 changes nothing. Because the list stays short, the
                // scroll check stops: 60 items at pageIndex 3 gives 60 < 90.
                if (list == null || list.isEmpty()) {
                    if (pageIndex == 1) {
                        empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    empty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    if (pageIndex == 1) {
                        workList.clear();
                        // A fresh first page makes earlier removals irrelevant to the paging
                        // arithmetic.
                        removedCount = 0;
                    }
                    workList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Compares against string resources so the mapping follows whatever labels the filter view
     * shows for the current locale.
     */
    private String getForm(String form) {
        if (getString(R.string.shi).equals(form))
            return "shi";
        else if (getString(R.string.ci).equals(form))
            return "ci";
        else if (getString(R.string.wen).equals(form))
            return "wen";
        else if (getString(R.string.qu).equals(form))
            return "qu";
        else if (getString(R.string.fu).equals(form))
            return "fu";
        else
            return "";
    }
    private void cancleCollectWor(final int position) {
        // Ignores a position past the end, which can happen if the list shrank or was reloaded
        // while the dialog was open.
        if(position >= workList.size()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workList.get(position).getObjectId());
        AVCloud.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object map, AVException e) {
                // The row is removed only when the call returns no exception and a non-null
                // result; otherwise the list is left unchanged.
                if (e == null && map != null) {
                    ToastUtils.shortShowToast("取消成功");
                    try {
                        // Any exception from removing or notifying is swallowed; removedCount is
                        // raised so the scroll check still treats the pages as full.
                        workList.remove(position);
                        removedCount++;
                        adapter.notifyItemRemoved(position);
                    }catch (Exception ignored) {

                    }

                }
            }
        });
    }
}
