/*
 * Runs a tipping checkout shown as a dialog-sized activity: it reads the target post and amount
 * from the launching intent, lets the user pick WeChat Pay, Alipay or in-app coins, and pays a tip
 * to the post's author through cloud functions. WeChat results come back as a broadcast to the
 * inner receiver, Alipay results come from a worker thread through mHandler, and coin payment
 * completes in its cloud callback. Every successful path ends in showSuccessDialog, which
 * schedules PAY_SUCC on mHandler to close the success dialog, set Constant.hasReward and finish.
 * The pay button's label doubles as state: while it reads the insufficient-coins text, a tap opens
 * recharging instead of paying.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 打赏-支付方式弹框
 */

public class PayWayDialog extends AppCompatActivity implements View.OnClickListener {
    private ImageView close;
    private TextView dopay, moneyTxt, xczMoney;
    private ImageView weche, aliche, xczche;
    private LinearLayout wePay, aliPay, root, xczPay;
    /**
     * Starts as WECHAT to match initView, which marks only the WeChat check as selected; change
     * both together.
     */
    private int payType = WECHAT;
    /**
     * Whole amount taken from the intent (0 if absent), shown as money + ".00", sent to the cloud
     * as a string and compared against myMoney.
     */
    private int money;
    /**
     * Stays 0 until getMyCoins replies, so choosing coins before that reply shows the insufficient
     * label for any positive amount.
     */
    private float myMoney;
    private String targetUserId;
    private String targetUsername;
    private String targetPostId;
    private IWXAPI iwxapi;
    private PayReq req;
    private MyPayReceiver receiver;
    /**
     * Set when a WeChat order is created and cleared once verification replies or a failure
     * broadcast arrives; while null, vertifyPay does nothing, so later broadcasts cannot trigger
     * another verification.
     */
    private String outtradeno;
    private CenterDialog centerDialog;
    /**
     * Alipay counterpart of outtradeno, read by vertifyAliPay and cleared in its callback.
     */
    private String outtradeno_ali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_way_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Leaves 25 dp on each side: if dip2px returns 75 here, a 1080 px wide screen gives a 930
        // px wide window.
        int padding = Utils.dip2px(this, 25);
        lp.width = Utils.getScreenWidth(this) - padding * 2;
        window.setAttributes(lp);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        // The receiver lives from here until onDestroy, so it still hears the WeChat result
        // broadcast while the WeChat app is in front.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xichuangzhu.wxpay");
        receiver = new MyPayReceiver();
        registerReceiver(receiver, filter);
        // The intent must carry a LikePost under "post" whose "user" is set; otherwise these lines
        // throw before the view is built.
        LikePost post = getIntent().getParcelableExtra("post");
        targetPostId = post.getObjectId();
        targetUserId = post.getAVUser("user").getObjectId();
        targetUsername = post.getAVUser("user").getUsername();
        money = getIntent().getIntExtra("money", 0);
        initView();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.payway_root);
        close = (ImageView) findViewById(R.id.p_close);
        dopay = (TextView) findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt = (TextView) findViewById(R.id.p_money);
        // An amount of 5 is shown as "5.00".
        moneyTxt.setText(money + ".00");
        weche = (ImageView) findViewById(R.id.we_check);
        aliche = (ImageView) findViewById(R.id.ali_check);
        xczche = (ImageView) findViewById(R.id.xcz_check);
        xczMoney = (TextView) findViewById(R.id.xcz_money);
        wePay = (LinearLayout) findViewById(R.id.we_line);
        aliPay = (LinearLayout) findViewById(R.id.ali_line);
        xczPay = (LinearLayout) findViewById(R.id.xcz_line);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        xczPay.setOnClickListener(this);

        // Mirrors the WECHAT default of payType.
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);

    }

    //获取用户的诗影币余额
    private void getMyCoins() {
        // Takes no parameters; the reply map must hold numeric androidCoins and tippedCoins, which
        // are added to get the spendable balance.
        AVCloud.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                if (e == null && map != null) {
                    float android = ((Number) map.get("androidCoins")).floatValue();
                    float tipcoin = ((Number) map.get("tippedCoins")).floatValue();
                    // For example, 3.5 and 2 give 5.5, which is below a tip of 6, so the button
                    // asks for recharge.
                    myMoney = android + tipcoin;
                    if (xczMoney != null) {
                        xczMoney.setText("余额：" + Utils.getStringPrice(myMoney));
                    }
                    // The label is only changed when coins are the chosen method, since the
                    // balance check matters for no other method.
                    if (xczche.isSelected()) {
                        if (myMoney < money) {
                            dopay.setText("诗影币不足，请充值");
                        } else {
                            dopay.setText("确认支付");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, so coming back from recharging refreshes the balance and the
        // button label.
        getMyCoins();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p_pay:
                // Exact text comparison against the label set in getMyCoins and the xcz_line case;
                // all three strings must stay identical.
                if (dopay.getText().toString().equals("诗影币不足，请充值")) {
                    new RechargeCoinDialog(this).show();
                } else {
                    if (payType == WECHAT) {
                        getPrepayID();
                    } else if (payType == ALIPAY) {
                        aliPay();
                    } else {
                        // Any payType other than WECHAT and ALIPAY, which here means SHICHUANGBI.
                        changePay();
                    }
                }
                break;
            case R.id.we_line:
                // Other methods need no balance, so the label is reset to the normal confirm text.
                dopay.setText("确认支付");
                weche.setSelected(true);
                aliche.setSelected(false);
                xczche.setSelected(false);
                payType = WECHAT;
                break;
            case R.id.ali_line:
                dopay.setText("确认支付");
                weche.setSelected(false);
                aliche.setSelected(true);
                xczche.setSelected(false);
                payType = ALIPAY;
                break;
            case R.id.xcz_line:
                weche.setSelected(false);
                aliche.setSelected(false);
                xczche.setSelected(true);
                payType = SHICHUANGBI;
                // Compares the float balance with the int amount; with enough coins the label is
                // left as it was.
                if (myMoney < money) {
                    dopay.setText("诗影币不足，请充值");
                }
                break;
        }
    }

    private static final int WECHAT = 0;
    private static final int ALIPAY = 1;
    private static final int SHICHUANGBI = 2;

    //获取微信支付的订单Id等信息
    private void getPrepayID() {
        // Channel "xcz" and the amount as a string go with the post, author id and author name to
        // build a WeChat prepay order.
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("channel", "xcz");
        pramas.put("money", money + "");
        pramas.put("targetPostId", targetPostId);
        pramas.put("targetUserId", targetUserId);
        pramas.put("targetUsername", targetUsername);
        AVCloud.callFunctionInBackground("getTippingWechatPrepayId", pramas, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                if (e == null && map != null) {
                    req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    // Merchant id, prepay id and nonce come from the cloud reply; the timestamp is
                    // Unix seconds, and the signature is computed last because it covers the
                    // fields set above.
                    req.partnerId = (String) map.get("mchId");
                    req.prepayId = (String) map.get("prepayId");
                    req.nonceStr = (String) map.get("nonceStr");
                    req.packageValue = "Sign=WXPay";
                    req.timeStamp = System.currentTimeMillis() / 1000 + "";
                    req.sign = Utils.getSign(req);
                    // Kept so that the success broadcast can verify this order on the server.
                    outtradeno = (String) map.get("outTradeNo");
                    sendReq();
                } else {
                    ToastUtils.shortShowToast("请求失败");
                    L.e("pay--e" + e);
                }
            }
        });

    }

    private void sendReq() {
        L.e("pay--send--");
        // The app is registered with the WeChat API right before each request is sent.
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * Reached only from the receiver on a success code; asks the server to confirm the WeChat
     * order before showing success.
     */
    private void vertifyPay() {
        if (outtradeno == null) return;
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("outTradeNo", outtradeno);
        AVCloud.rpcFunctionInBackground("verifyWechatTippingResult", pramas, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                // Cleared whatever the result, so the same order is never verified again.
                outtradeno = null;
                if (e == null) {
                    showSuccessDialog();
                } else {
                    ToastUtils.shortShowToast("打赏失败");
                }
            }
        });
    }

    /**
     * Same target fields and "xcz" channel as the WeChat path, but the cloud returns a signed
     * Alipay order string.
     */
    private void aliPay() {
        Map<String, Object> map = new HashMap<>();
        map.put("targetPostId", targetPostId);
        map.put("targetUserId", targetUserId);
        map.put("targetUsername", targetUsername);
        map.put("channel", "xcz");
        map.put("money", money + "");
        AVCloud.callFunctionInBackground("getTippingAlipayOrderString", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    HashMap map = (HashMap) o;
                    final String orderInfo = (String) map.get("orderString");
                    // Stored for vertifyAliPay once the SDK reports success.
                    outtradeno_ali = (String) map.get("outTradeNo");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(PayWayDialog.this);
                            // payV2 blocks until the user finishes in the Alipay UI, which is why
                            // it runs on a new thread; the result map is handed to mHandler as
                            // SDK_PAY_FLAG.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    ToastUtils.shortShowToast("请求失败");
                    L.e("pay--e" + e);
                }
            }
        });

    }

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result from the worker thread,
     * PAY_SUCC is the delayed close sent by showSuccessDialog.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int PAY_SUCC = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayWayDialog.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The client-side success only starts server verification; the success
                        // dialog appears after the server accepts the order.
                        vertifyAliPay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(PayWayDialog.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case PAY_SUCC: {
                    if (centerDialog != null) {
                        centerDialog.dismiss();
                    }
                    // Set just before the activity closes after a confirmed tip.
                    Constant.hasReward = true;
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Alipay counterpart of vertifyPay, using outtradeno_ali.
     */
    private void vertifyAliPay() {
        if (outtradeno_ali == null) return;
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("outTradeNo", outtradeno_ali);
        AVCloud.rpcFunctionInBackground("verifyAlipayTippingResult", pramas, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                // Cleared whatever the result, so the same order is never verified twice.
                outtradeno_ali = null;
                if (e == null) {
                    showSuccessDialog();
                } else {
                    ToastUtils.shortShowToast("打赏失败");
                }
            }
        });
    }

    //诗影币支付
    private void changePay() {
        Map<String, Object> pramas = new HashMap<>();
        pramas.put("targetPostId", targetPostId);
        pramas.put("targetUserId", targetUserId);
        pramas.put("targetUsername", targetUsername);
        pramas.put("money", money + "");
        // Coin tips use channel "android", unlike the "xcz" channel of the two external payment
        // paths.
        pramas.put("channel", "android");
        AVCloud.callFunctionInBackground("tippingByCoins", pramas, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--" + e);
                if (e == null) {
                    showSuccessDialog();
                    // Reloads the current user after coins were spent.
                    AVUser.getCurrentUser().refreshInBackground(null);
                } else {
                    ToastUtils.shortShowToast("打赏失败");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private class MyPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the WeChat result action is handled; code 0 means paid, anything else drops the
            // pending order number so no verification runs.
            if (intent != null && intent.getAction().equals("com.xichuangzhu.wxpay")) {

                int result = intent.getIntExtra("code", 0);
                if (result == 0) {//支付成功
                    L.i("pay--00");
                    vertifyPay();
                } else {
                    L.i("pay--11");
                    outtradeno = null;
                }
            }
        }
    }

    /**
     * Hides the payment layout so only the success animation is visible, then after 1500 ms
     * PAY_SUCC dismisses it and finishes the activity.
     */
    private void showSuccessDialog() {
        root.setVisibility(View.GONE);
        centerDialog = new CenterDialog(this, R.layout.createish_success_dialog, R.id.success_tick,
                R.id.mask_right, R.id.mask_left, R.id.tick_succ, "打赏成功!");
        centerDialog.show();
        mHandler.sendEmptyMessageDelayed(PAY_SUCC, 1500);
    }

}
