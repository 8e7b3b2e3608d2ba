/*
 * Splash screen with a transparent status bar and font-styled text. After 1000 ms it opens
 * SpringFestivalActivity and finishes itself. The finish override applies the spring_in and
 * spring_out transition.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/**
 * 过年闪屏
 */
public class SpringSplashActivity extends AppCompatActivity {

    private FontTextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_spring_splash);
        textView = findViewById(R.id.spring_txt);
        textView.setTypeface();
        // A Handler built with no arguments uses the calling thread's looper, here the main
        // thread, so the runnable may start an activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SpringSplashActivity.this,SpringFestivalActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the festival
                // screen does not return here.
                finish();
            }
        },1000);


    }

    @Override
    public void finish() {
        super.finish();
        // The transition call must come right after super.finish() to replace the default exit
        // animation, and it applies to every finish of this activity.
        overridePendingTransition(R.anim.spring_in,R.anim.spring_out);
    }
}
