/*
 * Stacks a title, a notice, two document links, a WebView and two buttons in a white column. The
 * links only swap the WebView between privacy.html and protocol.html from the app's assets, and
 * the dialog stays open. The two buttons are the only way out, and each dismisses the dialog
 * before calling the listener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * First-run consent: shows the privacy policy or the user agreement (assets) and reports
 * "agree" (clickSure) or "not agree, just browse" (clickScan). It cannot be dismissed otherwise.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private PrivacyListener listener;
    private WebView webView;
    private TextView privacy, protocol, scan, sure;

    public interface PrivacyListener {
        void clickScan();

        void clickSure();
    }

    public PrivacyDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both set, neither the back key nor a tap outside closes the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = MenuDialog.row(context, "用户协议与隐私政策");
        TextView tip = new TextView(context);
        int pad = ScreenUtils.dip2px(context, 15);
        tip.setPadding(pad, 0, pad, 0);
        tip.setText("请您仔细阅读《用户协议》和《隐私政策》，我们将按照其中的约定收集、使用和保护您的信息。");
        LinearLayout links = new LinearLayout(context);
        privacy = link(links, "《隐私政策》");
        protocol = link(links, "《用户协议》");
        webView = new WebView(context);
        // The policy page is shown first.
        webView.loadUrl("file:///android_asset/privacy.html");
        LinearLayout buttons = new LinearLayout(context);
        scan = link(buttons, "不同意");
        sure = link(buttons, "同意");
        scan.setTextColor(Color.GRAY);
        root.addView(title);
        root.addView(tip);
        root.addView(links);
        // The WebView is one third of the screen height tall, so a longer page scrolls inside it.
        root.addView(webView, new LinearLayout.LayoutParams(-1, (int) ScreenUtils.getScreenHeight(context) / 3));
        root.addView(buttons);
        setContentView(root);
        // The width is the screen width less four times the 15 dp pad, which leaves a margin on
        // each side.
        getWindow().setLayout((int) ScreenUtils.getScreenWidth(context) - pad * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView link(LinearLayout line, String text) {
        TextView tv = MenuDialog.row(getContext(), text);
        tv.setTextColor(Color.parseColor("#3b7ddd"));
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this);
        // Zero width with weight 1 gives every view an equal share of its row.
        line.addView(tv, new LinearLayout.LayoutParams(0, -2, 1));
        return tv;
    }

    public void setPrivacyListener(PrivacyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == privacy) {
            webView.loadUrl("file:///android_asset/privacy.html");
        } else if (v == protocol) {
            webView.loadUrl("file:///android_asset/protocol.html");
        } else {
            dismiss();
            // Without a listener, a button only closes the dialog.
            if (listener == null) return;
            if (v == sure) listener.clickSure();
            else listener.clickScan();
        }
    }
}
