/*
 * Floats a spinning disc icon as a window-level view whose position is driven by the
 * WindowManager.LayoutParams passed in. onTouchEvent consumes every touch: moves shift params by
 * the finger's raw delta and push the new layout, and a release near the press point becomes
 * performClick, whose listener opens one of two player screens. The last dragged position is
 * written to Constant.floatPlayerX/Y, and show restores it, so the spot carries over to views
 * created with fresh params.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XmlyPlayerActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class FloatPlayView extends LinearLayout {
    private Context context;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private ImageView floatIV;
    private ValueAnimator discAnimator;

    /**
     * The context must be an Activity, since its window manager is taken by cast; params is kept
     * and changed in place on every drag.
     */
    public FloatPlayView(Context context, WindowManager.LayoutParams params) {
        super(context);
        this.context = context;
        windowManager = ((Activity) context).getWindowManager();
        this.params = params;
        L.i("params==" + params.x + "==" + params.y);
        initView();
    }

    private void initView() {
        inflate(context, R.layout.float_play_view, this);
        floatIV = (ImageView) findViewById(R.id.float_pv);
        anim();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Ximalaya player when that SDK's player is playing, otherwise the app's
                // own AudioPlayActivity.
                if (XmPlayerManager.getInstance(context).isPlaying()) {
                    context.startActivity(new Intent(context, XmlyPlayerActivity.class));
                } else {
                    context.startActivity(new Intent(context, AudioPlayActivity.class));
                }
            }
        });
    }

    private void anim() {
        // One full turn every 5000 ms, repeating without end at constant speed.
        discAnimator = ObjectAnimator.ofFloat(floatIV, "rotation", 0, 360);
        discAnimator.setDuration(5000L);
        discAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复次数 ，这里-1代表无限
        discAnimator.setInterpolator(new LinearInterpolator());//不停顿,

        discAnimator.start();
    }


    /**
     * Returning true for all actions means this view owns the whole gesture, so the click listener
     * runs only through the performClick below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // lastX/lastY follow the previous event for move deltas, while downX/downY stay
                // fixed for the tap test on release.
                lastX = downX;
                lastY = downY;
                L.i("float===dd" + lastX + "==" + lastY);

                break;
            case MotionEvent.ACTION_MOVE:

                float x = event.getRawX();
                float y = event.getRawY();
                float dx = x - lastX;
                float dy = y - lastY;
                L.i("down===mm" + dx + "==" + dy);
                lastX = x;
                lastY = y;
                // Compound assignment casts back to int, dropping the fraction: x 100 plus dx 3.7
                // gives 103.
                params.x += dx;
                params.y += dy;
                Constant.floatPlayerX = params.x;
                Constant.floatPlayerY = params.y;
                // Requires the view to be attached to this window manager.
                windowManager.updateViewLayout(this, params);
                break;
            case MotionEvent.ACTION_UP:
                L.i("down===" + "up" + event.getRawX() + "==" + event.getRawY());

                L.i("down===" + "up" + downX + "==" + downY);


                // Under 50 pixels of travel on both axes counts as a tap: a release 30 px right
                // and 10 px down clicks, one 60 px right only ends the drag.
                if (Math.abs(event.getRawX() - downX) < 50 && Math.abs(event.getRawY() - downY) < 50) {
                    L.i("down===" + "click");
                    performClick();
                }
                break;

        }
        return true;
    }


    public void close() {
        this.setVisibility(GONE);
    }

    public void show() {
        // A saved position of exactly (0, 0) is treated as none saved, leaving params as given.
        if (Constant.floatPlayerX != 0 || Constant.floatPlayerY != 0) {
            params.x = Constant.floatPlayerX;
            params.y = Constant.floatPlayerY;
            windowManager.updateViewLayout(this, params);
        }
        this.setVisibility(VISIBLE);
    }

}
