/*
 * Exercises tipping a post's author and the shop screens. A tip opens a post's detail, clicks the
 * reward row and then the dialog's reward button, and starts PayWayDialog from the intent this
 * produces. Each payment way is checked by the cloud call it records and the toast it leaves. The
 * shop test follows the Me tab's market row to the cart page, then a store subject list and a
 * bazaar list, checking the url each item click passes on.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.market.BazaarPageActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.me.MArketCenterActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.vip.pay.PayWayDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.daltetec.com.xichuangzhu.vip.VipWalletTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** N5 tipping a post's author, N6 the shop pages. */
public class TipShopTest extends AppTestBase {

    /**
     * Post p1 is written by u2 and p2 by the logged-in u1, so tipping p2 means tipping oneself.
     * getMyCoins answers androidCoins 1 and tippedCoins 2.
     */
    private static final String POSTS = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"张三\",\"mobilePhoneNumber\":"
            + "\"13800000001\",\"password\":\"pw\"},{\"objectId\":\"u2\",\"username\":\"李四\"}],\"Post\":["
            + "{\"objectId\":\"p1\",\"content\":\"好诗\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u2\"}},"
            + "{\"objectId\":\"p2\",\"content\":\"拙作\",\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"u1\"}}]},"
            + "\"functions\":{\"getMyCoins\":{\"androidCoins\":1,\"tippedCoins\":2}}}";

    private static PayWayDialog tip(String postId) {
        // The static Constant.hasReward is cleared first, so every call starts from the same flag
        // whatever an earlier tip left.
        com.daltetec.com.xichuangzhu.utils.Constant.hasReward = false;
        CommentListAct detail = start(CommentListAct.class, new Intent().putExtra("postId", postId));
        detail.findViewById(R.id.reward_line).performClick();
        // When the reward row shows no dialog, as for the user's own post, null is returned and
        // the caller checks the toast instead.
        if (ShadowDialog.getLatestDialog() == null) return null;
        ShadowDialog.getLatestDialog().findViewById(R.id.m_reward).performClick();
        // The reward button starts the payment screen, and that intent is launched as an activity
        // so the test can continue on it.
        return start(PayWayDialog.class, shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Narrows Robolectric's shadowOf to activities, so getNextStartedActivity can be called on the
     * result.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    @Test
    public void tipAuthorWithCoinsAndChecks() throws Exception {
        seed(POSTS);
        logIn("13800000001", "pw");
        assertEquals(null, tip("p2"));
        assertEquals("暂不能给自己打赏", ShadowToast.getTextOfLatestToast());
        PayWayDialog pay = tip("p1");
        // The payment screen shows 2.00. Paying with coins sends money "2" together with the
        // author's user id and the post id.
        assertEquals("2.00", ((TextView) pay.findViewById(R.id.p_money)).getText().toString());
        pay.findViewById(R.id.xcz_line).performClick();
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        Map params = (Map) last("tippingByCoins").params;
        assertEquals("2", params.get("money"));
        assertEquals("u2", params.get("targetUserId"));
        assertEquals("p1", params.get("targetPostId"));
        // Alipay: the chosen amount is asked for, and an unpaid answer is a failure
        AVCloud.setFunctionResult("getTippingAlipayOrderString", new JSONObject("{\"orderString\":\"s\",\"outTradeNo\":\"t1\"}"));
        pay = tip("p1");
        pay.findViewById(R.id.ali_line).performClick();
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        assertEquals("2", ((Map) last("getTippingAlipayOrderString").params).get("money"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, last("verifyAlipayTippingResult"));
        // WeChat: its paid answer through WXPayEntryActivity verifies the order
        AVCloud.setFunctionResult("getTippingWechatPrepayId", new JSONObject("{\"outTradeNo\":\"w1\"}"));
        pay = tip("p1");
        // No way is clicked here, so paying takes the WeChat route. wxPaid(0) then delivers a paid
        // response that verifies order w1.
        pay.findViewById(R.id.p_pay).performClick();
        idle();
        VipWalletTest.wxPaid(0);
        assertEquals("w1", ((Map) last("verifyWechatTippingResult").params).get("outTradeNo"));
        // too few coins for 5
        AVCloud.setFunctionResult("getMyCoins", new JSONObject("{\"androidCoins\":1,\"tippedCoins\":0}"));
        pay = tip("p1");
        pay.findViewById(R.id.xcz_line).performClick();
        assertEquals("诗影币不足，请充值", ((TextView) pay.findViewById(R.id.p_pay)).getText().toString());
    }

    @Test
    public void shopPages() throws Exception {
        // Reaches the market center through the Me tab row. Its cart button opens MarketActivity
        // with the cart url.
        MArketCenterActivity center = VipWalletTest.fromMe(R.id.my_market, MArketCenterActivity.class);
        center.findViewById(R.id.car_btn).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals("https://shop.example/v2/cart", next.getStringExtra("url"));
        MarketActivity market = start(MarketActivity.class, next);
        assertNotNull(market.findViewById(R.id.web_view));
        // The store info supplies the subject page's title, and each product item's click passes
        // that product's url on.
        seed("{\"functions\":{\"getGugongStoreInfo\":{\"__type\":\"Object\",\"className\":\"Store\",\"objectId\":\"s1\","
                + "\"name\":\"故宫文创\",\"desc\":\"宫廷好物\"},\"getGugongProducts\":[{\"__type\":\"Object\",\"className\":\"Product\","
                + "\"objectId\":\"g1\",\"name\":\"千里江山扇\",\"coverWidth\":2,\"coverHeight\":1,\"url\":\"https://shop.example/g1\"}]}}");
        MarketSubjectActivity subject = start(MarketSubjectActivity.class, null);
        assertEquals("故宫文创", ((TextView) subject.findViewById(R.id.title_text)).getText().toString());
        ((android.view.View) findText(subject.findViewById(R.id.recyclerview), "千里江山扇").getParent().getParent()).performClick();
        // The click lands two levels above the product-name text, on the item view.
        assertEquals("https://shop.example/g1", shadowOf(subject).getNextStartedActivity().getStringExtra("url"));
        // The bazaar list is built from a CollectionProduct row that points at product b1.
        seed("{\"classes\":{\"Product\":[{\"objectId\":\"b1\",\"name\":\"月饼礼盒\",\"coverWidth\":1,\"coverHeight\":1,"
                + "\"url\":\"https://shop.example/b1\",\"cover\":{\"__type\":\"File\",\"url\":\"https://img.example/b1.png\"}}],"
                + "\"CollectionProduct\":[{\"objectId\":\"c1\",\"collectionId\":21,\"showOrder\":1,"
                + "\"product\":{\"__type\":\"Pointer\",\"className\":\"Product\",\"objectId\":\"b1\"}}]}}");
        BazaarPageActivity bazaar = start(BazaarPageActivity.class, null);
        android.widget.ListView list = (android.widget.ListView) bazaar.findViewById(R.id.bazaar_list_view);
        // The list is measured and laid out by hand so that its first row exists as a child before
        // the click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertEquals("https://shop.example/b1", shadowOf(bazaar).getNextStartedActivity().getStringExtra("url"));
    }
}
