// Stand-in for the GDT ad SDK's banner (the SDK is not served in any registry): no network, it
// serves a blank placeholder ad and calls the listener on the main thread in the SDK's order. A
// click on the placeholder asks the DownloadConfirmListener, as the SDK does for an app download.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnifiedBannerADListener listener;
    private DownloadConfirmListener downloadConfirmListener;

    public UnifiedBannerView(final Activity activity, String posId, final UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onADClicked();
                if (downloadConfirmListener != null) {
                    downloadConfirmListener.onDownloadConfirm(activity, 0, "", new DownloadConfirmCallBack() {
                        @Override
                        public void onConfirm() {
                            Log.i("GDT", "download confirmed");
                        }

                        @Override
                        public void onCancel() {
                            Log.i("GDT", "download cancelled");
                        }
                    });
                }
            }
        });
    }

    /**
     * The placeholder never changes, so there is nothing to refresh.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdError error = AdError.checkNetwork(getContext());
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("AD");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.BLACK);
                placeholder.setBackgroundColor(Color.LTGRAY);
                addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                listener.onADReceive();
                listener.onADExposure();
            }
        });
    }

    public void setDownloadConfirmListener(DownloadConfirmListener downloadConfirmListener) {
        this.downloadConfirmListener = downloadConfirmListener;
    }
}
