/*
 * Base activity that makes sure the audio SDK holds a valid access token whenever a screen built
 * on it resumes. onCreate prepares the auth info and the single-sign-on handler. onResume checks
 * the stored token, and when it is invalid or expired, getThirdToken asks the cloud backend for an
 * id and token pair and hands them to the handler. CustomAuthListener receives the outcome, and
 * onActivityResult forwards results so the handler can finish its flow. onDestroy shuts the shared
 * player down when nothing is queued.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.handler.XmlySsoHandler;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuth2AccessToken;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;
import com.ximalaya.ting.android.opensdk.auth.utils.AccessTokenKeeper;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashMap;

public class XmlyBaseActivity extends XCZBaseFragmentActivity {

    public static final String REDIRECT_URL = "https://app-backend.example/xmly/auth";
    /**
     * 授权实例
     */
    private XmlyAuthInfo mAuthInfo;
    /**
     * 单点登录实现类
     */
    private XmlySsoHandler mSsoHandler;
    /**
     * 授权信息类
     */
    private XmlyAuth2AccessToken mAccessToken;
    protected LoadingDialog dialog;
    /**
     * Id and token returned by the cloud function, kept in fields so onComplete can pass them on
     * after the asynchronous authorization returns.
     */
    private String uid;
    private String thirdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(this);
        // If the SDK throws here, the exception is only printed, and mAuthInfo is still null when
        // it is passed to the handler below.
        try {
            /**
             * 第三方授权信息
             */
            mAuthInfo = new XmlyAuthInfo(this, CommonRequest.getInstanse()
                    .getAppKey(), CommonRequest.getInstanse().getPackId(), REDIRECT_URL, CommonRequest.getInstanse().getAppKey());
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
        mSsoHandler = new XmlySsoHandler(this, mAuthInfo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        XmlyAuth2AccessToken tokens = AccessTokenKeeper.readAccessToken(this);
        // Re-authorizes when the stored token reports an invalid session or its expiry is earlier
        // than the current time in milliseconds. For example, an expiresAt 1000 ms behind now
        // triggers getThirdToken.
        if (!tokens.isSessionValid()||tokens.getExpiresAt()<System.currentTimeMillis()) {
            getThirdToken();
        }
    }

    /**
     * Receives the result of authorizeByThird and dismisses the dialog on success, error and
     * cancel alike.
     */
    class CustomAuthListener implements IXmlyAuthListener {
        @Override
        public void onComplete(Bundle response) {
            if (dialog != null) {
                dialog.dismiss();
            }
            mAccessToken = XmlyAuth2AccessToken.parseAccessToken(response);
            L.i("ascess---" + mAccessToken);
            // uid and thirdToken are the fields set in getThirdToken just before authorizeByThird,
            // so that assignment must happen before the call for the right pair to be stored here.
            AccessTokenManager.getInstanse().setAccessTokenAndUidByThirdType(mAccessToken.getToken(), mAccessToken.getExpiresAt(),
                    uid, thirdToken);
        }

        @Override
        public void onXmlyException(XmlyException e) {
            L.i("ascess---ee" + e);
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onCancel() {
            if (dialog != null) {
                dialog.dismiss();
            }
            L.i("ascess---cancel");
        }
    }

    protected void getThirdToken() {
        // Without a logged-in cloud user, no token is requested and the stored token is left as it
        // is.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVCloud.callFunctionInBackground("getXMExchangeIdAndToken", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Only a HashMap result is used. Errors, null results and other types are dropped
                // silently, and nothing retries until the next onResume.
                if (e == null && o != null && o instanceof HashMap) {
                    HashMap<String, String> result = (HashMap<String, String>) o;
                    uid = result.get("id");
                    thirdToken = result.get("token");
                    L.i("third--");
                    mSsoHandler.authorizeByThird(uid, thirdToken, new CustomAuthListener());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result so the sign-on handler can complete an authorization that
        // went through another activity.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared player only when its play list is null or empty, so queued playback
        // outlives this activity.
        if (XmPlayerManager.getInstance(this).getPlayList()==null
                ||XmPlayerManager.getInstance(this).getPlayList().size()==0){
            XmlyPlayer.close();
        }

    }
}
