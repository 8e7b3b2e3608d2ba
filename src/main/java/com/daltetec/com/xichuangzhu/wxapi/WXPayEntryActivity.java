/*
 * Receives WeChat's response to a payment. The SDK object created in onCreate parses each incoming
 * intent and calls back onResp, which logs the errCode, rebroadcasts it under the extra "code" and
 * closes the screen.
 */
package com.daltetec.com.xichuangzhu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daltetec.com.xichuangzhu.utils.L;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment. The errCode (0 paid) goes on as the
 * broadcast "com.xichuangzhu.wxpay" that the pay screens wait for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery when the running activity
        // is reused.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.i("pay--resp" + resp.errCode);
        sendBroadcast(new Intent("com.xichuangzhu.wxpay").putExtra("code", resp.errCode));
        // Finishing right after the broadcast means each delivered response closes this screen at
        // once.
        finish();
    }
}
