/*
 * Shows the poetry lists the current user has liked. The getLikedLists cloud function returns like
 * records, and each record's "list" object goes into poetryLists for the adapter. The records
 * themselves stay in likeLists at the same index. Drag swaps and removals apply to both lists at
 * the same positions to keep that pairing, and order() saves positions on the like records.
 * MyPoetryListActivity hosts are told the liked count after each load and each delete.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏 childFragment
 */

public class PoetryListOtherFragment extends Fragment {
    private RecyclerView recyclerView;

    private PoetryListAdapter adapter;
    /**
     * Holds the like records, index-aligned with poetryLists. It is replaced wholesale on each
     * successful load.
     */
    private List<AVObject> likeLists = new ArrayList<>();
    private List<PoetryList> poetryLists = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list_other, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.po_collect_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // false matches the isMe flag sent to PoetryListActivity on tap, since these lists belong
        // to others.
        adapter = new PoetryListAdapter(getActivity(), poetryLists,false);
        recyclerView.setAdapter(adapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setClickLis(new PoetryListAdapter.OnclickListener() {
            @Override
            public void click(int pos) {
                Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                intent.putExtra("poetryList", poetryLists.get(pos));
                intent.putExtra("isMe", false);
                startActivity(intent);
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

    @Override
    public void onResume() {
        super.onResume();
        getPoeList();
    }

    public void getPoeList() {
        // No parameters are sent. On an error or a null result, both lists stay as they were.
        AVCloud.rpcFunctionInBackground("getLikedLists", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    likeLists = (List<AVObject>) o;
                    // A detached fragment returns here, after likeLists is replaced but before
                    // poetryLists is rebuilt.
                    if (getActivity() == null) return;
                    if (getActivity() instanceof MyPoetryListActivity) {
                        ((MyPoetryListActivity) getActivity()).setCount(likeLists.size());
                    }
                    poetryLists.clear();
                    for (AVObject av : likeLists) {
                        // Index i of poetryLists is the list from like record i, which keeps
                        // deletes and reordering aligned.
                        poetryLists.add((PoetryList) av.getAVObject("list"));
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /* **************拖拽************** */
    private ItemTouchHelper helper;
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            Collections.swap(poetryLists, source.getAdapterPosition(), target.getAdapterPosition());
            // Swapping both lists keeps each like record beside its list, so order() writes
            // positions on the right records.
            Collections.swap(likeLists,source.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }
    };

    /* **************拖拽*********END***** */

    private void delPlist(int pos) {
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("listId", poetryLists.get(pos).getObjectId());
        // The server is asked to unlike by the list's object id. If e is set or the result is
        // null, nothing changes and no toast appears.
        AVCloud.callFunctionInBackground("unlikeList", dimensions, new FunctionCallback<Object>() {

            @Override
            public void done(Object success, AVException e) {
                if (e == null && success != null) {
                    HashMap<String, Object> res = (HashMap<String, Object>) success;
                    Boolean result = (Boolean) res.get("succeeded");
                    if (result) {
                        ToastUtils.shortShowToast("删除成功");
                        // Removing the same index from both lists keeps them aligned.
                        poetryLists.remove(pos);
                        likeLists.remove(pos);
                        adapter.notifyDataSetChanged();
                        if (getActivity() instanceof MyPoetryListActivity) {
                            ((MyPoetryListActivity         ) getActivity()).setCount(likeLists.size());
                        }
                    } else {
                        ToastUtils.shortShowToast("删除失败");
                    }
                }
            }
        });
    }

    public void upadataAdapter(Boolean isOrder) {
        adapter.updata(isOrder);
    }

    /**
     * For four liked lists, showOrder becomes 3, 2, 1, 0. It is written on the like records, not
     * on the PoetryList objects.
     */
    public void order() {
        for (int i = 0; i < likeLists.size(); i++) {
            likeLists.get(i).put("showOrder", likeLists.size() - i - 1);
        }
        AVObject.saveAllInBackground(likeLists);
    }

}
