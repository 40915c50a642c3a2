/*
 * Declares what a platform helper needs from its host: the current activity, an absolute layout to
 * attach ad views to, and the purchase, AR camera, in-app web view and Unity callbacks that are
 * forwarded to it.
 */
package com.lantarel;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.AbsoluteLayout;

public interface MyHelperIB {
    // 获取当前的Activity
    Activity getActivity();

    // 获取当前的Activity layout, 用来在上面添加广告View等
    AbsoluteLayout getLayout();

    void iapSuccess(String iapName);

    boolean isUnity();

    boolean onARCameraComplete(String imagePath);

    boolean onBeforeHandleMessage(Message msg);

    String onBeforeHandleRetStringMessage(int msgId, String param);

    boolean onBeforeShowARDialogPrompt(String params);

    void onInnerWebViewDialogClose();

    void onInnerWebViewDialogShow();

    void onInnerWebViewJsCallNative(String cmd, String data);

    void onInnerWebViewJsCallNativeCallback(String key, String cmd, String data);

    boolean onShowARCameraDialog(Uri localAppPath, String webPath);

    void unityCallback(int callbackTag, String str, int what);
}
