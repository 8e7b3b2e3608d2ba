/*
 * Shows the current user's liked works or liked authors in one paged, pull-to-refresh list, picked
 * by the "type" argument. A refresh sets pageIndex to 1 and a load-more raises it; both then call
 * loadWorks or loadAuthors. Their cloud callbacks replace the list on page 1, append to it on
 * later pages, and set the refresh layout's finish state and the empty view. listDatas is shared
 * by the adapter, the click handlers and the unlike calls, so removing a row from it by position
 * changes what the list shows. Tapping a row opens a work pager or an author page, and a long
 * press offers to cancel the like.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeWorksFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private WorksAdapter worksAdapter;
    private View rootView = null;
    /**
     * Backing list shared by reference with WorksAdapter. It holds Works objects when type is 0
     * and author objects otherwise, and the click handler and getView cast by that.
     */
    private List<AVObject> listDatas = new ArrayList<>();
    private ListView worksListView;
    private TextView empty;
    /**
     * 1-based page number sent to the cloud functions. Load-more raises it before the request, and
     * a failed load-more lowers it back.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * 0 selects liked works and any other value selects liked authors. It is read from the
     * arguments in onCreate and branched on throughout.
     */
    private int type = 0;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Optional filter used only by loadAuthors, and only when non-empty; it is set through
     * setDynasty.
     */
    private String dynasty;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, so a bundle without "type" falls back to
            // the works list.
            type = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for later onCreateView calls, so initViews, and the
        // autoRefresh it triggers, runs once per fragment instance rather than each time the view
        // is requested.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_works, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        empty = (TextView) rootView.findViewById(R.id.empty);
        if (type == 0) {
            empty.setText("你还没有收藏作品");
        } else {
            empty.setText("你还没有收藏作者");
        }
        swipeRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);// 加载更多
        swipeRefreshLayout.setOnRefreshListener(this);// 刷新
        worksListView = (ListView) rootView.findViewById(R.id.list_view_work);
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (type == 0) {
                    // Passes the local id of every loaded work as a string, so the pager can move
                    // through the whole list. position picks the tapped row: tapping the third of
                    // 20 rows sends position 2.
                    ArrayList<String> list = new ArrayList<>();
                    for (AVObject work : listDatas) {
                        list.add(((Works) work).getLocalWorkId() + "");
                    }
                    try {
                        Intent intent;
                        // A TRANS_LAYOUT value of 2 selects the alternate pager and detail
                        // screens; any other value uses the default ones.
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryVpSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryVpActivity.class);
                        }
                        intent.putExtra("workList", list);
                        intent.putExtra("position", position);
                        intent.putExtra("fromCollect", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        // If building or starting the pager intent throws, it falls back to one
                        // detail screen. That screen gets the tapped work, passed whole under the
                        // Works class's simple name.
                        Works works = (Works) parent.getItemAtPosition(position);
                        Intent intent;
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        intent.putExtra("from",
                                FragmentLibrary.class.getSimpleName());
                        intent.putExtra(Works.class.getSimpleName(), works);
                        startActivity(intent);
                    }

                } else {
                    // For the author list, only the tapped author's object id is passed on.
                    Authors authors = (Authors) parent.getItemAtPosition(position);
                    Intent authorIntent = new Intent(getActivity(), PoetryAuthorAct.class);
                    authorIntent.putExtra("authorId", authors.getObjectId());
                    startActivity(authorIntent);
                }
            }

        });
        worksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog has a single item that cancels the like. Returning true consumes the
                // long press, so the normal item click does not also fire.
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"取消收藏"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        if (type == 0) {
                                            // position is captured when the long press happens and
                                            // used again when the server replies. The removal
                                            // therefore assumes the list has not been reloaded or
                                            // shifted in between.
                                            cancleCollectWor(listDatas.get(position).getObjectId(), position);
                                        } else
                                            unCollectAu(listDatas.get(position).getObjectId(), position);
                                    }
                                }).show();
                return true;
            }

        });

        worksAdapter = new WorksAdapter(listDatas);
        worksListView.setAdapter(worksAdapter);
        swipeRefreshLayout.autoRefresh();
    }

    /**
     * Asks the unlikeAuthor cloud function to drop this author for the current user. It reads the
     * current user's id first, so a logged-in user is required. The row at position is removed
     * only when the reply's succeeded flag is true; an error, a null reply or a false flag shows a
     * failure toast instead.
     */
    private void unCollectAu(final String objectId, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", objectId);
        AVCloud.callFunctionInBackground("unlikeAuthor", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null && object != null) {
                            Map<String, Object> map = (Map<String, Object>) object;
                            boolean success = (Boolean) map.get("succeeded");
                            if (success) {
                                ToastUtils.shortShowToast("取消收藏成功");
                                // Any exception from the removal is swallowed, for example a
                                // position past the end of a list that changed meanwhile, and the
                                // list is then left as it is.
                                try {
                                    listDatas.remove(position);
                                    worksAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                }
                            } else {
                                ToastUtils.shortShowToast("取消收藏失败");
                            }
                        } else {
                            ToastUtils.shortShowToast("取消收藏失败");
                        }

                    }
                });
    }


    /**
     * Calls unlikeWork with the work's object id. On any non-null reply without an error, it shows
     * a toast and removes the row at position. An error or a null reply produces no visible
     * change.
     */
    private void cancleCollectWor(String workId, final int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        AVCloud.callFunctionInBackground("unlikeWork", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object object, AVException e) {
                        if (e == null && object != null) {
                            Map<String, Object> map = (Map<String, Object>) object;
                            Boolean success = (Boolean) map.get("succeeded");
                            ToastUtils.shortShowToast("取消成功");
                            try {
                                listDatas.remove(position);
                                worksAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        }
                    }
                });
    }


    /**
     * Works over the same list object as listDatas, so notifyDataSetChanged after editing
     * listDatas is enough to redraw the rows.
     */
    class WorksAdapter extends BaseAdapter {

        private List<AVObject> data;

        public WorksAdapter(List<AVObject> data) {
            super();
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when a row above is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no recycled view; the holder stored in the
            // tag avoids repeating the findViewById lookups.
            WorksViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_like_work_item, parent, false);
                holder = new WorksViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WorksViewHolder) convertView.getTag();
            }
            AVObject data1 = data.get(position);
            // Rows are drawn by runtime type. A work row shows its title, subtitle and "[dynasty]
            // author"; an author row shows the name, intro and "[dynasty] ".
            if (data1 instanceof Works) {
                Works works = (Works) data1;
                holder.worksTitle.setText(works.getTitle());

                // The subtitle is shown only when the content is non-empty. A work with empty
                // content therefore gets a blank description even if it has a subtitle.
                if (TextUtils.isEmpty(works.getContent())) {
                    holder.worksDesc.setText("");
                } else {
                    holder.worksDesc.setText(works.getSubTitle());
                }
                holder.worksAuthor.setText("[" + works.getDynasty() + "] " + works.getAuthor());
            } else if (data1 instanceof Authors) {
                Authors authors = (Authors) data1;

                holder.worksTitle.setText((authors).getName());

                if (TextUtils.isEmpty(authors.getIntro())) {
                    holder.worksDesc.setText("");
                } else {
                    holder.worksDesc.setText(authors.getIntro());
                }
                holder.worksAuthor.setText("[" + authors.getDynasty() + "] ");
            }

            return convertView;
        }

        /**
         * Caches the row's four child views, looked up once when the row is inflated.
         */
        class WorksViewHolder {
            public TextView worksTitle;
            public TextView worksDesc;
            public TextView worksAuthor;
            public ImageView delBtn;

            public WorksViewHolder(View convertView) {
                worksTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                worksDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                worksAuthor = (TextView) convertView
                        .findViewById(R.id.author_and_title);
                delBtn = (ImageView) convertView
                        .findViewById(R.id.del_btn);
            }
        }
    }


    /**
     * Requests one page of liked works from getLikedWorks2, sending page and perPage. It adds
     * tr=true only when the application's fanjian value is "2".
     */
    private void loadWorks(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            params.put("tr", true);
        }
        AVCloud.rpcFunctionInBackground("getLikedWorks2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> results, AVException e) {
                // An error ends the refresh or load-more as failed and keeps the list. Empty results
                // show the empty view on page 1, and on later pages they stop load-more.
                if (e != null) {
                    // The branches test the field pageIndex, not the page argument. A refresh or
                    // load-more that starts before this reply arrives therefore changes which
                    // branch runs.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        // Rolls the page back so the next pull asks for the same page again. For
                        // example, a failed request for page 3 leaves pageIndex at 2, and the next
                        // load-more asks for 3 again.
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (results == null || results.isEmpty()) {
                    if (pageIndex == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        // With nothing liked at all, the whole list area is hidden in favour of
                        // the empty message chosen in initViews.
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // Restores the list's visibility, since an earlier empty page-1 result may have
                // hidden it.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (pageIndex == 1) {
                    swipeRefreshLayout.finishRefresh();
                    // Only page 1 clears the list, so a refresh replaces the rows while later
                    // pages append to them.
                    listDatas.clear();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                listDatas.addAll(results);
                worksAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests one page of liked authors from getLikedAuthors, adding the dynasty filter when one
     * is set. The reply handling follows the same page and empty rules as loadWorks.
     */
    private void loadAuthors(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        if (!TextUtils.isEmpty(dynasty)) {
            params.put("dynasty", dynasty);
        }
        AVCloud.rpcFunctionInBackground("getLikedAuthors", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> results, AVException e) {
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (results == null || results.isEmpty()) {
                    if (pageIndex == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (pageIndex == 1) {
                    swipeRefreshLayout.finishRefresh();
                    listDatas.clear();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                for (AVObject result : results) {
                    // Each result holds its author under the "author" key, and only that author
                    // object is kept. The adapter and the handlers therefore see author objects
                    // and their ids.
                    listDatas.add(result.getAVObject("author"));
                }
                worksAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Incremented before the request; the callbacks undo this on failure.
        pageIndex++;
        if (type == 0) {
            loadWorks(pageIndex, pageSize);
        } else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Always restarts from page 1, and the page-1 callback branch then clears the old rows.
        pageIndex = 1;
        if (type == 0) {
            loadWorks(pageIndex, pageSize);
        } else {
            loadAuthors(pageIndex, pageSize);
        }
    }

    /**
     * Redraws the current rows without fetching anything.
     */
    public void updata() {
        worksAdapter.notifyDataSetChanged();
    }

    /**
     * Needs the view to exist, because swipeRefreshLayout is set in initViews. autoRefresh
     * triggers onRefresh, which reloads page 1; the new filter affects only the author list.
     */
    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
        swipeRefreshLayout.autoRefresh();
    }
}
