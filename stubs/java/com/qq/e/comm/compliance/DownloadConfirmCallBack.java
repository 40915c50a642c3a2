// Stand-in for the GDT ad SDK's DownloadConfirmCallBack (the SDK is not served in any registry).
package com.qq.e.comm.compliance;

public interface DownloadConfirmCallBack {
    void onConfirm();

    void onCancel();
}
