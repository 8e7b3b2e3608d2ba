/*
 * Builds the about screen: initView, called once from onCreate after the layout is inflated, looks
 * up each view, attaches click listeners and fills the version label from the installed package
 * info. Each listener starts another screen through Intent extras: a poetry detail screen picked
 * by a stored layout preference, the in-app BaiKeAct web screen for the site and bundled asset
 * pages, an email chooser, an external link, a share popup, or the feedback writer when logged in.
 * No state is kept beyond view references.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class AboutUsActivity extends XCZBaseFragmentActivity {

    private TextView webTxt;
    private TextView emailTxt;
    private TextView qqTxt;
    private TextView urlTxt;
    private TextView verName;
    private RelativeLayout topWorks;
    private TextView tvTitleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Must run after setContentView, because every findViewById here would return null before the
     * layout exists.
     */
    private void initView() {
        ((TextView)findViewById(R.id.back_text)).setText("我");

        topWorks = findViewById(R.id.top_works);
        tvTitleContent = findViewById(R.id.tvTitleContent);
        // The typeface is read from the application singleton rather than loaded here.
        Typeface typeface = XichuangzhuApplication.getInstance().getTypeface();
        tvTitleContent.setTypeface(typeface);
        topWorks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value opens
                // PoetryDetailAct, and both get the same extras.
                if(SharedParametersService.getIntValue(AboutUsActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(AboutUsActivity.this, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(AboutUsActivity.this, PoetryDetailAct.class);
                }
                // The receiving screen gets this class's simple name as "from" and the fixed int
                // work id 10024.
                intent.putExtra("from", AboutUsActivity.class.getSimpleName());
                intent.putExtra("workId", 10024);
                startActivity(intent);
            }
        });
        verName =  findViewById(R.id.tv_ver_name);
        try {
            PackageManager packageManager = this.getPackageManager();
            // Flag 0 requests no extra package data; only versionName is used, so a versionName of
            // "1.2" shows as "v1.2".
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
            verName.setText("v" +packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        qqTxt  = findViewById(R.id.qq_txt);
        emailTxt = findViewById(R.id.email_txt);
        urlTxt =  findViewById(R.id.url_txt);
        webTxt = findViewById(R.id.web_txt);
        webTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site inside the app's BaiKeAct screen via its "url" extra rather than
                // in an external browser.
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.site.example");
                startActivity(intent);
            }
        });
        emailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain and the recipient in EXTRA_EMAIL, which takes a
                // String array; createChooser makes the user pick the sending app each time.
                Intent email = new Intent(android.content.Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"hi@mail.example"});
                startActivity(Intent.createChooser(email, "Choose Email Client"));
            }
        });

        qqTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an http Uri hands the link to whichever app handles it outside
                // this one.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://qm.qq.com/cgi-bin/qm/qr?k=YOUR_QQ_GROUP_KEY"));
                startActivity(intent);
            }
        });
        findViewById(R.id.my_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.site.example");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_score_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //欣赏我们
                drawable = R.drawable.app_share;
                shType = 3;
                showSharePopupWindow();
            }
        });
        findViewById(R.id.my_feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Utils.hasLogin returns false the tap does nothing here.
                if(Utils.hasLogin(AboutUsActivity.this)) {
                    // Opens NormalWriteActivity with a fixed channelId string and showWork set to
                    // false.
                    startActivity(new Intent(AboutUsActivity.this, NormalWriteActivity.class).
                            putExtra("channelId", "5c415bed7565716f2487e621")
                            .putExtra("showWork", false));
                }
            }
        });
        findViewById(R.id.my_private_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "file:///android_asset/privacy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
        findViewById(R.id.my_items_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUsActivity.this, BaiKeAct.class);
                intent.putExtra("url", "file:///android_asset/protocol.html");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
    }
}
