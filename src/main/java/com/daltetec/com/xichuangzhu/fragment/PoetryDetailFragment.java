/*
 * Shows one poetry work as a page inside a PoetryVpActivity pager. It reads workId, position and
 * transLayout from its arguments and loads the Works record, either from the local database or,
 * when opened from an author or collection page while online, from a cloud query. showData then
 * fills the title, text, author note, commentary tabs, categories, quotes, ad slot, audio list and
 * text-selection actions. transLayout chooses between a scrollable top TabLayout and a fixed
 * TabLayout in a bottom panel that slides up. Only the page matching the activity's
 * originalPosition before any swipe reports its note count and like state to the activity; other
 * pages keep them in fields.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryInnerListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.textviewselected.OnSelectListener;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the FlowLayout click listener for the category chips, so onItenClick receives the
 * index of a chip added by filCategoryItem.
 */
public class PoetryDetailFragment extends Fragment implements FlowLayout.OnItemClickListener {

    /**
     * Root view inflated in onCreateView; every findViewById in this class searches it, so
     * initView and showData can only run after inflation.
     */
    private View view;

    /**
     * Work id kept as a string: the local DAO looks the work up by the string, while getWorks and
     * getNoteWritingCount convert it to an integer for their queries.
     */
    private String workId;
    /**
     * This page's index in the pager, compared with the activity's originalPosition to decide
     * whether this page reports to the activity.
     */
    private int position;

