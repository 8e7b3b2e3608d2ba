/*
 * Shows the membership page: the current user's avatar, name and membership status, a grid of
 * eight perk tiles, and three price rows that start a purchase. A price row (after login) opens
 * MemberShipDialog, and the channel it reports routes to WeChat, Alipay or coin payment, each of
 * which asks a cloud function to create or charge an order. WeChat results arrive as a broadcast
 * to MyPayReceiver, and Alipay results come from a worker thread through mHandler; both are then
 * verified on the server by their outTradeNo. On success the code shows a timed dialog, refetches
 * the user and refreshes the status through initVip. vipType, set by initVip, picks the success
 * message, so initVip must have run before a purchase completes.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.MemberShipDialog;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class VipIntroduceActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private XCRoundRectImageView userAvatar;
    private TextView userName;
    private ImageView uservip;
    private TextView vipdate;
    private TextView terms,vipCard;
    private TextView docha,docha2,docha3;
    private RelativeLayout priceOne,priceTwo,priceThr;
    /**
     * Request code for VipCardActivity; onActivityResult refreshes the status only when this code
     * comes back with RESULT_OK.
     */
    private final int vip_code=0x74;
    //0:非vip，1:说明是vip，2:是过期vip
    private int vipType=0;
    /**
     * Built and signed in getPrepayID, then handed to the WeChat API by sendReq.
     */
    private PayReq req;
    private IWXAPI iwxapi;
    /**
     * Order numbers of the pending WeChat and Alipay charges. The verify methods return at once
     * while these are null and clear them as soon as the server answers, so a later result does
     * not re-verify a finished order.
     */
    private String outtradeno,outtradeno_ali;
    private MyPayReceiver receiver;
    /**
     * SDK_PAY_FLAG and PAY_SUCC are the two message codes mHandler acts on: the Alipay result map
     * and the delayed dismissal of the success dialog.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int PAY_SUCC=2;
    /**
     * Holds the most recent success dialog so that the delayed PAY_SUCC message can dismiss it.
     */
    private CenterDialog centerDialog;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(VipIntroduceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only the success status goes on to server verification; on failure
                        // outtradeno_ali stays set until the next Alipay order replaces it.
                        vertifyAliPay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(VipIntroduceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PAY_SUCC:
                    if (centerDialog!=null)
                        centerDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_introduce);
        // Created once per activity; sendReq registers the app id again before each request.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // The WeChat payment result comes back as a broadcast with this action. The receiver is
        // registered here and unregistered in onDestroy, so it lives exactly as long as the
        // activity.
        IntentFilter myIntentFilter= new IntentFilter();
        myIntentFilter.addAction("com.xichuangzhu.wxpay");
        receiver = new MyPayReceiver();
        this.registerReceiver(receiver, myIntentFilter);
        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        uservip = findViewById(R.id.user_vip);
        vipdate = findViewById(R.id.vip_date);
        terms = findViewById(R.id.vip_terms);
        vipCard = findViewById(R.id.vip_card);
        terms.setOnClickListener(this);
        vipCard.setOnClickListener(this);
        docha = findViewById(R.id.docha);
        docha2 = findViewById(R.id.docha2);
        docha3 = findViewById(R.id.docha3);
        priceOne = findViewById(R.id.priceLine1);
        priceTwo = findViewById(R.id.priceLine2);
        priceThr = findViewById(R.id.priceLine3);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThr.setOnClickListener(this);
        TextView oriPrice2 = findViewById(R.id.oriprice2);
        // Strike-through marks the original prices of the second and third plans.
        oriPrice2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        TextView oriPrice3 = findViewById(R.id.oriprice3);
        oriPrice3.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        initBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is reloaded on every resume, so a login or a purchase made on another screen
        // shows when the user returns.
        initUser();
    }

    private void initUser() {
        if (AVUser.getCurrentUser() != null) {
            // Any exception while reading the avatar file or its URL, for example a user with no
            // avatar, is swallowed so that the name and status still load.
            try {
                ImageUtils.loadImage(Utils.getImgUrl(AVUser.getCurrentUser().getAVFile("avatar").getUrl(), 200),userAvatar);
            } catch (Exception ignored) {}
            userName.setText(AVUser.getCurrentUser().getUsername());
            initVip();
        } else {
            // Logged-out users get a fixed default avatar only. initVip is not called here because
            // it reads the current user without a null check.
            ImageUtils.loadImage("http://files.poetry-app.example/c3b740afe0edc90abe7e.png",userAvatar);
        }
    }

    private void initBar(){
        // Icon size is the screen width minus 160dp, split four ways for the four tiles in a row;
        // for example, a 1080px screen where 160dp is 480px gives (1080-480)/4 = 150px square
        // icons.
        int part = ScreenUtils.getScreenWidth(this)-ScreenUtils.dip2px(this,160);
        int ivSize = part/4;
        // views and texts are parallel arrays of eight entries; index i pairs an icon with its
        // label. Indices 0 to 3 fill the first row and 4 to 7 the second.
        int[] views={R.drawable.membership_fonts, R.drawable.membership_quotetemplates, R.drawable.membership_studyplan,R.drawable.membership_noad,R.drawable.membership_copybook,R.drawable.membership_search,R.drawable.membership_sqaudio,R.drawable.membership_flag};
        String[] texts={"专属字体","分享模板","学习计划","免广告","练字模式","高级搜索","原始音质","会员徽章"};
        LinearLayout ll1 = findViewById(R.id.tag_firstLine);
        LinearLayout ll2 = findViewById(R.id.tag_secLine);
        for(int i=0;i<4;i++){
            View view = LayoutInflater.from(this).inflate(R.layout.viptag_layout, null);
            ImageView imageView = view.findViewById(R.id.tag_iv);
            TextView textView = view.findViewById(R.id.tag_tv);
            imageView.setImageResource(views[i]);
            textView.setText(texts[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every tile shares each row's width equally among its four tiles.
            params.weight=1;
            ll1.addView(view,params);
            // Width and height are both set to ivSize, so every tile icon is the same square.
            imageView.getLayoutParams().width = ivSize;
            imageView.getLayoutParams().height = ivSize;
        }
        for(int i=4;i<8;i++){
            View view = LayoutInflater.from(this).inflate(R.layout.viptag_layout, null);
            ImageView imageView = view.findViewById(R.id.tag_iv);
            TextView textView = view.findViewById(R.id.tag_tv);
            imageView.setImageResource(views[i]);
            textView.setText(texts[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight=1;
            ll2.addView(view,params);
            imageView.getLayoutParams().width = ivSize;
            imageView.getLayoutParams().height = ivSize;
        }
    }
    /**
     * Sets vipType and the status texts from the current user. A lifetime member gets 3 and the
     * price rows are hidden; an active member gets 1; an expired member gets 2 and a gray badge; a
     * user who has never been a member gets 0. Members and expired members see 续费 on the plan
     * buttons, and non-members see 开通. The method needs a logged-in user, since every branch reads
     * AVUser.getCurrentUser() without a null check.
     */
    private void initVip() {
        // Utils.isVip decides whether the membership is active. The else branch tells a user who
        // has never been a member from an expired one only by whether membershipExpiredAt is set.
        if (Utils.isVip(AVUser.getCurrentUser())) {
            uservip.setVisibility(View.VISIBLE);
            uservip.setImageResource(R.drawable.xcz_vip);
            if (AVUser.getCurrentUser().getBoolean("lifetimeMembership")){
                //终身会员
                vipType = 3;
                vipdate.setText("终身会员");
                priceOne.setVisibility(View.GONE);
                priceTwo.setVisibility(View.GONE);
                priceThr.setVisibility(View.GONE);
            }else{
                vipType=1;
                String vip_dale="会员期至 "+ DateTimeFormat.dateToStr(AVUser.getCurrentUser().getDate("membershipExpiredAt"));
                SpannableStringBuilder builder = new SpannableStringBuilder(vip_dale);
                ForegroundColorSpan greenSpan0 = new ForegroundColorSpan(getResources().getColor(R.color.app_theme_color));
                // Coloring starts at index 4, the space after the four-character label, and runs
                // to the end, so the date part shows in the theme color.
                builder.setSpan(greenSpan0,4,vip_dale.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文本部分颜色
                vipdate.setText(builder);
                docha.setText("续费");
                docha2.setText("续费");
                docha3.setText("续费");
            }
        } else {
            if (AVUser.getCurrentUser().getDate("membershipExpiredAt")==null) {
                vipType=0;
                uservip.setVisibility(View.GONE);
                vipdate.setText("未开通");
                docha.setText("开通");
                docha2.setText("开通");
                docha3.setText("开通");
            } else {
                vipType=2;
                uservip.setVisibility(View.VISIBLE);
                vipdate.setText("会员已过期");
                uservip.setImageResource(R.drawable.xcz_vip_gray);
                docha.setText("续费");
                docha2.setText("续费");
                docha3.setText("续费");
            }
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_card:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivityForResult(new Intent(this, VipCardActivity.class), vip_code);
                }
                break;
            case R.id.vip_terms:
                Intent intent = new Intent(this,BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/membership-terms");
                intent.putExtra("title","会员服务协议");
                startActivity(intent);
                break;
            case R.id.priceLine1:
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    // Plans are (months, price): 1 month for 6, 6 months for 30 and 12 months for
                    // 50. The same pair is passed unchanged to whichever channel the dialog
                    // reports.
                    goPay(1,6);
                }
                break;
            case R.id.priceLine2:
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    goPay(6,30);
                }
                break;
            case R.id.priceLine3:
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    goPay(12,50);
                }
                break;
        }
    }

    private void goPay(int month,int money){
        // The dialog receives only the price. The month count reaches the chosen channel through
        // the listener's captured parameters.
        MemberShipDialog memberShipDialog = new MemberShipDialog(this,money);
        memberShipDialog.setPayListener(new MemberShipDialog.DoPayListener() {
            @Override
            public void doPay(int type) {
                //0是微信，1是支付宝，其他是换币
                if (type==0){
                    getPrepayID(month,money);
                }else if(type==1){
                    aliPay(month,money);
                }else {
                    changePay(month,money);
                }
            }
        });
        memberShipDialog.show();
    }
    /**
     * Asks the cloud function for a WeChat prepay order for the plan. On success it builds a
     * PayReq from the returned mchId, prepayId and nonceStr, remembers outTradeNo and sends the
     * request; on an error or a null result it only shows a toast and logs.
     */
    private void getPrepayID(int months, int price){
        Map<String, String> params = new HashMap<>();
        params.put("months", months + "");
        params.put("price", price+ "");
        AVCloud.callFunctionInBackground("getMembershipChargeWechatPrepayId", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, AVException e) {
                if (e == null && object != null) {
                    req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = (String) object.get("mchId");
                    req.prepayId =(String) object.get("prepayId");
                    req.nonceStr = (String) object.get("nonceStr");
                    req.packageValue = "Sign=WXPay";
                    // Unix time in seconds as a string; for example, 12345678 ms becomes "12345".
                    req.timeStamp = (System.currentTimeMillis() / 1000) + "";
                    // Signed last, after every other field is filled in, because the signature is
                    // computed from req.
                    req.sign = Utils.getSign(req);
                    // Stored before sendReq, so it is set by the time the result broadcast reaches
                    // vertifyPay.
                    outtradeno = (String) object.get("outTradeNo");
                    sendReq();
                }else{
                    showToastInfo("请求失败");
                    L.e("pay--e"+e);
                }
            }
        });
    }
    /*** 调取支付SDK **/
    private void sendReq() {
        L.e("pay--send--");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }
    /**
     * Called by MyPayReceiver on a success code. It asks the server to confirm the WeChat order,
     * then on success shows the message chosen by vipType, refetches the user and refreshes the
     * status. outtradeno is cleared whether or not verification succeeded.
     */
    private void vertifyPay() {
        if (outtradeno==null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", outtradeno);
        AVCloud.rpcFunctionInBackground("verifyMembershipWechatCharge", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--ver"+e);
                outtradeno = null;
                if (e == null){
                    if (vipType==0)
                        showSuccessDialog("恭喜您成为诗影会员!");
                    else if (vipType ==1 ||vipType ==2)
                        showSuccessDialog( "续费成功!");
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject object, AVException e) {
                            initVip();
                            // Runs after initVip, so any further purchase made on this screen
                            // shows the renewal message.
                            vipType=1;
                        }
                    });
                }else{
                    showToastInfo("系统异常");
                }
            }
        });
    }
    /**
     * Gets a signed order string and an outTradeNo from the cloud function, then runs
     * PayTask.payV2 on a new thread, since the Alipay SDK call must not run on the main thread.
     * The result map is posted to mHandler as SDK_PAY_FLAG, which leads to vertifyAliPay.
     */
    private void aliPay(int months, int price) {
        Map<String, String> params = new HashMap<>();
        params.put("months", months + "");
        params.put("price", price+ "");
        AVCloud.callFunctionInBackground("getMembershipChargeAlipayOrderString", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object object, AVException e) {
                L.e("pay--11--"+object);
                if (e == null && object != null) {
                    HashMap responseMap = (HashMap) object;
                    final String orderInfo = (String) responseMap.get("orderString");
                    // Saved before the pay thread starts, so vertifyAliPay finds it when the
                    // result arrives.
                    outtradeno_ali = (String) responseMap.get("outTradeNo");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(VipIntroduceActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    DialogFactory.hintDialog(VipIntroduceActivity.this, "请求失败");
                    L.e("pay--e" + e);
                }
            }
        });
    }
    /**
     * Alipay counterpart of vertifyPay: it confirms outtradeno_ali on the server, clears it
     * whatever the outcome, and on success shows the message, refetches the user and refreshes the
     * status.
     */
    private void vertifyAliPay() {
        if (outtradeno_ali==null)
            return;
        Map<String, String> params = new HashMap<>();
        params.put("outTradeNo", outtradeno_ali);
        AVCloud.rpcFunctionInBackground("verifyMembershipAlipayCharge", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--ver"+e);
                outtradeno_ali = null;
                if (e == null){
                    if (vipType==0)
                        showSuccessDialog("恭喜您成为诗影会员!");
                    else if (vipType ==1 ||vipType ==2)
                        showSuccessDialog( "续费成功!");
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject object, AVException e) {
                            initVip();
                            vipType=1;
                        }
                    });
                }else{
                    showToastInfo("系统异常");
                }
            }
        });
    }
    /**
     * Coin payment has no outTradeNo and no later verification, because the single cloud call both
     * charges and completes. Price arrives as a float, so an int 6 is sent as "6.0", while the
     * other channels send "6".
     */
    private void changePay(int months, float price){
        Map<String, String> params = new HashMap<>();
        params.put("months", months+ "");
        params.put("price", price+ "");
        params.put("channel", "android");
        AVCloud.callFunctionInBackground("membershipChargeByCoins", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--"+e);
                if (e == null){
                    if (vipType==0)
                        showSuccessDialog("恭喜您成为诗影会员!");
                    else if (vipType ==1 ||vipType ==2)
                        showSuccessDialog( "续费成功!");
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject object, AVException e) {
                            initVip();
                            vipType=1;
                        }
                    });
                }else{
                    showToastInfo("系统异常");
                }
            }
        });
    }
    /**
     * Each call replaces centerDialog, and the PAY_SUCC message sent 1.5 seconds later dismisses
     * whichever dialog the field holds at that moment.
     */
    private void showSuccessDialog(String msg) {
        centerDialog = new CenterDialog(this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left,
                R.id.tick_succ, msg);
        centerDialog.show();
        mHandler.sendEmptyMessageDelayed(PAY_SUCC, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from VipCardActivity means the status may have changed, so it is reloaded.
        if (requestCode == vip_code && resultCode == RESULT_OK) {
            initVip();
        }
    }

    /**
     * Receives the WeChat payment result broadcast. Code 0 triggers verification of outtradeno,
     * and any other code drops the pending order. A broadcast without the code extra reads as 0
     * and also triggers verification, which returns at once if no order is pending.
     */
    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.xichuangzhu.wxpay")) {
                int code = intent.getIntExtra("code", 0);
                if (code == 0) {
                    L.i("pay--00");
                    vertifyPay();
                } else {
                    L.i("pay--11");
                    outtradeno = null;
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }
}
