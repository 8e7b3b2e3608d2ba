/*
 * Signs a user in, either with a phone number and password or through QQ, WeChat or Weibo OAuth
 * via the UMeng share API followed by a LeanCloud login with the resulting auth data. On the
 * third-party path a click starts OAuth, the result comes back through onActivityResult to
 * umGetUserInfoListener, QQ and WeChat first ask a cloud function for stored auth data, and
 * leanCloudLogin then signs in. The userAuth and qqUid fields carry state between these
 * asynchronous callbacks, so userAuth must be assigned before leanCloudLogin runs. Each successful
 * path shows a toast, sends the "com.main.receiver" broadcast with code 2, opens the chat client
 * and finishes the activity. A privacy dialog is shown until the user accepts it once.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.lcim.KeepAliveSignatureFactory;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener{

    private EditText phoneNumber;
    private EditText passWord;
    private TextView titleText;
    private TextView registerText;
    private LoadingDialog dialog;
    /**
     * Set only in checkQQUser when the cloud lookup returns a non-empty unionId, and written to
     * the account as "qqUnionId" by leanCloudLogin; nothing here clears it.
     */
    private String qqUid;
    UMShareAPI shareAPI;
    /**
     * Assigned by the Weibo branch of the listener or by the checkQQUser and checkWechatUser
     * callbacks; leanCloudLogin reads this field instead of taking a parameter.
     */
    AVUser.AVThirdPartyUserAuth userAuth;
    private ImageView weiboLogin, qqLogin, wechatLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        XichuangzhuApplication.setAcList(this);
        initViewByIds();
        setClickListener();
        /* 获取用户信息时需要先授权*/
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
        // Called last in onCreate, after the views and share config are ready; it returns at once
        // when acceptance is already stored.
        showPrivacyDialog();
    }

    //初始化页面组件
    private void initViewByIds() {
        dialog = new LoadingDialog(this);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        titleText = (TextView) findViewById(R.id.title_text);
        registerText = (TextView) findViewById(R.id.right_text);
        qqLogin = (ImageView) findViewById(R.id.login_with_qq);
        wechatLogin = (ImageView) findViewById(R.id.login_with_weixin);
        weiboLogin = (ImageView) findViewById(R.id.login_with_sina);

        titleText.setText(getResources().getString(R.string.login_));
        registerText.setText(getResources().getString(R.string.register));
    }

    /**
     * 结束Activity
     * @param view
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    //设置点击控件响应事件
    private void setClickListener() {
        registerText.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
    }

    //用户登录
    private void userLogin() {
        String phone = phoneNumber.getText().toString();
        String password = passWord.getText().toString();
        // The check shows its own hint dialog on failure, so this method only has to stop.
        if(!checkPhoneAndPassWord(phone, password)) {
            return;
        }
        loginByMobilePhoneNumber(phone, password);
    }

    //检查输入合法性
    private boolean checkPhoneAndPassWord(String phone, String password) {
        // TextUtils.isEmpty is true for null or zero length, so whitespace-only input passes; the
        // phone is checked first, so with both fields empty only the phone hint appears.
        if(TextUtils.isEmpty(phone)) {
            DialogFactory.hintDialog(LoginActivity.this, getResources().
                    getString(R.string.phone_number_not_empity));
            return false;
        }
        if(TextUtils.isEmpty(password)) {
            DialogFactory.hintDialog(LoginActivity.this, getResources().
                    getString(R.string.password_not_empity));
            return false;
        }
        return true;
    }

    //用户登录
    private void loginByMobilePhoneNumber(String phone, String password) {
        // Shown only on this path and dismissed at the top of the callback whatever the outcome.
        dialog.show();
        AVUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if(dialog != null){
                    dialog.dismiss();
                }
                // Success needs both no error and a returned user.
                if(e == null && avUser != null) {
                    ToastUtils.shortShowToast("登录成功");
                    // The same action and code 2 extra are sent by the third-party success paths,
                    // so a receiver treats all login kinds alike.
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                    loginSucc();
                    finish();
                } else {
                    // The numeric code is turned into a string to compare with literals; for
                    // example code 211 becomes "211" and shows the user-not-found hint, and any
                    // code not listed falls back to the exception message.
                    String errorCode = e.getCode() + "";
                    if("215".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this,"未验证的手机号码");
                    } else if("211".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this,"找不到用户");
                    } else if("210".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this,"用户名和密码不匹配");
                    } else {
                        DialogFactory.hintDialog(LoginActivity.this,e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Does nothing when there is no current user; otherwise opens the chat client under the user's
     * objectId, and the result of open is not acted on.
     */
    private void loginSucc() {
        if (AVUser.getCurrentUser() != null) {
            // Set before open so the factory is in place when the client connects.
            AVIMClient.setSignatureFactory(new KeepAliveSignatureFactory());
            LCChatKit.getInstance().open(AVUser.getCurrentUser().getObjectId(), new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                userLogin();
                break;
            case R.id.right_text:
                // Register and forgot-password open the same activity and differ only by the
                // intent action, "REGISTER_APP" or "RESET_PASSWORD".
                Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
                //注册操作
                intent.setAction("REGISTER_APP");
                startActivity(intent);
                break;
            case R.id.forget_password:
                Intent forgetIntent = new Intent(this, ReceiveSmsCodeActivity.class);
                forgetIntent.setAction("RESET_PASSWORD");
                startActivity(forgetIntent);
                break;
            case R.id.login_with_qq:
                // QQ login proceeds if either of the two QQ client packages is installed,
                // otherwise a toast asks for QQ; WeChat and Weibo are started without such a
                // check.
                if (Utils.isInstalled(this, "com.tencent.mobileqq")||Utils.isInstalled(this,"com.tencent.tim")) {
                    L.i("aaa","qqqq");
                    otherLoading(SHARE_MEDIA.QQ);
                } else {
                    showToastInfo("请先安装最新版qq");
                }
                break;
            case R.id.login_with_weixin:
                L.i("aaa","login_with_weixin");
                otherLoading(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_with_sina:
                L.i("aaa","login_with_sina");
                otherLoading(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    private void otherLoading(SHARE_MEDIA shareMedia) {
        // The OAuth result is delivered to umGetUserInfoListener once the platform's screen
        // returns through onActivityResult.
        shareAPI.doOauthVerify(this, shareMedia, umGetUserInfoListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results must be passed to UMShareAPI, or the OAuth flow cannot finish and the listener
        // is never called.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }

    //用户第三方登录回调函数
    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (platform == SHARE_MEDIA.QQ) {
                checkQQUser(data);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                checkWechatUser(data);
            } else if (platform == SHARE_MEDIA.SINA) {
                // Arguments are access token, expiry, platform name and the platform user id.
                userAuth = new AVUser.AVThirdPartyUserAuth(data.get("access_token"), data.get("expires_in"), "weibo", data.get("uid"));
                leanCloudLogin(platform, data);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if(throwable!=null){
                // The throwable is only logged; the user just sees a generic error toast.
                L.i("throwable=="+throwable.getMessage());
            }
            Toast.makeText(getApplicationContext(), "登录错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "取消登录", Toast.LENGTH_SHORT).show();
        }
    };

    //第三方登录
    private void leanCloudLogin(final SHARE_MEDIA media, final Map<String, String> data) {

        // Signs in with the userAuth field; media and data are only used in the new-account branch
        // below.
        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                L.i("qq"+"---"+ avUser +"--"+e );
                // Success needs both no error and a current user, so a failed call that leaves an
                // earlier session in place does not take the success branches below.
                if (e != null || AVUser.getCurrentUser() == null) {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                } else {
                    // An account counts as existing if any of the three bind flags is set; it then
                    // only gets qqUnionId added when known before being saved.
                    if (AVUser.getCurrentUser().getBoolean("bindQQ") || AVUser.getCurrentUser().getBoolean("bindWechat")
                            || AVUser.getCurrentUser().getBoolean("bindWeibo")) {
                        Log.e("aaa", "老用户");
                        if(!TextUtils.isEmpty(qqUid)){
                            AVUser.getCurrentUser().put("qqUnionId",qqUid);
                        }
                        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // Success steps run from the save callback, so the broadcast and
                                // finish wait until the save returns.
                                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                                loginSucc();
                                if(dialog != null){
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        });
                    } else {
                        Log.e("aaa", "新用户");
                        // A new account is filled in; the login returned no error to get here.
                        if (e == null) {
                            // Marks which platform the new account is bound to: QQ also stores
                            // qqUnionId when known, WeChat stores the unionid from the OAuth data,
                            // and Weibo only the flag. These puts are saved later by
                            // checkUserName.
                            if (media == SHARE_MEDIA.QQ) {
                                AVUser.getCurrentUser().put("bindQQ", true);
                                if(!TextUtils.isEmpty(qqUid)){
                                    AVUser.getCurrentUser().put("qqUnionId",qqUid);
                                }
                            } else if (media == SHARE_MEDIA.WEIXIN) {
                                AVUser.getCurrentUser().put("bindWechat", true);
                                AVUser.getCurrentUser().put("wechatUnionId", data.get("unionid"));
                            }else if(media == SHARE_MEDIA.SINA){
                                AVUser.getCurrentUser().put("bindWeibo", true);
                            }

                            // Fetches the platform profile to fill in avatar and username; on
                            // error or cancel only a toast is shown and the pending puts are not
                            // saved here, leaving the activity open.
                            shareAPI.getPlatformInfo(LoginActivity.this, media, new  UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    L.e("aaa--"+map.keySet());
                                    // The avatar is set only when iconurl is non-empty; otherwise
                                    // the field is left as it was.
                                    if (!TextUtils.isEmpty(map.get("iconurl"))) {
                                        // Built from a name, the remote icon URL and an empty
                                        // metadata map.
                                        AVFile avatar = new AVFile("avatar.png",map.get("iconurl"),
                                                new HashMap<String,Object>());
                                        AVUser.getCurrentUser().put("avatar",avatar);
                                    }
                                   // Saving and the success steps happen inside checkUserName, so
                                   // this call ends the new-account flow.
                                   checkUserName(map.get("name"));
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {
                                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the cloud function getNonRepetitiveUsername about the platform screen name and, if it
     * returns a non-null result without error, uses its toString as the username; otherwise the
     * username is left unchanged. One save then stores everything put on the new account.
     */
    private void checkUserName(final String screenName) {
        Map<String, Object> params = new HashMap<>();
        params.put("username",screenName);
        AVCloud.callFunctionInBackground("getNonRepetitiveUsername", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, AVException e) {
                L.e("aaa--"+screenName+e+o);
                if (e == null&&o!=null) {
                    AVUser.getCurrentUser().put("username",o.toString());
                }

                // The save runs whether or not the name lookup worked, so the bind flags, union id
                // and avatar are still stored.
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                        loginSucc();
                        if(dialog != null){
                            dialog.dismiss();
                        }
                        finish();
                    }
                });
            }
        });
    }

    //按微信unionId查询已有的授权数据，再进行第三方登录
    private void checkWechatUser(final Map<String, String> data) {
        Map<String, Object> params = new HashMap<>();
        params.put("unionId", data.get("unionid"));
        AVCloud.callFunctionInBackground("getUserAuthDataByWechatUnionId_v2", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, AVException e) {
                // If the lookup returns a map, its stored access_token, expires_in and openid are
                // used, so the login matches the account already holding that unionId; otherwise
                // the fresh OAuth values are used. The cast assumes the function returns a
                // HashMap.
                if (e == null&&o!=null) {
                    HashMap authData = (HashMap)o;
                    userAuth = new AVUser.AVThirdPartyUserAuth((String) authData.get("access_token"), (String) authData.get("expires_in"), "weixin", (String) authData.get("openid"));
                } else {
                    userAuth = new AVUser.AVThirdPartyUserAuth(data.get("access_token"), data.get("expires_in"), "weixin", data.get("openid"));
                }
                // Called on both branches with the original OAuth data, from which the new-account
                // branch reads unionid.
                leanCloudLogin(SHARE_MEDIA.WEIXIN, data);
            }
        });
    }

    //按QQ accessToken查询已有的授权数据，再进行第三方登录
    private void checkQQUser(final Map<String, String> data) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken",data.get("access_token"));
        AVCloud.callFunctionInBackground("getUserAuthDataByQQAccessToken", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object o, AVException e) {
                L.i("qq"+"--22-"+e);
                // Three cases: a result with a non-empty unionId keeps that id in qqUid and logs
                // in with the fresh OAuth values; a result without one logs in with the stored
                // access_token, expires_in and openid from the result; an error or null result
                // falls back to the fresh OAuth values.
                if (e == null&&o!=null) {
                    HashMap authData = (HashMap)o;
                    String unionId = (String)authData.get("unionId");
                    if(!TextUtils.isEmpty(unionId)){
                        qqUid =unionId;
                        userAuth = new AVUser.AVThirdPartyUserAuth(data.get("access_token"), data.get("expires_in"), "qq", data.get("openid"));
                    }else{
                        userAuth = new AVUser.AVThirdPartyUserAuth((String) authData.get("access_token"), (String) authData.get("expires_in"), "qq", (String) authData.get("openid"));
                    }
                } else {
                    userAuth = new AVUser.AVThirdPartyUserAuth(data.get("access_token"), data.get("expires_in"), "qq", data.get("openid"));
                }
                leanCloudLogin(SHARE_MEDIA.QQ, data);
            }
        });
    }


    /**
     * 显示隐私政策弹框
     */
    private void showPrivacyDialog() {
        // The flag is saved only when the user accepts, so the dialog comes back on each launch of
        // this screen until then.
        boolean showed = SharedParametersService.getBooleanValue(this,"PRIVACY_SHOW");
        if(showed){
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void clickScan() {
                // Declining closes the login screen without saving the flag.
                finish();
            }

            @Override
            public void clickSure() {
                SharedParametersService.saveBooleanValue(LoginActivity.this,"PRIVACY_SHOW",true);
            }
        });
        privacyDialog.show();
    }
}
