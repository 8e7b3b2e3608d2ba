/*
 * Builds a bottom sheet for buying a font and routes the pay row according to the user's state.
 * The constructor lays out rows with the MenuDialog helpers and, for a priced font, starts a cloud
 * call that fills in the coin balance. A tap on pay then checks login, VIP and balance, and either
 * opens another screen or calls buyFontGroupByCoins; on success that call flags the font as bought
 * and calls doPay(). Every row tap closes the dialog first.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Paid font: a VIP font leads to the membership screen; a priced font is bought with coins
 * (recharge first when the balance is short), then PayInterface.doPay() downloads it.
 */
public class FontPayDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Font font;
    private PayInterface payListener;
    private TextView balance, pay;
    /**
     * Coin balance, 0 until the getMyCoins callback sets it; onClick compares it with the price.
     */
    private float myMoney;

    public interface PayInterface {
        void doPay();
    }

    public FontPayDialog(Context context, Font font) {
        super(context);
        this.context = context;
        this.font = font;
        LinearLayout box = MenuDialog.column(context);
        // Added with addView instead of addRow, so the title row has no top gap and no click
        // listener.
        box.addView(MenuDialog.row(context, "「" + font.getName() + "」"));
        if (font.isVip()) {
            MenuDialog.addRow(box, "该字体为会员专享", null);
            pay = MenuDialog.addRow(box, "开通会员", this);
        } else {
            MenuDialog.addRow(box, "价格：" + font.getPrice() + " 诗影币", null);
            balance = MenuDialog.addRow(box, "余额：--", null);
            pay = MenuDialog.addRow(box, "购买", this);
            // Only priced fonts need the balance, and the balance row exists only on this branch.
            getMyCoins();
        }
        MenuDialog.addRow(box, "取消", this);
        MenuDialog.toBottom(this, box);
    }

    public void setPayListener(PayInterface payListener) {
        this.payListener = payListener;
    }

    private void getMyCoins() {
        // Without a signed-in user, the balance row keeps its placeholder.
        if (AVUser.getCurrentUser() == null) return;
        AVCloud.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                if (e == null && map != null) {
                    // Sum of the two coin counts in the reply; for example, 30 and 5 give a
                    // balance of 35, which allows a font priced up to 35.
                    myMoney = ((Number) map.get("androidCoins")).floatValue() + ((Number) map.get("tippedCoins")).floatValue();
                    balance.setText("余额：" + Utils.getStringPrice(myMoney));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every clickable row closes the dialog; only the pay row goes further, and cancel stops
        // here.
        dismiss();
        if (v != pay) return;
        // Login is checked first, so a signed-out user reaches the login screen even for a VIP
        // font.
        if (AVUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (font.isVip()) {
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
        } else if (myMoney < font.getPrice()) {
            ToastUtils.shortShowToast("诗影币不足，请充值");
            new RechargeCoinDialog(context).show();
        } else {
            buyFont();
        }
    }

    // 诗影币购买字体
    private void buyFont() {
        Map<String, Object> params = new HashMap<>();
        params.put("fontGroupId", font.getGroupId());
        params.put("price", font.getPrice());
        params.put("channel", "android");
        AVCloud.callFunctionInBackground("buyFontGroupByCoins", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("buyFont--" + e);
                if (e == null) {
                    // Marks the local Font as bought before doPay(), so the listener sees the
                    // updated flag.
                    font.setIsBought(true);
                    ToastUtils.shortShowToast("购买成功");
                    if (payListener != null) payListener.doPay();
                } else {
                    ToastUtils.shortShowToast("购买失败");
                }
            }
        });
    }
}
