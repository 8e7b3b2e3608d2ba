/*
 * Searches works through AVCloud cloud functions and lists them. A tapped work either opens its
 * detail page or, when the screen was launched with type writework, is returned to the caller. The
 * query comes from the launching Intent or the edit box. The scope and kind popups choose which
 * cloud function runs and which kind id filters it. searchWorks converts the key to the script of
 * the app setting, sends it with a page number and page size, and fills workList, which the
 * adapter shares. Non-VIP users get a vip marker at the end of the list and no paging, while VIP
 * users load the next page on reaching the bottom.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.daltetec.com.xichuangzhu.widget.MenuPopupView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView close;
    private TextView spaceTxt;
    private LinearLayout typeLine;
    private AutoClearEditText searchEditText;
    private LinearLayout spaceLine;
    private TextView kindTxt;

    /**
     * Display order of the kind popup. It differs from the server ids kept in kind, so positions 3
     * and 5 are swapped when picked.
     */
    private String[] kindList = new String[]{"全部", "诗", "词", "文", "曲", "赋"};
    private int kind = 0;//0、全部 1、诗 2、词 3、赋 4、曲 5、文
    /**
     * Scope popup entries; the chosen index picks the cloud function name in updataText.
     */
    private String[] spaceList = new String[]{"全部", "标题", "正文"};
    private int space = 0;
    private String methord = "searchWorks";

    private MenuPopupView menuPopupView;
    private ListView listView;
    private WorksAdapter worksAdapter;
    /**
     * Holds Works entries and, for non-VIP users, a trailing vip string marker; the adapter reads
     * this same list.
     */
    private List<Object> workList = new ArrayList<>();
    private String key;
    /**
     * pageIndex starts at 1. pageItem is the page size sent as perPage and also the list count
     * needed before scrolling loads more.
     */
    private int pageIndex = 1;
    private int pageItem = 30;
    /**
     * Set while a request is pending so that scroll events don't start duplicate page loads.
     */
    private boolean isLoading = false;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type=getIntent().getStringExtra("type");
        key = getIntent().getStringExtra("search");
        initView();
        // Initial search with the key passed in; without a key, searchWorks returns without a
        // request.
        searchWorks();
        setSearchEditTextChangedListener();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //开通vip后移除提示条
        if (Utils.isVip(AVUser.getCurrentUser())&&workList.contains("vip")){
            workList.remove("vip");
            worksAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spaceLine = (LinearLayout) findViewById(R.id.space_line);
        spaceTxt = (TextView) findViewById(R.id.spaceTxt);

        typeLine = (LinearLayout) findViewById(R.id.type_line);
        kindTxt = (TextView) findViewById(R.id.kindTxt);
        spaceLine.setOnClickListener(this);
        typeLine.setOnClickListener(this);
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchEditText.setHint("搜索作品");
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            searchEditText.setSelection(key.length());
        }
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        listView = (ListView) findViewById(R.id.search_list_view);
        worksAdapter = new WorksAdapter(this, workList);
        listView.setAdapter(worksAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Taps on the vip marker, or on any entry that is not a Works, are ignored.
                if (!(item instanceof Works)) return;
                if ("writework".equals(type)){
                    //评论返回
                    Intent intent=new Intent();
                    intent.putExtra("work", (Works) item);
                    // Result code 11 with the work under key work; RecordAudioActivity reads that
                    // key in onActivityResult.
                    setResult(11,intent);
                    finish();
                }else{
                    Works it = (Works) item;
                    Intent intent;
                    // The TRANS_LAYOUT preference picks the detail screen: 2 opens
                    // PoetryDetSecActivity, and any other value opens PoetryDetailAct.
                    if (SharedParametersService.getIntValue(SearchActivity.this, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(SearchActivity.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(SearchActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("from", SearchActivity.class.getSimpleName());
                    intent.putExtra(Works.class.getSimpleName(), it);
                    startActivity(intent);
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages load only for VIP users, once the list can't scroll further down, no
                // request is pending and at least pageItem rows are shown. With 30 per page, a
                // first page of 30 loads page 2 at the bottom, while 12 results load nothing more.
                if (Utils.isVip(AVUser.getCurrentUser()) && !listView.canScrollVertically(1) && !isLoading && listView.getCount() >= pageItem) {
                    pageIndex++;
                    searchWorks();
                }
            }
        });
    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) return;
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextTools.isLetterNumber(s.toString())) return;
                // Each accepted edit restarts at page 1 with 30 per page. A cleared box stops at
                // the empty-key check in searchWorks and leaves the old results shown.
                key = s.toString();
                pageIndex = 1;
                pageItem = 30;
                searchWorks();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.space_line:
                SoftkeyboardUtils.closeSoftWareInput(this);
                List<String> sList = Arrays.asList(spaceList);
                menuPopupView = new MenuPopupView(this, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        space = position;
                        updataText(spaceList[position], "");
                        menuPopupView.dismiss();
                    }
                }, sList);
                menuPopupView.show(spaceLine);
                break;
            case R.id.type_line:
                List<String> kList = Arrays.asList(kindList);
                menuPopupView = new MenuPopupView(this, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the popup position to the server kind id: position 3 sends kind 5,
                        // position 5 sends 3, and 0 means no filter.
                        if (position == 3) {
                            kind = 5;
                        } else if (position == 5) {
                            kind = 3;
                        } else {
                            kind = position;
                        }

                        updataText("", kindList[position]);
                        menuPopupView.dismiss();
                    }
                }, kList);
                menuPopupView.show(spaceLine);
                break;
        }
    }

    /**
     * An empty argument leaves that label unchanged, so each popup updates only its own label.
     * Either change restarts paging, reselects the cloud function from space, scrolls to the top
     * and searches again.
     */
    private void updataText(String space1,String kind1){
        if(!TextUtils.isEmpty(space1))
            spaceTxt.setText(space1);
        if(!TextUtils.isEmpty(kind1))
            kindTxt.setText(kind1);
        pageIndex=1;
        pageItem=30;
        if (space==0){
            methord="searchWorks";
        }else if (space==1){
            methord="searchWorksByTitle2";
        }else if (space==2){
            methord="searchWorksByContent2";
        }
        // With a kind filter, non-VIP users get pages of 10 instead of 30.
        if (kind != 0 && !Utils.isVip(AVUser.getCurrentUser())) {
            pageItem = 10;
        }else{
            pageItem = 30;
        }
        listView.smoothScrollToPosition(0);
        searchWorks();
    }

    private void searchWorks() {
        // Nothing is sent for an empty key, and isLoading stays false.
        if (TextUtils.isEmpty(key)) return;
        isLoading = true;
        String tr = "0";
        try {
            // The key is converted and stored back into key, so the adapter highlights the
            // converted form. Setting 1 converts traditional to simplified and sends tr 0;
            // anything else converts to traditional and sends tr 1. If conversion throws, the key
            // goes unchanged with tr 0.
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")){
                key = JChineseConvertor.getInstance().t2s(key);
            }else  {
                key = JChineseConvertor.getInstance().s2t(key);
                tr =  "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, Object> param = new HashMap<>();
        param.put("keyword", key);
        param.put("tr", tr);
        param.put("page", pageIndex);
        param.put("perPage", pageItem);
        if (kind != 0)
            param.put("kindIds", new int[]{kind});
        AVCloud.rpcFunctionInBackground(methord, param, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, AVException avError) {
                // Cleared first so that a failed or empty reply still allows later page loads.
                isLoading = false;
                // A Map reply, a null reply and an error all count as no result. Only page 1
                // reports this, so a failed later page quietly keeps what is already listed.
                if (data instanceof Map||data==null||avError!=null) {
                    if (pageIndex==1){
                        ToastUtils.shortShowToast("未搜索到相关作品");
                    }
                    return;
                }
                List<Object> workList1 = (List<Object>) data;
                if (workList1 != null && workList1.size() > 0) {
                    // Page 1 replaces the list; later pages append to it.
                    if (pageIndex == 1) {
                        workList.clear();
                    }
                    workList.addAll(workList1);
                    //非vip在列表末尾显示开通提示
                    if (!Utils.isVip(AVUser.getCurrentUser())) {
                        workList.add("vip");
                    }
                    worksAdapter.setKey(key);
                    worksAdapter.notifyDataSetChanged();
                    // After a later page is appended, the list scrolls one row past the last
                    // visible one so the new rows come into view.
                    if (pageIndex > 1)
                        listView.smoothScrollToPosition(listView.getLastVisiblePosition() + 1);
                }else if (pageIndex==1){
                    ToastUtils.shortShowToast("未搜索到相关作品");
                }
            }
        });
    }
}
