/*
 * Shows a searchable list of authors and opens PoetryAuthorAct for a tapped row. The rows come
 * either from the cloud function searchAuthors or from the local LibraryDao through LoadWorksTask.
 * At start the intent's search key goes to the cloud when the network is up and to the local
 * database otherwise, while every later edit of the search box reloads page one from the local
 * database. workList is the single list behind the adapter and is filled by both paths. pageIndex,
 * pageItem and isLoading are shared by the scroll listener, the text watcher and LoadWorksTask,
 * and further pages are only requested while offline.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.adapter.AuthorsAdapter;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchAuthorActivity extends MyBaseActivity {
    /**
     * Both the cloud callback and LoadWorksTask clear or extend this list in place, so the
     * adapter, which was given this instance, sees their changes after notifyDataSetChanged.
     */
    private List<Authors> workList = new ArrayList<>();

    private ListView listView;
    private AuthorsAdapter worksAdapter;

    private String key;
    /**
     * 1-based page number that LoadWorksTask turns into a row offset of (pageIndex - 1) *
     * pageItem.
     */
    private int pageIndex = 1;
    /**
     * Rows per local page: 20 until the first text edit, after which the text watcher sets it to
     * 30.
     */
    private int pageItem = 20;
    /**
     * Set when a LoadWorksTask starts and cleared in its onPostExecute, so the scroll listener
     * does not request another page while one is running.
     */
    private boolean isLoading = false;
    private ImageView close;
    private AutoClearEditText searchEditText;
    private TextView searchTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_author);
        // May be null; searchAuthors returns at once for an empty key, while the offline path
        // still passes it to the DAO.
        key = getIntent().getStringExtra("search");
        // Must exist before any LoadWorksTask runs, because doInBackground reads it.
        libraryDao = new LibraryDao(this);
        initView();
        // Offline, the first page comes from the local database; online, the cloud search is used
        // instead.
        if (!NetworkInfoManager.isNetworkAvailable(SearchAuthorActivity.this)) {
            LoadWorksTask task = new LoadWorksTask();
            task.startLoadWorksTask(key);
        } else {
            searchAuthors(key);
        }
        // Registered after initView has put key into the box, so that initial setText does not
        // start a second load through the watcher.
        setSearchEditTextChangedListener();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchTitle = (TextView) findViewById(R.id.search_title);
        searchEditText.setHint("搜索文学家");
        searchTitle.setText("文学家");
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            // Places the cursor after the prefilled key so typing continues at the end.
            searchEditText.setSelection(key.length());
        }
        searchEditText.requestFocus();
        listView = (ListView) findViewById(R.id.search_list_view);
        worksAdapter = new AuthorsAdapter(this, workList);
        listView.setAdapter(worksAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(SearchAuthorActivity.this,
                            PoetryAuthorAct.class);
                    // Each row is cast to AVObject to read its object id; any exception here is
                    // swallowed and the tap does nothing.
                    intent.putExtra("authorId",
                            ((AVObject) workList.get(position)).getObjectId());
                    startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Any change of scroll state hides the soft keyboard.
                SoftkeyboardUtils.closeSoftWareInput(SearchAuthorActivity.this);
                // paging from the local database only applies when offline
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading && !NetworkInfoManager.isNetworkAvailable(SearchAuthorActivity.this)) {
                        // Only when the last row is visible, i.e. the user reached the bottom, is
                        // the next page requested.
                        if (listView.getLastVisiblePosition() == (listView
                                .getCount() - 1)) {
                            // Example: after page 1 of 20 rows, pageIndex becomes 2 and the task
                            // reads rows 20 to 39.
                            pageIndex += 1;
                            LoadWorksTask task = new LoadWorksTask();
                            task.startLoadWorksTask(key);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    return;
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts from page one with a new task and the larger page size
                // of 30.
                key = s.toString();
                pageIndex = 1;
                pageItem = 30;
                LoadWorksTask task = new LoadWorksTask();
                task.startLoadWorksTask(key);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads one page of authors from LibraryDao off the main thread and merges it into workList on
     * the main thread. Each instance is started once through startLoadWorksTask, since an
     * AsyncTask can be executed only once, so every load creates a new task.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List> {
        private String search;

        public LoadWorksTask() {
        }

        public void startLoadWorksTask(String search) {
            isLoading = true;
            execute(search);

        }

        @Override
        protected List doInBackground(String... args) {
            search = args[0];
            // Offset and size are read from the shared fields when the task runs; e.g. pageIndex 3
            // with pageItem 30 reads 30 rows starting at row 60.
            List<Authors> authorsList = libraryDao.getAuthorsOrderByDynastyLimit(search, (pageIndex - 1) * pageItem, pageItem);
            for (Authors authors : authorsList) {
                // Quotes are loaded with one extra DAO query per author on the page.
                authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
            }
            return authorsList;
        }

        @Override
        protected void onPostExecute(List result) {
            if (workList != null && result != null) {
                L.i("worksize-----" + result.size());
                // Page one replaces the list, as for a new search; later pages are appended.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(result);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    workList.addAll(result);
                }
                // The adapter receives the current key after every load, whichever page it was.
                worksAdapter.setKey(key);
                worksAdapter.notifyDataSetChanged();

            }
            // Cleared even when the result is null, so paging can resume.
            isLoading = false;
        }
    }

    private LibraryDao libraryDao;

    /**
     * Converts the key between simplified and traditional Chinese according to the app setting,
     * sends it to the searchAuthors cloud function, and replaces workList with the returned
     * authors.
     */
    private void searchAuthors(String key) {
        // Sent as "tr": stays "0" when the key is converted to simplified and becomes "1" when it
        // is converted to traditional.
        String flag = "0";
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // Setting "1" converts to simplified and any other value to traditional; if the
            // converter throws IOException the key stays as typed and flag stays "0".
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                key = JChineseConvertor.getInstance().t2s(key);
            } else {
                key = JChineseConvertor.getInstance().s2t(key);
                flag = "1";
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("q", key);
        params.put("tr", flag);
        AVCloud.rpcFunctionInBackground("searchAuthors", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object list, AVException e) {
                // A Map or a null result is treated as an error response and only shows a toast.
                if (list instanceof Map || list == null) {// 处理错误信息
                    ToastUtils.shortShowToast("未搜索到相关文学家");
                    return;
                }
                if (e == null && list != null) {
                    List<Authors> authorsList = (List<Authors>) list;
                    // An empty list leaves the previous rows in place.
                    if (authorsList != null && authorsList.size() > 0) {
                        workList.clear();
                        workList.addAll(authorsList);
                        worksAdapter.notifyDataSetChanged();
                    }
                    // Uses the field key as typed, not the converted local parameter.
                    worksAdapter.setKey(SearchAuthorActivity.this.key);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.shortShowToast("未搜索到相关文学家");
                }
            }
        });
    }


}