    private FontTextView workTitle;
    private FontTextView dynasty;
    private FontTextView author;
    private FontTextView workContent;
    private TextView pocon;
    private TextView poForword;
    private TextView categoryTitle,quoteTitle,audiotitle;
    private ListView audioList;
    private LinearLayout rightALine;
    private TextView authorDesc;
    private FlowLayout categoryIten;
    private ListView quoteList;
    private LinearLayout addPost,dynaline;
    /**
     * The work being shown; it is null until the local lookup or cloud query returns, and showData
     * and both tab listeners return early while it is null.
     */
    public Works workItem;
    /**
     * Set by LikeStateCallback from the cloud result's liked flag.
     */
    public Boolean isLiked = false;
    /**
     * Number of visible notes for this work, filled by getNoteWritingCount.
     */
    public int noteCount = 0;
    private TabLayout tabLayout;
    private NestedScrollView poScr;
    private RelativeLayout marLine;
    private RelativeLayout botTabRel;
    private ImageView tabdown;
    private LinearLayout botTabLine;
    /**
     * Package-visible so that PoetryPlistCallback can show or hide this list strip.
     */
    HorizontalScrollView peScr;
    /**
     * Category rows for this work in display order. onItenClick indexes into this list with the
     * chip position, so it must stay in the same order as the chips that filCategoryItem added.
     */
    private List<CollectionWorks> collectionKindses;
    /**
     * Selection helpers for workContent and pocon; mSelectableTextHelper2 wraps pocon2 and is only
     * built in the bottom-panel layout.
     */
    private SelectableTextHelper mSelectableTextHelper,mSelectableTextHelper1;
    private SelectableTextHelper mSelectableTextHelper2;
    public LinearLayout worksShotPng;
    private TextView po_martitle,xmt_tv;
    private ImageView marketIv;
    private LinearLayout authorLine,peLine,marvip,marTitle,pe_content,study_line;
    /**
     * 0 selects the top scrollable tab layout (initTab); any other value selects the bottom
     * slide-up panel (initTab2). It stays 0 when the arguments are missing or lack the key.
     */
    private int transLayout = 0;
    private TabLayout tabLayout2;
    private TextView pocon2;
    /**
     * True until the bottom panel is first opened; it keeps the automatic selection of the first
     * tab from opening the panel during loading.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, workId stays null and transLayout stays 0; the local-lookup paths in
        // initView then return on the empty id.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
            transLayout = getArguments().getInt("transLayout");
        }
        // Inflate the layout
        view = inflater.inflate(R.layout.fragment_poetry_detail, container, false);
        // initView depends on view already being set, because all of its lookups go through it.
        initView();
        return view;
    }

    /**
     * Binds the views shared by both layouts, sets up the chosen tab layout and then loads the
     * work. Tab setup must come first, because showData adds tabs into tabLayout or tabLayout2
     * through fillTheContent.
     */
    private void initView() {
        worksShotPng = view.findViewById(R.id.woks_shot_layout);
        poScr = view.findViewById(R.id.po_scr);
        categoryTitle = view.findViewById(R.id.category_title);
        categoryIten = view.findViewById(R.id.category_item);
        // Routes chip taps to onItenClick.
        categoryIten.setOnItemClick(this);
        quoteTitle = view.findViewById(R.id.quote_title);
        quoteList = view.findViewById(R.id.quote_list);
        rightALine = view.findViewById(R.id.right_line);
        audiotitle = view.findViewById(R.id.audio_title);
        audioList = view.findViewById(R.id.audio_list);
        marLine = view.findViewById(R.id.po_marline);
        marvip = view.findViewById(R.id.po_govip);
        marTitle = view.findViewById(R.id.mar_tle);
        marketIv = view.findViewById(R.id.po_market);
        po_martitle = view.findViewById(R.id.po_martitle);
        xmt_tv = view.findViewById(R.id.xmt_tv);
        authorLine = view.findViewById(R.id.author_line);
        authorDesc = view.findViewById(R.id.author_desc);
        peLine = view.findViewById(R.id.pe_line);
        peScr = view.findViewById(R.id.pe_scroll);
        pe_content = view.findViewById(R.id.pe_content);
        study_line = view.findViewById(R.id.study_line);
        addPost = view.findViewById(R.id.add_post);
        // Delegates to PoetryVpActivity.initAddPost; the cast relies on this fragment being hosted
        // by that activity.
        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PoetryVpActivity)getActivity()).initAddPost();
            }
        });
        poForword = view.findViewById(R.id.po_forword);
        pocon = view.findViewById(R.id.po_content);

        if(transLayout==0)
            initTab();
        else
            initTab2();


        // Works opened from an author or collection page are fetched from the cloud through
        // getWorks when online and read from the local database when offline. All other entries
        // always read locally.
        if(((PoetryVpActivity)getActivity()).fromAuthor||((PoetryVpActivity)getActivity()).fromCollect){
            if(!NetworkInfoManager.isNetworkAvailable(getActivity())){
                if (TextUtils.isEmpty(workId)) {
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
                workItem = collectionKindListDao.getWorksById(workId);
                showData();

                // Only the page the user opened, before any swipe, reports to the activity (isShow
                // true). For example, opening position 3 with originalPosition 3 reports, while
                // neighbouring pages at 2 and 4 only store their values.
                if (getActivity() != null && ((PoetryVpActivity) getActivity()).isScrolled == false && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                    loadCollection(true);
                    getNoteWritingCount(true);
                } else {
                    loadCollection(false);
                    getNoteWritingCount(false);
                }
            }else
                getWorks();

        }else{
            // Local path, the same steps as the offline branch above.
            if (TextUtils.isEmpty(workId)) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
            workItem = collectionKindListDao.getWorksById(workId);
            showData();

            if (getActivity() != null && ((PoetryVpActivity) getActivity()).isScrolled == false && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                loadCollection(true);
                getNoteWritingCount(true);
            } else {
                loadCollection(false);
                getNoteWritingCount(false);
            }

        }
    }

    /**
     * Sets up the top tab layout. The indicator height is zero, so only the text colour marks the
     * selected tab, and scrollable mode lets up to six tabs fit.
     */
    private void initTab(){
        pocon = view.findViewById(R.id.po_content);
        // In this layout the add-post button uses its own background and sits 15dp above the
        // bottom.
        addPost.setBackgroundResource(R.drawable.add_post_bg);
        ((RelativeLayout.LayoutParams)addPost.getLayoutParams()).bottomMargin = ScreenUtils.dip2px(getActivity(), 15);
        tabLayout = view.findViewById(R.id.title_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Adding the first tab selects it and fires this listener, so pocon shows the first
        // non-empty section as soon as showData adds tabs.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears any text selection in pocon before its text is replaced, so selection
                // handles are not left on the old text.
                if(mSelectableTextHelper1 != null){
                    mSelectableTextHelper1.hideSelectView();
                    mSelectableTextHelper1.resetSelectionInfo();
                }
                if(workItem == null)
                    return;
                // Tabs are matched by label, not index, because fillTheContent skips empty
                // sections and shifts the indexes; for example, with no foreword the first tab is
                // the p_pingxi one.
                String status = (String) tab.getText();
                if (status.equals(getString(R.string.p_xu))) {
                    pocon.setText(workItem.getForeword());
                } else if (status.equals(getString(R.string.p_pingxi))) {
                    pocon.setText(workItem.getIntro());
                } else if (status.equals(getString(R.string.p_zhushi))) {
                    pocon.setText(workItem.getAnnotation());
                } else if (status.equals(getString(R.string.p_yiwen))) {
                    pocon.setText(workItem.getTranslation());
                } else if (status.equals(getString(R.string.p_shangxi))) {
                    pocon.setText(workItem.getAppreciation());
                } else if (status.equals(getString(R.string.p_jiping))) {
                    pocon.setText(workItem.getMasterComment());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Sets up the bottom-panel layout. The scroll view leaves 40dp at the bottom for the collapsed
     * tab strip, and the fixed strip uses a 1dp theme-coloured indicator.
     */
    private void initTab2(){
        ((RelativeLayout.LayoutParams)poScr.getLayoutParams()).bottomMargin = ScreenUtils.dip2px(getActivity(), 40);

        ((RelativeLayout.LayoutParams)addPost.getLayoutParams()).rightMargin = ScreenUtils.dip2px(getActivity(), 10);
        botTabLine = view.findViewById(R.id.botTabLine);
        botTabRel = view.findViewById(R.id.botTabRel);
        tabdown =  view.findViewById(R.id.tabdown);
        // The tabdown arrow collapses the panel; it is visible only while the panel is open.
        tabdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBotTab();
            }
        });
        pocon2 = view.findViewById(R.id.po_content2);
        tabLayout2 = view.findViewById(R.id.title_tab2);
        tabLayout2.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout2.setSelectedTabIndicatorHeight((int)Utils.dip2px(getActivity(),1));
        tabLayout2.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color));
        tabLayout2.setTabMode(TabLayout.MODE_FIXED);
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(mSelectableTextHelper2 != null){
                    mSelectableTextHelper2.hideSelectView();
                    mSelectableTextHelper2.resetSelectionInfo();
                }
                if(workItem == null)
                    return;
                String status = (String) tab.getText();
                 // The foreword has no tab here; showData writes it directly into pocon instead.
                 if (status.equals(getString(R.string.p_pingxi))) {
                    pocon2.setText(workItem.getIntro());
                } else if (status.equals(getString(R.string.p_zhushi))) {
                    pocon2.setText(workItem.getAnnotation());
                } else if (status.equals(getString(R.string.p_yiwen))) {
                    pocon2.setText(workItem.getTranslation());
                } else if (status.equals(getString(R.string.p_shangxi))) {
                    pocon2.setText(workItem.getAppreciation());
                } else if (status.equals(getString(R.string.p_jiping))) {
                    pocon2.setText(workItem.getMasterComment());
                }
                // Opens the panel only when it is closed. Adding the first tab selects tab 0
                // automatically during loading, and isFirst blocks that case. Any other tab opens
                // the panel at once, while tab 0 opens it only after the panel has been opened
                // once.
                if(tabdown.getVisibility() == View.GONE){
                    if(tab.getPosition() != 0){
                        showBotTab();
                    }else if(tab.getPosition() == 0&&!isFirst){
                        showBotTab();
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected tab, such as tab 0 right after loading, opens a
                // closed panel.
                if(tabdown.getVisibility() == View.GONE) {
                    showBotTab();
                }
            }
        });
    }

    /**
     * Slides botTabLine up by 250dp over 300ms, hides the add-post button, shows the tabdown arrow
     * and dims the background with translucent black. The visibility of tabdown is the open flag
     * that the tab listeners and isTabShow read.
     */
    private void showBotTab(){
        isFirst = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine, "translationY",0,Utils.dip2px(getActivity(),-250));
        animator.setDuration(300);
        animator.start();
        addPost.setVisibility(View.GONE);
        tabdown.setVisibility(View.VISIBLE);
        botTabRel.setBackgroundColor(0x75000000);
    }

    /**
     * Reverses showBotTab: clears any selection in pocon2, slides the strip from -250dp back to 0,
     * restores the add-post button and sets a fully transparent background.
     */
    public void hideBotTab(){
        if(mSelectableTextHelper2 != null){
            mSelectableTextHelper2.hideSelectView();
            mSelectableTextHelper2.resetSelectionInfo();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine, "translationY",Utils.dip2px(getActivity(),-250),0);
        animator.setDuration(300);
        animator.start();
        addPost.setVisibility(View.VISIBLE);
        tabdown.setVisibility(View.GONE);
        botTabRel.setBackgroundColor(0x00ffffff);
    }

    /**
     * Fetches the first Works row whose workId equals the numeric id. A null result returns before
     * the error is checked. On success it stores the work and runs the same showData and reporting
     * steps as the local path.
     */
    private void getWorks(){
        L.i("workid--"+workId);
        AVQuery<Works> query = AVQuery.getQuery(Works.class);
        // workId must parse as an integer here; a non-numeric string throws NumberFormatException.
        query.whereEqualTo("workId",Integer.parseInt(workId));
        query.getFirstInBackground(new GetCallback<Works>() {
            @Override
            public void done(Works works, AVException e) {
                if(works == null)
                    return;

                if(e == null) {
                    workItem = works;
                    showData();
                    if (getActivity() != null && ((PoetryVpActivity) getActivity()).isScrolled == false && position == ((PoetryVpActivity) getActivity()).originalPosition) {
                        loadCollection(true);
                        getNoteWritingCount(true);
                    } else {
                        loadCollection(false);
                        getNoteWritingCount(false);
                    }
                }
            }
        });
    }

    /**
     * Applies a text size; -1 means read the stored POETRY_TEXT_SIZE value. The value is offset by
     * 13, the title gets 5 more, and the commentary and author note get 1 less. For example, a
     * stored 5 gives 18 for the text, author and dynasty, 23 for the title and 17 for pocon,
     * pocon2 and authorDesc. It must run after showData, which looks up workContent, workTitle,
     * author, dynasty and dynaline.
     */
    public void changeTxtSize(int size) {
        if(size == - 1) {
            size = SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE);
        }
        size = size + 13;
        String type = SharedParametersService.getStringValue(getActivity(), "FONT_GROUP_POETRY");
        // The font group is a stored id string. An empty value or the first compared id keeps the
        // base sizes and 15dp margins around dynaline. The second id keeps the base sizes but
        // pulls dynaline in with negative margins and tighter line spacing. Any other id adds 1 to
        // every size, so 18 becomes 19 and the title 24.
        if(!TextUtils.isEmpty(type) && !type.equals("5c0b87a9303f39005f7233e5")){
            LinearLayout.LayoutParams llp;
            if(type.equals("5bfff9a344d904005f8eaf50")){
                workContent.setTextSize(size);
                author.setTextSize(size);
                dynasty.setTextSize(size);
                workTitle.setTextSize(size+ 5);
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.topMargin = - ScreenUtils.dip2px(getActivity(), 10);
                llp.bottomMargin = - ScreenUtils.dip2px(getActivity(), 8);
                dynaline.setLayoutParams(llp);
                workTitle.setLineSpacing(0, 1f);
                workContent.setLineSpacing(0, 1.3f);
            }else{
                workContent.setTextSize(size+1);
                author.setTextSize(size+1);
                dynasty.setTextSize(size+1);
                workTitle.setTextSize(size+ 5 + 1);
                llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.topMargin = ScreenUtils.dip2px(getActivity(), 15);
                llp.bottomMargin = ScreenUtils.dip2px(getActivity(), 15);
                dynaline.setLayoutParams(llp);
                workTitle.setLineSpacing(0, 1.3f);
                workContent.setLineSpacing(0, 1.5f);
            }
        }else{
            workContent.setTextSize(size);
            author.setTextSize(size);
            dynasty.setTextSize(size);
            workTitle.setTextSize(size+ 5);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.topMargin = ScreenUtils.dip2px(getActivity(), 15);
            llp.bottomMargin = ScreenUtils.dip2px(getActivity(), 15);
            dynaline.setLayoutParams(llp);
            workTitle.setLineSpacing(0, 1.3f);
            workContent.setLineSpacing(0, 1.5f);
        }

        // Commentary and author-note sizes are set outside the font branches, so only the size
        // value affects them.
        pocon.setTextSize(size-1);
        if (pocon2!=null)
            pocon2.setTextSize(size-1);
        authorDesc.setTextSize(size-1);
    }

    /**
     * Switches the four headline views to the poetry typeface, then reapplies the stored size
     * through changeTxtSize, which also reads the font group.
     */
    public void setWorkFont() {
        workContent.setPoetryTypeface();
        workTitle.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();

        changeTxtSize(-1);
    }

    /**
     * Fills every section from workItem. It returns early while workItem is null or the fragment
     * is detached, so a late callback after detach changes nothing.
     */
    public void showData() {
        if (workItem == null)
            return;

        if (getActivity() == null) {
            return;
        }

        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());

        // These views are looked up here, not in initView, so they stay null until a work has
        // loaded.
        workTitle = view.findViewById(R.id.work_title);
        dynasty = view.findViewById(R.id.dynasty);
        author =  view.findViewById(R.id.author);
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAuthor();
            }
        });
        workContent = view.findViewById(R.id.work_content);
        dynaline =  view.findViewById(R.id.dyna_line);
        // 获取集合分类
        collectionKindses = collectionKindListDao.getCollectionWorksCatagory(workItem.getLocalWorkId());

        dynasty.setTag(workItem);
        author.setTag(workItem);

        workTitle.setText(workItem.getTitle());
        dynasty.setText("[" + workItem.getDynasty() + "]");
        author.setText(workItem.getAuthor());

        String content ;
        if (workItem.getContent() != null) {
            // Carriage returns are stripped so that only \n line breaks remain in the displayed
            // text.
            content = workItem.getContent().replaceAll("\r", "");
            workContent.setText(content);

            // Layout "indent" indents the first line of each paragraph by 90px through
            // LeadingMarginSpan, with 0 for the remaining lines. "center" centres the lines, and
            // any other value leaves the plain text.
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, style.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(style);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }
        setWorkFont();

        // The author note comes from the work itself. When that is empty, it falls back to the
        // intro of the local Authors row found through the author pointer's objectId. If neither
        // has text, the view is left unchanged.
        if (!TextUtils.isEmpty(workItem.getAuthorDesc())) {
            authorDesc.setVisibility(View.VISIBLE);
            authorDesc.setText(workItem.getAuthorDesc());
        } else if (workItem.getAVObject("author") != null) {
            LibraryDao dao = new LibraryDao(getActivity());
            Authors authors = dao.getAuthorsByid(workItem.getAVObject("author").getObjectId());
            if (authors != null && authors.getIntro() != null) {
                authorDesc.setVisibility(View.VISIBLE);
                authorDesc.setText(authors.getIntro());
            }
        }
        authorLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAuthor();
            }
        });

        // In the top layout the foreword becomes a tab like the other sections. In the bottom
        // layout the foreword goes directly into pocon under its poForword heading, or pocon is
        // hidden when there is no foreword. Each fillTheContent call adds a tab only for non-empty
        // text, in this fixed order.
        if(transLayout == 0){
            fillTheContent(getString(R.string.p_xu), workItem.getForeword());
        }else if(!TextUtils.isEmpty(workItem.getForeword())){
            poForword.setVisibility(View.VISIBLE);
            pocon.setText(workItem.getForeword()) ;
        }else pocon.setVisibility(View.GONE);
        fillTheContent(getString(R.string.p_pingxi), workItem.getIntro());
        fillTheContent(getString(R.string.p_zhushi), workItem.getAnnotation());
        fillTheContent(getString(R.string.p_yiwen), workItem.getTranslation());
        fillTheContent(getString(R.string.p_shangxi), workItem.getAppreciation());
        fillTheContent(getString(R.string.p_jiping), workItem.getMasterComment());

        // 填充分类
        filCategoryItem(collectionKindses);

        // Fill quote content
        fillQuoteListContent(collectionKindListDao.getCollectionWorksQuotes(workItem.getLocalWorkId()));
        // The ad slot is filled only for non-VIP users; for VIP users it is hidden.
        if(!Utils.isVip(AVUser.getCurrentUser()))
            initMarketAd();
        else
            marLine.setVisibility(View.GONE);

        // Fill audio content
        fillAudioList();

        // Fill poetry_list
        fillPoetryList();

        // Selection helpers are built last, after workContent and, in the bottom layout, pocon2
        // exist.
        initSelected();
    }

    /**
     * Shared by the click handlers on the author name and the author line.
     */
    private void goAuthor(){
        if(workItem == null || workItem.getAVObject("author") == null)
            return;
        Intent intentAuthor = new Intent(getActivity(),PoetryAuthorAct.class);
        // A work with no author pointer returns above, as the description fallback also checks.
        intentAuthor.putExtra("authorId",workItem.getAVObject("author").getObjectId());
        startActivity(intentAuthor);
    }

    /**
     * Fills the ad slot from the activity's adTxt, a JSON array of ad objects. One element is
     * picked at random, so with 3 ads the index is 0, 1 or 2. Kind 0 shows a market ad and kind 1
     * shows an audio album ad; other kinds leave the slot as it is. Parse errors are caught and
     * printed.
     */
    private void initMarketAd() {
        marvip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),VipIntroduceActivity.class));
            }
        });
        String ad = ((PoetryVpActivity)getActivity()).adTxt;
        // Without ad data, only the VIP click handler set above is in place.
        if(ad == null)
            return;
        // On tablets the ad image width is set to 60% of the screen width; for example, a 1200px
        // screen gives 720px.
        if(ScreenUtils.isTabletDevice(getActivity())){
            ViewGroup.LayoutParams linearParams = marketIv.getLayoutParams();
            linearParams.width = (int)(ScreenUtils.getScreenWidth(getActivity())*0.6);
        }
        try {

            JSONArray jsonArray = new JSONArray(ad);
            // nextInt needs a positive bound, so an empty array throws here and the catch below
            // ends the setup.
            int randomIndex = new Random().nextInt(jsonArray.length());
            L.i("index---" + randomIndex);
            final JSONObject jsonObject = (JSONObject) jsonArray.get(randomIndex);
            int kind = jsonObject.optInt("kind");
            if(kind == 0){
                xmt_tv.setText("市集");
                // A market ad without an image URL hides the whole slot; a missing title hides
                // only the title.
                if (TextUtils.isEmpty(jsonObject.optString("adUrl"))) {
                    marLine.setVisibility(View.GONE);
                } else {
                    marLine.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(jsonObject.optString("title"))) {
                        po_martitle.setVisibility(View.GONE);
                    } else {
                        po_martitle.setText(jsonObject.optString("title"));
                    }

                    ImageUtils.loadImage(jsonObject.optString("adUrl"), marketIv);


                    marketIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.gotoMarket(getActivity(),jsonObject.optString("marketUrl"));
                        }
                    });
                    po_martitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.gotoMarket(getActivity(),jsonObject.optString("marketUrl"));
                        }
                    });
                    marTitle.setOnClickListener(new View.OnClickListener() {//更多的点击
                        @Override
                        public void onClick(View v) {
                            Utils.gotoMarket(getActivity(),"https://shop.example/");
                        }
                    });

                }
            }else if(kind == 1){
                xmt_tv.setText("时间");
                marLine.setVisibility(View.VISIBLE);
                // albumId is required: getString throws if it is absent, and the catch below stops
                // the setup at this point.
                final String xtAlbumId = jsonObject.getString("albumId");
                ImageUtils.loadImage(jsonObject.optString("adUrl"), marketIv);
                po_martitle.setText(jsonObject.optString("title"));
                marketIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent xtTrackIntent = new Intent(getActivity(), XmlyTrackActivity.class);
                        xtTrackIntent.putExtra("xtAlbumId", xtAlbumId);
                        startActivity(xtTrackIntent);
                    }
                });
                po_martitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent xtTrackIntent = new Intent(getActivity(), XmlyTrackActivity.class);
                        xtTrackIntent.putExtra("xtAlbumId", xtAlbumId);
                        startActivity(xtTrackIntent);
                    }
                });
                marTitle.setOnClickListener(new View.OnClickListener() {//更多的点击
                    @Override
                    public void onClick(View v) {
                        Intent xmImageAlbumIntent = new Intent(getActivity(), XmLyAlbumListActivity.class);
                        startActivity(xmImageAlbumIntent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a tab labelled title to whichever tab layout transLayout selected and makes that layout
     * visible; null or empty content adds nothing. The tab holds only the label, and its text is
     * read from workItem again when the tab is selected.
     */
    private void fillTheContent(String title, String content) {
        if (TextUtils.isEmpty(content))
            return;
        if(transLayout == 0){
            TabLayout.Tab tab = null;
            tab = tabLayout.newTab();
            tabLayout.addTab(tab.setText(title));
            tabLayout.setVisibility(View.VISIBLE);
        }else{
            TabLayout.Tab tab = tabLayout2.newTab();
            tabLayout2.addTab(tab.setText(title));
            botTabRel.setVisibility(View.VISIBLE);
            tabLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the category heading when there are no categories. Otherwise it inflates one chip per
     * category and adds it at index i, which onItenClick receives back as position.
     */
    private void filCategoryItem(List<CollectionWorks> catagory) {
        if (catagory == null || catagory.isEmpty()) {
            categoryTitle.setVisibility(View.GONE);
        } else {
            if (getActivity() == null) {
                return;
            }

            for(int i = 0; i<catagory.size();i++){
                View itenView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_poetry_catagory_item,null);
                TextView tvCatagoryName = itenView.findViewById(R.id.tvCatagoryName);
                tvCatagoryName.setText(catagory.get(i).getCollection());
                categoryIten.addChildView(itenView,i);
            }

        }
    }

    /**
     * Uses the chip index to find the category row, resolves its Collections record from the local
     * database and opens the category list with that record.
     */
    @Override
    public void onItenClick(int position) {
        CollectionWorks meCtgr = collectionKindses.get(position);

        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());

        Collections collections = collectionKindListDao.getCollections(meCtgr);

        Intent intent = new Intent(getActivity(),CatagoryListAct.class) ;

        intent.putExtra(Collections.class.getSimpleName(), collections);

        startActivity(intent);
    }

    /**
     * The click handler is set even for an empty list, but without an adapter there are no rows to
     * tap. A tap passes the whole quote list and the tapped index, so the viewer opens at that
     * quote.
     */
    private void fillQuoteListContent(final List<Review> quotes) {
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                intent.putExtra("reviewList", (Serializable) quotes);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });

        if (quotes == null || quotes.isEmpty()) {
            quoteTitle.setVisibility(View.GONE);
        } else {
            if (getActivity() == null) {
                return;
            }

            CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(getActivity(), quotes);
            quoteList.setAdapter(adapter);
        }
    }

    /**
     * Wires rightALine to open CommentKindsActivity for this work, then calls the
     * getSelectedAudios cloud function with the work's objectId.
     */
    private void fillAudioList() {
        rightALine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CommentKindsActivity.class);
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra(Works.class.getSimpleName(), workItem);
                startActivity(intent);
            }
        });

        Map<String,Object> params = new HashMap<>();
        params.put("workId",workItem.getObjectId());
        AVCloud.rpcFunctionInBackground("getSelectedAudios", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // An error, a null result or an empty list leaves audioList as it is.
                if(e != null||object==null)
                    return;

                List<LikePost> selectedAudios = (List<LikePost>) object;
                if(selectedAudios.size()>0) {
                    // Quote and title are blanked on every post before binding, so the adapter
                    // shows the posts without those fields.
                    for (LikePost post:selectedAudios){
                        post.setQuote("");
                        post.setTitle("");
                    }
                    audioList.setVisibility(View.VISIBLE);
                    PostAdapter mPostAdapter = new PostAdapter(getActivity(), (List) selectedAudios,false,false,false,false);
                    audioList.setAdapter(mPostAdapter);
                }
            }
        });
    }

    /**
     * Only wires click handlers: peLine opens the inner poetry-list page for this work, and
     * study_line opens SquareMoreActivity with from=topic. The list tiles themselves are added by
     * addPlist.
     */
    private void fillPoetryList() {
        peLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),PoetryInnerListActivity.class).putExtra("workId",workItem.getObjectId()));
            }
        });
        study_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SquareMoreActivity.class).putExtra("from","topic"));
            }
        });
    }

    /**
     * Adds one square tile per PoetryList to pe_content, sized so three fit across after 70dp of
     * padding. On a 1080px screen where 70dp is 210px, iwidth is (1080 - 210) / 3 = 290. Tiles are
     * appended to any already present. Called from PoetryPlistCallback.
     */
    final void addPlist(List<PoetryList> content) {
        if (getActivity() == null) {
            return;
        }

        int iwidth = (ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(),70)) / 3;
        View view;
        int margin = ScreenUtils.dip2px(getActivity(), 5);
        for (final PoetryList model : content) {
            view = View.inflate(getActivity(), R.layout.topic_itemf, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                    intent.putExtra("poetryList", model);//serializable
                    intent.putExtra("isMe", false);
                    startActivity(intent);
                }
            });
            view.setTag(model);
            ImageView imgPoetryTopic = view.findViewById(R.id.topic_iv);
            TextView tvTopicName = view.findViewById(R.id.topic_name);
            LinearLayout topicNameLine =  view.findViewById(R.id.topic_nameLine);
            imgPoetryTopic.getLayoutParams().height = iwidth;
            imgPoetryTopic.getLayoutParams().width = iwidth;
            topicNameLine.getLayoutParams().width = iwidth;
            tvTopicName.setText(model.getName());
            tvTopicName.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = margin;
            pe_content.addView(view, lp);
            // The tile width is appended to the cover URL as a query, for example ending in
            // /w/290.
            ImageUtils.loadImage(model.getCoverimg() + "?imageView2/2/w/" + iwidth, imgPoetryTopic);
        }
    }

    /**
     * Attaches one shared action listener to selectable helpers on workContent and pocon, and on
     * pocon2 when the bottom layout exists. Returns when showData has not found workContent.
     */
    private void initSelected() {
        if(workContent == null)
            return;
        OnSelectListener selectListener = new OnSelectListener(){
            @Override
            public void onExcerptClicked(final CharSequence sequence) {//摘录
                // Excerpting needs a logged-in user; otherwise the login page opens and nothing is
                // saved.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(
                            getActivity(),
                            LoginActivity.class));
                    return;
                }
                // Saves the selection as an OriginalWork with the current user, an empty title and
                // the work's author. QuotesAct opens only after the save succeeds, because the new
                // object's id it receives is known only once the save is done.
                AVObject work = new AVObject("OriginalWork");
                work.put("user", AVUser.getCurrentUser());
                work.put("title", "");
                work.put("content", sequence);
                work.put("author", workItem.getAuthor());
                work.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Review review = new Review();
                            review.setAuthor(workItem.getAuthor());
                            review.setQuote((String) sequence);
                            Intent intent = new Intent(getActivity(),
                                    QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("quoteId", work.getObjectId());
                            startActivity(intent);

                        } else {
                            DialogFactory.hintDialog(getActivity(), "摘录失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onSearch(CharSequence selectedStr) {//搜索
                if(selectedStr == null)
                    return;
                String text = selectedStr.toString();
                String url;
                // A single selected character opens a character lookup page, and longer text opens
                // a general web search; both open inside BaiKeAct.
                if (selectedStr.length() == 1) {
                    url = "http://hanyu.baidu.com/zici/s?wd=" + text;
                } else {
                    url = "http://www.baidu.com/s?wd=" + text;
                }
                Intent intentKw = new Intent(getActivity(), BaiKeAct.class);
                intentKw.putExtra("url", url);
                startActivity(intentKw);
            }

            @Override
            public void onWriteNote(CharSequence sequence) {//写笔记
                if(sequence == null)
                    return;
                // Opens the note editor with the selection as content, the work under both the
                // Works simple-name key and "work", a fixed channel id, and flags that show and
                // need the work but not an image.
                Intent intent = new Intent(getActivity(), NormalWriteActivity.class);
                intent.putExtra(Works.class.getSimpleName(),workItem);
                intent.putExtra("content",sequence);
                intent.putExtra("channelId","56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("work",workItem);
                intent.putExtra("showWork", true);
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                startActivity(intent);
            }

            @Override
            public void onPractice(CharSequence sequence) {//练字
                // Opens handwriting practice with the selection; the cast expects the helper to
                // pass a String.
                ActivityRouterUtils.goHandWritingAct(getActivity(), (String) sequence,false);
            }

            @Override
            public void onTextSelected(CharSequence content) {

            }
        };

        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();

        mSelectableTextHelper1 = new SelectableTextHelper.Builder(pocon)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        if (pocon2!=null){
            mSelectableTextHelper2 = new SelectableTextHelper.Builder(pocon2)
                    .setSelectedColor(getResources().getColor(R.color.selected_blue))
                    .setCursorHandleSizeInDp(20)
                    .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                    .build();
            mSelectableTextHelper2.setSelectListener(selectListener);
        }
        mSelectableTextHelper1.setSelectListener(selectListener);
        mSelectableTextHelper.setSelectListener(selectListener);
    }

    public void loadCollection(final Boolean isShow) {
    }

    /**
     * Counts LikePost rows for this work whose hide is false and stores the count in noteCount.
     * Only the reporting page also passes it to the activity's showCount. Errors leave noteCount
     * unchanged, and workId must parse as an integer.
     */
    private void getNoteWritingCount(final boolean isShow) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("workId", Integer.valueOf(workId));
        query.whereEqualTo("hide", false);
        query.countInBackground(new CountCallback() {
            @Override
            public void done(int count, AVException avException) {
                if (avException != null) {
                    return;
                }
                noteCount = count;
                // getActivity is checked because the count can arrive after the fragment has been
                // detached.
                if (getActivity() != null && isShow) {
                    ((PoetryVpActivity) getActivity()).showCount(count);
                }
            }
        });
    }
    /**
     * True while the bottom panel is open, judged by the visibility of the tabdown arrow. It is
     * always false in the top-tab layout, where tabdown is never looked up.
     */
    public boolean isTabShow(){
        if(tabdown != null&&tabdown.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }
}
