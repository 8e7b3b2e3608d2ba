/*
 * Builds a poem sharing screen from the Works passed in the "works" extra, which must be present
 * or setup stops after the layout is set. Nine share templates become the pages of a ViewPager,
 * and a row of nine thumbnails mirrors them by index. Tapping a thumbnail moves the pager, and the
 * page-change listener alone updates the selection and scrolls the row to center it. Share and
 * save act on the current page's template once a user is logged in. Font changes, and pictures
 * from the picker or a result with request code 104, are applied to every template so all pages
 * stay alike.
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
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PBgTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PNoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PRoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PVerticalTemplate;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.List;

public class PoetryShareActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private Works works;
    /**
     * Page list in display order; an index here is both the pager position and the tag of the
     * matching thumbnail in navLine.
     */
    private List<BaseTemplate> mViewList = new ArrayList<BaseTemplate>();
    private ImageView share, save, font, close;
    private TextView vipText;
    private ViewPager shareVp;
    private LinearLayout navLine;
    private HorizontalScrollView nav_hor;
    /**
     * Holds the latest pending scroll that centers the selected thumbnail; it sets itself to null
     * once it has run.
     */
    private Runnable mTabSelector;
    /**
     * Thumbnail currently shown as selected; it starts as the first one, matching the pager's
     * initial page 0.
     */
    private SelectImageView curBg;
    /**
     * Thumbnail drawables, one per page in the order createShareView adds templates, with bgSel
     * holding the selected-state image at the same index; both have nine entries, as mViewList
     * does.
     */
    private final int bg[] = {
            R.drawable.work_template_0,
            R.drawable.work_template_100,
            R.drawable.work_template_1,
            R.drawable.work_template_2,
            R.drawable.work_template_3,
            R.drawable.work_template_4,
            R.drawable.work_template_5,
            R.drawable.work_template_6,
            R.drawable.work_template_7,
    };
    private final int bgSel[] = {
            R.drawable.work_template_0_selected,
            R.drawable.work_template_100_selected,
            R.drawable.work_template_1_selected,
            R.drawable.work_template_2_selected,
            R.drawable.work_template_3_selected,
            R.drawable.work_template_4_selected,
            R.drawable.work_template_5_selected,
            R.drawable.work_template_6_selected,
            R.drawable.work_template_7_selected,
    };
    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> paths) {
            // Only the first picked path is used, and it goes to every template so the picture is
            // already in place on whichever page is shown.
            if (paths != null && paths.size() > 0) {
                for(BaseTemplate mv:mViewList) {
                    mv.setPicture(paths.get(0));
                    mv.isAddPicture = true;
                }
            }
        }
    };
    private RxMatisseUtil rxMatisseUtil;
    /**
     * Stored by choosePic before the picker opens.
     */
    private boolean needCrop = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_share);
        works = getIntent().getParcelableExtra("works");
        // Without a Works nothing below is wired, so the buttons and pager stay inactive.
        if (works == null) return;
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        close = ((ImageView) findViewById(R.id.share_close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navLine = ((LinearLayout) findViewById(R.id.nav_line));
        nav_hor = ((HorizontalScrollView) findViewById(R.id.nav_hor));
        vipText = ((TextView) findViewById(R.id.share_vip));
        shareVp = (ViewPager) findViewById(R.id.share_vp);
        close = (ImageView) findViewById(R.id.share_close);
        vipText = (TextView) findViewById(R.id.share_vip);
        share = (ImageView) findViewById(R.id.share_line);
        save = (ImageView) findViewById(R.id.save_line);
        font = (ImageView) findViewById(R.id.font_line);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        font.setOnClickListener(this);
        // Must run after the lookups above, because it fills navLine and shareVp.
        initVp();
    }

    private void initVp() {
        // Templates are created first so getCount and the offscreen limit below see all nine
        // pages.
        createShareView();
        for(int i=0;i<bg.length;i++) {
            final SelectImageView imageView = new SelectImageView(this,bg[i],bgSel[i]);
            // The index is kept as the tag and read back in the click handler as the pager
            // position.
            imageView.setTag(i);
            imageView.setImageResource(bg[i]);
            // Each thumbnail is 30 by 35 dp with 10 dp margins on each side, so it takes 50 dp of
            // row width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this,30),Utils.dip2px(this,35));
            params.leftMargin = Utils.dip2px(this,10);
            params.rightMargin = Utils.dip2px(this,10);
            navLine.addView(imageView,params);
            if(i == 0) {
                imageView.setSelected(true);
                curBg = imageView;
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the selected thumbnail does nothing; otherwise only the pager is
                    // moved, and onPageSelected then updates the selection and scroll.
                    if(curBg == imageView) return;
                    shareVp.setCurrentItem((int)imageView.getTag());
                }
            });
        }
        shareVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same template instances are added back each time; destroyItem detaches them,
                // but mViewList still holds them.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        // A limit equal to the page count keeps all nine pages attached, so each template keeps
        // its picture and font while the user swipes.
        shareVp.setOffscreenPageLimit(mViewList.size());
        shareVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                //to scroll
                final SelectImageView selectImageView = (SelectImageView) navLine.getChildAt(i);
                selectImageView.setSelected(true);
                curBg.setSelected(false);
                curBg = selectImageView;
                if (mTabSelector != null) {
                    navLine.removeCallbacks(mTabSelector);
                }
                mTabSelector = new Runnable() {
                    public void run() {
                        // Scrolls so the thumbnail sits in the middle of the visible row: with
                        // left 300, row width 400 and thumbnail width 60, the position is 300 -
                        // (400 - 60) / 2 = 130.
                        final int scrollPos = selectImageView.getLeft() - (nav_hor.getWidth() - selectImageView.getWidth()) / 2;
                        nav_hor.smoothScrollTo(scrollPos, 0);
                        mTabSelector = null;
                    }
                };
                // Posted to the UI queue instead of being run here, so the scroll happens on a
                // later pass.
                nav_hor.post(mTabSelector);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }
    private void createShareView() {
        // The order of these adds sets the page order and must match the bg and bgSel arrays;
        // PBgTemplate gets indexes 0 to 4.
        PClassicalTemplate classicalTemplate = new PClassicalTemplate(this,works);
        mViewList.add(classicalTemplate);
        PNoteTemplate noteTemplate = new PNoteTemplate(this,works);
        mViewList.add(noteTemplate);
        PVerticalTemplate vertical = new PVerticalTemplate(this,works);
        mViewList.add(vertical);
        PRoundVTemplate roundVTemplate = new PRoundVTemplate(this,works);
        mViewList.add(roundVTemplate);
        PBgTemplate pb0 = new PBgTemplate(this,works,0);
        mViewList.add(pb0);
        PBgTemplate pb1 = new PBgTemplate(this,works,1);
        mViewList.add(pb1);
        PBgTemplate pb2 = new PBgTemplate(this,works,2);
        mViewList.add(pb2);
        PBgTemplate pb3 = new PBgTemplate(this,works,3);
        mViewList.add(pb3);
        PBgTemplate pb4 = new PBgTemplate(this,works,4);
        mViewList.add(pb4);
    }
    @Override
    public void onClick(View view) {
        // Share, save and font all need a logged-in user; without one the login screen opens and
        // the tap does nothing else.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.share_line://分享
                final BaseTemplate bm = mViewList.get(shareVp.getCurrentItem());
                // Templates decide whether they are ready; if not, nothing happens.
                if(bm.canShare()) {
                    // screenShotView, shType and isAdd are not declared here, so they come from
                    // the superclass; they are set before the share popup is shown.
                    screenShotView = bm.getShareView();
                    shType = 4;
                    isAdd = 0;
                    showSharePopupWindow();
                }
                break;
            case R.id.save_line://保存
                final BaseTemplate bs = mViewList.get(shareVp.getCurrentItem());
                if(bs.canShare()) {
                    screenShotView = bs.getShareView();
                    // Saves a bitmap of the current template's share view.
                    ScreenshotUtil.saveBitmapView(this,screenShotView,0);
                }
                break;
            case R.id.font_line://字体
                // The listener is registered before changeFont starts. Both callbacks do the same
                // work: reload the app-wide poem typeface, then have every template apply it.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        // 当前字体已下载
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for(BaseTemplate mm:mViewList) {
                            mm.changeFont();
                        }
                    }

                    @Override
                    public void loadComplete() {
                        // 切换到当前字体
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for(BaseTemplate mm:mViewList) {
                            mm.changeFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(this,true);
                break;
        }
    }
    /**
     * Records the crop flag and opens the picker for a single image; the chosen path arrives
     * through onImageSelectListener.
     */
    public void choosePic(boolean need ) {
        needCrop = need;
        rxMatisseUtil.pickPhonto(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the picker helper first, so its own requests reach
        // onImageSelectListener.
        rxMatisseUtil.onActivityResult(requestCode,resultCode,data);
        // A successful result for request 104 carries a path in "url", which is applied to all
        // templates the same way as a picked image.
        if(requestCode == 104 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("url");
            for(BaseTemplate mv:mViewList) {
                mv.setPicture(path);
                mv.isAddPicture = true;
            }
        }
    }
}
