/*
 * Launch screen that decides between first-run setup and an ad splash before it hands over to
 * MainActivity. onCreate reads an optional "index" from a VIEW deep link and compares the stored
 * version code with the installed one, then initDb prepares the database on a background thread.
 * After a first run or an upgrade it records the version and leaves quickly. Otherwise initAdvers
 * shows a cached ad image, either for a fixed time or with a skip countdown and a tap target that
 * goToPost turns into an activity stack. Every route ends in MainActivity, with index forwarded,
 * and finishes this activity.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmlyTrackActivity;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NotchScreenUtil;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    private RadioGroup group;
    private TextView gotomain, title, tv_version;
    private TextView splash_skip;
    private ViewPager vp;
    /**
     * Guide images, one per pager page; their count sets the adapter size, the offscreen limit and
     * the three cases in onPageSelected.
     */
    private int[] draw = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    /**
     * The "firstLogin" preferences file, which stores the last version code that finished setup
     * under "isup".
     */
    private SharedPreferences sp;
    private int version;
    private ImageView splash;
    private LinearLayout splashLine;
    private String versionname;
    private MyCountDownTimer myCountDownTimer;
    /**
     * Page index taken from the deep link (0 if there is none), passed to MainActivity on every
     * exit route.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Devices without a notch get a full-screen window; notched devices keep the status bar
        // area but make it transparent.
        if (!NotchScreenUtil.hasNotchScreen(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            StatusBarUtil.transparencyBar(this);
        }
        setContentView(R.layout.activity_splash);
        try {
            // A VIEW intent can carry an "index" query parameter, which is forwarded to
            // MainActivity. A missing or non-numeric value leaves index at 0.
            String action = getIntent().getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String index = uri.getQueryParameter("index");
                    try {
                        this.index = Integer.parseInt(index);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    L.i("index--===" + this.index);
                }
            }
            // If this lookup throws, version stays 0 and versionname stays null.
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionCode;
            versionname = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        splashLine = (LinearLayout) findViewById(R.id.splashLine);
        splash = (ImageView) findViewById(R.id.splash);
        group = (RadioGroup) findViewById(R.id.radio);
        gotomain = (TextView) findViewById(R.id.gotomain);
        title = (TextView) findViewById(R.id.splash_title);
        splash_skip = (TextView) findViewById(R.id.splash_skip);
        tv_version = (TextView) findViewById(R.id.sp_version);
        tv_version.setText(versionname);
        sp = getSharedPreferences("firstLogin", MODE_PRIVATE);
        // On a fresh install, "isup" is 0 and the versionCode is, say, 12, so they differ and
        // initDb(true) runs first-run setup; an upgrade also differs and runs it. If the package
        // lookup failed, version is 0, which matches the default, so the launch is treated as not
        // first.
        if (sp.getInt("isup", 0) == version) {
            initDb(false);
        } else {
            initDb(true);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Keeps only the night bits of uiMode; onContentChanged runs right after setContentView,
        // before any splash content is chosen.
        int mode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                L.i("model==splash+UI_MODE_NIGHT_NO");
                // When the system is not in night mode, the saved NIGHT_MODEL setting decides: 1
                // means night, and any other value, including the unset 0, means day.
                int nightMode = SharedParametersService.getIntValue(this, SharedParametersService.NIGHT_MODEL);
                L.i("model==splash+UI_MODE_NIGHT_NO"+nightMode);
                AppCompatDelegate.setDefaultNightMode(nightMode == 1 ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                L.i("model==splash+UI_MODE_NIGHT_YES");
                L.i("model==aaa"+AppCompatDelegate.getDefaultNightMode());
                // System night mode forces night whatever is saved; any other uiMode value leaves
                // the default night mode unchanged.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

    /**
     * DBHelper.getInstance runs off the main thread with the first-run flag; onPostExecute then
     * continues on the main thread, where the views can be touched.
     */
    private void initDb(final boolean isfirst) {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                DBHelper.getInstance(getApplicationContext(), isfirst);
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isfirst) {
                    // First-run path: reset "rate" to false, then leave after the short 100 ms
                    // splash with no ad.
                    SharedParametersService.saveBooleanValue(SplashActivity.this, "rate", false);
                    // "isup" is written only after the database work has finished, so if the
                    // process dies earlier, the next launch runs first-run setup again.
                    sp.edit().putInt("isup", version).commit();
                    splashGoMain(null);
                } else {
                    initAdvers();
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Three-page guide: the radio buttons mirror the selected page, and the gotomain button
     * appears only on the last page (position 2).
     */
    private void initGuide() {
        title.setVisibility(View.VISIBLE);
        group.setVisibility(View.VISIBLE);
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        vp = ((ViewPager) findViewById(R.id.guide));
        vp.setVisibility(View.VISIBLE);
        vp.setAdapter(new MypageAdapter());
        // A limit of draw.length (3) keeps every page attached, so no page is destroyed and
        // rebuilt while swiping.
        vp.setOffscreenPageLimit(draw.length);
        title.setText("新增分享卡片");
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                ((RadioButton) group.getChildAt(arg0)).setChecked(true);
                switch (arg0) {
                    case 0:
                        gotomain.setVisibility(View.GONE);
                        title.setText("新增分享卡片");
                        break;
                    case 1:
                        gotomain.setVisibility(View.GONE);
                        title.setText("新增分享卡片");
                        break;
                    case 2:
                        gotomain.setVisibility(View.VISIBLE);
                        title.setText("新版会员中心");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        gotomain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                L.i("star---");
                goToMain();
            }
        });
    }

    private void initAdvers() {
        //查看本地有无保存
        final AdversModel adversModel = (AdversModel) SharedPreferenceUtils.get(this, "ADVER_MODEL");
        if (adversModel != null && !TextUtils.isEmpty(adversModel.getFileName())) {
            // VIP users skip clickable ads (any kind other than -1), but a kind -1 image ad is
            // still shown to them.
            if (Utils.isVip(AVUser.getCurrentUser())&&adversModel.getKind()!=-1) {
                splashGoMain(null);
                return;
            }
            String fileName = adversModel.getFileName();
            // The ad image must already be on disk under the app's database directory; if the file
            // is missing, no ad is shown.
            String filePath = FileUtils.getXczDbPath() + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                splashGoMain(null);
                return;
            }
            try {
                Bitmap splashBitmap = BitmapFactory.decodeFile(filePath);
                // If the file cannot be decoded, the default splash image is shown instead of a
                // blank view.
                if (splashBitmap == null) {
                    splash.setImageResource(R.drawable.xcz_splash);
                } else {
                    splash.setImageBitmap(splashBitmap);
                }
                // A clickable ad gets a tap handler and a skip button and waits out the countdown
                // instead of a fixed delay.
                if (adversModel != null && adversModel.getKind() != -1) {
                    splash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The timer is cancelled first, so its onFinish cannot start
                            // MainActivity a second time after goToPost.
                            myCountDownTimer.cancel();
                            L.i("star---gg");
                            goToPost(adversModel);
                        }
                    });
                    // A 4000 ms timer with 1000 ms ticks: the label starts at 4 here, and onTick
                    // counts it down.
                    myCountDownTimer = new MyCountDownTimer(4000, 1000);
                    splash_skip.setVisibility(View.VISIBLE);
                    splash_skip.setText("跳过 " + 4);
                    splash_skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myCountDownTimer.cancel();
                            L.i("star---tt");
                            goToMain();
                        }
                    });
                    myCountDownTimer.start();
                    return;
                }
                // Kind -1 ads are shown without interaction for 2 seconds if decoding worked, or
                // the default image for 100 ms if it did not.
                splashGoMain(splashBitmap);
            } catch (Exception | OutOfMemoryError error) {
                splashGoMain(null);
            }
        } else {
            splashGoMain(null);
        }
    }

    /**
     * Delay is 2000 ms when an ad bitmap is shown, and 100 ms for the default image.
     */
    private void splashGoMain(Bitmap splashBitmap) {
        int time = 100;
        if (splashBitmap != null) {
            splash.setImageBitmap(splashBitmap);
            time = 2000;
        } else {
            splash.setImageResource(R.drawable.xcz_splash);
        }
        // Handler is created on the main thread, so goToMain runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                L.i("star---dd");
                goToMain();
            }
        }, time);
    }

    /**
     * finish() removes the splash from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private void goToMain() {
        Intent intentmain = new Intent(this, MainActivity.class);
        intentmain.putExtra("index", index);
        startActivity(intentmain);
        finish();
    }

    /**
     * 按广告类型跳转到对应页面
     *
     * @param adversModel 广告对象
     */
    public void goToPost(final AdversModel adversModel) {
        // The main intent sits beneath each target in startActivities, so pressing Back from the
        // ad target lands on MainActivity.
        final Intent intentmain = new Intent(this, MainActivity.class);
        intentmain.putExtra("index", index);
        if (adversModel == null) {//无广告时
            L.i("star---aa");
            startActivity(intentmain);
            finish();
        } else if (adversModel.getKind() == 0) {//广告为秘笈(评论)
            Intent iPos = new Intent(this, CommentListAct.class);
            iPos.putExtra("postId", adversModel.getPostId());
            startActivities(new Intent[]{intentmain, iPos});
            finish();
        } else if (adversModel.getKind() == 1) {//广告为秘笈(集合)
            // The collection is fetched asynchronously by id, and finish() runs inside the
            // callback so the activity stays alive until the reply. On an error or a null result,
            // only MainActivity opens.
            AVQuery<PostCollection> query = new AVQuery<>("PostCollection");
            query.getInBackground(adversModel.getPostCollectionId(), new GetCallback<PostCollection>() {
                @Override
                public void done(PostCollection postCollection, AVException e) {
                    if (e == null && postCollection != null) {
                        Intent iPos = new Intent(SplashActivity.this, PostSubjectActivity.class)
                                .putExtra("postCollection", postCollection);
                        startActivities(new Intent[]{intentmain, iPos});
                    } else {
                        startActivity(intentmain);
                    }
                    finish();
                }
            });
        } else if (adversModel.getKind() == 2) {//广告为网页(内置)
            Intent iPos = new Intent(this, BaiKeAct.class);
            iPos.putExtra("url", adversModel.getUrl());
            startActivities(new Intent[]{intentmain, iPos});
            finish();
        } else if (adversModel.getKind() == 3) {
            // The market route opens only the link through the helper and does not start
            // MainActivity here.
            Utils.gotoMarketSplash(this, adversModel.getUrl());
            finish();
        } else if (adversModel.getKind() == 5) {
            startActivities(new Intent[]{intentmain, new Intent(this, MarketSubjectActivity.class)});
            finish();
        } else if (adversModel.getKind() == 6) {//广告为秘笈话题
            // Topics of kind 0 or 1 open the detail screen, and kinds 2 or 3 open the game detail
            // screen.
            AVQuery<TopicModel> query = new AVQuery<>("Topic");
            query.getInBackground(adversModel.getTopicId(), new GetCallback<TopicModel>() {
                @Override
                public void done(TopicModel topicModel, AVException e) {
                    Intent iPos = null;
                    if (e == null && topicModel != null) {
                        if (topicModel.getKind() == 0
                                || topicModel.getKind() == 1) {
                            iPos = new Intent(SplashActivity.this, TopicDetailActivity.class).putExtra("topic", topicModel);
                        } else if (topicModel.getKind() == 2
                                || topicModel.getKind() == 3) {
                            iPos = new Intent(SplashActivity.this, TopicGameDetActivity.class).putExtra("topic", topicModel);
                        }
                        startActivities(new Intent[]{intentmain, iPos});
                    } else {
                        startActivity(intentmain);
                    }
                    finish();
                }
            });
        } else if (adversModel.getKind() == 7) {
            startActivities(new Intent[]{intentmain, new Intent(this, SpringFestivalActivity.class)});
            finish();
        } else if (adversModel.getKind() == 8) {//古籍内容
            Intent iPos = new Intent(SplashActivity.this, AncientBooksActivity.class);
            iPos.putExtra("url", adversModel.getUrl());
            startActivities(new Intent[]{intentmain, iPos});
            finish();
        } else if (adversModel.getKind() == 9) {//跳转问答广告位
            // On success the quiz opens its ranking list above main; on failure only main opens.
            AVQuery<Quiz> query = new AVQuery<>("Quiz");
            query.getInBackground(adversModel.getQuizId(), new GetCallback<Quiz>() {
                @Override
                public void done(Quiz quiz, AVException e) {
                    if (e == null && quiz != null) {
                        Intent iPos = new Intent(SplashActivity.this, RankListActivity.class)
                                .putExtra("quiz", quiz);
                        startActivities(new Intent[]{intentmain, iPos});
                        finish();
                    } else {
                        startActivity(intentmain);
                        finish();
                    }
                }
            });
        } else if (adversModel.getKind() == 10) {//跳转喜马拉雅专辑
            startActivities(new Intent[]{intentmain, new Intent(this, XmLyAlbumListActivity.class)});
            finish();
        } else if (adversModel.getKind() == 11) {//喜马拉雅专辑曲目
            String xtAlbumId = adversModel.getXtAlbumId();
            Intent iPos = new Intent(SplashActivity.this, XmlyTrackActivity.class);
            iPos.putExtra("xtAlbumId", xtAlbumId);
            startActivities(new Intent[]{intentmain, iPos});
            finish();
        } else if (adversModel.getKind() == 13) {//用外部应用打开链接
            // The ad URL is opened by whatever external app handles a VIEW intent for it, with
            // MainActivity stacked beneath.
            Uri uri = Uri.parse(adversModel.getUrl()); //指定网址
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            startActivities(new Intent[]{intentmain, intent2});
            finish();
        } else {
            startActivity(intentmain);
            finish();
        }
    }

    /**
     * 倒计时器
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            // Passes the total and tick interval straight to CountDownTimer; start() must be
            // called before any tick arrives.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 当倒计时结束的时候该方法的内部代码就会被执行
            L.i("star---zz");
            // Reached only if neither the skip button nor the ad was tapped, because both of those
            // cancel the timer.
            splash_skip.setVisibility(View.GONE);
            goToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 每次回调时更新跳过按钮上的剩余秒数
            if (millisUntilFinished / 1000 >= 1) {
                splash_skip.setText("跳过 " + millisUntilFinished / 1000);
            }
        }
    }

    /**
     * Pager adapter that turns each guide drawable into its own ImageView page.
     */
    class MypageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return draw.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so checking identity is enough to match a
            // page to its view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int arg1) {
            ImageView iv = new ImageView(SplashActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 50 dp of left and right padding, converted to pixels for the current screen density.
            iv.setPadding(
                    ScreenUtils.dip2px(SplashActivity.this, 50),
                    0,
                    ScreenUtils.dip2px(SplashActivity.this, 50),
                    0
            );
            iv.setImageResource(draw[arg1]);
            viewGroup.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added when the pager drops it.
            container.removeView((View) object);
        }
    }
}
