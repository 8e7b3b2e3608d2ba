/*
 * Covers phone sign-in, third-party sign-in, registration by phone and password reset through the
 * real login screens. Each test seeds USERS or sets fixed identities and cloud results, types into
 * fields and clicks with click(). It then reads the outcome from the dialog message hint(), the
 * latest toast, AVUser.getCurrentUser() or the stored row. next() checks the class of each started
 * intent and then starts it, so every step of a flow runs in its own activity. The static helpers
 * here are also used by HomePageTest.
 */
package com.daltetec.com.xichuangzhu.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LaststepActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.login.ResetPassWord;
import com.daltetec.com.xichuangzhu.login.SmsCodeVerifyActivity;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
    /**
     * u1 has a working phone login, u2's phone is marked unverified, and u3 has only WeChat auth
     * data and no phone.
     */
    static final String USERS = "{\"classes\":{\"_User\":[{\"objectId\":\"u1\",\"username\":\"李白\",\"mobilePhoneNumber\":\"13800000001\",\"password\":\"secret1\"},"
            + "{\"objectId\":\"u2\",\"username\":\"杜甫\",\"mobilePhoneNumber\":\"13800000002\",\"password\":\"secret2\",\"mobilePhoneVerified\":false},"
            + "{\"objectId\":\"u3\",\"username\":\"王昌龄\",\"authData\":{\"weixin\":{\"openid\":\"o3\"}}}]}}";

    static String hint() {
        // Failed steps show their message in the tvMsg view of a dialog; this throws if no dialog
        // has been shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString();
    }

    /** The row as the store holds it now. */
    static AVObject stored(String cls, String id) {
        final AVObject[] o = new AVObject[1];
        new AVQuery<>(cls).getInBackground(id, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject a, AVException e) {
                o[0] = a;
            }
        });
        // The result is null when the query's callback gives no row.
        idle();
        return o[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets the click's async work and callbacks finish before the
        // caller checks anything.
        idle();
    }

    private String login(LoginActivity a, String phone, String pw) {
        type(a, R.id.phone_number, phone);
        type(a, R.id.password, pw);
        click(a, R.id.login_button);
        // Returns null on success and the dialog message otherwise, so a failed login must show a
        // dialog.
        return AVUser.getCurrentUser() == null ? hint() : null;
    }

    @Test
    public void phoneLoginAndItsErrors() {
        seed(USERS);
        LoginActivity a = start(LoginActivity.class, null);
        // All attempts share one screen. Failures leave no current user, so each case starts
        // without one. Empty fields give the app's own strings; the other errors come back as
        // fixed texts.
        assertEquals(a.getString(R.string.phone_number_not_empity), login(a, "", "x"));
        assertEquals(a.getString(R.string.password_not_empity), login(a, "13800000001", ""));
        assertEquals("找不到用户", login(a, "13900000000", "secret1"));
        assertEquals("用户名和密码不匹配", login(a, "13800000001", "wrong"));
        assertEquals("未验证的手机号码", login(a, "13800000002", "secret2"));
        login(a, "13800000001", "secret1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u1", AVUser.getCurrentUser().getObjectId());
        // A successful login also closes the login screen.
        assertTrue(a.isFinishing());
    }

    private static Map<String, String> identity(String id) {
        // One id fills openid and uid, and the other values are built from it: wx1 gives unionid
        // union-wx1 and access_token t-wx1.
        Map<String, String> m = new HashMap<>();
        m.put("openid", id); m.put("uid", id); m.put("unionid", "union-" + id);
        m.put("access_token", "t-" + id); m.put("expires_in", "7200"); m.put("name", "诗友"); m.put("iconurl", "http://img/" + id);
        return m;
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        // WeChat will return identity wx1 and Weibo none. getNonRepetitiveUsername is fixed, so
        // the new account's name is known in advance.
        UMShareAPI.setIdentity(SHARE_MEDIA.WEIXIN, identity("wx1"));
        UMShareAPI.setIdentity(SHARE_MEDIA.SINA, null);
        AVCloud.setFunctionResult("getNonRepetitiveUsername", "诗友2");
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.login_with_weixin);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        AVObject u = stored("_User", AVUser.getCurrentUser().getObjectId());
        assertEquals("诗友2", u.getString("username"));
        assertTrue(u.getBoolean("bindWechat"));
        assertEquals("union-wx1", u.getString("wechatUnionId"));
        // The first recorded call looks up an account by the WeChat union id taken from the
        // identity.
        assertEquals("getUserAuthDataByWechatUnionId_v2 {unionId=union-wx1}", AVCloud.calls().get(0).toString());
        // QQ: not installed, then installed with a stored union id
        AVUser.logOut();
        a = start(LoginActivity.class, null);
        click(a, R.id.login_with_qq);
        assertEquals("请先安装最新版qq", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Adding a package named com.tencent.mobileqq lets the second QQ tap get past the install
        // check.
        shadowOf(a.getPackageManager()).installPackage(qq);
        UMShareAPI.setIdentity(SHARE_MEDIA.QQ, identity("qq1"));
        HashMap<String, Object> auth = new HashMap<>();
        auth.put("unionId", "qu1");
        // The QQ lookup returns union id qu1, which ends up stored as qqUnionId on the signed-in
        // user.
        AVCloud.setFunctionResult("getUserAuthDataByQQAccessToken", auth);
        click(a, R.id.login_with_qq);
        assertTrue(AVUser.getCurrentUser().getBoolean("bindQQ"));
        assertEquals("qu1", stored("_User", AVUser.getCurrentUser().getObjectId()).getString("qqUnionId"));
        // Weibo without an identity: the sign-in fails
        a = start(LoginActivity.class, null);
        click(a, R.id.login_with_sina);
        assertEquals("登录错误", ShadowToast.getTextOfLatestToast());
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Checks that the last started intent targets the expected class, then starts it, so a
        // flow moves from screen to screen.
        Intent i = nextStarted(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    @Test
    public void registerWithPhone() {
        seed(USERS);
        LoginActivity login = start(LoginActivity.class, null);
        // right_text on the login screen opens the code-sending screen used for registration.
        click(login, R.id.right_text);
        ReceiveSmsCodeActivity send = next(login, ReceiveSmsCodeActivity.class);
        // An empty number and an already registered number are each rejected in a dialog;
        // 13800000003 is not in USERS, so it moves on.
        type(send, R.id.phone_edit, "");
        click(send, R.id.send_code_btn);
        assertEquals(send.getString(R.string.phone_number_not_empity), hint());
        type(send, R.id.phone_edit, "13800000001");
        click(send, R.id.send_code_btn);
        assertEquals(send.getString(R.string.number_is_registed), hint());
        type(send, R.id.phone_edit, "13800000003");
        click(send, R.id.send_code_btn);
        SmsCodeVerifyActivity verify = next(send, SmsCodeVerifyActivity.class);
        // No button is pressed: typing the code last sent to the number and idling is enough to
        // reach the next screen.
        type(verify, R.id.sms_code_edit, AVOSCloud.lastSMSCode("13800000003"));
        idle();
        LaststepActivity last = next(verify, LaststepActivity.class);
        click(last, R.id.finish_button);
        // Pressing finish with empty fields is rejected before any name check.
        assertEquals(last.getString(R.string.input_info_no_completion), hint());
        type(last, R.id.user_name, "李白");
        type(last, R.id.password, "pw1234");
        click(last, R.id.finish_button);
        // A taken name gives a toast, not a dialog, and the password stays filled for the retry.
        assertEquals("该用户名已存在", ShadowToast.getTextOfLatestToast());
        type(last, R.id.user_name, "王维");
        click(last, R.id.finish_button);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        next(last, RecommendUsesActivity.class);
        assertEquals("王维", AVUser.getCurrentUser().getUsername());
        assertEquals("13800000003", AVUser.getCurrentUser().getMobilePhoneNumber());
        // The new user carries the phone number from the SMS step, marked verified.
        assertTrue(AVUser.getCurrentUser().getBoolean("mobilePhoneVerified"));
    }

    @Test
    public void resetForgottenPassword() {
        seed(USERS);
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.forget_password);
        ReceiveSmsCodeActivity send = next(login, ReceiveSmsCodeActivity.class);
        type(send, R.id.phone_edit, "13900000000");
        click(send, R.id.send_code_btn);
        // An unknown number cannot start a reset.
        assertEquals("请检查您的手机号", hint());
        type(send, R.id.phone_edit, "13800000001");
        click(send, R.id.send_code_btn);
        SmsCodeVerifyActivity verify = next(send, SmsCodeVerifyActivity.class);
        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000. A wrong code starts no new screen.
        type(verify, R.id.sms_code_edit, "000000".equals(AVOSCloud.lastSMSCode("13800000001")) ? "111111" : "000000");
        idle();
        assertNull(nextStarted(verify));
        type(verify, R.id.sms_code_edit, AVOSCloud.lastSMSCode("13800000001"));
        idle();
        ResetPassWord reset = next(verify, ResetPassWord.class);
        type(reset, R.id.password, "12345");
        click(reset, R.id.send_button);
        // 12345 has five characters and is rejected; newpass has seven and goes through.
        assertEquals(reset.getString(R.string.reset_password_no_nolone), hint());
        type(reset, R.id.password, "newpass");
        click(reset, R.id.send_button);
        // The reset is the first recorded cloud call, resetPassword, carrying the new password and
        // the phone number; afterwards the user is sent back to LoginActivity.
        assertEquals("resetPassword", AVCloud.calls().get(0).name);
        assertEquals("newpass", ((Map) AVCloud.calls().get(0).params).get("password"));
        assertEquals("13800000001", ((Map) AVCloud.calls().get(0).params).get("phoneNumber"));
        assertEquals("密码设置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
    }
}
