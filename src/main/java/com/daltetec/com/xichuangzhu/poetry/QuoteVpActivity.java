/*
 * Shows the quotes passed in through the intent as swipeable pages, one quote per page, with
 * buttons to collect, share and open a menu. The adapter turns each Review into a column of text
 * segments through initData, converting them to traditional characters unless the stored fanjian
 * setting is "1". currPosition and collectMap are shared by the page listener, the click handler
 * and the cloud callbacks, so the collect icon and the choice between collecting and uncollecting
 * follow the page on screen. Font and script changes are saved through the application object and
 * take effect by recreating the activity.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class QuoteVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private QuoteVpAdapter quoteVpAdapter;
    /**
     * Package-private so that CollectionCallback can set its icon.
     */
    ImageButton collect;
    private ImageButton q_share;
    private  String type;
    private List<Review> reviewList;
    /**
     * Index into reviewList of the page on screen; every button acts on the review at this index.
     */
    private int currPosition;
    private ImageView imageMore;
    /**
     * Maps a page position to its collected state. A missing key means the state is not known yet,
     * and the collect button then treats the page as not collected.
     */
    HashMap<Integer, Boolean> collectMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_vp);
        // Read once per creation, so the recreate calls in the menu pick up a newly saved value.
        type = XichuangzhuApplication.getInstance().getFanjian();
        reviewList = (List<Review>) getIntent().getSerializableExtra("reviewList");
        currPosition = getIntent().getIntExtra("position",0);
        // With no list, the method returns before any view is wired, so the buttons get no
        // listeners and the pager gets no adapter.
        if (reviewList == null){return;}
        collect = (ImageButton) findViewById(R.id.button_collect);
        q_share = findViewById(R.id.q_share);
        imageMore = findViewById(R.id.img_more);
        collect.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        q_share.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.quote_vp);
        viewPager.setAdapter(quoteVpAdapter = new QuoteVpAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the rest of this method, so later clicks and cloud replies act on
                // the newly selected page.
                currPosition = position;
                Review review = reviewList.get(position);
                loadCollection(position,review.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens at the intent's "position" extra, which defaults to 0.
        viewPager.setCurrentItem(currPosition);
    }

    public void onComeBackForFinish(View view){
        finish();
    }



    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so all three buttons send a signed-out user to
        // LoginActivity.
        if (AVUser.getCurrentUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()){

            case R.id.button_collect:
                // The null check avoids unboxing a missing entry. Both missing and false lead to
                // doCollect; only a stored true leads to doUnCollect.
                if(collectMap.get(currPosition)!=null && collectMap.get(currPosition)) {
                    doUnCollect(reviewList.get(currPosition).getId());
                }else{
                    doCollect(reviewList.get(currPosition).getId());
                }

                break;
            case R.id.q_share :
                startActivity(new Intent(this, ExcerptShareActivity.class).putExtra("review", reviewList.get(currPosition)));
                break;
            case R.id.img_more:
                final List<String> list = new ArrayList<>();
                list.add(getString(R.string.changefont));
                // The second label offers switching to traditional when type is "1" and to
                // simplified otherwise. Positions 0, 1 and 2 in this list match the cases in the
                // click handler below.
                if("1".equals(type)){
                    list.add("繁体切换");
                }else{
                    list.add("简体切换");
                }
                list.add(getString(R.string.hand_practice));
                final  MenuDialog.Builder builder = new MenuDialog.Builder(this);
                builder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:     //字体
                                // The listener is set before changeFont is called. Both completion
                                // paths reload the typeface, notify the application and recreate
                                // this screen.
                                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        recreate();
                                    }

                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        recreate();
                                    }
                                });
                                TextFontDownloader.getInstance().changeFont(QuoteVpActivity.this,false);
                                break;
                            case 1:         //简繁
                                // Flips the setting: "1" sets Locale.TAIWAN and saves "2", and
                                // anything else sets simplified Chinese and saves "1". Recreating
                                // then reloads resources, and onCreate reads the new value.
                                DisplayMetrics dm = getResources().getDisplayMetrics();
                                Configuration config = getResources().getConfiguration();
                                if("1".equals(type)){
                                    config.locale = Locale.TAIWAN;
                                    XichuangzhuApplication.getInstance().saveFanjian("2");
                                    type="2";
                                }else{
                                    config.locale = Locale.SIMPLIFIED_CHINESE;
                                    XichuangzhuApplication.getInstance().saveFanjian("1");
                                    type="1";
                                }
                                getResources().updateConfiguration(config, dm);
                                recreate();
                                break;
                            case 2:               //手写
                                if (AVUser.getCurrentUser() == null){
                                    startActivity(new Intent(QuoteVpActivity.this, LoginActivity.class));
                                    return;
                                }
                                String review = reviewList.get(currPosition).getQuote();
                                ActivityRouterUtils.goHandWritingAct(QuoteVpActivity.this, review,false);
                                break;
                        }
                        // Reached after cases 0 and 1 and after a signed-in case 2. The login
                        // redirect in case 2 returns first, so the dialog stays open in that case.
                        builder.dismiss();
                    }
                });
        }
    }

    private  class QuoteVpAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return reviewList == null ? 0 : reviewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with no parent, so the root's XML layout params are not applied; the
            // ViewPager assigns its own when the view is added.
            View view = LayoutInflater.from(QuoteVpActivity.this).inflate(R.layout.quote_vp_item,null);
            FontTextView qt_author = (FontTextView) view.findViewById(R.id.qt_author);
            LinearLayout qt_layout = (LinearLayout) view.findViewById(R.id.qt_Layout);
            initData(qt_layout,qt_author,reviewList.get(position));
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity, and any other value
                    // opens PoetryDetailAct. Both receive the review's work id and quote text.
                    if(SharedParametersService.getIntValue(QuoteVpActivity.this,"TRANS_LAYOUT") == 2){
                        intent           = new Intent(QuoteVpActivity.this, PoetryDetSecActivity.class);
                    }else{
                        intent           = new Intent(QuoteVpActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("workId",reviewList.get(position).getWork_id());
                    intent.putExtra("review",reviewList.get(position).getQuote());
                    startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Fills a page: the author goes into qt_author, and up to four text segments of the title and
     * quote go into qt_layout as separate item views.
     */
    private void initData(LinearLayout qt_layout, FontTextView qt_author, Review review){
        if (review == null){return;}
        String sBody = null;
        String title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            sBody = review.getQuote();
        } else {
            // Swaps brackets for their vertical presentation forms and joins the result to the
            // quote with a comma. For example, title "《静夜思》" and quote "床前明月光，疑是地上霜" become "︽静夜思︾
            // ，床前明月光，疑是地上霜".
            sBody = title.replaceAll("\\(", "︵")
                    .replaceAll("\\（", "︵")
                    .replaceAll("\\）", "︶")
                    .replaceAll("\\)", "︶")
                    .replaceAll("\\【", "︻")
                    .replaceAll("\\】", "︼")
                    .replaceAll("\\《", "︽")
                    .replaceAll("\\》", "︾ ")
                    .replaceAll("\\[", "︻")
                    .replaceAll("\\]", "︼ ") + "，" + review.getQuote();
        }

        String sAuthor = review.getAuthor();
        // Any value other than "1" converts the body and the author with s2t. An IOException is
        // only printed, and the text stays unconverted.
        if(!"1".equals(type)) {
            try {
                if (!TextUtils.isEmpty(sBody)) {
                    sBody = JChineseConvertor.getInstance().s2t(sBody);
                }
                if (!TextUtils.isEmpty(sAuthor)) sAuthor = JChineseConvertor.getInstance().s2t(sAuthor);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        qt_author.setText(sAuthor);
        qt_author.setTypeface();
        // sBody is null only when the title is empty and the quote is null. The author has already
        // been set in that case, but the old segments stay in the layout.
        if (sBody == null) {
            return;
        }
        // Cleared so that a rebound page does not keep segments from earlier content.
        qt_layout.removeAllViews();

        // The example body splits into ["︽静夜思︾ ", "床前明月光", "疑是地上霜"]. Java drops trailing empty
        // strings, but empty strings between adjacent separators remain and are skipped below.
        String[] sArray = sBody.split("[，。：；？！、,;:\n]");
        // Runs from the last index down, so the last segment is added first to the layout. Indices
        // 4 and above are skipped, which keeps at most segments 0 to 3; with six segments, indices
        // 5 and 4 are dropped.
        for (int i = sArray.length - 1; i >= 0; i--) {
            if (i >= 4) {
                continue;
            }
            if (TextUtils.isEmpty(sArray[i])) continue;
            // Also removes the spaces that the bracket replacements added, so "︽静夜思︾ " becomes
            // "︽静夜思︾".
            String str = sArray[i].replaceAll(" ", "").trim();

            View ll_item = LayoutInflater.from(this).inflate(R.layout.frag_review_body_item, null);

            FontTextView tv_re_body = (FontTextView) ll_item.findViewById(R.id.tv_content);
            tv_re_body.setTypeface();
            tv_re_body.setText(Utils.markTrans(str));
            // Two font style ids get fixed text sizes of 20 and 18; any other style keeps the size
            // from the item layout.
            if(XichuangzhuApplication.getInstance().getFontStyle().equals("5c0b87a9303f39005f7233e5")){
                tv_re_body.setTextSize(20);
            }else if(XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                tv_re_body.setTextSize(18);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // The item was inflated without a parent, so these explicit params supply its size and
            // a 5 dp left gap between segments.
            params.leftMargin = Utils.dip2px(this,5);
            qt_layout.addView(ll_item,params);
        }
    }

    /**
     * Calls the "likeQuote" cloud function with the quote id as quoteLocalId. The reply is read as
     * a map with "succeeded" and "existed" flags that choose the toast. When e is null, the page
     * is marked collected whatever the flags say; on an error nothing changes.
     */
    private void doCollect(int quoteId){
        Map<String,Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        AVCloud.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e == null){
                    Map<String,Object> mp = (Map<String, Object>) o;
                    Boolean succ = (Boolean) mp.get("succeeded");
                    Boolean existed = (Boolean) mp.get("existed");
                    if (existed) {
                        ToastUtils.shortShowToast("已收藏");
                    } else {
                        if (succ) {
                            ToastUtils.shortShowToast("收藏成功");
                        }
                    }

                    // Stored under the page that is current when the reply arrives, which is not
                    // necessarily the page that sent the request.
                    collectMap.put(currPosition,true);
                    collect.setImageResource(R.drawable.collection_on);
                }
            }
        });

    }

    /**
     * Calls "unlikeQuote" with the same parameter. A reply without an error marks the current page
     * uncollected and switches the icon off; an error leaves the state and the icon unchanged.
     */
    private void doUnCollect(int quoteId){
        Map<String,Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        AVCloud.callFunctionInBackground("unlikeQuote", params,new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null){
                    collectMap.put(currPosition,false);
                    collect.setImageResource(R.drawable.collection_off);
                }
            }
        });
    }
    private void loadCollection(int position, int reviewId) {

    }
}
