/*
 * Shows one poem with its title, dynasty, author and body text, tabbed commentary sections,
 * category tags, quotes, an author blurb, audio posts, an ad panel and an add-to-list sheet.
 * onCreate picks one of two commentary layouts from a saved preference, then gets the work from
 * the intent: a parcelable, a local id or a remote object id. Once a work is available, showData
 * fills every section in a fixed order. Loading runs through an AsyncTask and cloud callbacks, and
 * each of these paths ends in showData on the main thread. The shared workItem, transLayout and
 * the views found in showData are read by most handlers, and several of them return early while
 * workItem is still null.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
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
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每一首诗的详情页
 */
public class PoetryDetailAct extends XCZBaseFragmentActivity implements FlowLayout.OnItemClickListener {
	private TextView backTitle;
	private ImageView imgMenu, noteWriting,tabdown;
	private TextView noteWritingCount;
	private FontTextView dynasty;
    private FontTextView author;
    private FontTextView workTitle;
    private FontTextView workContent;
    private LinearLayout addPost;
    private NestedScrollView poScr;

    // 名句名篇
    private TextView categoryTitle;
    /**
     * Flow layout of category tags; each child is added at the same index it has in
     * collectionKindses, so a click position maps straight back into that list.
     */
    private FlowLayout categoryIten;
    /**
     * Category rows for the current work, loaded from the local DAO in showData and read again by
     * onItenClick.
     */
    private List<CollectionWorks> collectionKindses;
    
    // 经典语录
    private TextView quoteTitle;
	/**
	 * Package-visible, like peScr and audioList, so helper classes in this package can reach them.
	 */
	ListView quoteList;
	
	// 作者介绍
	private LinearLayout authorLine;
	private TextView authorDesc;
	
	// 推广产品
	private RelativeLayout marLine;
	private LinearLayout marvip,marTitle;
	private ImageView marketIv;
	private TextView po_martitle;
	private TextView xmt_tv;
	
	// 听诗词
    private LinearLayout rightALine;
    private TextView audiotitle;
    /**
     * Horizontal strip of poem-list tiles; PoetryListCallback shows or hides it and fills
     * peContent through addPlist.
     */
    HorizontalScrollView peScr;
    private LinearLayout  peContent,peLine,studyLine;
    ListView audioList;
    /**
     * Optional line passed in the intent as "review"; setContentBold bolds it inside the poem body
     * when the body contains it.
     */
    private String reviewCon;
    
	// 应用诗单
    private RelativeLayout plrel;
    private LinearLayout plline;
    /**
     * Sheet content listing the user's poem lists; only created for a logged-in user, and
     * createList refreshes it after a successful add.
     */
    private PoetryListFragment poFragment;
    
