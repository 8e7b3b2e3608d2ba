/*
 * Shows one poetry list, passed in through the intent, as a paged RecyclerView whose first row is
 * the list header and whose other rows are works loaded from the getListWorks2 cloud function. Two
 * lists move together by index: workList feeds the adapter, and pworkList holds the server link
 * objects, so every delete and drag must touch both. When the list belongs to the viewer (isMe),
 * the menu offers edit, add, reorder and delete. Reorder mode is left through the finish button or
 * Back, and either one calls order() to save showOrder. Other viewers can like and unlike the
 * list. Every viewer can look up or create a study plan and share the list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PListAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The refresh layout calls onRefresh and onLoadMore, which set pageIndex and then call getPlList.
 * Clicks on the header controls all go to the single onClick switch.
 */
public class PoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private PListAdapter adapter;
    private PoetryList poetryList;
    /**
     * Given to the adapter when it is built, and only ever cleared and refilled, never reassigned.
     * Index 0 is the PoetryList header, and the later indices hold Works.
     */
    private List<Object> workList = new ArrayList<>();
    /**
     * Index i is the link object for workList index i. Index 0 is poetryList itself, so order()
     * starts its loop at 1.
     */
    private List<AVObject> pworkList = new ArrayList<>();
    private ItemTouchHelper helper;
    private ImageView imgCollect;
    /**
     * Set by checkColl and changed by collect and delCollect. onClick reads it to choose between
     * liking and unliking.
     */
    private boolean liked;
    private TextView addLine, plTitle, empty,plFinsh;
    private LinearLayout addedLine;
    private RelativeLayout planLine;
    private ImageView imageMore,pl_share;
    private UploadingDialog dialog ;
    private StudyPlan studyPlan;
    /**
     * Read from the intent and false by default. It turns on owner features: drag, delete, the
     * full menu and the shifted share icon.
     */
    private Boolean isMe;
    /**
     * Sent to the server as perPage.
     */
    private int pageCount=30;
    /**
     * The page number starts at 1. onRefresh resets it to 1 and onLoadMore adds 1 to it.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        isMe = getIntent().getBooleanExtra("isMe", false);
        // With no list, initView is skipped, so no views are bound and the dialog stays null.
        if (poetryList == null)
            return;
        // Cannot be cancelled, so it stays up until a background save or plan creation finishes.
        // order() and addToPlan() show it.
        dialog = new UploadingDialog(this, "正在同步...");
        dialog.setCancelable(false);
        initView();
    }

    private void initView() {
        empty = findViewById(R.id.empty);
        plTitle = findViewById(R.id.pl_title);
        plTitle.setText("");
        plFinsh = findViewById(R.id.pl_finish);
        imageMore = findViewById(R.id.img_more);
        pl_share = findViewById(R.id.pl_share);
        imageMore.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        pl_share.setOnClickListener(this);
        addLine = findViewById(R.id.addLine);
        addedLine = findViewById(R.id.addedLine);
        planLine = findViewById(R.id.planLine);
        addLine.setOnClickListener(this);
        addedLine.setOnClickListener(this);
        imgCollect = findViewById(R.id.imag_collect);
        // The collect icon is made visible here, but checkColl gives it a click listener only
        // after a successful like-status check.
        if (!isMe) {
            imgCollect.setVisibility(View.VISIBLE);
            pl_share.setVisibility(View.VISIBLE);

        } else {
            pl_share.setVisibility(View.VISIBLE);
            // For the owner, the share icon's right margin becomes 50dp converted to pixels.
            RelativeLayout.LayoutParams layoutParams_collect = (RelativeLayout.LayoutParams) pl_share.getLayoutParams();
            layoutParams_collect.rightMargin = ScreenUtils.dip2px(this,50);
        }
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.pl_recyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PListAdapter(this, workList, isMe);
        recyclerView.setAdapter(adapter);
        // Owner mode attaches the drag helper. Long-press drag is turned off in callback, so a
        // drag starts only when the adapter's drag handle calls startDrag.
        if (isMe) {
            helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
            adapter.setListener(new PListAdapter.ToggleListener() {

                @Override
                public void drag(PListAdapter.ViewHolder holder) {

                    helper.startDrag(holder);
                }
            });
            adapter.setDelListener(new PListAdapter.DeleteListener() {

                @Override
                public void del(final int position) {

                    // Deleting is blocked while reorder mode is on, which is the only time plFinsh
                    // is visible.
                    if (plFinsh.getVisibility() == View.VISIBLE)
                        return;
                    new AlertDialog.Builder(PoetryListActivity.this).setItems(
                            new String[]{"删除"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // delete() reads pworkList.get(position) before the removals
                                    // below, so it must run first. For example, a tap at position
                                    // 3 removes index 3 from both lists, and
                                    // notifyItemRangeChanged then rebinds rows from 3 onward so
                                    // their positions are fresh.
                                    delete(position);
                                    workList.remove(position);
                                    pworkList.remove(position);
                                    adapter.notifyItemRemoved(position);
                                    adapter.notifyItemRangeChanged(
                                            position,
                                            workList.size());
                                }
                            }).show();

                }
            });
        } else {
            imageMore.setVisibility(View.GONE);
        }
        // autoRefresh triggers onRefresh, which loads page 1 and fills both lists.
        getPlan();
        checkColl();
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Closes the screen. The View parameter matches the signature of a layout click handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLine:
                // addToPlan runs only when Utils.hasLogin returns true.
                if (Utils.hasLogin(this))
                    addToPlan();
                break;
            case R.id.addedLine:
                // studyPlan stays null until getPlan or addToPlan stores a plan, so a tap before
                // that does nothing.
                if (studyPlan != null)
                    startActivity(new Intent(this, PlanDetailActivity.class)
                            .putExtra("studyPlan", studyPlan));
                break;
            case R.id.imag_collect:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // liked holds the last known server state and chooses unlike or like.
                if (liked)
                    delCollect();
                else
                    collect();
                break;
            case R.id.pl_finish:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Leaves reorder mode: hides the drag handles, turns pull-to-refresh back on and
                // saves the new order. onKeyDown runs the same steps for Back.
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                smartRefreshLayout.setEnabled(true);
                order();
                break;
            case R.id.img_more:
                List<String> menu = new ArrayList<>();
                // Menu positions 0 to 3 match the switch cases below. Case 0 acts only when isMe
                // is true.
                if (isMe) {
                    menu.add("编辑诗单");
                    menu.add("添加作品");
                    menu.add("调整顺序");
                    menu.add("删除诗单");
                } else
                    menu.add("收藏");
                final MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(menu, new AdapterView.OnItemClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        switch (position) {
                            case 0:
                                if (isMe) {
                                    // Request codes 12 and 11 are matched in onActivityResult.
                                    startActivityForResult(new Intent(PoetryListActivity.this, EditPoetryListActivity.class).putExtra("poetryList", poetryList), 12);
                                }
                                break;
                            case 1:
                                Intent newIn = new Intent(PoetryListActivity.this, SearchActivity.class);
                                newIn.putExtra("type", "writework");
                                startActivityForResult(newIn, 11);
                                break;
                            case 2:
                                // Enters reorder mode. Refresh is turned off so that a page reload
                                // cannot replace the lists in the middle of a drag.
                                plFinsh.setVisibility(View.VISIBLE);
                                imageMore.setVisibility(View.GONE);
                                adapter.showButn(true);
                                smartRefreshLayout.setEnabled(false);
                                break;
                            case 3:
                                // Deletes the list object on the server. The screen closes only if
                                // the delete succeeds.
                                poetryList.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            ToastUtils.shortShowToast("删除成功");
                                            finish();
                                        } else {
                                            ToastUtils.shortShowToast("删除失败");
                                        }
                                    }
                                });
                                break;
                        }

                        builder.dismiss();
                    }
                });
                break;
            case R.id.pl_share:
                // The share link, cover image, type, title and text are set before
                // showSharePopupWindow is called.
                targetUrl = "http://wechat.poetry-app.example/list/"+poetryList.getObjectId();
                userImg = poetryList.getCoverimg();
                shType = 1;
                title = poetryList.getName()+"·诗单·竹雨诗影";
                content = "品味中国诗词之美";
                showSharePopupWindow();
                break;
        }

    }

    /**
     * Loads one page of list links. The "tr" flag is added only when getFanjian returns "2".
     */
    private void getPlList() {
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        params.put("page", pageIndex);
        params.put("perPage", pageCount);
        if("2".equals(XichuangzhuApplication.getInstance().getFanjian()))
            params.put("tr",true);
        AVCloud.rpcFunctionInBackground("getListWorks2", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // A failed call and an empty page are handled the same way. On page 1 the empty
                // view replaces the list. On later pages, for example page 2 with 0 results,
                // load-more is marked as having no more data.
                if (e == null && avObjects != null && avObjects.size()>0) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // A first page replaces everything. Both lists are rebuilt, and the header is
                    // inserted at index 0 of both lists so the item indices line up. Later pages
                    // are appended.
                    if (pageIndex == 1) {
                        pworkList = new ArrayList<>();
                        workList.clear();
                        workList.add(0, poetryList);
                        pworkList.add(0, poetryList);
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    // Only links that carry a "work" are shown, and only those are kept in
                    // pworkList. The header is already at index 0 of both lists.
                    for(AVObject avObject:avObjects){
                        if(avObject.get("work") != null) {
                            workList.add((Works) avObject.get("work"));
                            pworkList.add(avObject);
                        }
                    }
                    // A full rebind is used because page 1 may have replaced every row.
                    adapter.notifyDataSetChanged();
                } else {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Deletes the link object at po on the server. The caller has already removed it from both
     * local lists, so a failed delete leaves the screen and the server out of step.
     */
    private void delete(int po) {
        L.i("po==" + po);
        pworkList.get(po).deleteInBackground(new DeleteCallback() {

            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast( "删除成功");
                    // The header's work count goes down only after the server confirms the delete.
                    poetryList.setWorkCount(poetryList.getWorkCount() - 1);
                    adapter.notifyhead(poetryList);
                }

            }
        });
    }

    /**
     * Gives the rows descending showOrder values from top to bottom. With a size of 4 (the header
     * plus 3 links), j=1 gets 2, j=2 gets 1 and j=3 gets 0. The save covers all of pworkList, the
     * header object at index 0 included.
     */
    private void order() {
        for (int j = 1; j < pworkList.size(); j++) {
            pworkList.get(j).put("showOrder", pworkList.size() - j - 1);
        }
        dialog.show();
        AVObject.saveAllInBackground(pworkList, new SaveCallback() {
            @Override
            public void done(AVException arg0) {
                // The dialog is dismissed whether or not the save succeeded.
                if (dialog!=null)
                    dialog.dismiss();
            }
        });
    }

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        // The header item at position 0 cannot be dragged
        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {

            // The header gets no movement flags. Every other row may be dragged up or down, and no
            // row can be swiped.
            final int dragFlags;
            if (viewHolder.getAdapterPosition() == 0) {
                dragFlags = 0;
                return makeMovementFlags(0, dragFlags);
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlags, 0);
            }

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {

            // Both lists are swapped with the same indices so workList and pworkList stay aligned
            // for delete and order().
            Collections.swap(workList, viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            Collections.swap(pworkList, viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(),
                    target.getAdapterPosition());
            // Rows from the source position to the end are rebound so they show their new
            // positions.
            adapter.notifyItemRangeChanged(viewHolder.getAdapterPosition(),
                    workList.size());

            // The swap is already done here. Returning false means ItemTouchHelper does not call
            // onMoved.
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {

            // Dragging starts only through helper.startDrag, which the adapter's drag listener
            // calls.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked. Only a non-null intent with the expected extra is acted on.
        if (requestCode == 11 && data != null) {
            Works work = data.getParcelableExtra("work");
            if (work != null) {
                add(work);
            }
        } else if (requestCode == 12 && data != null) {
            // Replaces the list with the edited copy and redraws the header row.
            poetryList = data.getParcelableExtra("poetryList");
            adapter.notifyhead(poetryList);
        }
    }

    /**
     * Calls addWorkToList, which returns a map with the keys succeeded and existed. A new addition
     * increases the header count, and autoRefresh reloads page 1 so the work shows in the list.
     */
    private void add(Works work) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("listId", poetryList.getObjectId());
        params.put("workId", work.getObjectId());
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {

            @SuppressWarnings("unchecked")
            @Override
            public void done(Object arg0, AVException arg1) {
                if (arg1 == null && arg0 != null) {

                    Map<String, Object> results = (Map<String, Object>) arg0;
                    Boolean succeeded = (Boolean) results.get("succeeded");
                    Boolean existed = (Boolean) results.get("existed");
                    // Success with existed=true means the work was already in the list, so the
                    // count is left as it is.
                    if (succeeded) {
                        if (existed) {
                            ToastUtils.shortShowToast("诗词已存在");
                        } else {
                            ToastUtils.shortShowToast("加入诗单成功");
                            poetryList.setWorkCount(poetryList.getWorkCount() + 1);
                            smartRefreshLayout.autoRefresh();
                        }
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }

                } else {
                    ToastUtils.shortShowToast("加入诗单失败");
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void changePName(final String name) {
        poetryList.put("name", name);
        poetryList.saveInBackground(new SaveCallback() {

            @Override
            public void done(AVException arg0) {
                if (arg0 == null) {
                    ToastUtils.shortShowToast("修改成功");
                    plTitle.setText(name);
                } else {
                    ToastUtils.shortShowToast("修改失败");
                }

            }
        });
    }

    /**
     * Calls unlikeList. liked and the icon change only on success, and a failure is silent.
     */
    private void delCollect() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object arg0, AVException arg1) {
                if (arg1 == null) {
                    liked = false;
                    ToastUtils.shortShowToast("取消成功");
                    imgCollect.setImageResource(R.drawable.collection_off);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void collect() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("likeList", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object arg0, AVException arg1) {
                if (arg1 == null && arg0 != null) {
                    HashMap<String, Object> map = (HashMap<String, Object>) arg0;
                    Boolean status = (Boolean) map.get("succeeded");
                    if (status) {
                        liked = true;
                        ToastUtils.shortShowToast("收藏成功");
                        imgCollect.setImageResource(R.drawable.collection_on);
                    } else {
                        ToastUtils.shortShowToast("收藏失败");
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void checkColl() {
        if (AVUser.getCurrentUser() == null)
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("listId", poetryList.getObjectId());
        AVCloud.callFunctionInBackground("checkLikeList", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object arg0, AVException arg1) {
                if (arg1 == null && arg0 != null) {
                    imgCollect.setOnClickListener(PoetryListActivity.this);
                    HashMap<String, Object> map = (HashMap<String, Object>) arg0;
                    liked = (Boolean) map.get("liked");
                    if (liked) {
                        imgCollect.setImageResource(R.drawable.collection_on);
                    } else {
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Asks for the next page. getPlList appends the results or marks that there is no more
        // data.
        pageIndex++;
        getPlList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Goes back to page 1. getPlList then rebuilds both lists from scratch.
        pageIndex = 1;
        getPlList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In reorder mode, Back leaves the mode and saves the order instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plFinsh.getVisibility() == View.VISIBLE) {
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                smartRefreshLayout.setEnabled(true);
                order();
                return true;
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Looks up the study plan for this list. initPlan runs even if the call fails, and then the
     * add-to-plan row is shown.
     */
    private void getPlan() {
        AVCloud.rpcFunctionInBackground("getStudyPlanByList", new HashMap<String, Object>() {
            {
                put("listId", poetryList.getObjectId());
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan object, AVException e) {
                if (e == null) {
                    if (object != null) {
                        studyPlan = object;
                    }
                }
                initPlan();
            }
        });
    }

    /**
     * Shows the plan row with exactly one of its two entries: add when no plan is known, or open
     * when a plan is known.
     */
    private void initPlan() {
        planLine.setVisibility(View.VISIBLE);
        if (studyPlan == null) {
            addLine.setVisibility(View.VISIBLE);
            addedLine.setVisibility(View.GONE);
        } else {
            addLine.setVisibility(View.GONE);
            addedLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a study plan from the list while the blocking dialog is shown. If there is no error
     * but no plan is returned either, no message is shown.
     */
    private void addToPlan() {
        dialog.show();
        AVCloud.rpcFunctionInBackground("createStudyPlanFromList", new HashMap<String, Object>() {
            {
                put("listId", poetryList.getObjectId());
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan avObject, AVException e) {
                dialog.dismiss();
                if (avObject != null && e == null) {
                    studyPlan = avObject;
                    showToastInfo("加入成功");
                    initPlan();
                } else if(e != null){
                    // Any error message is shown to the user. Error code 2 also opens
                    // VipIntroduceActivity.
                    int code = e.getCode();
                    showToastInfo(e.getMessage());
                    if(code ==2){
                        startActivity(new Intent(PoetryListActivity.this, VipIntroduceActivity.class));
                    }
                }
            }
        });
    }
}
