/*
 * Drives the account screens reached from the Me tab under Robolectric: changing and binding a
 * phone number through an SMS code, changing the password, binding an email, and editing name,
 * signature, gender, birthday, region and avatar. Each test seeds USERS from LoginTest, logs in,
 * opens a screen with fromMe, then types and clicks through it. It checks the toast or hint shown
 * and the fields stored for u1 or u3. Screens are chained by taking the intent one activity
 * started from nextStarted and starting that activity by hand.
 */
package com.daltetec.com.xichuangzhu.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.daltetec.com.xichuangzhu.AppTestBase;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.login.ResetPassWord;
import com.daltetec.com.xichuangzhu.login.SmsCodeVerifyActivity;
import com.daltetec.com.xichuangzhu.me.BindEmailActivity;
import com.daltetec.com.xichuangzhu.me.ChangePasswordActivity;
import com.daltetec.com.xichuangzhu.me.EditUserInfoActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static com.daltetec.com.xichuangzhu.account.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** Opens a row of the Me tab and starts the screen it names. */
    static <T extends Activity> T fromMe(int row, Class<T> type) {
        // Starts a new MainActivity on every call, so a second call begins from a fresh main
        // screen; the returned activity is built from the very intent the row started, so its
        // action and extras reach it.
        MainActivity main = start(MainActivity.class, null);
        click(main, row);
        Intent i = nextStarted(main);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    /** Clicks an item of the MenuDialog on screen. */
    static void menu(int position) {
        // Takes the first ListView found depth-first in the latest dialog's decor view, so a
        // dialog with a list must be showing when this runs.
        ListView list = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A null view and id 0 still fire the list's item click listener with the position; idle
        // lets any work it posted finish before the caller asserts.
        list.performItemClick(null, position, 0);
        idle();
    }

    private static ListView find(ViewGroup g) {
        // Children are searched in order, nested groups before later siblings, so the first
        // ListView in layout order wins; null means the tree holds none.
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            // The ListView test must come before the ViewGroup test, because a ListView is itself
            // a ViewGroup and would otherwise be descended into and missed.
            ListView l = v instanceof ListView ? (ListView) v : v instanceof ViewGroup ? find((ViewGroup) v) : null;
            if (l != null) return l;
        }
        return null;
    }

    /**
     * No button is clicked on the verify screen, so typing the code AVOSCloud.lastSMSCode reports
     * for this number is what submits it; a null intent afterwards yields null instead of a
     * password screen.
     */
    private static ResetPassWord verifyPhone(ReceiveSmsCodeActivity send, String phone) {
        type(send, R.id.phone_edit, phone);
        click(send, R.id.send_code_btn);
        SmsCodeVerifyActivity verify = start(SmsCodeVerifyActivity.class, nextStarted(send));
        type(verify, R.id.sms_code_edit, AVOSCloud.lastSMSCode(phone));
        idle();
        Intent next = nextStarted(verify);
        return next == null ? null : start(ResetPassWord.class, next);
    }

    @Test
    public void changeAndBindPhone() {
        // 13800000002 must be refused with the number_is_registed hint before the unused
        // 13800000009 succeeds.
        seed(USERS);
        logIn("13800000001", "secret1");
        ReceiveSmsCodeActivity send = fromMe(R.id.my_phone, ReceiveSmsCodeActivity.class);
        assertEquals("CHANGE_PHONE_NUM", send.getIntent().getAction());
        type(send, R.id.phone_edit, "13800000002");
        click(send, R.id.send_code_btn);
        assertEquals(send.getString(R.string.number_is_registed), hint());
        // A change leads to no password screen, so the result is dropped and the toast and stored
        // mobilePhoneNumber confirm it.
        verifyPhone(send, "13800000009");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000009", stored("_User", "u1").getString("mobilePhoneNumber"));
        // a user without a phone binds one and sets a password
        AVUser.loginWithAuthData(new AVUser.AVThirdPartyUserAuth("t", "1", "weixin", "o3"), new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser u, AVException e) {
            }
        });
        // The empty callback relies on the third-party login having finished by now; the final
        // phone login returning u3 proves which account it signed in.
        send = fromMe(R.id.my_phone, ReceiveSmsCodeActivity.class);
        assertEquals("BIND_PHONE_NUM", send.getIntent().getAction());
        // Binding ends on ResetPassWord used to set a first password, hence the 设置密码 title.
        ResetPassWord set = verifyPhone(send, "13800000008");
        assertEquals("设置密码", ((TextView) set.findViewById(R.id.title_text)).getText().toString());
        type(set, R.id.password, "newpw1");
        click(set, R.id.send_button);
        AVUser.logOut();
        assertEquals("u3", logIn("13800000008", "newpw1").getObjectId());
    }

    /**
     * A refused change leaves the screen open with a hint, while success finishes it with a toast,
     * so isFinishing picks which message to return.
     */
    private static String changePassword(ChangePasswordActivity a, String old, String pw) {
        type(a, R.id.et_old_pasw, old);
        type(a, R.id.et_new_pasw, pw);
        click(a, R.id.submit_btn);
        return a.isFinishing() ? ShadowToast.getTextOfLatestToast() : hint();
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        seed(USERS);
        logIn("13800000001", "secret1");
        ChangePasswordActivity a = fromMe(R.id.my_password, ChangePasswordActivity.class);
        // Order matters: each refused case keeps the same activity open for the next call, and the
        // successful change must come last because it finishes the screen; "abc" has only 3
        // characters.
        assertEquals(a.getString(R.string.acount_change_old_password_not_empity), changePassword(a, "", "abcdef"));
        assertEquals(a.getString(R.string.acount_change_new_password_not_empity), changePassword(a, "secret1", ""));
        assertEquals(a.getString(R.string.acount_change_new_password_less_than_6), changePassword(a, "secret1", "abc"));
        assertEquals(a.getString(R.string.acount_change_old_password_error), changePassword(a, "wrong12", "abcdef"));
        assertEquals(a.getString(R.string.acount_change_password_sucessed), changePassword(a, "secret1", "abcdef"));
        AVUser.logOut();
        assertNotNull(logIn("13800000001", "abcdef"));
    }

    @Test
    public void bindEmail() {
        seed(USERS);
        logIn("13800000001", "secret1");
        BindEmailActivity a = fromMe(R.id.my_email, BindEmailActivity.class);
        type(a, R.id.email_edit, "libai@");
        click(a, R.id.email_btn);
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // Every checkEmailExist call answers true until it is set to false below, so any
        // well-formed address is reported as taken.
        AVCloud.setFunctionResult("checkEmailExist", true);
        type(a, R.id.email_edit, "li_bai@tang.cn");
        click(a, R.id.email_btn);
        assertEquals("该邮箱已被绑定", ShadowToast.getTextOfLatestToast());
        type(a, R.id.email_edit, "libai@tang.cn");
        click(a, R.id.email_btn);
        assertEquals("该邮箱已被绑定", ShadowToast.getTextOfLatestToast());
        // The most recent cloud call must be checkEmailExist carrying exactly the typed address.
        assertEquals("checkEmailExist {email=libai@tang.cn}", AVCloud.calls().get(AVCloud.calls().size() - 1).toString());
        AVCloud.setFunctionResult("checkEmailExist", false);
        click(a, R.id.email_btn);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("libai@tang.cn", stored("_User", "u1").getString("email"));
    }

    @Test
    public void editProfile() throws Exception {
        seed(USERS);
        logIn("13800000001", "secret1");
        MyHomePageActivity home = fromMe(R.id.my_user, MyHomePageActivity.class);
        // button_one opens a menu dialog on the home page; item 0 starts UserInfoActivity.
        click(home, R.id.button_one);
        menu(0);
        UserInfoActivity info = start(UserInfoActivity.class, nextStarted(home));
        // name and signature
        click(info, R.id.my_nickname_btn);
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, nextStarted(info));
        assertEquals("李白", ((EditText) edit.findViewById(R.id.edit_info)).getText().toString());
        // A single space counts as empty: saving is refused with a toast and the editor stays open
        // for the next try.
        type(edit, R.id.edit_info, " ");
        click(edit, R.id.edit_save);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_info, "青莲居士");
        click(edit, R.id.edit_save);
        click(info, R.id.my_profile_btn);
        edit = start(EditUserInfoActivity.class, nextStarted(info));
        type(edit, R.id.edit_info, "天生我材必有用");
        click(edit, R.id.edit_save);
        // gender, birthday, region
        click(info, R.id.my_gender);
        // Choosing item 1 is stored as gender 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        click(info, R.id.my_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is the first month; only the year is asserted.
        date.updateDate(2001, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.my_zone);
        // Item 1 opens a second dialog holding two EditTexts; the label shows both joined by a
        // space, while region stores only the second.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AlertDialog city = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) shadowOf(city).getView();
        ((EditText) fields.getChildAt(0)).setText("北京");
        ((EditText) fields.getChildAt(1)).setText("朝阳");
        city.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AVObject u = stored("_User", "u1");
        assertEquals("青莲居士", u.getString("username"));
        assertEquals("天生我材必有用", u.getString("desc"));
        assertEquals(1, u.getInt("gender"));
        Calendar c = Calendar.getInstance();
        c.setTime(u.getDate("birthday"));
        assertEquals(2001, c.get(Calendar.YEAR));
        assertEquals("北京 朝阳", ((TextView) info.findViewById(R.id.tv_user_zone)).getText().toString().trim());
        assertEquals("朝阳", u.getString("region"));
        // avatar from the album, through the OSS stand-in
        AVCloud.setFunctionResult("getAliOSSSignature", "sig");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.user_avatar);
        menu(1);
        // The picked image is a three-byte file in the cache dir; only its Uri travels in the
        // result.
        File img = new File(info.getCacheDir(), "a.jpg");
        FileOutputStream out = new FileOutputStream(img);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(img)));
        // The upload runs in the background, so the loop idles up to 40 times until the current
        // user has an avatar file; if it never appears, the assert below fails.
        for (int i = 0; i < 40 && AVUser.getCurrentUser().getAVFile("avatar") == null; i++) idle();
        assertNotNull(stored("_User", "u1").get("avatar"));
    }
}
