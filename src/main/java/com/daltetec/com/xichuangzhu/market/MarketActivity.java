/*
 * Shows a shop page or an external page in a WebView with back, close and share buttons. onCreate
 * reads the intent extras and loads externalUrl when it is non-empty, otherwise url. The nested
 * webViewClient then sends payment schemes to other apps, watches for payment pages, and after
 * each page sets the title and the close button; it also unlocks the back key once the first page
 * has finished. The share button fills fields inherited from XCZBaseFragmentActivity before
 * showing the share popup. A login round trip uses request code 101 between the auth subscription
 * and onActivityResult.
 */
package com.daltetec.com.xichuangzhu.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.ui.YouzanClient;

public class MarketActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * Stays true until the first onPageFinished; while it is true, onKeyDown swallows the hardware
     * back key.
     */
    private boolean isSubscribing = true;
    private WebView webView;
    private String url;
    private String externalUrl;
    private ImageView share;
    private TextView title;
    private ImageView back;
    private ImageView close;
    private boolean showBuy;
    /**
     * Counts page starts on the payment host; when it reaches 2, onPageStarted redirects and
     * resets it to 0.
     */
    private int wPage = 0;
    /**
     * Set by that redirect; the next doUpdateVisitedHistory clears the WebView history and resets
     * this flag.
     */
    private boolean needClearHistory = false;
    private String fromTitle;
    private String fromContent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        title = (TextView) findViewById(R.id.title_text);
        share = (ImageView) findViewById(R.id.img_share);
        back = (ImageView) findViewById(R.id.come_back);
        close = (ImageView) findViewById(R.id.come_close);
        share.setOnClickListener(this);
        back.setOnClickListener(this);
        close.setOnClickListener(this);

        externalUrl = getIntent().getStringExtra("externalUrl");
        url = getIntent().getStringExtra("url");
        showBuy = getIntent().getBooleanExtra("showBuy", true);
        fromTitle =getIntent().getStringExtra("title");
        fromContent =getIntent().getStringExtra("content");
        // A non-empty externalUrl wins over url. onPageFinished and the share button also check
        // whether externalUrl is empty to choose a title.
        if (TextUtils.isEmpty(externalUrl)) {
            InitWebView(url);
        } else {
            InitWebView(externalUrl);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSubscribing) {
                return true;
            }
            // After the first page, back walks the WebView history and leaves the activity only
            // when there is nothing left to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    private void InitWebView(String url1) {
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setAllowContentAccess(true);
        setting.setAppCacheEnabled(false);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setAllowFileAccess(false);
        setting.setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setting.setSafeBrowsingEnabled(false);
        }
        webView.loadUrl(url1);
        webView.setWebViewClient(new webViewClient());
    }

    /**
     * When the SDK's auth event needs a login and a user is signed in, or needs no login,
     * getTokenfromServer runs. When a login is needed and nobody is signed in, LoginActivity
     * starts with request code 101 and the WebView steps back one page.
     */
    private void setupYouzanView(final YouzanClient client) {
        //订阅用户登录授权事件
        client.subscribe(new AbsAuthEvent() {
            @Override
            public void call(final Context context, final boolean b) {
                //用户需要登录才能继续
                if (b) {
                    //登录
                    if(AVUser.getCurrentUser() != null) {
                        getTokenfromServer();
                    } else {
                        startActivityForResult(new Intent(MarketActivity.this, LoginActivity.class),101);
                        webView.goBack();
                    }
                } else {
                    getTokenfromServer();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.come_back:
                // Same rule as the back key: go back in page history first, and leave the activity
                // only when the history is empty.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.come_close:
                finish();
                break;
            case R.id.img_share:
                // The shared link is the page now shown. The title is fromTitle, with fromContent
                // as text, when a title extra was passed; otherwise it is a fixed market name for
                // internal pages or the current title text for external ones.
                targetUrl = webView.getUrl();
                userImg = "http://bigfile.poetryapp.example/App@300.png";
                content = "竹雨诗影";
                shType = 1;
                if(TextUtils.isEmpty(fromTitle)){
                    if (TextUtils.isEmpty(externalUrl)) {
                        super.title = "诗影市集";
                    } else {
                        super.title = title.getText().toString();
                    }
                }else {
                    super.title = fromTitle;
                    content =fromContent;
                }
                showSharePopupWindow();
                break;
            case R.id.market_buy:
                Utils.gotoMarket(this, url);
                break;
        }
    }

    private void getTokenfromServer() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers the login started with request code 101; the token step runs only if a user is
        // signed in afterwards, so a cancelled login does nothing.
        if (requestCode == 101 && AVUser.getCurrentUser() != null) {
            getTokenfromServer();
        }
    }

    private class webViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i("tt===="+url);
            // Only page starts on the payment host count. On the second one a fixed user-center
            // page is loaded instead, the counter is reset, and history clearing is scheduled.
            if(url.startsWith("https://wx.tenpay.com")){
                wPage++;
            }
            if(wPage==2){
                webView.loadUrl("https://h5.youzan.com/v2/usercenter/19dgagns5");
                wPage=0;
                needClearHistory=true;
            }
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clearing here, after the redirect's page has entered history, drops all earlier
            // entries, so back cannot return to the payment pages.
            if(needClearHistory){
                needClearHistory=false;
                webView.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i("tt===ss="+url);
            // A url matching the fixed card address opens in BaiKeAct, with the url as an extra,
            // instead of in this WebView.
            if("http://web.poetryapp.example/spdb-card".endsWith(url)){
                Intent intent= new Intent(MarketActivity.this,BaiKeAct.class);
                intent.putExtra("url",url);
                startActivity(intent);
                return true;
            }
            // App payment schemes go to the system with ACTION_VIEW and return true, so the
            // WebView never tries to load them; an error starting the app is ignored.
            if (url.startsWith("weixin://wap/pay?")) {//微信支付
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 防止弹出不了微信 手机没有安装微信应用
                }
                return true;
            }else if(url.startsWith("alipays:") || url.startsWith("alipay")){//支付宝支付
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }else if(url.startsWith("http") || url.startsWith("https") ) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // External pages keep the title they already had; other pages take the loaded
            // document's title.
            if (TextUtils.isEmpty(externalUrl))
                title.setText(view.getTitle());
            // The close button shows only when there is page history, since back alone would then
            // stay inside the WebView.
            if (webView.canGoBack()) {
                close.setVisibility(View.VISIBLE);
            } else {
                close.setVisibility(View.GONE);
            }
            isSubscribing = false;
        }
    }


}
