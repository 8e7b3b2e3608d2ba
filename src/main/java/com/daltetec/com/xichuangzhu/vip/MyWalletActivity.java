/*
 * Shows the signed-in user's wallet, with coin and cash balances fetched from the getMyCoins cloud
 * function on every onResume. It also opens the four record lists, the coin purchase dialog and a
 * withdrawal dialog. Withdrawal checks the typed whole-yuan amount against the user's cached money
 * field. It then calls the withdraw cloud function directly, or first runs WeChat OAuth through
 * UMShareAPI and links the result to the user when bindWechat is not set. shareAPI is assigned
 * only in wechatAuth, and onActivityResult forwards results to it so the OAuth flow can finish.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the click listener for all seven tappable views and dispatches on view id in
 * onClick.
 */
public class MyWalletActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private UMShareAPI shareAPI;
    private TextView coin, charge, money, deposit;
    private RelativeLayout chargeRe, consumeRe, takeRe, depoRe;
    private ImageView question;
    /**
     * Sum of the Android-purchased and tipped coins from the last successful getMyCoins call.
     */
    private float sumCoins;
    /**
     * Cash balance from the same call; showDeposit and doDeposit read the money field on AVUser
     * instead.
     */
    private float waMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        coin = (TextView) findViewById(R.id.coin_txt);
        charge = (TextView) findViewById(R.id.charge);
        chargeRe = (RelativeLayout) findViewById(R.id.charge_re);
        consumeRe = (RelativeLayout) findViewById(R.id.consume_re);
        takeRe = (RelativeLayout) findViewById(R.id.take_re);
        depoRe = (RelativeLayout) findViewById(R.id.deposit_re);
        question = (ImageView) findViewById(R.id.coin_question);
        money = (TextView) findViewById(R.id.change_txt);
        deposit = (TextView) findViewById(R.id.my_deposit);

        question.setOnClickListener(this);
        deposit.setOnClickListener(this);
        charge.setOnClickListener(this);
        chargeRe.setOnClickListener(this);
        consumeRe.setOnClickListener(this);
        takeRe.setOnClickListener(this);
        depoRe.setOnClickListener(this);

    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so the balances update after returning from the recharge
        // dialog's flows or the record screens.
        getMyCoins();
    }

    private void getMyCoins() {
        // Called with null parameters; the result map is read for iosCoins, androidCoins,
        // tippedCoins and money.
        AVCloud.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap o, AVException e) {
                // On an error or a null result, the previous balances stay on screen. Example:
                // androidCoins 30 and tippedCoins 12.5 give sumCoins 42.5.
                if (e == null && o != null) {
                    float iosCoins = ((Number) o.get("iosCoins")).floatValue();
                    Number androidCoins = (Number) o.get("androidCoins");
                    Number tippedCoins = (Number) o.get("tippedCoins");
                    // iOS coins are not part of the balance shown here
                    sumCoins = androidCoins.floatValue() + tippedCoins.floatValue();
                    waMoney = ((Number) o.get("money")).floatValue();
                    coin.setText(Utils.getStringPrice(sumCoins));
                    money.setText(Utils.getStringPrice(waMoney));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge:
                RechargeCoinDialog rechargeCoinDialog = new RechargeCoinDialog(this);
                rechargeCoinDialog.show();

                break;
            case R.id.charge_re:
                // Each record row opens the same MoneyRecordActivity and differs only in the
                // integer type extra: charge 3, consume 1, take 0, deposit 2.
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 3));
                break;
            case R.id.consume_re:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 1));
                break;
            case R.id.take_re:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 0));
                break;
            case R.id.deposit_re:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 2));
                break;
            case R.id.coin_question:
                Intent i = new Intent(this, BaiKeAct.class);
                // The help icon opens a web page in BaiKeAct, passed as the url extra.
                i.putExtra("url", "http://www.walletapp.example/recharge-android");
                startActivity(i);
                break;
            case R.id.my_deposit:
                showDeposit();
                break;

            default:
                break;
        }
    }

    private void showDeposit() {
        // Builds the withdrawal dialog from deposit_layout. The hint shows the lower bound of 1
        // and the user's cached money as the upper bound.
        View v = View.inflate(this, R.layout.deposit_layout, null);
        final EditText editText = (EditText) v.findViewById(R.id.et_money);
        TextView tipText = (TextView) v.findViewById(R.id.take_info);
        tipText.setText("最少 ¥ 1.00，最多 ¥ "+Utils.getStringPrice(AVUser.getCurrentUser().get("money")));
        TextView cencle = (TextView) v.findViewById(R.id.cancel_deposit);
        TextView deposit = (TextView) v.findViewById(R.id.do_deposit);
        // Not cancelable, so it closes only through its two buttons or after a valid amount is
        // submitted.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(v).show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        cencle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is rejected before parsing.
                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                    // Only whole yuan are accepted; input such as "1.5" or a value too large
                    // for an int is rejected with a message.
                    int putMoney;
                    try {
                        putMoney = Integer.parseInt(editText.getText().toString());
                    } catch (NumberFormatException ex) {
                        ToastUtils.shortShowToast("请输入整数金额");
                        return;
                    }
                    // The upper limit is the money field cached on AVUser, turned into text and
                    // parsed as a float. Example: with money 20.5, an input of 20 passes and 21 is
                    // rejected.
                    if (putMoney > Float.parseFloat(AVUser.getCurrentUser().get("money") + "")) {
                        ToastUtils.shortShowToast("提现超额");
                    } else if (putMoney < 1) {
                        ToastUtils.shortShowToast("提现最小金额：¥1.00");
                    } else {
                        // bindWechat on the user decides whether OAuth must run first. The dialog
                        // closes either way once the amount passes both checks.
                        if (AVUser.getCurrentUser().getBoolean("bindWechat")) {
                            doDeposit(putMoney);
                        } else {
                            wechatAuth(putMoney);
                        }
                        dialog.dismiss();
                    }
                } else {
                    ToastUtils.shortShowToast("请输入提现金额");
                }
            }
        });

    }

    private void doDeposit(int putMoney) {
        // The amount is sent as a string of whole yuan, together with a fixed channel value.
        Map<String, String> params = new HashMap<>();
        params.put("channel", "xcz");
        params.put("money", putMoney + "");
        AVCloud.callFunctionInBackground("withdraw", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e == null) {
                    showSuccessDialog("提现成功");
                    // After success the user object is refreshed, so the shown cash balance and
                    // the limit used by the next showDeposit reflect the withdrawal.
                    AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
                        @Override
                        public void done(AVObject object, AVException e) {
                            money.setText(Utils.getStringPrice(AVUser.getCurrentUser().get("money")));
                        }
                    });
                } else {
                    // The SENDNUM_LIMIT error gets its own message; other failures get a
                    // general one.
                    if ("SENDNUM_LIMIT".equals(e.getMessage())) {
                        ToastUtils.shortShowToast("提现次数超额");
                    } else {
                        ToastUtils.shortShowToast("提现失败");
                    }
                }
            }
        });
    }

    private void wechatAuth(final int putMoney) {
        shareAPI = UMShareAPI.get(this);
        // Starts WeChat authorization; only onComplete continues toward the withdrawal.
        shareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Map<String, String> datas = new HashMap<>();
                // Copies the token, expiry and openid from the OAuth result into the auth data
                // linked to the user under "weixin".
                datas.put("access_token", map.get("access_token"));
                datas.put("expires_in", map.get("expires_in"));
                datas.put("openid", map.get("openid"));
                AVUser.getCurrentUser().associateWithAuthData(datas, "weixin", new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    // Sets bindWechat so later withdrawals skip OAuth. The save
                                    // runs in the background while doDeposit starts at once.
                                    AVUser.getCurrentUser().put("bindWechat", true);
                                    AVUser.getCurrentUser().saveInBackground();
                                    doDeposit(putMoney);
                                } else {
                                    ToastUtils.shortShowToast("授权失败");
                                }
                            }
                        }
                );
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result to the UMShareAPI instance so the WeChat authorization
        // callback can fire.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    private void showSuccessDialog(String mMessage) {
        // Shows a success dialog built from the tick layout and the given message, then dismisses
        // it after 1500 ms through a Handler bound to the current thread's looper.
        final CenterDialog dialog = new CenterDialog(this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right,
                R.id.mask_left, R.id.tick_succ, mMessage);

        dialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 1500);
    }
}
