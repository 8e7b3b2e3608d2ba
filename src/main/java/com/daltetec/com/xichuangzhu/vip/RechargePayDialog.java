/*
 * Runs a coin recharge, paid through WeChat Pay or Alipay, in a narrowed activity window. WeChat
 * path: a cloud function returns prepay data, a signed PayReq is sent to the WeChat SDK, and the
 * outcome comes back as a "com.xichuangzhu.wxpay" broadcast. Code 0 triggers server verification
 * with the stored trade number. Alipay path: an order string is fetched, PayTask runs on a worker
 * thread, and its result is posted to mHandler, where status "9000" triggers verification. A
 * successful verification hides the form, shows a success dialog, and closes the activity 1.5 s
 * later through the same handler.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class RechargePayDialog extends Activity implements View.OnClickListener {
    private ImageView close,weche,aliche;
    private TextView dopay,moneyTxt;
    private LinearLayout wePay,aliPay;
    /**
     * Starts at 0, matching the WeChat row that initView marks as selected.
     */
    private int payType = 0; // 0 微信 1支付宝
    private PayReq req;
    private IWXAPI iwxapi;
    /**
     * Trade numbers returned by the server, kept until verification; null means nothing is
     * pending, and the verify methods then return at once.
     */
    private String outtradeno,outtradeno_ali;
    /**
     * Whole coin count from the "money" extra, 0 if absent; it is shown with ".00" and sent as
     * "coins".
     */
    private int money;
    private LinearLayout root;
    private MyPayReceiver receiver;
    private CenterDialog centerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int pad = Utils.dip2px(this, 25);
        // Leaves 25 dp on each side; for example, with a 1080 px screen and 75 px padding, the
        // width is 1080 - 150 = 930 px.
        params.width = Utils.getScreenWidth(this) - pad * 2;
        window.setAttributes(params);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xichuangzhu.wxpay");
        receiver = new MyPayReceiver();
        // Paired with unregisterReceiver in onDestroy; the receiver carries the WeChat payment
        // outcome back to this activity.
        registerReceiver(receiver, filter);

        money = getIntent().getIntExtra("money",0);

        initView();
    }
    private void initView() {

        root = (LinearLayout) findViewById(R.id.payway_root);
        close = (ImageView)findViewById(R.id.p_close);
        dopay = (TextView)findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt = (TextView) findViewById(R.id.p_money);
        // For example, 6 is shown as "6.00".
        moneyTxt.setText(money+".00");
        weche = (ImageView) findViewById(R.id.we_check);
        aliche = (ImageView) findViewById(R.id.ali_check);
        wePay = (LinearLayout) findViewById(R.id.we_line);
        aliPay = (LinearLayout) findViewById(R.id.ali_line);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        weche.setSelected(true);
        aliche.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.we_line:
                weche.setSelected(true);
                aliche.setSelected(false);
                payType = 0;
                break;
            case R.id.ali_line:
                weche.setSelected(false);
                aliche.setSelected(true);
                payType = 1;
                break;
            case R.id.p_pay:
                // The pay button acts by payType; only 0 and 1 start a payment.
                if(payType==0) {
                    getPrepayID();
                }else if(payType == 1) {
                    aliPay();
                }
                break;
        }
    }

    /**
     * 获取prepayID
     */
    private void getPrepayID() {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("channel","xcz");
        map.put("coins",money+"");
        AVCloud.callFunctionInBackground("getRechargeWechatPrepayId", map, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap response, AVException e) {
                if(e==null&&response!=null) {
                    req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = (String)response.get("mchId");
                    req.prepayId = (String)response.get("prepayId");
                    req.nonceStr = (String)response.get("nonceStr");
                    req.packageValue = "Sign=WXPay";
                    // Time in seconds, as the integer part of current milliseconds divided by
                    // 1000.
                    req.timeStamp = String.valueOf(System.currentTimeMillis()/1000);
                    // The signature is computed from the request after every other field is set,
                    // so it must stay last.
                    req.sign = Utils.getSign(req);
                    // Stored before sending so the broadcast handler can verify this order.
                    outtradeno = (String)response.get("outTradeNo");
                    sendReq();
                }else {
                    ToastUtils.shortShowToast("请求失败");
                    L.e("pay--e"+e);
                }
            }
        });

    }
    private void sendReq() {

        L.e("pay--send--");
        // The app is registered with WeChat right before each request is sent.
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * 验证支付
     */
    private void vertifyPay() {
        if(outtradeno == null) return;
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("channel","xcz");
        map.put("outTradeNo",outtradeno);
        AVCloud.rpcFunctionInBackground("verifyRechargeByWechat", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--ver"+e);
                // Cleared whatever the result, so a repeated success broadcast finds nothing to
                // verify.
                outtradeno = null;
                if(e==null) {
                    showSuccessDialog();
                }else {
                    ToastUtils.shortShowToast("充值失败");
                }
            }
        });
    }

    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra defaults to 0, so it takes the verification path and the
            // server decides the outcome.
            if(null != intent && intent.getAction().equals("com.xichuangzhu.wxpay") ) {
               if(intent.getIntExtra("code",0)==0) {
                   L.i("pay--00");
                   vertifyPay();
               }else {
                   L.i("pay--11");
                   // A non-zero code drops the pending order without asking the server.
                   outtradeno = null;
               }
            }
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargePayDialog.this, "支付成功", Toast.LENGTH_SHORT).show();
                        vertifyAliPay();
                    } else {
                        Toast.makeText(RechargePayDialog.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case PAY_SUCC: {

                    // Arrives 1500 ms after showSuccessDialog and closes the dialog and the
                    // activity.
                    if(centerDialog!=null) centerDialog.dismiss();
                    finish();
                    break;
                }
            }
        }
    };

    private void aliPay() {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("channel","xcz");
        map.put("coins",money+"");
        AVCloud.callFunctionInBackground("getRechargeAlipayOrderString",map, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, AVException e) {
                if(e==null&&response!=null) {
                    // The response is expected to be a map holding "orderString" for the SDK and
                    // "outTradeNo" for later verification.
                    final HashMap responseMap = (HashMap) response;
                    final String orderInfo = (String) responseMap.get("orderString");
                    outtradeno_ali = (String) responseMap.get("outTradeNo");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(RechargePayDialog.this);
                            // payV2 waits for the payment to finish, which is why it runs on its
                            // own thread rather than the main thread.
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The SDK's result map goes back to the main thread as an SDK_PAY_FLAG
                            // message.
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else {
                    ToastUtils.shortShowToast("请求失败");
                }
            }
        });
    }
    private void vertifyAliPay() {
        if(outtradeno_ali == null) return;
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("outTradeNo",outtradeno_ali);
        AVCloud.rpcFunctionInBackground("verifyRechargeByAlipay", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--ver"+e);
                // Cleared before the result is checked, so each Alipay order is verified at most
                // once.
                outtradeno_ali = null;
                if(e==null) {
                    showSuccessDialog();
                }else {
                    ToastUtils.shortShowToast("充值失败");
                }
            }
        });
    }
    /**
     * Message codes for mHandler: one for the Alipay SDK result, one for the delayed close after
     * success.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int PAY_SUCC = 2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null) {
            unregisterReceiver(receiver);
        }
    }

    private void showSuccessDialog() {
        // The payment form is hidden so only the success dialog shows; PAY_SUCC then closes
        // everything after 1500 ms.
        root.setVisibility(View.GONE);
        centerDialog = new CenterDialog(this,R.layout.createish_success_dialog,
                R.id.success_tick,
                R.id.mask_right,
                R.id.mask_left,
                R.id.tick_succ,
                "充值成功!");
        centerDialog.show();
        mHandler.sendEmptyMessageDelayed(PAY_SUCC,1500);
    }
}
