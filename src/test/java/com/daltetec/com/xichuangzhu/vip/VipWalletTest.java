/*
 * Tests buying membership, redeeming a code, the wallet with its recharge and record lists, and
 * withdrawing. It also supplies helpers that the other payment tests share. fromMe opens the main
 * screen on its Me tab, last finds the newest recorded cloud call by name, and wxPaid plays a
 * WeChat pay response into the app's entry activity. Each test seeds the USER JSON, sometimes with
 * one field added by string replacement, logs in, and checks the call parameters, toasts and
 * dialog texts each step leaves.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** N1 buy VIP, N2 promotion code, N3 wallet and records, N4 withdraw, from the Me tab. */
public class VipWalletTest extends AppTestBase {

    /**
     * The 35.00 coin balance the tests expect matches androidCoins 20 plus tippedCoins 15. Money 5
     * is the change, and it sets the withdraw maximum. String.replace on "money":5} rewrites every
     * match, so a field added that way lands in both the user row and the getMyCoins answer.
     */
    static final String USER = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"张三\","
            + "\"mobilePhoneNumber\":\"13800000001\",\"password\":\"pw\",\"money\":5}]},"
            + "\"functions\":{\"getMyCoins\":{\"androidCoins\":20,\"tippedCoins\":15,\"iosCoins\":0,\"money\":5}}}";

    /**
     * Index 4 opens the Me tab. The clicked row must start exactly the expected activity type,
     * which is then started from that same intent and returned.
     */
    public static <T extends Activity> T fromMe(int row, Class<T> type) {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("index", 4));
        main.findViewById(row).performClick();
        Intent next = nextStarted(main);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Scans every recorded call and keeps overwriting c, so the newest call with that name wins.
     * It returns null when no such call was made, which tests use to prove a step never reached
     * the server.
     */
    public static AVCloud.Call last(String name) {
        AVCloud.Call c = null;
        for (AVCloud.Call call : AVCloud.calls()) if (call.name.equals(name)) c = call;
        return c;
    }

    /** WeChat answers a payment as its SDK does: it opens the app's WXPayEntryActivity with the response. */
    public static void wxPaid(int errCode) {
        // errCode is written into a Bundle by the SDK's own toBundle, so the entry activity reads
        // it the same way as a response from the SDK.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // The target class name is the package plus ".wxapi.WXPayEntryActivity". The intent
        // carries the token, sender-package and checksum extras alongside the response.
        Intent wx = new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity").putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        // The entry activity must resolve and be exported, and it must finish itself after
        // handling the response.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(wx, 0).activityInfo.exported);
        assertTrue(start(com.daltetec.com.xichuangzhu.wxapi.WXPayEntryActivity.class, wx).isFinishing());
    }

    @Test
    public void buyVipWithCoins() {
        seed(USER);
        logIn("13800000001", "pw");
        // A fresh account shows no membership date, and the second price row is the six-month plan
        // at 30.
        VipIntroduceActivity vip = fromMe(R.id.my_vip, VipIntroduceActivity.class);
        assertEquals("未开通", ((TextView) vip.findViewById(R.id.vip_date)).getText().toString());
        assertTrue(findText(vip.findViewById(R.id.priceLine2), "6个月 ¥30") != null);
        vip.findViewById(R.id.priceLine2).performClick();
        idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        // After idle, the pay dialog shows the 35-coin balance. Paying by coins sends months "6"
        // and price "30.0" as strings.
        assertEquals("余额：35.00", text(pay, R.id.xcz_money));
        pay.findViewById(R.id.xcz_line).performClick();
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        Map params = (Map) last("membershipChargeByCoins").params;
        assertEquals("6", params.get("months"));
        assertEquals("30.0", params.get("price"));
        assertEquals("恭喜您成为诗影会员!", text(ShadowDialog.getLatestDialog(), R.id.tick_succ));
    }

