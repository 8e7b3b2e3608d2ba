/*
 * Builds a share screen for one Review passed in the intent. Ten template views render the review
 * in a ViewPager, and a row of thumbnails in a horizontal strip both mirrors and drives the
 * current page. The pager listener keeps one thumbnail highlighted through curBg and scrolls it to
 * the center of the strip. The share, save and font buttons act on mViewList, which every part
 * reads, and first send a user with no logged-in AVUser to the login screen. A picture chosen
 * through rxMatisseUtil, or returned on request 103, is applied to every template at once.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.shareviews.BackgroundTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.HorizontalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.NoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundHTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalCenTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalHoriTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalTemplate;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ExcerptShareActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private HorizontalScrollView nav_hor;
    private LinearLayout navLine;
    private Review review;
    private TextView vipText;
    private ViewPager shareVp;
    private ImageView close,share,save,font;
    /**
     * Templates in pager order. A template's index is also its thumbnail's tag, its child index in
     * navLine and its page position, so the thumbnails, the adapter and onClick all look templates
     * up by that number.
     */
    private List<BaseTemplate> mViewList = new ArrayList<>();
    /**
     * Thumbnail drawables indexed by template position. initVp reads bg[i] and bgSel[i] for each
     * template, so a new template needs an entry here and in bgSel, or the loop runs past the
     * array end.
     */
    private final int[] bg = {R.drawable.template_0,R.drawable.template_1,R.drawable.template_2,R.drawable.template_3,R.drawable.template_4,R.drawable.template_5,R.drawable.template_6,R.drawable.template_7,R.drawable.template_8,R.drawable.template_9};
    private final int[] bgSel = {R.drawable.template_0_selected,R.drawable.template_1_selected,R.drawable.template_2_selected,R.drawable.template_3_selected,R.drawable.template_4_selected,R.drawable.template_5_selected,R.drawable.template_6_selected,R.drawable.template_7_selected,R.drawable.template_8_selected,R.drawable.template_9_selected};
    /**
     * Thumbnail that is currently highlighted. It starts as the first one and is swapped only in
     * onPageSelected.
     */
    private SelectImageView curBg;
    /**
     * Pending centering scroll posted to the strip, kept so a newer page selection can cancel one
     * that has not run yet.
     */
    private Runnable mTabSelector;
    private RxMatisseUtil rxMatisseUtil;
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> pathList) {
            L.i("matis--"+pathList);
            // Only the first path is used, and it goes to every template, so switching pages keeps
            // the chosen picture; a null or empty list changes nothing.
            if (pathList != null && pathList.size()>0){
                for (BaseTemplate bs : mViewList){
                    bs.setPicture(pathList.get(0));
                    bs.isAddPicture = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_share);
        // Without a review extra, setup stops after the layout, so no pager, thumbnails or button
        // listeners are created.
        review = (Review)getIntent().getSerializableExtra("review");
        if (review == null)
            return;
        // The picker helper is created before the views and templates, so choosePic and
        // onActivityResult can use it once templates exist.
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        initView();
        initVp();
    }

    private void initVp() {
        createShareView();
        for (int i = 0; i < mViewList.size(); i++){
            // One thumbnail per template, created after createShareView so mViewList.size() gives
            // the count; the tag holds the page index the click handler jumps to.
            final SelectImageView iv = new SelectImageView(this,bg[i],bgSel[i]);
            iv.setTag(i);
            iv.setImageResource(bg[i]);
            final LinearLayout.LayoutParams layoutParamsbg = new LinearLayout.LayoutParams(
                    Utils.dip2px(this, 30), Utils.dip2px(this, 35));
            layoutParamsbg.leftMargin = Utils.dip2px(this, 10);
            layoutParamsbg.rightMargin = Utils.dip2px(this, 10);
            navLine.addView(iv,layoutParamsbg);
            // Page 0 is shown first, so its thumbnail starts highlighted.
            if (i==0){
                iv.setSelected(true);
                curBg = iv;
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail that is already highlighted does nothing. Any other
                    // moves the pager, and onPageSelected then moves the highlight.
                    if (curBg == iv)
                        return;
                    shareVp.setCurrentItem((Integer) iv.getTag());
                }
            });
        }
        // The adapter hands out the template views themselves as page keys, which is why
        // isViewFromObject compares by identity.
        shareVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Keeping every page attached means no template is destroyed and rebuilt, so pictures and
        // fonts applied to all of them persist while the user pages.
        shareVp.setOffscreenPageLimit(mViewList.size());
        shareVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(final int position) {
                // The child index matches the page because thumbnails were added in template
                // order; the new one is selected before curBg is cleared.
                final SelectImageView selectImageView = (SelectImageView) navLine.getChildAt(position);
                selectImageView.setSelected(true);
                curBg.setSelected(false);
                curBg = selectImageView;
                // Drops a centering scroll still waiting from an earlier selection, so quick
                // paging ends on the latest thumbnail.
                if (mTabSelector != null) {
                    navLine.removeCallbacks(mTabSelector);
                }
                // Scroll the selected thumbnail to the center of the strip
                mTabSelector = new Runnable() {
                    public void run() {
                        // Example: a thumbnail at left 400 px and 90 px wide, in a strip 300 px
                        // wide, gives 400 - (300 - 90) / 2 = 295, which leaves 105 px on each
                        // side.
                        final int scrollPos = selectImageView.getLeft() -
                                (nav_hor.getWidth() - selectImageView.getWidth()) / 2;
                        nav_hor.smoothScrollTo(scrollPos, 0);
                        mTabSelector = null;
                    }
                };
                // Posting runs the measurement on a later pass of the UI thread rather than inside
                // the page-change callback.
                nav_hor.post(mTabSelector);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The order here fixes page order and must line up with bg and bgSel. The last two use the
     * same class and differ only by the third argument, 0 or 1.
     */
    private void createShareView() {
        ClassicalTemplate tp1 = new ClassicalTemplate(this,review);
        mViewList.add(tp1);
        NoteTemplate tp2 = new NoteTemplate(this,review);
        mViewList.add(tp2);
        VerticalTemplate tp3 = new VerticalTemplate(this,review);
        mViewList.add(tp3);
        VerticalCenTemplate tp4 = new VerticalCenTemplate(this,review);
        mViewList.add(tp4);
        VerticalHoriTemplate tp5 = new VerticalHoriTemplate(this,review);
        mViewList.add(tp5);
        BackgroundTemplate tp6 = new BackgroundTemplate(this,review);
        mViewList.add(tp6);
        RoundVTemplate tp7 = new RoundVTemplate(this,review);
        mViewList.add(tp7);
        RoundHTemplate tp8 = new RoundHTemplate(this,review);
        mViewList.add(tp8);
        HorizontalTemplate tp9 = new HorizontalTemplate(this,review,0);
        mViewList.add(tp9);
        HorizontalTemplate tp10 = new HorizontalTemplate(this,review,1);
        mViewList.add(tp10);
    }
    private void initView() {
        close = (ImageView) findViewById(R.id.share_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navLine = (LinearLayout) findViewById(R.id.nav_line);
        nav_hor = (HorizontalScrollView) findViewById(R.id.nav_hor);
        vipText = (TextView) findViewById(R.id.share_vip);
        shareVp = (ViewPager) findViewById(R.id.share_vp);
        close = (ImageView) findViewById(R.id.share_close);
        share = (ImageView) findViewById(R.id.share_line);
        save = (ImageView) findViewById(R.id.save_line);
        font = (ImageView) findViewById(R.id.font_line);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        font.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Share, save and font all need a logged-in user; close has its own listener and is not
        // gated.
        if (AVUser.getCurrentUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()){
            case R.id.font_line:
                // The listener is set before changeFont starts, so either completion path finds
                // it. Both paths reload the application typeface, send the change notice and make
                // each template redraw its font.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention(){
                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                        for (BaseTemplate ex : mViewList){
                            ex.changeFont();
                        }
                    }
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                        for (BaseTemplate ex : mViewList){
                            ex.changeFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(this, false);
                break;
            case R.id.save_line: {
                // Acts on the page the user sees. If canShare returns false, nothing is saved.
                BaseTemplate curView = mViewList.get(shareVp.getCurrentItem());
                if (curView.canShare()) {
                    screenShotView = curView.getShareView();
                    ScreenshotUtil.saveBitmapView(this, screenShotView,0);
                }
                break;
            }
            case R.id.share_line:{

                BaseTemplate curView = mViewList.get(shareVp.getCurrentItem());
                if (curView.canShare()) {
                    screenShotView = curView.getShareView();
                    // Hands the template's share view and these two values to inherited fields,
                    // then opens the share popup.
                    shType = 4;
                    isAdd = 0;
                    showSharePopupWindow();
                }
                break;
            }
        }
    }
    private boolean needCrop = false;
    /**
     * Picks one photo through rxMatisseUtil, recording the crop request in needCrop first.
     */
    public void choosePic(boolean crop) {
        needCrop = crop;
        this.rxMatisseUtil.pickPhonto(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to rxMatisseUtil whatever its code, and only then is request
        // 103 checked here.
        rxMatisseUtil.onActivityResult(requestCode,resultCode,data);
        // Request 103 returns a picture path in the url extra. Like the picker result, it is
        // applied to all templates and marks each one as having a picture.
        if (requestCode == 103 && resultCode == RESULT_OK){
            String path = data.getStringExtra("url");
            for (BaseTemplate bs : mViewList){
                bs.setPicture(path);
                bs.isAddPicture = true;
            }
        }
    }


}