    private LinearLayout worksShotPng;
    private Works workItem; //作品对象
	/**
	 * Non-zero only when the activity was started with a "workId" extra and no parcelable work;
	 * showData then asks the cloud for the live note count instead of using the cached post count.
	 */
	private int workid;
    /**
     * Collection state used by addCollection to choose between liking and unliking; set to true
     * after any non-error like response and to false after unlike.
     */
    private boolean liked;
	/**
	 * One selection helper for each selectable text view: the poem body, the inline commentary and
	 * the bottom-panel commentary. The third exists only in the bottom-tab layout.
	 */
	private SelectableTextHelper mSelectableTextHelper,mSelectableTextHelper1,mSelectableTextHelper2;
	/**
	 * pocon shows commentary in the inline layout, pocon2 in the bottom-panel layout; pocon2 stays
	 * null unless initTab2 ran.
	 */
	private TextView pocon,pocon2,poForword;
	private LinearLayout dynaline;
	/**
	 * tabLayout belongs to the inline layout (initTab) and tabLayout2 to the bottom panel
	 * (initTab2); only the one matching transLayout is ever found and used.
	 */
	private TabLayout tabLayout,tabLayout2;
	private RelativeLayout botTabRel;
	private LinearLayout botTabLine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById below; views found later in
        // showData depend on the work having loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);//界面
        addPost =  findViewById(R.id.add_post);
        backTitle = findViewById(R.id.back_text);
        imgMenu = findViewById(R.id.img_menu);
        noteWriting = findViewById(R.id.note_writing);
        noteWritingCount = findViewById(R.id.note_writing_count);
        worksShotPng = findViewById(R.id.woks_shot_layout);
        poScr =  findViewById(R.id.po_scr);
        // 名句名篇
        categoryTitle = findViewById(R.id.category_title);
        categoryIten = findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);
        // 经典语录
        quoteTitle = findViewById(R.id.quote_title);
        quoteList = findViewById(R.id.quote_list);
        
        // 作者介绍
        authorLine = findViewById(R.id.author_line);
        authorDesc = findViewById(R.id.author_desc);
        
        // 推广产品
        marLine = findViewById(R.id.po_marline);
        marvip  = findViewById(R.id.po_govip);
        marTitle = findViewById(R.id.mar_tle);
        marketIv = findViewById(R.id.po_market);
        po_martitle = findViewById(R.id.po_martitle);
        rightALine = findViewById(R.id.right_line);
        audiotitle = findViewById(R.id.audio_title);
        audioList = findViewById(R.id.audio_list);
        xmt_tv = findViewById(R.id.xmt_tv);
        // 应用诗单
        peLine = findViewById(R.id.pe_line);
        peScr =  findViewById(R.id.pe_scroll);
        peContent = findViewById(R.id.pe_content);
        studyLine = findViewById(R.id.study_line);
        
        poForword =  findViewById(R.id.po_forword);
        pocon = findViewById(R.id.po_content);

		// A saved value of 0 selects the scrolling inline tab strip; any other value selects the
		// bottom slide-up commentary panel. This must run before showData, because fillTheContent
		// adds tabs to whichever strip this initialised.
		transLayout = SharedParametersService.getIntValue(this, "TRANS_LAYOUT");
		if (transLayout == 0) {
			initTab();
		}else{
			initTab2();
		}
		initActionBarBackTitle();
		reviewCon = getIntent().getStringExtra("review");
        // Three ways in, tried in order: a parcelled Works object is shown at once; otherwise a
        // non-zero int "workId" is looked up locally and then remotely; otherwise the "objectId"
        // string is fetched through a cloud function.
        workItem =  getIntent().getParcelableExtra(Works.class.getSimpleName());
        if (workItem == null) {
        	workid =  getIntent().getIntExtra("workId",0);
        	if (workid == 0) {
				getRemoteWork(getIntent().getStringExtra("objectId"));
			}else {
	        	getWorks(workid);
			}
        }else{
        	showData();
        }
       
    }
	/**
	 * Fetches the work through the "getWorkById" cloud function. A null result is ignored, so the
	 * page stays empty, and the error is not inspected.
	 */
	private void getRemoteWork(String objectId) {
		Map<String, Object> params = new HashMap<>();
		params.put("workId", objectId);
		AVCloud.rpcFunctionInBackground("getWorkById", params, new FunctionCallback<Works>() {
			@Override
			public void done(Works object, AVException e) {
				if (object != null) {
					workItem = object;
					showData();
				}
			}
		});
	}
    /**
     * Layout mode read in onCreate; fillTheContent and fillTransContent branch on it.
     */
    private int transLayout = 0;
	/**
	 * True until the bottom panel has been opened once. The automatic selection of the first tab
	 * while tabs are being built must not pop the panel open.
	 */
	private boolean isFirst = true;
    
	
	/**
	 * Sets up the bottom commentary panel: margins, the collapse arrow and the tab listener that
	 * swaps pocon2's text and slides the panel up.
	 */
	private void initTab2() {
	    // Reserves 40dp below the scroll view and moves the add button 10dp in from the right for
	    // this layout. The changes are made to the existing layout params object in place.
	    RelativeLayout.LayoutParams mp=(RelativeLayout.LayoutParams) poScr.getLayoutParams();	        // 取控件当前的布局参数
	    mp.bottomMargin = ScreenUtils.dip2px(this, 40);// 底部留出40dp

	    RelativeLayout.LayoutParams mp1=(RelativeLayout.LayoutParams) addPost.getLayoutParams();	        // 取控件当前的布局参数
	    mp1.rightMargin = ScreenUtils.dip2px(this, 10);// 右边留出10dp
	    
		botTabLine = findViewById(R.id.botTabLine);
		botTabRel = findViewById(R.id.botTabRel);
		tabdown = findViewById(R.id.tabdown);
		// The down arrow is visible only while the panel is open, and tapping it collapses the
		// panel.
		tabdown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideBotTab();
			}
		});
		pocon2 = findViewById(R.id.po_content2);
		tabLayout2 = findViewById(R.id.title_tab2);
		tabLayout2.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
		tabLayout2.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
		tabLayout2.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color));
		// Fixed mode spreads the tabs evenly across the width, unlike the scrollable inline strip.
		tabLayout2.setTabMode(TabLayout.MODE_FIXED); 	//固定模式
		tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The text under any selection is about to be replaced, so the old handles and
				// selection range must be cleared first.
				if (mSelectableTextHelper2 != null) {
					mSelectableTextHelper2.hideSelectView();
					mSelectableTextHelper2.resetSelectionInfo();
				}
				// Tabs can fire before the work has loaded; nothing is shown until it has.
				if (workItem == null) return;
				// Tabs are matched by their visible label, so the titles passed to fillTheContent
				// must be the same string resources used here.
				String key = (String) tab.getText();
				if (key.equals(getString(R.string.p_pingxi))) {
					pocon2.setText(workItem.getIntro());
				}else if(key.equals(getString(R.string.p_zhushi))){
					pocon2.setText(workItem.getAnnotation());
				}else if (key.equals(getString(R.string.p_yiwen))) {
					pocon2.setText(workItem.getTranslation());
				}else if (key.equals(getString(R.string.p_shangxi))) {
					pocon2.setText(workItem.getAppreciation());
				}else if (key.equals(getString(R.string.p_jiping))) {
					pocon2.setText(workItem.getMasterComment());
				}
				// TabLayout selects the first tab automatically when it is added, while isFirst is
				// still true, so that selection fills pocon2 without opening the panel. Any later
				// selection opens it while it is collapsed (add button visible). Example: at load,
				// "评析" is added at position 0 and only its text is set; a later tap on position 2
				// slides the panel up.
				if (addPost.getVisibility() == View.VISIBLE) {
					if (tab.getPosition() != 0) {
						showBotTab();
					}else if(tab.getPosition() == 0 && !isFirst){
						showBotTab();
					}
				}
				
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// Tapping the already selected tab only reopens a collapsed panel, because
				// onTabSelected does not fire for it.
				if (addPost.getVisibility() == View.VISIBLE) {
					showBotTab();
				}
			}
		});
		
		
		
	}
	/**
	 * Sets up the inline scrolling tab strip, which swaps pocon's text, and places the add button
	 * 15dp above the bottom.
	 */
	private void initTab() {
		addPost.setBackgroundResource(R.drawable.add_post_bg);
	    RelativeLayout.LayoutParams mp=(RelativeLayout.LayoutParams) addPost.getLayoutParams();	        // 取控件当前的布局参数
	    mp.bottomMargin = ScreenUtils.dip2px(this, 15);// 底部留出15dp
		tabLayout = findViewById(R.id.title_tab);
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
		// A zero-height indicator leaves the selected text colour as the only mark of the current
		// tab.
		tabLayout.setSelectedTabIndicatorHeight(0);
		tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color));
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE); 	//滚动模式
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Clears any selection in pocon before its text changes, so stale handles are not
				// left over new text.
				if (mSelectableTextHelper1 != null) {
					mSelectableTextHelper1.hideSelectView();
					mSelectableTextHelper1.resetSelectionInfo();
				}
				if (workItem == null) return;
				String key = (String) tab.getText();
				// Only this inline layout has a foreword tab; in the bottom-panel layout the
				// foreword is written straight into pocon by fillTransContent.
				if (key.equals(getString(R.string.p_xu))) {
					pocon.setText(workItem.getForeword());
				}else if (key.equals(getString(R.string.p_pingxi))) {
					pocon.setText(workItem.getIntro());
				}else if(key.equals(getString(R.string.p_zhushi))){
					pocon.setText(workItem.getAnnotation());
				}else if (key.equals(getString(R.string.p_yiwen))) {
					pocon.setText(workItem.getTranslation());
				}else if (key.equals(getString(R.string.p_shangxi))) {
					pocon.setText(workItem.getAppreciation());
				}else if (key.equals(getString(R.string.p_jiping))) {
					pocon.setText(workItem.getMasterComment());
				}
				
				
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			
			}
		});
	}
	
	/**
	 * Opens the bottom panel by sliding botTabLine up 250dp over 300ms, hides the add button,
	 * shows the collapse arrow and dims the background with semi-transparent black (alpha 0x75).
	 */
	private void showBotTab(){
		// Set here so later tab selections, including one back to position 0, always open the
		// panel.
		isFirst = false;
		ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine,"translationY",0,Utils.dip2px(this, -250));
		animator.setDuration(300);
		animator.start();
		addPost.setVisibility(View.GONE);
		tabdown.setVisibility(View.VISIBLE);
		botTabRel.setBackgroundColor(0x75000000);
	}
	/**
	 * Reverses showBotTab: clears any selection first, slides the panel from -250dp back to 0,
	 * brings back the add button and makes the background fully transparent again.
	 */
	private void hideBotTab(){
		if (mSelectableTextHelper2 != null) {
			mSelectableTextHelper2.hideSelectView();
			mSelectableTextHelper2.resetSelectionInfo();
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine,"translationY",Utils.dip2px(this, -250),0);
		animator.setDuration(300);
		animator.start();
		addPost.setVisibility(View.VISIBLE);
		tabdown.setVisibility(View.GONE);
		botTabRel.setBackgroundColor(0x00ffffff);
	}
	
    /**
     * Loads a work by numeric id: the local database is read on a background thread, and only if
     * that finds nothing is the cloud queried for the first Works row with a matching workId.
     */
    private void getWorks(final int workId) {
    	new AsyncTask<String,String,String>(){
			@Override
			protected String doInBackground(String... params) {
				CollectionKindListDao dao = new CollectionKindListDao(PoetryDetailAct.this);
		        // Written on the AsyncTask worker thread and read in onPostExecute on the main
		        // thread, after doInBackground has finished.
		        workItem = dao.getWorksById(workId+"");
		        L.i("work=="+workItem);
		        return null;
			}
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				// The local miss falls back to a remote query; both branches end in showData on
				// the main thread.
				if (workItem == null) {
			        AVQuery<Works> query = AVQuery.getQuery(Works.class);
			        query.whereEqualTo("workId", workId);
			        query.getFirstInBackground(new GetCallback<Works>() {
						@Override
						public void done(Works object, AVException e) {
							if (object != null && e == null) {
			        			workItem = object;
								L.i("work==s=="+workItem);
			        			showData();
			        		}
							
						}
					});
				}else{
					showData();
				}
			}
		}.execute();
    }

	
	
	/**
	 * Attaches text-selection popups to the poem body and the commentary views, all sharing one
	 * listener. workContent is found in showData, so this has to run after that and does nothing
	 * before.
	 */
	private void initSelected() {
		if (workContent == null) return;
        OnSelectListener o = new OnSelectListener() {

            @Override
            public void onTextSelected(CharSequence content) {

            }

            @Override
            public void onSearch(CharSequence content) {
            	if (content == null) return;
		        String ch;
		        // A single selected character opens a dictionary-style lookup page; a longer
		        // selection opens a general web search. Either address goes to BaiKeAct as the
		        // "url" extra.
		        if (content.length() == 1) {
					ch = "http://hanyu.baidu.com/zici/s?wd=" +content+ "";
				}else{
					 ch = "http://www.baidu.com/s?wd=" +content+ "";
				}
		        Intent intent = new Intent(PoetryDetailAct.this, BaiKeAct.class);
		        intent.putExtra("url", ch);
		        startActivity(intent);
            }

            @Override
            public void onExcerptClicked(
                    final CharSequence content) {
	        	// Making an excerpt needs a signed-in user, so a logged-out user is sent to login
	        	// and nothing is saved.
	        	if (AVUser.getCurrentUser() == null) {
					startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
					return;
				}
		        // Saves the selected text as a new OriginalWork owned by the current user, with an
		        // empty title and the poem's author.
		        final AVObject object = new AVObject("OriginalWork");
		        object.put("user", AVUser.getCurrentUser());
		        object.put("title", "");
		        object.put("content",content);
				object.put("author", workItem.getAuthor());
				// The new object's id exists only after the save succeeds, so QuotesAct is opened
				// inside the callback with that id as "quoteId".
				object.saveInBackground(new SaveCallback() {
								@Override
								public void done(AVException e) {
									if (e == null) {
					                    Review review = new Review();
					                    review.setAuthor(workItem.getAuthor());
					                    review.setQuote((String) content);
					                    Intent  intento = new Intent(PoetryDetailAct.this,QuotesAct.class);
					                    intento.putExtra(QuotesAct.class.getSimpleName(),review);
					                    intento.putExtra("quoteId",object.getObjectId());
					                    startActivity(intento);
									}else{
										DialogFactory.hintDialog(PoetryDetailAct.this, "制作失败，请重试");
									}
								}
							});
            }

            @Override
            public void onWriteNote(CharSequence content) {
            	if (content == null) return;
		    	// Opens the note editor with the selection as its initial content and the current
		    	// work attached. The work goes in under two keys, and the flags request the work
		    	// to be shown and required, with no image.
		    	Intent  postAct = new Intent(PoetryDetailAct.this,NormalWriteActivity.class);
		 			postAct.putExtra(Works.class.getSimpleName(), workItem);
		 			postAct.putExtra("content", content);
		 			postAct.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
			    	postAct.putExtra("work", workItem);
			    	postAct.putExtra("showWork", true);
			    	postAct.putExtra("showImg", false);
			    	postAct.putExtra("needImg", false);
			    	postAct.putExtra("needWork", true);
		    	startActivity(postAct);
            }
            @Override
            public void onPractice(CharSequence content) {
				// The final argument is false here and true from the menu's practice option, which
				// passes the whole poem text instead of a selection.
				ActivityRouterUtils.goHandWritingAct(PoetryDetailAct.this, (String)content, false);
                
            }

        };
        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
  		               .setSelectedColor(getResources().getColor(R.color.selected_blue))
  		               .setCursorHandleSizeInDp(20).setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
  		               .build();
        mSelectableTextHelper1 = new SelectableTextHelper.Builder(pocon)
		               .setSelectedColor(getResources().getColor(R.color.selected_blue))
		               .setCursorHandleSizeInDp(20).setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
		               .build();
        // pocon2 exists only in the bottom-panel layout, so its helper is built only there.
        if (pocon2 != null) {
        	  mSelectableTextHelper2 = new SelectableTextHelper.Builder(pocon2)
              .setSelectedColor(getResources().getColor(R.color.selected_blue))
              .setCursorHandleSizeInDp(20).setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
              .build();
        	  mSelectableTextHelper2.setSelectListener(o);
		}
      
        mSelectableTextHelper.setSelectListener(o);
        mSelectableTextHelper1.setSelectListener(o);
	}

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * 收藏或取消收藏当前作品
     */

    public void addCollection() {
        // Collecting needs a logged-in user; otherwise the login screen opens and liked is left
        // unchanged.
        if (AVUser.getCurrentUser() == null) {
			startActivity(new Intent(this,LoginActivity.class));
			return;
		}
        if (liked) {
        	cancleCollect();
		}else{
			collect();
		}
    }

    private void initActionBarBackTitle() {
        backTitle.setText(getResources().getText(R.string.comeback));
    }

    public void showAuthor(View view) {
        goAuthor();
    }

	/**
	 * Opens the author page only when the work carries an author pointer, passing that pointer's
	 * object id.
	 */
	private void goAuthor() {
		if (workItem != null &&workItem.getAVObject("author") != null) {
			Intent  intent = new Intent(PoetryDetailAct.this, PoetryAuthorAct.class);
			intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
			startActivity(intent);
		}
	}


    /**
     * Opens the notes screen for this work; the "from" extra tells it which screen launched it.
     */
    public void openNoteAndWriting(View view) {
    	Intent intent = new Intent(this, CommentKindsActivity.class);
    	intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
    	intent.putExtra(Works.class.getSimpleName(), workItem);
    	startActivity(intent);
    }

    public void doShare(View view) {
        // Sharing needs a logged-in user; the share screen gets the whole work under "works".
        if(AVUser.getCurrentUser() == null){
            startActivity(new Intent(PoetryDetailAct.this,LoginActivity.class));
            return;
        }
        startActivity(new Intent(this,PoetryShareActivity.class).putExtra("works",workItem));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    public void openMenu(View view) {
    	// The menu needs the work's object id and the current liked state, so it cannot open
    	// before loading finishes.
    	if (workItem == null) return;
		PoetryMenuDialog dialog = new PoetryMenuDialog(this,workItem.getObjectId(),liked);
		dialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
			@Override
			public void changeFont() {
				// The completion listener is registered before changeFont is called, so both the
				// check path and the download path reload the app-wide typeface and re-apply it
				// and the text sizes here.
				TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
					@Override
					public void checkComplete() {
						XichuangzhuApplication.getInstance().initTextPoetryType();
						setWorkFont();
					}
					@Override
					public void loadComplete() {
						XichuangzhuApplication.getInstance().initTextPoetryType();
						setWorkFont();
					}
				});
				TextFontDownloader.getInstance().changeFont(PoetryDetailAct.this, true);
			}
			@Override
			public void changesize(int size) {
				changeTxtSize(size);
			}
			@Override
			public void changeBg() {
		        startActivity(new Intent(PoetryDetailAct.this,PoetryBgActivity.class).putExtra("works",workItem));
			}
			@Override
			public void allList() {
				startActivity(new Intent(PoetryDetailAct.this,PoetryInnerListActivity.class).putExtra("workId", workItem.getObjectId()));
			}
			@Override
			public void addList() {
		        if (AVUser.getCurrentUser() == null) {
		        	startActivity(new Intent(PoetryDetailAct.this,LoginActivity.class));
					return;
				}
				// initPoetryList returns early for a logged-out user, so the sheet may still be
				// missing after a later login; it is built on first use here.
				if (plrel == null ||plline == null) initPoetryList();
	            plrel.setVisibility(View.VISIBLE);
	            Animation showAnimation = AnimationUtils.loadAnimation(PoetryDetailAct.this, R.anim.window_in);
	    		plline.startAnimation(showAnimation);
			}
			@Override
			public void commitErr() {
				if (workItem == null) return;
				Intent intent = new Intent(PoetryDetailAct.this, WorkErrataListActivity.class);
				intent.putExtra("workId", Integer.valueOf(workItem.getLocalWorkId()));
				startActivity(intent);
			}

			@Override
			public void changeSimple() {
				// Toggles between traditional and simplified Chinese: a stored "1" switches to the
				// Taiwan locale and stores "2", anything else switches to simplified and stores
				// "1". The activity is then recreated so every string resource is reloaded.
				DisplayMetrics dm = getResources().getDisplayMetrics();
				Configuration config = getResources().getConfiguration();
				String fanjian = XichuangzhuApplication.getInstance().getFanjian();
				if ("1".equals(fanjian)) {
					config.locale = Locale.TAIWAN;
					XichuangzhuApplication.getInstance().saveFanjian("2");
				} else {
					config.locale = Locale.SIMPLIFIED_CHINESE;
					XichuangzhuApplication.getInstance().saveFanjian("1");
				}
				getResources().updateConfiguration(config, dm);
				PoetryDetailAct.this.recreate();
			}

			@Override
			public void handPractice() {
				ActivityRouterUtils.goHandWritingAct(PoetryDetailAct.this, workItem.getContent(), true);
			}

			@Override
			public void doCollection() {
				addCollection();
			}

		});
		dialog.show();
		
	}
    
    
    /**
     * Applies one text-size step to every poem and commentary view. The value -1 means "use the
     * saved size".
     */
    public void changeTxtSize(int size){
    	if (size == -1) {
    		size = SharedParametersService.getIntValue(this, SharedParametersService.POETRY_TEXT_SIZE);
		}
 		int mSize = 1;
    	// Base size is 12 + step + 1 sp. Example: a step of 4 gives 17sp for the body, author and
    	// dynasty, 22sp for the title and 16sp for the commentary and author description.
    	int fontSize = 12 + size + mSize;
		String poetry_font_group = SharedParametersService.getStringValue(this, "FONT_GROUP_POETRY");
		// The saved poem font group chooses among three presets. Empty or the first id uses 15dp
		// margins around the dynasty line and looser spacing. The second id pulls the margins in
		// (-10dp top, -8dp bottom) with tighter spacing. Any other group gets the default spacing
		// with every size one step larger.
		if (TextUtils.isEmpty(poetry_font_group) || poetry_font_group.equals("5c0b87a9303f39005f7233e5")) {
			workContent.setTextSize(fontSize);
	    	author.setTextSize(fontSize);
	    	dynasty.setTextSize(fontSize);
	    	workTitle.setTextSize(fontSize+5);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
			layoutParams.topMargin = ScreenUtils.dip2px(this, 15);
			layoutParams.bottomMargin = ScreenUtils.dip2px(this, 15);
			dynaline.setLayoutParams(layoutParams);
	    	workTitle.setLineSpacing(0, 1.3f);
			workContent.setLineSpacing(0, 1.5f);
		}else if (poetry_font_group.equals("5bfff9a344d904005f8eaf50")) {
			workContent.setTextSize(fontSize);
	    	author.setTextSize(fontSize);
	    	dynasty.setTextSize(fontSize);
	    	workTitle.setTextSize(fontSize+5);
	    	
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
			layoutParams.topMargin = -ScreenUtils.dip2px(this, 10);
			layoutParams.bottomMargin = -ScreenUtils.dip2px(this, 8);
			dynaline.setLayoutParams(layoutParams);
	    	workTitle.setLineSpacing(0, 1f);
			workContent.setLineSpacing(0, 1.3f);
		}else {
			workContent.setTextSize(fontSize+1);
			author.setTextSize(fontSize+1);
			dynasty.setTextSize(fontSize+1);
	    	workTitle.setTextSize(fontSize+5+1);
	    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
			layoutParams.topMargin = ScreenUtils.dip2px(this, 15);
			layoutParams.bottomMargin = ScreenUtils.dip2px(this, 15);
			dynaline.setLayoutParams(layoutParams);
			workTitle.setLineSpacing(0, 1.3f);
			workContent.setLineSpacing(0, 1.5f);
	    	
		}
		// Commentary text is always one sp smaller than the body, whatever the font group.
		pocon.setTextSize(fontSize-1);
    	if (pocon2 != null) pocon2.setTextSize(fontSize-1);
    	authorDesc.setTextSize(fontSize-1);
	}
    /**
     * Reapplies the poem typeface and then the saved size; both are needed after a font change
     * because the presets in changeTxtSize depend on the font group.
     */
    private void setWorkFont() {
		workContent.setPoetryTypeface();
		workTitle.setPoetryTypeface();
		author.setPoetryTypeface();
		dynasty.setPoetryTypeface();
		changeTxtSize(-1);
	}
	/**
	 * Fills the page from workItem. The order matters: the body views are found before
	 * setContentBold and setWorkFont use them, tabs are added before the selection helpers exist,
	 * and initSelected comes last so every selectable view is already present.
	 */
	@SuppressWarnings("deprecation")
	private void showData() {
    	if (workItem == null)return;
    	// Builds the add-to-list sheet now, which needs the work's object id; this is skipped for
    	// a logged-out user.
    	initPoetryList();//初始化添加入诗单控件
    	initAddPost();
    	CollectionKindListDao dao = new CollectionKindListDao(this);
    	workTitle = findViewById(R.id.work_title);  //标题
    	dynasty = findViewById(R.id.dynasty);		//朝代
        author = findViewById(R.id.author);
    	workContent = findViewById(R.id.work_content);
    	dynaline = findViewById(R.id.dyna_line);
		workTitle.setText(workItem.getTitle());
		dynasty.setText("["+workItem.getDynasty()+"]");
		author.setText(workItem.getAuthor());
		setContentBold();
		setWorkFont();

		// The work's own author description wins; otherwise the author's intro is read from the
		// local library by the author pointer's object id, and the view stays in its layout state
		// if neither exists.
		if (!TextUtils.isEmpty(workItem.getAuthorDesc())) {
			authorDesc.setVisibility(View.VISIBLE);
			authorDesc.setText(workItem.getAuthorDesc());
		}else{
			if (workItem.getAVObject("author") != null) {
				LibraryDao dao2 = new LibraryDao(this);
				Authors author = dao2.getAuthorsByid(workItem.getAVObject("author").getObjectId());
				if (author != null && author.getIntro() != null) {
					authorDesc.setVisibility(View.VISIBLE);
					authorDesc.setText(author.getIntro());
				}
			}
		}
		authorLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAuthor();
			}
		});
		// A work opened by numeric id gets a live count from the cloud; any other work uses its
		// cached post count, and a count of 0 leaves the label untouched.
		if (workid != 0) {
	    	getNoteWritingCount();
		}else{
			if (workItem.getPostCount() != 0)
			noteWritingCount.setText(workItem.getPostCount()+"");
		}
		// Adds one tab for each non-empty commentary section, and fills the foreword in the
		// bottom-panel layout.
		fillTransContent();
		
		// Only non-VIP users load the ad panel; for VIPs it is hidden.
		if (!Utils.isVip(AVUser.getCurrentUser())) {//不是vip就是普通用户,显示推广与介绍
			initMarketAd();
		}else{
			marLine.setVisibility(View.GONE);
		}
        // Categories and quotes come from the local DAO keyed by the local work id, not the cloud
        // object id.
        collectionKindses =dao.getCollectionWorksCatagory(workItem.getLocalWorkId());
        L.i("cs--"+collectionKindses.size());
        filCategoryItem(collectionKindses);
        fillQuoteListContent(dao.getCollectionWorksQuotes(workItem.getLocalWorkId()));
        
		fillAudioList();
		fillPoetryList();
        initSelected();
        loadCollection ();
		
    }
	/**
	 * Wires the VIP link, widens the ad image to 60% of screen width on tablets, then starts the
	 * async ad fetch.
	 */
	private void initMarketAd() {
		
		marvip.setOnClickListener(new View.OnClickListener() {  //点击打开VIP介绍
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PoetryDetailAct.this,VipIntroduceActivity.class));
			}
		});
		if (ScreenUtils.isTabletDevice(this)) {// 平板上调整图片宽度
			ViewGroup.LayoutParams layoutParams = marketIv.getLayoutParams();
			layoutParams.width = (int)(ScreenUtils.getScreenWidth(this)*0.6);
		}
		loadADTxt();//load广告内容
	}

	/**
	 * Builds the commentary tabs in a fixed order: foreword (inline layout only), then intro,
	 * annotation, translation, appreciation and master comment. Empty sections get no tab.
	 */
	private void fillTransContent() {
		// In the bottom-panel layout the foreword has no tab; it is shown in pocon with its
		// heading made visible.
		if (transLayout == 0) {
			// 序言
			fillTheContent(getString(R.string.p_xu), workItem.getForeword());
		}else{
			if (!TextUtils.isEmpty(workItem.getForeword())) {
				poForword.setVisibility(View.VISIBLE);
				pocon.setText(workItem.getForeword());
			}else{
				pocon.setVisibility(View.GONE);
			}
		}
		
		// 评析
		fillTheContent(getString(R.string.p_pingxi), workItem.getIntro());
		// 注释
		fillTheContent(getString(R.string.p_zhushi), workItem.getAnnotation());
		// 译文
		fillTheContent(getString(R.string.p_yiwen), workItem.getTranslation());
		// 赏析
		fillTheContent(getString(R.string.p_shangxi), workItem.getAppreciation());
		// 集评
		fillTheContent(getString(R.string.p_jiping), workItem.getMasterComment());
	}
	/**
	 * The add button opens a creation menu tied to the current work.
	 */
	private void initAddPost() {
		addPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CreateMenuDialog(PoetryDetailAct.this,workItem).show();
			}
		});
	}
	/**
	 * Sets the poem body. Carriage returns are removed first, an optional review line is bolded,
	 * and the work's "indent" or "center" layout is applied.
	 */
	private void setContentBold() {
		L.i("pc--"+workItem.getContent());
		if (workItem.getContent() == null) return;
		String poCon = workItem.getContent().replaceAll("\r", "");
		CharSequence dis = poCon;
		// Bolding happens only when the review text actually occurs in the cleaned body. If
		// boldTxt returns null, the plain text is used.
		if (!TextUtils.isEmpty(reviewCon) && poCon.contains(reviewCon)) {
			SpannableStringBuilder str =  TextTools.boldTxt(poCon, reviewCon);
			if (workItem != null && "indent".equals(workItem.getLayout())) {
				if (str == null)str = new SpannableStringBuilder(dis);
				// Indents the first line of each paragraph by 90px and leaves the other lines
				// flush, over the whole text.
				LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(90, 0);
				str.setSpan(span,0,str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				workContent.setText(str);
			} else if(workItem != null && "center".equals(workItem.getLayout())){
				workContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			workContent.setText(str!=null?str:dis);
		}else{
			workContent.setText(dis);
			if (workItem != null &&"indent".equals(workItem.getLayout())) {
				SpannableStringBuilder str = new SpannableStringBuilder(dis);
				LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(90, 0);
				str.setSpan(span,0,str.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				workContent.setText(str);
			} else if(workItem != null && "center".equals(workItem.getLayout())){
				workContent.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			
		}
		
	}
   /**
    * Counts visible (hide == false) LikePost rows for the numeric work id in the background.
    */
   private void getNoteWritingCount() {
		AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
	    query.whereEqualTo("workId", workid);
	    query.whereEqualTo("hide",false);
	    query.countInBackground(new CountCallback() {
		@Override
		public void done(int count, AVException e) {
			if (e == null) {
				// An error or a zero count leaves whatever the label already shows.
				if (count != 0) {
					noteWritingCount.setText(count+"");
				}
			}
			
		}
	});
	}
	
	/**
	 * Adds a tab titled with the section name only when the section has text, and makes the strip,
	 * or in the bottom layout the whole panel, visible. With every section empty the strips keep
	 * their layout visibility.
	 */
	private void fillTheContent(String title,String con) {
		if (!TextUtils.isEmpty(con)){
			if (transLayout == 0) {
				TabLayout.Tab tab = tabLayout.newTab();
				tabLayout.addTab(tab.setText(title));
				tabLayout.setVisibility(View.VISIBLE);
			}else{
				TabLayout.Tab tab = tabLayout2.newTab();
				tabLayout2.addTab(tab.setText(title));
				botTabRel.setVisibility(View.VISIBLE);
				tabLayout2.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Inflates one tag view per category name and adds it at that same index; an empty or null
	 * list hides only the section title.
	 */
	private void filCategoryItem(List<CollectionWorks> collectionKindses) {
		if (collectionKindses == null || collectionKindses.isEmpty()) {
			categoryTitle.setVisibility(View.GONE);
			return;
		}
		// 用一个循环item
		for (int i = 0; i < collectionKindses.size(); i++) {
			String  con = collectionKindses.get(i).getCollection();
			View  view = LayoutInflater.from(this).inflate(R.layout.activity_poetry_catagory_item, null);
			TextView tv = view.findViewById(R.id.tvCatagoryName);
			tv.setText(con);
			categoryIten.addChildView(view, i);
		}
		
	}
	
	/**
	 * Looks up the full collection for the tapped tag in the local DAO and opens its list screen.
	 */
	@Override
	public void onItenClick(final int position) {
		CollectionWorks collectionWorks = collectionKindses.get(position);
		CollectionKindListDao dao = new CollectionKindListDao(PoetryDetailAct.this);
		Collections collections = dao.getCollections(collectionWorks);
		Intent intent = new Intent(PoetryDetailAct.this, CatagoryListAct.class);
		intent.putExtra(Collections.class.getSimpleName(), collections);
		startActivity(intent);
	}
	/**
	 * Shows the work's quotes, and a tap opens a pager over the whole list at the tapped position.
	 */
	private void fillQuoteListContent(final List<Review> quotes) {
		// The click listener is attached even when the list is empty; with no rows it never fires.
		quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击打开详情
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PoetryDetailAct.this, QuoteVpActivity.class);
				intent.putExtra("reviewList", (Serializable) quotes);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		// An empty or null list hides only the title; the list view keeps its layout state.
		if (quotes == null || quotes.isEmpty()) {
			quoteTitle.setVisibility(View.GONE);
			return;
		}
		CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(this, quotes);
		quoteList.setAdapter(adapter);
	}
	/**
	 * Wires the header to the notes screen and loads the selected audio posts for this work
	 * through the "getSelectedAudios" cloud function.
	 */
	private void fillAudioList() {
		rightALine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PoetryDetailAct.this, CommentKindsActivity.class);
				intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
				intent.putExtra(Works.class.getSimpleName(), workItem);
				startActivity(intent);
			}
		});
		Map<String,Object> params = new HashMap<>();
		params.put("workId", workItem.getObjectId());
		AVCloud.rpcFunctionInBackground("getSelectedAudios", params, new FunctionCallback<Object>() {
				@Override
				public void done(Object object, AVException e) {
					if (e == null && object != null) {
						// The cloud result is treated as a list of LikePost; the list is shown
						// only when it has at least one entry.
						List<LikePost> likePosts = (List<LikePost>) object;
						L.i("li---"+likePosts.size());
						if (likePosts.size() > 0) {
							for (LikePost likePost : likePosts) {
								// Quote and title are blanked on each post before it reaches the
								// adapter.
								likePost.setQuote("");
								likePost.setTitle("");
							}
							audioList.setVisibility(View.VISIBLE);
							PostAdapter adapter = new PostAdapter(PoetryDetailAct.this,(List) likePosts,false,false,false,false);
							audioList.setAdapter(adapter);
						}
					}
				}
			});
		
		
	}
	/**
	 * Only wires the "see all lists" and study links; the tiles themselves arrive through
	 * addPlist.
	 */
	private void fillPoetryList() {
		peLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PoetryDetailAct.this,PoetryInnerListActivity.class).putExtra("workId", workItem.getObjectId()));
			}
		});
		studyLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PoetryDetailAct.this,SquareMoreActivity.class).putExtra("from","topic"));
			}
		});
	}
	
	/**
	 * Adds one square tile per poem list to the horizontal strip; each tile opens that list as not
	 * owned by the viewer.
	 */
	final void addPlist(List<PoetryList> topics){
	    // Three tiles fit across the screen after 70dp of padding. Example: a 1080px-wide screen
	    // at density 3 gives (1080 - 210) / 3 = 290px for each tile's image and name width.
	    int padding = (ScreenUtils.getScreenWidth(this)-ScreenUtils.dip2px(this, 70))/3;
	    int margin = ScreenUtils.dip2px(this, 5);	 
		for (final PoetryList topic : topics) {
			View v = View.inflate(this, R.layout.topic_itemf, null);
			v.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					Intent  intent4 = new Intent(PoetryDetailAct.this, PoetryListActivity.class);
		        	intent4.putExtra("poetryList", topic);
		        	intent4.putExtra("isMe", false);
		        	startActivity(intent4);
				}
			});
			v.setTag(topic);
			ImageView iv = v.findViewById(R.id.topic_iv);
			TextView nameTx =v.findViewById(R.id.topic_name);
			LinearLayout nameLine = v.findViewById(R.id.topic_nameLine);
			iv.getLayoutParams().height =padding;
			iv.getLayoutParams().width =padding;
			nameLine.getLayoutParams().width = padding;
			nameTx.setText(topic.getName());
			nameTx.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2,-2);
			layoutParams.rightMargin = margin;
			peContent.addView(v,layoutParams);
			// The computed tile width is appended to the cover URL as a query suffix before the
			// image is loaded.
			String url = topic.getCoverimg()+"?imageView2/2/w/"+padding;
			ImageUtils.loadImage(url, iv);
		}
	}

	/**
	 * Builds the add-to-list sheet: a fragment with the user's lists for this work, a "new list"
	 * button and tap-outside-to-close. Logged-out users get nothing, so plrel and plline stay
	 * null.
	 */
	private void initPoetryList() {
		if (AVUser.getCurrentUser()==null) return;
        plrel =  findViewById(R.id.po_list_Rel);
        plline = findViewById(R.id.po_list_Line);
        TextView   addList = findViewById(R.id.po_create);
        poFragment =  new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(bundle);
        // The fragment is given the work's object id so it can add this work to a chosen list.
        poFragment.setData(workItem.getObjectId());
        // commitAllowingStateLoss lets the commit run even after the state is saved, and any
        // exception here is swallowed, leaving the sheet empty.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();
        } catch (Exception e) {}
        
        addList.setOnClickListener(new View.OnClickListener() {  //新建诗单
			@Override
			public void onClick(View v) {
				// The sheet is closed before the name dialog opens.
				plrel.setVisibility(View.GONE);
				View  poetry = View.inflate(PoetryDetailAct.this, R.layout.ability,null);
		        final EditText et1 = poetry.findViewById(R.id.et_poe);
		        final ToggleButton toggle =  poetry.findViewById(R.id.po_togg);
			   AlertDialog alertDialog = new AlertDialog.Builder(PoetryDetailAct.this).setTitle("新建诗单")
			    .setView(poetry).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int listener) {
						// The name is trimmed; a blank name creates nothing and shows a toast.
						if(!TextUtils.isEmpty(et1.getText().toString().trim())){
							createList(et1.getText().toString().trim(),toggle.isChecked());
							dialog.dismiss();
						}else{
							ToastUtils.shortShowToast("请输入诗单名");
						}
							
					}
				}).show();
			  // On tablets the dialog is widened to 90% of screen width after show(), once its
			  // window exists.
			  if (ScreenUtils.isTabletDevice(PoetryDetailAct.this)) {// 平板上调整对话框宽度
				  Window dialogWindow = alertDialog.getWindow();
				  if (dialogWindow != null) {
					  dialogWindow.setLayout((int)(ScreenUtils.getScreenWidth(PoetryDetailAct.this)*0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
				  }
			}
		}
	});
	 
	 plrel.setOnClickListener(new View.OnClickListener() { // 点击外部消失
	        @Override
	        public void onClick(View v) {
	            hidePlist();
	        }
	    });
	}
	/**
	 * Plays the exit animation and hides the sheet only when it ends, so the slide-out stays
	 * visible.
	 */
	public void hidePlist(){
		Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.window_out);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				plrel.setVisibility(View.GONE);
			}
		});
        plline.startAnimation(hideAnimation);
	}
	/**
	 * Creates a new poem list that already contains this work through the "createListWithWork"
	 * cloud function; the toggle's checked state is sent as "secret".
	 */
	private void createList(String name,boolean state) {//state是公开私密，false公开，true私密
		if (workItem == null) return;
		Map<String,Object> params = new HashMap<>();
		params.put("userId", AVUser.getCurrentUser().getObjectId());
		params.put("workId", workItem.getObjectId());
		params.put("name", name);
		params.put("secret", state);
		AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				if (e == null&& object != null) {
					Map<String, Object>  map = (Map<String, Object>) object;
					Boolean succeeded = (Boolean)map.get("succeeded");
					// A true "succeeded" refreshes the sheet's lists; a false flag, an error or a
					// null result shows the failure toast.
					if (succeeded) {
						ToastUtils.shortShowToast("加入新诗单成功");
		                poFragment.getPoeList();
					}else{
						ToastUtils.shortShowToast("加入新诗单失败");
					}
				}else{
						ToastUtils.shortShowToast("加入新诗单失败");
				}
			}
		});
	}
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back closes overlays first: the poem-list sheet if it is showing, else the open bottom
    	// panel; only with neither open does the default back handling run.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (plrel != null && plrel.getVisibility() == View.VISIBLE) {
    			hidePlist();
    			return true;
			}else if(tabdown != null && tabdown.getVisibility() == View.VISIBLE){
	    		hideBotTab();
	            return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
    

	private void loadCollection() {
	}
    
	/**
	 * Likes the work through the "likeWork" cloud function. An "existed" flag means it was already
	 * collected, and either way liked becomes true once a non-error reply arrives.
	 */
	private void collect() {
		if (workItem == null) return;
		Map<String,Object> params = new HashMap<>();
		params.put("workId", workItem.getObjectId());
		AVCloud.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				if (e == null && object != null) {
					Map<String,Object>  map = (Map<String, Object>) object;
					Boolean success = (Boolean)map.get("succeeded");
					Boolean already = (Boolean)map.get("existed");
					if (already) {
						ToastUtils.shortShowToast("已收藏");
					}else if(success){
						ToastUtils.shortShowToast("收藏成功");
					}
					liked = true;
				}
			}
		});
	}

	/**
	 * Unlikes the work through the "unlikeWork" cloud function; any non-error reply shows the
	 * success toast and sets liked to false.
	 */
	private void cancleCollect() {
		if (workItem == null) return;
		Map<String,Object> params = new HashMap<>();
		params.put("workId", workItem.getObjectId());
		AVCloud.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object object, AVException e) {
				if (e == null && object != null) {
					Boolean success = (Boolean) ((Map<String, Object>) object).get("succeeded");
					ToastUtils.shortShowToast("取消成功");
					liked = false;
				}
			}
		});
	}
    
    
    /**
     * Fetches a JSON array of ads over HTTP, picks one entry at random and fills the ad panel
     * according to its kind. Network failures are only logged.
     */
    public void loadADTxt(){
    	OkHttpClient okClient = new OkHttpClient();
		Request request = new  Request.Builder()
		.url("http://api.example/api/ads.json")
		.build();
		Call call = okClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				L.i("ee--"+e);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
			// 先收集全部字节再解码，避免多字节字符被缓冲区截断
			final ByteArrayOutputStream b = new ByteArrayOutputStream();
  		    // This runs on the OkHttp callback thread, so reading the body here keeps the stream
  		    // read off the UI thread.
  		    InputStream in = response.body().byteStream();//得到响应流
  		    byte[] buff = new byte[1024];
  		    int len = 0;
  		    while ((len = in.read(buff)) != -1)
  		    {
  		        b.write(buff, 0, len);
  		    }
  		    // Parsing and every view change happen on the UI thread; any parse error, including
  		    // nextInt on an empty array, is caught and logged.
  		    runOnUiThread(new Runnable() {
  		    	public void run() {
						try {
							JSONArray ads = new JSONArray(b.toString());
							final JSONObject jsonObject = (JSONObject) ads.get(new Random().nextInt(ads.length()));
							final int kind = jsonObject.optInt("kind");
							L.i("kind==="+kind);
							// Kind 0 is a market ad: with no image URL the panel is hidden;
							// otherwise the image and title open the entry's market URL and the
							// header opens a fixed shop page. Any kind other than 0 or 1 leaves
							// the panel as it was.
							if (kind == 0) {
								xmt_tv.setText("市集");
								if (TextUtils.isEmpty(jsonObject.optString("adUrl"))) {
									marLine.setVisibility(View.GONE);
								}else{
									marLine.setVisibility(View.VISIBLE);
									// An empty title hides only the title view; the image still
									// shows.
									if (TextUtils.isEmpty(jsonObject.optString("title"))) {
										po_martitle.setVisibility(View.GONE);
									}else{
										po_martitle.setText(jsonObject.optString("title"));
									}
									ImageUtils.loadImage(jsonObject.optString("adUrl"), marketIv);
									marketIv.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Utils.gotoMarket(PoetryDetailAct.this, jsonObject.optString("marketUrl"));
										}
									});
									po_martitle.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Utils.gotoMarket(PoetryDetailAct.this, jsonObject.optString("marketUrl"));
										}
									});
									marTitle.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Utils.gotoMarket(PoetryDetailAct.this, "https://shop.example/v2/feature/page");
										}
									});
								}
								
							}else if (kind == 1) {
								// Kind 1 is an album ad: the image and title open that album's
								// tracks, and the header opens the album list.
								xmt_tv.setText("时间");
								marLine.setVisibility(View.VISIBLE);
								// getString throws when "albumId" is missing, which ends this
								// branch through the catch below.
								final String albumId = jsonObject.getString("albumId");
								ImageUtils.loadImage(jsonObject.optString("adUrl"), marketIv);
								po_martitle.setText(jsonObject.optString("title"));
								marketIv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(PoetryDetailAct.this,XmlyTrackActivity.class);
										intent.putExtra("xtAlbumId", albumId);
										startActivity(intent);
									}
								});
								po_martitle.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(PoetryDetailAct.this,XmlyTrackActivity.class);
										intent.putExtra("xtAlbumId", albumId);
										startActivity(intent);
									}
								});
								marTitle.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(PoetryDetailAct.this,XmLyAlbumListActivity.class);
										startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							L.i("kind==="+e.getMessage());
						}
  		    	}});	    	
			}});
		
    }

	public void goSearch(View view) {
		startActivity(new Intent(this,SearchAllActivity.class));
	}
}