    @Test
    public void vipPaymentChecks() {
        // This screen is started before any seed or login, so clicking a price goes to
        // LoginActivity. The same screen is reused after logging in.
        VipIntroduceActivity vip = start(VipIntroduceActivity.class, null);
        vip.findViewById(R.id.priceLine1).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(vip).getComponent().getClassName());
        seed(USER);
        logIn("13800000001", "pw");
        // 50 > 35 coins: recharge instead of paying
        vip.findViewById(R.id.priceLine3).performClick();
        idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.xcz_line).performClick();
        assertEquals("诗影币不足，请充值", text(pay, R.id.p_pay));
        // Clicking the recharge prompt opens RechargeCoinDialog, and membershipChargeByCoins is
        // never recorded.
        pay.findViewById(R.id.p_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeCoinDialog);
        assertNull(last("membershipChargeByCoins"));
        // Alipay answers unpaid: no verify
        AVCloud.setFunctionResult("getMembershipChargeAlipayOrderString", new JSONObject(
                java.util.Collections.singletonMap("outTradeNo", "o1")));
        // The order answer set above holds only outTradeNo.
        vip.findViewById(R.id.priceLine1).performClick();
        idle();
        pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ali_line).performClick();
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(last("verifyMembershipAlipayCharge"));
        // WeChat: the order is asked for, only a successful pay broadcast verifies it
        AVCloud.setFunctionResult("getMembershipChargeWechatPrepayId", new JSONObject(
                java.util.Collections.singletonMap("outTradeNo", "w1")));
        vip.findViewById(R.id.priceLine1).performClick();
        idle();
        // No way is clicked, so paying takes the WeChat route. wxPaid(-2) is a non-zero code and
        // must not lead to verifyMembershipWechatCharge.
        ShadowDialog.getLatestDialog().findViewById(R.id.p_pay).performClick();
        idle();
        wxPaid(-2);
        idle();
        assertNull(last("verifyMembershipWechatCharge"));
        // When the prepay call itself fails with an AVException, the pay click ends in a
        // request-failure toast.
        AVCloud.setFunctionResult("getMembershipChargeWechatPrepayId", new AVException(1, "x"));
        vip.findViewById(R.id.priceLine1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.p_pay).performClick();
        idle();
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemPromotionCode() {
        // Adds a membershipExpiredAt date to the seeded user so the success screen has an expiry
        // to show.
        seed(USER.replace("\"money\":5}", "\"money\":5,\"membershipExpiredAt\":{\"__type\":\"Date\",\"iso\":\"2030-05-01T12:00:00.000Z\"}}"));
        logIn("13800000001", "pw");
        VipIntroduceActivity vip = start(VipIntroduceActivity.class, null);
        vip.findViewById(R.id.vip_card).performClick();
        VipCardActivity card = start(VipCardActivity.class, nextStarted(vip));
        ((TextView) card.findViewById(R.id.vip_edit)).setText("  ");
        // A code of two spaces counts as empty, so the input is trimmed before the check.
        card.findViewById(R.id.vip_btn).performClick();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        // A failing usePromotionCode shows the exception's own message as the toast.
        AVCloud.setFunctionResult("usePromotionCode", new AVException(1, "激活码无效"));
        ((TextView) card.findViewById(R.id.vip_edit)).setText("BAD");
        card.findViewById(R.id.vip_btn).performClick();
        idle();
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        AVCloud.setFunctionResult("usePromotionCode", "ok");
        ((TextView) card.findViewById(R.id.vip_edit)).setText("XCZ2030");
        card.findViewById(R.id.vip_btn).performClick();
        idle();
        assertEquals("XCZ2030", ((Map) last("usePromotionCode").params).get("code"));
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // Success starts VipSuccessActivity, whose date line begins with the seeded expiry written
        // as year, month and day.
        VipSuccessActivity done = start(VipSuccessActivity.class, nextStarted(card));
        assertTrue(((TextView) done.findViewById(R.id.vip_date)).getText().toString().startsWith("会员到期： 2030年05月01日"));
    }

    @Test
    public void walletRechargeAndRecords() throws Exception {
        seed(USER);
        logIn("13800000001", "pw");
        MyWalletActivity wallet = fromMe(R.id.my_wallet, MyWalletActivity.class);
        // Coins show 35.00 and the change shows 5.00, both with two decimals.
        assertEquals("35.00", ((TextView) wallet.findViewById(R.id.coin_txt)).getText().toString());
        assertEquals("5.00", ((TextView) wallet.findViewById(R.id.change_txt)).getText().toString());
        wallet.findViewById(R.id.charge).performClick();
        // The recharge dialog's 30-coin option starts the pay screen with the int extra money set
        // to 30.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "30 诗影币  ￥30.00").performClick();
        Intent next = nextStarted(wallet);
        assertEquals(30, next.getIntExtra("money", 0));
        RechargePayDialog pay = start(RechargePayDialog.class, next);
        // WeChat is the default way, and paid response 0 verifies w1. Alipay, with the PayTask
        // result status set to 9000, then orders with coins "30" and verifies r1.
        AVCloud.setFunctionResult("getRechargeWechatPrepayId", new JSONObject("{\"outTradeNo\":\"w1\"}"));
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        wxPaid(0);
        assertEquals("w1", ((Map) last("verifyRechargeByWechat").params).get("outTradeNo"));
        AVCloud.setFunctionResult("getRechargeAlipayOrderString", new JSONObject("{\"orderString\":\"s\",\"outTradeNo\":\"r1\"}"));
        java.util.HashMap<String, String> paid = new java.util.HashMap<>();
        paid.put("resultStatus", "9000");
        com.alipay.sdk.app.PayTask.setResult(paid);
        pay.findViewById(R.id.ali_line).performClick();
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        assertEquals("30", ((Map) last("getRechargeAlipayOrderString").params).get("coins"));
        assertEquals("r1", ((Map) last("verifyRechargeByAlipay").params).get("outTradeNo"));
        assertEquals("充值成功!", text(ShadowDialog.getLatestDialog(), R.id.tick_succ));
        // Recharge records show the coin count with two decimals.
        AVCloud.setFunctionResult("getRechargeRecords", new org.json.JSONArray("[{\"__type\":\"Object\",\"className\":"
                + "\"RechargeRecord\",\"objectId\":\"r1\",\"payment\":\"alipay\",\"coins\":30,\"createdAt\":\"2019-01-02T03:04:05.000Z\"}]"));
        wallet.findViewById(R.id.charge_re).performClick();
        MoneyRecordActivity records = start(MoneyRecordActivity.class, nextStarted(wallet));
        assertEquals("充值记录", ((TextView) records.findViewById(R.id.title_text)).getText().toString());
        assertTrue(findText(records.findViewById(R.id.m_mrecyl), "充值 30.00 个诗影币") != null);
        // The withdraw record list makes getWithdrawRecords the newest cloud call, and with no
        // rows shown the empty view is visible.
        wallet.findViewById(R.id.deposit_re).performClick();
        records = start(MoneyRecordActivity.class, nextStarted(wallet));
        assertEquals("getWithdrawRecords", AVCloud.calls().get(AVCloud.calls().size() - 1).name);
        assertEquals(View.VISIBLE, records.findViewById(R.id.empty).getVisibility());
        // Income rows take the tipper's username from fromUser and show the money with two
        // decimals.
        AVCloud.setFunctionResult("getIncomeRecords", new org.json.JSONArray("[{\"__type\":\"Object\",\"className\":\"IncomeRecord\",\"objectId\":\"i1\",\"payment\":\"coin\",\"money\":3,"
                + "\"fromUser\":{\"__type\":\"Object\",\"className\":\"_User\",\"objectId\":\"u2\",\"username\":\"李四\"},\"createdAt\":\"2019-01-02T03:04:05.000Z\"}]"));
        wallet.findViewById(R.id.take_re).performClick();
        records = start(MoneyRecordActivity.class, nextStarted(wallet));
        assertTrue(findText(records.findViewById(R.id.m_mrecyl), "李四赏了你 3.00 个诗影币") != null); // a tipper without an avatar
    }

    @Test
    public void withdrawChecks() {
        // The user has bindWechat set, and the withdraw limits shown run from 1.00 up to the money
        // value 5.
        seed(USER.replace("\"money\":5}", "\"money\":5,\"bindWechat\":true}"));
        logIn("13800000001", "pw");
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // Each case pairs a typed amount with the toast it must produce.
        String[][] cases = {{"", "请输入提现金额"}, {"1.5", "提现超额"}, {"0", "提现最小金额：¥1.00"}};
        for (String[] c : cases) {
            wallet.findViewById(R.id.my_deposit).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("最少 ¥ 1.00，最多 ¥ 5.00", text(d, R.id.take_info));
            TextView money = d.findViewById(R.id.et_money);
            money.setText("");
            for (char k : c[0].toCharArray()) {
                // Digits map to KEYCODE_0 plus their value, so "5" gives KEYCODE_0 + 5, and "."
                // maps to KEYCODE_PERIOD. Each key is sent as a down event, then an up event.
                int code = k == '.' ? android.view.KeyEvent.KEYCODE_PERIOD : android.view.KeyEvent.KEYCODE_0 + k - '0';
                money.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
                money.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
            }
            d.findViewById(R.id.do_deposit).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A withdraw error with the message SENDNUM_LIMIT becomes a withdraw-count toast, and the
        // amount is still sent as the string "3".
        AVCloud.setFunctionResult("withdraw", new AVException(1, "SENDNUM_LIMIT"));
        wallet.findViewById(R.id.my_deposit).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_money)).setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.do_deposit).performClick();
        idle();
        assertEquals("3", ((Map) last("withdraw").params).get("money"));
        assertEquals("提现次数超额", ShadowToast.getTextOfLatestToast());
        // Withdrawing the full 5 succeeds and ends in the success dialog.
        AVCloud.setFunctionResult("withdraw", "ok");
        wallet.findViewById(R.id.my_deposit).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_money)).setText("5");
        ShadowDialog.getLatestDialog().findViewById(R.id.do_deposit).performClick();
        idle();
        assertEquals("提现成功", text(ShadowDialog.getLatestDialog(), R.id.tick_succ));
    }
}
