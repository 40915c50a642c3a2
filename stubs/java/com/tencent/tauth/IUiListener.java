// Stand-in for the QQ open SDK's IUiListener (the SDK is not served in any registry).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
