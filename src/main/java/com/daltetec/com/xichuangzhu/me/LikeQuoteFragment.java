/*
 * Shows the quotes the signed-in user has liked, paging through the cloud function getLikedQuotes
 * and filling in each quote's text from the local database through ReViewDao. Each page returns
 * like records whose quoteId values are collected. The matching Review rows are sorted back into
 * the server's order and appended to quotes, which the adapter displays directly. The like records
 * are kept in quoteObjs by quoteId so a long press can delete one and drop its row. Refresh resets
 * pageIndex to 1 and load-more advances it, and both go through loadQuotes.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeQuoteFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    View rootView = null;
    private ListView quoteListView;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * Same list object the adapter reads, so any change needs notifyDataSetChanged to show.
     */
    private List<Review> quotes = new ArrayList<>();
    private TextView empty;
    private int pageIndex = 1;
    private QuoteAdapter quoteAdapter;
    private int pageSize = 15;
    /**
     * Like records keyed by quoteId, used as the handle to delete a like; cleared together with
     * quotes on a successful first page.
     */
    private Map<Integer, AVObject> quoteObjs = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and reused when the view is requested again, so views and the
        // first load are not set up twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_quote, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        empty = (TextView) rootView.findViewById(R.id.empty);
        empty.setText("你还没有收藏摘录");
        swipeRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        quoteListView = (ListView) rootView.findViewById(R.id.list_view_quote);
        quoteAdapter = new QuoteAdapter(quotes);
        quoteListView.setAdapter(quoteAdapter);
        quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), QuoteVpActivity.class);
                // Passes the whole list plus the tapped index so the pager can open at that quote;
                // the cast relies on the list being an ArrayList, which is serializable.
                i.putExtra("reviewList", (Serializable) quotes);
                i.putExtra("position", position);
                startActivity(i);
            }
        });
        quoteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finds the like record under the review's id, the key loadQuotes
                                // stored it with; the row is removed only after the server delete
                                // succeeds.
                                quoteObjs.get(quotes.get(position).getId()).deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            // position was captured at long press; an exception
                                            // while removing the row is swallowed, so no toast
                                            // appears in that case.
                                            try {
                                                quotes.remove(position);
                                                quoteAdapter.notifyDataSetChanged();
                                                ToastUtils.shortShowToast("取消成功");
                                            } catch (Exception e1) {

                                            }
                                        } else {
                                            ToastUtils.shortShowToast("取消失败，请重试");
                                        }
                                    }
                                });
                            }
                        })
                        .show();
                return true;
            }
        });
        // Fires onRefresh through the layout, so the first page loads as soon as the views are
        // built.
        swipeRefreshLayout.autoRefresh();
    }


    /**
     * page is one-based: page 2 with perPage 15 asks for the second block of 15 like records.
     */
    private void loadQuotes(int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        AVCloud.rpcFunctionInBackground("getLikedQuotes", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        // Rolling the counter back makes the next load-more ask for the same page
                        // again: if page 3 fails, pageIndex returns to 2 and the next pull
                        // requests 3.
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    ToastUtils.shortShowToast("加载失败，请重试");
                    return;
                }
                if (avObjects != null && !avObjects.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        quotes.clear();
                        quoteObjs.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }

                    // ids keeps the order returned by the cloud function; the sort below puts the
                    // DAO results back into that order.
                    List<Integer> ids = new ArrayList<>();
                    for (AVObject avObject : avObjects) {
                        ids.add(avObject.getInt("quoteId"));
                        // A duplicate quoteId overwrites the earlier record in the map.
                        quoteObjs.put(avObject.getInt("quoteId"), avObject);
                    }
                    ReViewDao reViewDao = new ReViewDao(getContext());
                    List<Review> recommends = reViewDao.getLikeQuotes(ids);
                    Collections.sort(recommends, new SortByIdIndex(ids));
                    if (recommends != null) {
                        quotes.addAll(recommends);
                        quoteAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null or empty list without an error is treated as an empty page.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        // A later empty page marks no more data, so load-more stays off until the
                        // next refresh.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        pageIndex++;
        loadQuotes(pageIndex, pageSize);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        pageIndex = 1;
        loadQuotes(pageIndex, pageSize);
    }

    /**
     * Adapter over the fragment's quotes list; item ids are simply positions.
     */
    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        public QuoteAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int position) {
            return this.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuoteViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_list_view_item, parent, false);
                viewHolder = new QuoteViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (QuoteViewHolder) convertView.getTag();
            }

            Review recommend = this.data.get(position);
            viewHolder.recmdTitle.setText(recommend.getQuote());
            viewHolder.recmdAuthor.setText(recommend.getAuthor() + "《" + recommend.getWork() + "》");
            return convertView;
        }


        class QuoteViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;

            /**
             * Looks up the row's views once per inflated row and hides the date/time view on every
             * row.
             */
            public QuoteViewHolder(View itemView) {
                recmdTitle = (TextView) itemView.findViewById(R.id.quote);
                recmdAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
                delBtn = (ImageView) itemView.findViewById(R.id.del_btn);
                View view = itemView.findViewById(R.id.date_time);
                view.setVisibility(View.GONE);
            }
        }
    }

    //按id在列表中的顺序排序
    class SortByIdIndex implements Comparator {
        private List idList;

        public SortByIdIndex(List idList) {
            this.idList = idList;
        }

        @Override
        public int compare(Object o1, Object o2) {
            Review p1 = (Review) o1;
            Review p2 = (Review) o2;
            int id1 = p1.getId();
            int id2 = p2.getId();
            int index1 = idList.indexOf(id1);
            int index2 = idList.indexOf(id2);
            Integer index1fin = Integer.valueOf(index1);
            Integer index2fin = Integer.valueOf(index2);

            return index1fin.compareTo(index2fin);
        }
    }

    /**
     * Redraws the list without refetching; quoteAdapter is only set in initViews, so this must run
     * after the view has been created.
     */
    public void updata() {
        quoteAdapter.notifyDataSetChanged();
    }
}
