// Stand-in for the QQ open SDK's UserInfo (the SDK is not served in any registry): the user-info
// server can't be reached here, so every request answers onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-2, "user info server unreachable", null));
    }
}
