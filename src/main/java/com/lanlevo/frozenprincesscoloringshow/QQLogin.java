/*
 * Wraps the QQ SDK login for one caller at a time. login creates the Tencent client if needed,
 * stores the callback and starts authorisation with this object as the listener. The activity
 * forwards activity results to the SDK through onActivityResult. onComplete stores the token and
 * open id, and then updateUserInfo fetches the profile and posts it to mHandler, which calls
 * successCallback. Every outcome ends in callbackAndRelease, which reports to the callback and
 * drops the shared instance, so the next sharedInstance call builds a fresh object.
 */
package com.lanlevo.frozenprincesscoloringshow;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lantarel.MyHelper;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener {

    public interface Callback {
        void QQLoginCallback(boolean ret, String openid, String nickname, String accessToken);
    }

    /**
     * Cleared after every reported result, so each login normally runs on a new object with its
     * own Tencent client.
     */
    private static QQLogin instance;
    public static synchronized QQLogin sharedInstance() {
        if(instance == null)
        {
            instance = new QQLogin();
        }
        return instance;
    }

    private Callback mCallback;
    private Tencent mTencent;
    private UserInfo mInfo;

    /**
     * Replaces any earlier callback, so only the latest caller hears the result.
     */
    public void login(String appId, String authority, final Callback callback) {
        if(mTencent == null) {
            mTencent = Tencent.createInstance(appId, MyHelper.getInstance().getActivity().getApplicationContext(), authority);
        }
        mCallback = callback;
        mTencent.login(MyHelper.getInstance().getActivity(), "get_simple_userinfo", this);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored when no login object exists, for example after a result has already released it.
        if (instance != null) {
            instance.doOnActivityResult(requestCode,
                    resultCode, data);
        }
    }

    private void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go to the SDK, and only once a client exists; all other
        // codes are ignored.
        if (mTencent != null &&
                (requestCode == 11101 ||
                requestCode ==10102)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    private void callbackAndRelease(boolean ret, String openid, String nickname, String accessToken) {
        if(mCallback != null)
        {
            mCallback.QQLoginCallback(ret, openid, nickname, accessToken);
        }
        // After this, static onActivityResult ignores results until login is called on a new
        // instance.
        instance = null;
    }

    private void successCallback(String nickname) {
        // Reads back the open id and token that onComplete stored on the client.
        String openid = mTencent.getOpenId();
        String accessToken = mTencent.getAccessToken();
        callbackAndRelease(true, openid, nickname, accessToken);
    }

    private void failedCallback() {
        callbackAndRelease(false, "", "", "");
    }

    @Override
    public void onComplete(Object object) {
        if (object == null) {
            failedCallback();
            return;
        }
        JSONObject loginJson = (JSONObject) object;
        // An empty JSON object counts as failure, the same as null.
        if (loginJson != null && loginJson.length() == 0) {
            failedCallback();
            return;
        }
        String accessToken = null;
        String expires = null;
        String openId = null;
        try {
            accessToken = loginJson.getString("access_token");
            expires = loginJson.getString("expires_in");
            openId = loginJson.getString("openid");
            // The session is stored only when all three values are non-empty. If a key is missing,
            // getString throws, the exception is ignored, and nothing is stored.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(accessToken, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception ignored) {

        }

        updateUserInfo();
    }

    @Override
    public void onError(UiError uiError) {
        failedCallback();
    }

    @Override
    public void onCancel() {
        failedCallback();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // All three user-info outcomes arrive with what 0. An error or cancel gives a null
            // obj, so the login is still reported as successful, with an empty nickname.
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                String nickname = "";
                if (response != null && response.has("nickname")) {
                    try {
                        nickname = response.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                successCallback(nickname);
            }
        }
    };

    private void updateUserInfo() {
        IUiListener listener;
        // Without a valid session, no user info is fetched and the login is reported as failed.
        if (mTencent != null && mTencent.isSessionValid()) {
            // Complete, error and cancel all become one message to mHandler, so success is
            // reported from the handler's thread rather than from the SDK callback.
            listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    callback(null);
                }
                @Override
                public void onComplete(final Object response) {
                    callback(response);
                }
                @Override
                public void onCancel() {
                    callback(null);
                }

                private void callback(Object obj) {
                    Message msg = new Message();
                    msg.obj = obj;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            };

            mInfo = new UserInfo(MyHelper.getInstance().getActivity(), mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        } else {
            failedCallback();
        }
    }
}
