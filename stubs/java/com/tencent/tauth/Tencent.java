// Stand-in for the QQ open SDK's sign-in (the SDK is not served in any registry): login starts the
// QQ app's login screen for result with request code 11101; the JSON response that the result's
// data carries under "key_response" goes to the listener. The session it is given is kept in a
// QQToken.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.action.LOGIN");
        intent.putExtra("app_id", qqToken.getAppId());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    /**
     * RESULT_OK hands the response to onComplete, RESULT_CANCELED gives onCancel, anything else,
     * or a response that is not JSON, gives onError.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("key_response")));
                return true;
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad login response", e.getMessage()));
                return true;
            }
        }
        listener.onError(new UiError(resultCode, "login failed", null));
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
