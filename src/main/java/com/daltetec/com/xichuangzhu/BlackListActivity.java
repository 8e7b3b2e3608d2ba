/*
 * Shows the signed-in user's block list as a paged, swipeable list backed by cloud "BlockUser"
 * rows. Pull-to-refresh and load-more both set pageIndex and then call loadData, whose async
 * callback fills the shared userList and updates the refresh layout and empty view. Swiping a row
 * away calls the "unblockUser" cloud function for that row's target user and removes the row from
 * the list.
 */
package com.daltetec.com.xichuangzhu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.adapter.BlackListAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单列表页面
 */
public class BlackListActivity extends MyBaseActivity implements OnLoadMoreListener, OnRefreshListener {

  private BlackListAdapter adapter;
  /**
   * The adapter is built on this same list instance, so the callbacks change it in place and then
   * notify the adapter.
   */
  private List<AVObject> userList = new ArrayList<>();
  private SmartRefreshLayout swipeRefreshLayout;
  private RecyclerView recyclerView;
  private TextView empty;

  /**
   * One-based page number read by loadData. Page 1 means a refresh that replaces the list; a
   * higher page appends to it.
   */
  private int pageIndex = 1;
  private int pageCount = 15;
  private ItemTouchHelper helper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_list);
    TextView preTitle = findViewById(R.id.back_text);
    preTitle.setText("返回");
    TextView titleText = findViewById(R.id.title_text);
    titleText.setText("黑名单");
    swipeRefreshLayout = findViewById(R.id.black_swipe);
    recyclerView = findViewById(R.id.black_list);
    empty = findViewById(R.id.empty);
    swipeRefreshLayout.setOnLoadMoreListener(this);
    swipeRefreshLayout.setOnRefreshListener(this);
    adapter = new BlackListAdapter(this, userList);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter);
    helper = new ItemTouchHelper(callback);
    helper.attachToRecyclerView(recyclerView);


    // Triggers onRefresh, so the first page loads through the same path as a manual
    // pull-to-refresh.
    swipeRefreshLayout.autoRefresh();
  }

  private void loadData() {
    AVQuery<AVObject> query = new AVQuery<>("BlockUser");
    query.setLimit(pageCount);
    // Skips earlier pages; for example, page 3 with 15 per page skips 30 rows and returns rows 31
    // to 45.
    query.skip((pageIndex-1)*pageCount);
    // Only rows owned by the current user. Including targetUser lets removeBlack read the target
    // user without a separate fetch.
    query.whereEqualTo("user", AVUser.getCurrentUser());
    query.include("targetUser");
    query.addDescendingOrder("createdAt");
    query.findInBackground(new FindCallback<AVObject>() {
      @Override
      public void done(List<AVObject> list, AVException e) {
        if (e != null) {
          if (pageIndex==1){
            swipeRefreshLayout.finishRefresh(false);
          }else {
            // Undoes the increment from onLoadMore, so the next load-more asks for the same page
            // again.
            pageIndex--;
            swipeRefreshLayout.finishLoadMore(false);
          }
          return;
        }
        // A null list counts the same as an empty page. On
        // page 1 the empty view replaces the list. On a later page loading stops with no more
        // data.
        if (list==null || list.size()==0){
          if (pageIndex==1){
            swipeRefreshLayout.finishRefresh(false);
            empty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
          }else {
            swipeRefreshLayout.finishLoadMoreWithNoMoreData();
          }
          return;
        }else {
          swipeRefreshLayout.setVisibility(View.VISIBLE);
          empty.setVisibility(View.GONE);
        }
        // A refresh clears old rows before adding the new page; load-more keeps existing rows and
        // appends.
        if (pageIndex==1){
          userList.clear();
          swipeRefreshLayout.finishRefresh(false);
        }else {
          swipeRefreshLayout.finishLoadMore();
        }
        userList.addAll(list);
        adapter.notifyDataSetChanged();
      }
    });
  }

  public void onComeBackForFinish(View view) {
    finish();
  }

  /**
   * Swipe-only handling: long-press drag is off, onMove never reorders, and a swipe either way
   * removes the row.
   */
  ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
    @Override
    public boolean isLongPressDragEnabled() {
      return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      // Position is read from the holder at swipe time, so it matches the current contents of
      // userList.
      int position = viewHolder.getAdapterPosition();
      // Must run before userList.remove, because removeBlack looks up the row at this same
      // position.
      removeBlack(position);
      userList.remove(position);
      adapter.notifyItemRemoved(position);
    }
  };

  /**
   * Sends the current user's id and the row's target user id to the "unblockUser" cloud function;
   * the result only decides which toast appears.
   */
  private void removeBlack(int position) {
    AVObject avObject = userList.get(position);
    // Returns without any cloud call if the row or its included target user is missing.
    if (avObject==null) return;
    AVUser targetUser = avObject.getAVUser("targetUser");
    if (targetUser==null) return;

    Map<String, String> params = new HashMap<>();
    params.put("userId", AVUser.getCurrentUser().getObjectId());
    if (targetUser==null) return;
    params.put("targetUserId", targetUser.getObjectId());
    AVCloud.callFunctionInBackground("unblockUser", params, new FunctionCallback() {
      @Override
      public void done(Object object, AVException e) {
        if (e==null){
          ToastUtils.shortShowToast("移除黑名单成功");
        }else{
          ToastUtils.shortShowToast("移除黑名单失败");

        }
      }
    });

  }

  @Override
  public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    // Incremented before loadData, which reads pageIndex to compute the skip.
    pageIndex++;
    loadData();
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    // Resets paging so loadData treats the result as a fresh first page.
    pageIndex = 1;
    loadData();
  }
}
