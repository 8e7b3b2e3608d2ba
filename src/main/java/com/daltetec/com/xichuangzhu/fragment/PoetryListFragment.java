/*
 * Shows the poetry lists owned by the user passed in the "user" argument. onResume loads them from
 * the cloud into poetryLists, and the adapter renders that same list object. When setData has
 * supplied a work id, tapping a list adds the work to it through the addWorkToList cloud function
 * and closes the picker on the host activity. Without a work id, tapping opens the list instead.
 * Rows are dragged only through the adapter's drag callback, and order() then saves the new
 * positions as showOrder. A delete removes the object remotely before removing it locally.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏 childFragment
 */

public class PoetryListFragment extends Fragment {
    private RecyclerView recyclerView;

    /**
     * The owner whose lists are queried, read from arguments in onCreate. When it is null,
     * initView returns before creating views or the adapter.
     */
    private AVUser avUser;
    private PoetryListAdapter adapter;
    /**
     * The adapter holds this same instance. It is therefore only changed in place (clear, addAll,
     * swap, remove) and followed by a notify call, never reassigned.
     */
    private List<PoetryList> poetryLists = new ArrayList<>();
    private TextView empty;
    /**
     * Becomes true only when a user is logged in and is the very object passed as "user". It
     * decides whether secret lists are fetched and is handed to the adapter and to
     * PoetryListActivity.
     */
    private Boolean isMe = false;
    private String remoteId;

    /**
     * The value is read when a row is tapped, not during setup, so it can be set any time before
     * the tap to switch taps into add-to-list mode.
     */
    public void setData(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            avUser = getArguments().getParcelable("user");
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser() == avUser) {
                isMe = true;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Without a user the adapter stays null, which is why getPoeList and updata check the
        // adapter for null before notifying.
        if (avUser == null) return;
        recyclerView = view.findViewById(R.id.collect_recy);
        empty = view.findViewById(R.id.empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PoetryListAdapter(getActivity(), poetryLists, isMe);
        recyclerView.setAdapter(adapter);
        // The helper is created before the listener is registered because the listener's drag
        // callback calls helper.startDrag.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setClickLis(new PoetryListAdapter.OnclickListener() {
            @Override
            public void click(int pos) {
                // An empty or null remoteId means browse mode. Any other value means the tapped
                // list is the target for adding that work.
                if (TextUtils.isEmpty(remoteId)) {
                    Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                    intent.putExtra("poetryList", poetryLists.get(pos));
                    intent.putExtra("isMe", isMe);
                    startActivity(intent);
                } else {
                    // The add request runs in the background, and the picker is hidden right away.
                    // The outcome is reported later only by toast.
                    collectToList(poetryLists.get(pos).getObjectId());
                    if (getActivity() != null) {
                        // Only these four host activity types have their hidePlist called. Any
                        // other host keeps the picker as it is.
                        if (getActivity() instanceof PoetryDetailAct) {
                            ((PoetryDetailAct) getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryVpActivity) {
                            ((PoetryVpActivity) getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryDetSecActivity) {
                            ((PoetryDetSecActivity) getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryVpSecActivity) {
                            ((PoetryVpSecActivity) getActivity()).hidePlist();
                        }
                    }
                }
            }

            @Override
            public void drag(PoetryListAdapter.ViewHolder ho) {
                helper.startDrag(ho);
            }

            @Override
            public void del(int pos) {
                delPlist(pos);
            }
        });
    }

    /**
     * Fetches avUser's lists, highest showOrder first, with the user pointer included. Secret
     * lists are left out unless the viewer is the owner. On an error or an empty result,
     * poetryLists keeps its old contents and only the empty view is shown.
     */
    public void getPoeList() {
        AVQuery<PoetryList> query = AVQuery.getQuery(PoetryList.class);
        query.whereEqualTo("user", avUser);
        query.addDescendingOrder("showOrder");
        query.include("user");
        if (!isMe) {
            query.whereEqualTo("secret", false);
        }
        query.findInBackground(new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    poetryLists.clear();
                    poetryLists.addAll(list);
                    if (adapter != null) adapter.notifyDataSetChanged();
                    empty.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Appends a newly created list at the end without a server round trip. Its place may differ
     * from the showOrder sorting until the next getPoeList.
     */
    public void updata(PoetryList list) {
        poetryLists.add(list);
        empty.setVisibility(View.GONE);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        L.i("---res--");
        super.onResume();
        // Reloading on every resume makes edits made in PoetryListActivity visible on return.
        getPoeList();
    }

    private void collectToList(String plistId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", remoteId);
        params.put("listId", plistId);
        // The result is read as a map with boolean "succeeded" and "existed". Only a fresh
        // addition reloads the lists. A missing key or wrong type throws inside the try and ends
        // in the catch without a toast.
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object >() {
            @Override
            public void done(Object success, AVException e) {
                try {
                    if (e == null && success != null) {
                        Map<String, Object> maps = (Map<String, Object>) success;
                        Boolean res = (Boolean) maps.get("succeeded");
                        Boolean existed = (Boolean) maps.get("existed");
                        if (res) {
                            if (existed) {
                                ToastUtils.shortShowToast("诗词已存在");
                            } else {
                                ToastUtils.shortShowToast("加入诗单成功");
                                getPoeList();
                            }
                        } else {
                            ToastUtils.shortShowToast("加入诗单失败");
                        }
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /* **************拖拽************** */
    private ItemTouchHelper helper;
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only up and down drags are allowed. Swipe flags are 0, so onSwiped is never reached.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // The backing list is swapped first so that positions and data stay in step. Nothing
            // is saved until order() is called.
            Collections.swap(poetryLists, source.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press drag off, a drag can start only from the adapter's drag callback.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }
    };

    /* **************拖拽*********END***** */

    private void delPlist(int pos) {
        // The server delete comes first. The local removal and the host's count update happen only
        // on success, while the empty check runs in both cases.
        poetryLists.get(pos).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("删除成功");
                    poetryLists.remove(pos);
                    adapter.notifyDataSetChanged();
                    if (getActivity() instanceof MyPoetryListActivity){
                        ((MyPoetryListActivity)getActivity()).setMyCount(poetryLists.size());
                    }
                } else {
                    ToastUtils.shortShowToast("删除失败");

                }
                if (poetryLists.size() == 0){
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Forwards isOrder to the adapter's updata. It relies on the adapter created in initView.
     */
    public void upadataAdapter(Boolean isOrder){
        adapter.updata(isOrder);
    }

    /**
     * For three lists, showOrder becomes 2, 1, 0. Because getPoeList sorts descending, the next
     * load keeps the dragged order. Every list is saved in one batch, whether it moved or not.
     */
    public void order(){
        for (int i = 0; i < poetryLists.size(); i++) {
            poetryLists.get(i).put("showOrder",poetryLists.size()-i-1);
        }
        AVObject.saveAllInBackground(poetryLists);
    }

}
