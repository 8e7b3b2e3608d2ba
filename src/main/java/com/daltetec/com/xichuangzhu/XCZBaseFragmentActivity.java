/*
 * Base activity for the app's screens, with the shared setup done in onCreate. That setup applies
 * the theme, locks phones to portrait, tints the status bar for night or day mode, keeps the share
 * API and adds a hidden floating audio-player view to this activity's window. Each onResume shows
 * or hides that view to match the shared AudioPlayer and may show a rating dialog once. onDestroy
 * removes the view. Subclasses fill the public share fields before calling showSharePopupWindow,
 * which passes them all to ShareViewDialog.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.audios.FloatPlayView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.widget.InviteRatingDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import xyz.geminiwen.skinsprite.app.SkinnableActivity;

public abstract class XCZBaseFragmentActivity extends SkinnableActivity {
    private UMShareAPI mShareAPI;
    public String targetUrl = "";
    public String userImg = "";
    public String content;
    public int shType = 0;
    public int drawable;
    public Bitmap bitmap;
    public int isAdd = 0;
    public View screenShotView;
    private String actLable;
    private FloatPlayView floatPlayView;
    private WindowManager mWindowManager;
    public String title;

    /**
     * Subclasses return false to skip status-bar tinting in onCreate.
     */
    protected Boolean getStatusbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        // Tablets keep free rotation; only non-tablet devices are forced to portrait.
        if (!ScreenUtils.isTabletDevice(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 强制竖屏
        }
        if (getStatusbar()) {
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                StatusBarUtil.StatusBarDarkMode(this);
            } else {
                StatusBarUtil.setStatusBarLightMode(this);
            }
        }
        // Kept so onActivityResult can forward results to the share SDK.
        mShareAPI = UMShareAPI.get(this);
        initPlayer();
    }

    /**
     * 初始化悬浮音频播放器，实现类似全局音频播放器功能
     */
    public void initPlayer() {
        mWindowManager = (WindowManager) getWindowManager();
        // TYPE_APPLICATION ties the view to this activity's window. FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL lets touches outside the small view reach the activity underneath
        // and leaves key focus with the activity.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // A saved position is reused only when both coordinates are non-zero. Otherwise the
        // default puts the view's top-left corner 65dp from the right edge and 145dp from the
        // bottom, since gravity is TOP|LEFT. For example, a 1080px-wide screen at 3x density gives
        // x = 1080 - 195 = 885.
        if (Constant.floatPlayerX != 0 && Constant.floatPlayerY != 0) {
            params.x = Constant.floatPlayerX;
            params.y = Constant.floatPlayerY;
        } else {
            params.x = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 65);
            params.y = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 145);
        }
        // If construction or addView throws, the error is only printed, and floatPlayView may stay
        // null; the null checks below cover that case.
        try {
            floatPlayView = new FloatPlayView(this, params);
            // Starts hidden; onResume decides whether to show it.
            floatPlayView.setVisibility(View.GONE);
            mWindowManager.addView(floatPlayView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-synced on every resume, because playback may have started or stopped while another
        // activity was in front.
        if (floatPlayView != null && AudioPlayer.getInstance().isPlaying()) {
            floatPlayView.show();
        } else if (floatPlayView != null) {
            floatPlayView.close();
        }
        //检查评分逻辑
        if (!TextUtils.isEmpty(Constant.staticPostID)) {
            InviteRatingDialog.showRatingDialog(this);
            Constant.staticPostID = "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops every video player when this activity leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the video player used the back press itself; then the
        // activity is not closed.
        if (JZVideoPlayer.backPress())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK gets the results of its login and share screens.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the public fields as they are at call time, so set them before calling.
     */
    public void showSharePopupWindow() {
        ShareViewDialog shareViewDialog = new ShareViewDialog(this);
        shareViewDialog.doShare(shType, targetUrl, userImg, title, content, bitmap, drawable, screenShotView, isAdd);
        shareViewDialog.show();
    }

    public void showToastInfo(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
    public boolean playerisShowing(){
       // True only when the view exists and is VISIBLE.
       return  floatPlayView != null && floatPlayView.getVisibility()==View.VISIBLE?true:false;
    }
    public void showFloatPlayer(){
        if (floatPlayView != null) floatPlayView.show();
    }
    public void closeAudio() {
        if (mWindowManager != null && floatPlayView != null)
            floatPlayView.close();
    }

    /**
     * Exceptions from removal, such as for a view that was never added, are printed and ignored.
     */
    public void destroyPlayer() {
        try {
            mWindowManager.removeViewImmediate(floatPlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyPlayer();
    }

}
