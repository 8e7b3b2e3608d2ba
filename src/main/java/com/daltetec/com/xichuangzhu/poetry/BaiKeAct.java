/*
 * Shows a web page inside the app: the "url" extra is loaded into a WebView with JavaScript and
 * DOM storage turned on. The title bar shows the "title" extra when one is given; otherwise
 * onPageFinished copies the page's own title after each load. Links using http or file stay in the
 * WebView, and any other scheme is handed to the system. The title-bar back button and the
 * hardware back key both step back through the WebView history first. They close the screen only
 * when there is no history left.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

/**
 * 应用内网页：加载 "url"，标题用 "title"，没有时用网页自己的标题
 */
public class BaiKeAct extends XCZBaseFragmentActivity {

    private WebView webView;
    private TextView titleText;
    /**
     * Null or empty means the page's own title is used; it is checked once at start and again
     * after every page load.
     */
    private String webTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baike);
        titleText = (TextView) findViewById(R.id.title_text);
        webView = (WebView) findViewById(R.id.baike_web);
        String url = getIntent().getStringExtra("url");
        webTitle = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(webTitle)) {
            titleText.setText(webTitle);
        }
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own width and then zooms it
        // out to fit the screen.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String u) {
                // Returning false lets the WebView load the link itself. The "http" prefix also
                // matches "https".
                if (u.startsWith("http") || u.startsWith("file")) {
                    return false;
                }
                // 其他协议交给系统打开
                try {
                    // For example, a tel: or mailto: link goes to whichever app handles it. If no
                    // app does, the exception is swallowed and the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
                } catch (Exception e) {
                }
                // True keeps the WebView from loading the link, even when no app could open it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String u) {
                super.onPageFinished(view, u);
                if (TextUtils.isEmpty(webTitle)) {
                    titleText.setText(view.getTitle());
                }
            }
        });
        // With no url the WebView stays blank and the title shows only the "title" extra, if any.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void onComeBackForFinish(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while there is history; otherwise the default handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy runs, while the activity is still being torn down.
        webView.destroy();
        super.onDestroy();
    }
}
