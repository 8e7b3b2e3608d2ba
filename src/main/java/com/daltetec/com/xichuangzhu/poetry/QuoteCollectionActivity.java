/*
 * Shows the user's liked quotes in a paged list that can be filtered by dynasty, author and form.
 * Each page is fetched from the cloud function "getLikedQuotes", which returns quote ids in order.
 * The full Review rows for those ids come from the local ReViewDao and are reordered to match the
 * server order. Pages are appended when the list is scrolled to its bottom, and any change of
 * filter restarts at page 1. A long press offers to unlike a quote, which calls "unlikeQuote" and
 * then removes that row from the shared list.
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
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.QuoteRecycleAdapter;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteCollectionActivity extends XCZBaseFragmentActivity {

    private String sdynasty;
    private String sforms;
    /**
     * One-based page number sent as "page"; reset to 1 by a filter change and raised by the scroll
     * listener.
     */
    private int pageIndex = 1;
    /**
     * Page size sent as "perPage", and also used to decide whether the last page came back full.
     */
    private int pageItem = 30;
    private Authors sAuthor;
    private boolean isExpanded = false, isLoading = false;
    /**
     * The same list instance is handed to the adapter, so adding to or removing from it, followed
     * by a notify call, updates the screen.
     */
    private List<Review> quotes = new ArrayList<>();
    /**
     * Fetched cloud objects keyed by their "quoteId"; a later page with the same id replaces the
     * earlier entry.
     */
    private Map<Integer, AVObject> quoteObjs = new HashMap<>();

    // view
    private RecyclerView recyclerView;
    private QuoteRecycleAdapter adapter;
    private AppBarLayout appBarLayout;
    private LinearLayout topLine;
    private ImageView downArr;
    private TextView resultTxt, empty;
    private CollectFiltersView workFiltersView;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_collection);
        dialog = new LoadingDialog(this);
        initView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                L.i("scr==" + quotes.size() + "==" + pageIndex);
                // Asks for another page only at the bottom and only when every page so far was
                // full. For example, 30 rows on page 1 gives 30 >= 30, so page 2 is requested; 25
                // rows, or an empty page 2 that leaves 30 < 60, stops further requests.
                if (!isLoading && !recyclerView.canScrollVertically(1) && quotes.size() >= pageItem * pageIndex) {
                    L.i("scr========" + quotes.size() + "==" + pageIndex * pageIndex);
                    pageIndex++;
                    loadWorks();
                }
            }
        });
        loadWorks();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        topLine = findViewById(R.id.fw_topline);
        downArr = findViewById(R.id.down_arr);
        resultTxt = findViewById(R.id.fw_result);
        workFiltersView = findViewById(R.id.fw_filter);
        workFiltersView.setType(1);
        appBarLayout = findViewById(R.id.fw_appbar);
        recyclerView = findViewById(R.id.fw_recycle);
        empty = findViewById(R.id.empty);
        // The filter view reports the chosen filters, and the handler below stores them for
        // loadWorks.
        workFiltersView.setChangeListener(new CollectFiltersView.ChangeFragmentListener() {
            @Override
            public void onChange(int position) {
            }

            @Override
            public void onSelect(String dynasty, Authors author, String form) {
                sdynasty = dynasty;
                sforms = form;
                sAuthor = author;
                L.i("sel====" + sdynasty + sforms);
                // Builds the summary label by joining the non-empty parts with " - ", so dynasty
                // plus form with no author gives "dynasty - form". With nothing chosen it shows
                // "不限".
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(dynasty))
                    sb.append(dynasty);
                if (author != null) {
                    if (!TextUtils.isEmpty(sb))
                        sb.append(" - ");
                    sb.append(author.getName());
                }
                if (!TextUtils.isEmpty(form)) {
                    if (!TextUtils.isEmpty(sb))
                        sb.append(" - ");
                    sb.append(form);
                }
                if (TextUtils.isEmpty(sb))
                    sb.append("不限");
                resultTxt.setText(sb);
                // Going back to page 1 makes the callback clear the old rows before adding the
                // filtered ones.
                pageIndex = 1;
                loadWorks();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the bar is fully expanded. An offset whose size reaches the
                // total scroll range means it is collapsed. In-between offsets leave the flag and
                // arrow as they are, so the flag changes only at the two ends.
                if (i == 0) {
                    isExpanded = true;
                    downArr.setRotation(180);
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    isExpanded = false;
                    downArr.setRotation(0);
                }
            }
        });
        appBarLayout.setExpanded(isExpanded);
        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top line toggles the bar. On expanding, the list is also scrolled to
                // its top so the filter area and the first rows line up.
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded, true);
                if (isExpanded) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuoteRecycleAdapter(this, quotes);
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15), 1));
        recyclerView.setAdapter(adapter);
        adapter.setLongClick(new QuoteRecycleAdapter.LongListener() {
            @Override
            public void onLong(final int position) {
                // The dialog has a single "取消收藏" item. It passes on the adapter position that was
                // captured when the long press began.
                AlertDialog.Builder dig = new AlertDialog.Builder(QuoteCollectionActivity.this);
                dig.setItems(new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleCollectWor(position);
                    }
                }).show();
            }
        });
    }

    /**
     * Sends the current page, page size and whichever filters are set. The form label goes through
     * getForm, so the server receives a code such as "shi" and not the displayed text.
     */
    private void loadWorks() {
        L.i("scr======load");
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("perPage", pageItem);
        if (!TextUtils.isEmpty(sdynasty)) {
            params.put("dynasty", sdynasty);
        }
        if (sAuthor != null) {
            params.put("authorId", sAuthor.getObjectId());
        }
        if (!TextUtils.isEmpty(sforms)) {
            params.put("kind", getForm(sforms));
        }
        AVCloud.rpcFunctionInBackground("getLikedQuotes", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (dialog != null) dialog.dismiss();
                // An empty or missing result on page 1 swaps the list for the empty view. On a
                // later page it simply ends paging, leaving the rows already shown.
                if (avObjects == null || avObjects.isEmpty()) {
                    if (pageIndex == 1) {
                        empty.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (pageIndex == 1) {
                    quotes.clear();
                }
                // Collects the ids in server order; this list later drives the sort.
                List<Integer> qid = new ArrayList<>();
                for (AVObject quote : avObjects) {
                    qid.add(quote.getInt("quoteId"));
                    quoteObjs.put(quote.getInt("quoteId"), quote);
                }
                ReViewDao reViewDao = new ReViewDao(QuoteCollectionActivity.this);
                List<Review> reviews = reViewDao.getLikeQuotes(qid);
                // The DAO result order is not relied on: the rows are sorted by each id's position
                // in qid, so the screen follows the server order.
                Collections.sort(reviews, new SortByIdIndex(qid));

                if (null != reviews) {
                    quotes.addAll(reviews);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Orders Reviews by where their id appears in the given id list. With ids [7, 3, 9], review 3
     * (index 1) sorts before review 9 (index 2). An id missing from the list gets index -1 and
     * sorts first.
     */
    class SortByIdIndex implements Comparator {
        private List idList;//用于保存排序的依据

        public SortByIdIndex(List idList) {
            this.idList = idList;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            Review tmp1 = (Review) lhs;
            Review tmp2 = (Review) rhs;
            int id1 = tmp1.getId();
            int id2 = tmp2.getId();
            // getId is boxed to Integer, so indexOf compares by value against the Integers stored
            // in qid.
            return Integer.valueOf(idList.indexOf(id1)).compareTo(idList.indexOf(id2));
        }
    }

    /**
     * Maps the localized form label to the server's kind code. A label matching none of the five
     * strings returns an empty string.
     */
    private String getForm(String kind) {
        String form = "";
        if (getString(R.string.shi).equals(kind)) {
            form = "shi";
        } else if (getString(R.string.ci).equals(kind)) {
            form = "ci";
        } else if (getString(R.string.wen).equals(kind)) {
            form = "wen";
        } else if (getString(R.string.qu).equals(kind)) {
            form = "qu";
        } else if (getString(R.string.fu).equals(kind)) {
            form = "fu";
        }
        return form;
    }

    private void cancleCollectWor(int position) {
        // Guards against a position that is no longer in the list, for example after earlier
        // removals.
        if (position >= quotes.size()) return;
        Map<String, Object> params = new HashMap<>();
        Review review = quotes.get(position);
        // The server is told which quote to unlike by the Review's local id, which is the same
        // value loadWorks matched against "quoteId".
        params.put("quoteLocalId", review.getId());
        AVCloud.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {

                // Only a successful call changes the list. On failure nothing is shown and the row
                // stays.
                if (e == null) {
                    ToastUtils.shortShowToast("取消成功");
                    try {
                        // Removes by the position captured at the long press and tells the adapter
                        // of that one removal, so other rows keep their state. An exception from
                        // the removal is caught and the row is left in place.
                        quotes.remove(position);
                        adapter.notifyItemRemoved(position);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }
}
