/*
 * Shows ads from the com.qq.e ad SDK on behalf of the MyHelperCN platform helper: a splash ad at
 * startup, plus banner and interstitial ads that the native side drives through handled messages.
 * startAd reads ad ids from manifest metadata and uses a first-launch flag and disadsp() to decide
 * whether the splash shows now and whether banner and interstitial start now or after a delayed
 * resume. Separately, agreeing to the privacy policy starts banner and interstitial. The SDK is
 * initialised once, lazily, before any ad object is built. Banner state is the bannerAd and
 * bannerAdContainer pair plus two visibility flags, and interstitial state is a ready flag and a
 * retry counter; one download-confirmation dialog listener serves all three ad types.
 */
package com.lantarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

public class MyHelperGDT extends MyHelperCN {
    /**
     * Position sentinels parsed by showBanner; any other value is an absolute pixel coordinate. X
     * and Y both use -2, but it means centred for X and bottom for Y.
     */
    private static final int ADPOS_X_LEFT = -1;
    private static final int ADPOS_X_CENTER = -2;
    private static final int ADPOS_Y_BOTTOM = -2;
    private static final int ADPOS_Y_TOP = -1;
    /**
     * Size sentinels: 0 keeps the computed banner size and -1 stretches to the screen.
     */
    private static final int ADWH_AUTO = 0;
    private static final int ADWH_FULLSCREEN = -1;

    /**
     * One static listener is attached to banner, interstitial and splash ads alike. Its dialog
     * cannot be dismissed without a choice, so the SDK callback always gets either onConfirm or
     * onCancel, and the choice is logged as an analytics event with "true" or "false".
     */
    private static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack) {
            new AlertDialog.Builder(activity).setTitle("下载").setMessage("是否开始下载此应用？\n开始下载后可点击通知栏取消。")
                    .setPositiveButton("开始下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callBack.onConfirm();
                            MyHelper.umengEvent("AdDownloadConfirm", "true");
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callBack.onCancel();
                    MyHelper.umengEvent("AdDownloadConfirm", "false");
                }
            }).setCancelable(false).create().show();
        }
    };

    //===========================================================
    // banner
    //===========================================================
    private String adAppId;
    private String bannerAdId;
    /**
     * Banner size in dp, set by _startBanner; it stays 0 until then.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    private UnifiedBannerView bannerAd = null;
    /**
     * Set by the first exposure callback and cleared only by removeBanner. hideBanner leaves it
     * true, so a hidden and reshown banner counts as loaded at once.
     */
    private boolean bannerLoaded = false;
    /**
     * Requested visibility: set on entry to showBanner, cleared by hideBanner. An exposure that
     * arrives after a hide uses it to hide the banner again.
     */
    private boolean bannerAdVisible = false;
    private RelativeLayout bannerAdContainer = null;

    //===========================================================
    // interstitial
    //===========================================================
    private String interstitialAdId;
    private UnifiedInterstitialAD interstitialAd = null;
    private boolean interstitialAdIsReady = false;
    /**
     * Captured when an interstitial is shown and read when it closes, to decide whether reward
     * callbacks go to native code.
     */
    private boolean isRewardedInterstitial;

    //===========================================================
    // splash
    //===========================================================
    private RelativeLayout splashAdContainer = null;
    private SplashAD splashAd = null;
    /**
     * Tells onActivityResume to start banner and interstitial after a delay. onActivityResume
     * clears it on every call, so that delayed start runs at most once per startAd.
     */
    private boolean waitStartAdOnResume = false;
    private boolean checkOptionalPermissions = true;

    private static final int ID_SKIP_LBL_TIME = 2797456;
    private ImageView btnBannerClose = null;
    private boolean isAdAppIdInited = false;
    /**
     * Consecutive interstitial load failures; reset on a successful load and on every resume.
     */
    private int interstitialRetryCount = 0;

    public MyHelperGDT() {
        super();

        MyLog.LOGD("-- for gdt --");
    }

    /**
     * Strips the first four characters of a metadata value longer than four, so "abcd1234" yields
     * "1234". Shorter values are returned unchanged, and a missing or empty one becomes null,
     * which callers treat as "this ad type is not configured".
     */
    private String getMetaDataIdString(String key) {
        String ret = MyHelper.getMetaData(key);
        if (ret != null && ret.length() > 4)
            return ret.substring(4);
        return blankToNull(ret);
    }

    public void startAd() {
        // 0. applicationId
        this.adAppId = getMetaDataIdString("GDT_APP_ID");

        // 1. check firstLaunch
        boolean _firstLaunch = MyHelper.readSharedPreferencesInt("firstRunGDT", 1) == 1;
        // Read with default 1 and written back as 0, so only the first run after install sees
        // true, and that run shows no ads from startAd.
        if (_firstLaunch) {
            MyHelper.writeSharedPreferencesInt("firstRunGDT", 0);
        }

        // 2. check disadsp
        boolean disableAd = _firstLaunch || disadsp();

        // 3. start splash ad
        if (!disableAd)
            _startSplash();

        // 4. start bannerAd & interstitialAd
        if (!disableAd && havePermissionToRun()) {
            // With a permission check, banner and interstitial start immediately; otherwise the
            // start is deferred to the next resume.
            _startBannerAndInterstitial();
        } else {
            waitStartAdOnResume = true;
        }

        // When ads are disabled for this run, both flags are cleared so onActivityResume schedules
        // nothing. onUserAgreedPrivacyPolicy can still start banner and interstitial later.
        if (disableAd) {
            waitStartAdOnResume = false;
            checkOptionalPermissions = false;
        }
    }

    /**
     * Initialises the SDK with adAppId once per helper; it relies on startAd having read adAppId
     * first. Every path that builds an ad object calls this before doing so.
     */
    private void lazyInitAdAppId() {
        if (!isAdAppIdInited) {
            GDTADManager.getInstance().initWith(this.getActivity(), this.adAppId);
            isAdAppIdInited = true;

            String store = MyHelper.getPlatformStoreName();
            int channelId = -1;
            if ("QQ".equals(store)) {
                channelId = 9;
            } else if ("Huawei".equals(store)) {
                channelId = 8;
            } else if ("Flyme".equals(store)) {
                channelId = 13;
            } else if ("Oppo".equals(store)) {
                channelId = 6;
            } else if ("Vivo".equals(store)) {
                channelId = 7;
            } else if ("XiaoMi".equals(store)) {
                channelId = 10;
            } else if ("Baidu".equals(store)) {
                channelId = 12;
            }
            // A store name with no match leaves the channel at -1, so GlobalSetting is not touched
            // and the SDK keeps its default.
            if (channelId != -1) {
                GlobalSetting.setChannel(channelId);
            }
        }
    }

    /**
     * Starts banner and interstitial only after the parent has handled the agreement, so the SDK
     * is not initialised before consent.
     */
    @Override
    protected void onUserAgreedPrivacyPolicy() {
        super.onUserAgreedPrivacyPolicy();

        // 在同意隐私协议时，才开始Banner和Interstitial广告
        _startBannerAndInterstitial();
    }

    /**
     * Can run more than once (privacy agreement, delayed resume). Each run reloads the ids and
     * builds a new interstitial object, replacing the previous one. Removed ads skip everything,
     * including SDK initialisation.
     */
    private void _startBannerAndInterstitial() {
        if (MyHelper.isAdsRemoved()) return;
        lazyInitAdAppId();

        // With "GDTMustPermis" set to "true", banner and interstitial also require
        // havePermissionToRun(); any other value skips that check.
        boolean must = "true".equals(MyHelper.getKeyValue("GDTMustPermis"));
        if (!must || havePermissionToRun()) {
            _startBanner();
            _startInterstitial();
        }
    }

    /**
     * Only computes the banner size and reads its id; the banner view itself is created on the
     * first showBanner. The height is the screen width divided by 6.4: a 1080 px wide screen gives
     * round(168.75) = 169 px, and both values are stored in dp.
     */
    private void _startBanner() {
        // 5. Banner ad
        Point displaySize = new Point();
        this.getActivity().getWindowManager().getDefaultDisplay().getSize(displaySize);

        this.bannerWidth = MyHelper.px2dip(this.getActivity(), displaySize.x);// 宽度attr.x
        this.bannerHeight = MyHelper.px2dip(this.getActivity(), java.lang.Math.round(displaySize.x / 6.4f)); //高度, 设置为宽度的1/6.4

        this.bannerAdId = getMetaDataIdString("GDT_BANNER_ID");
    }

    private void _startInterstitial() {
        // 6. interstitialAd
        this.interstitialAdId = getMetaDataIdString("GDT_INTERSTITIAL_ID");
        // initInterstitial returns at once when the id is null, leaving interstitialAd as it was.
        initInterstitial();
    }

    /**
     * Skipped silently when no splash id is configured; showSplashAd reads the same id again.
     */
    private void _startSplash() {
        if (MyHelper.isAdsRemoved()) return;
        lazyInitAdAppId();
        if (getMetaDataIdString("GDT_SPLASH_ID") == null) {
            return;
        }
        showSplashAd();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // The parent handler gets the first chance. Here, the more-games update and unknown ids
        // report not handled, and the fullscreen and video actions are consumed with no action.
        if (super.onHandleMessage(msg)) {
            return true;
        }

        int msgId = msg.what;

        // For the show-banner action, "param" carries the comma-separated layout string that
        // showBanner parses.
        Bundle data = msg.getData();
        String sParam = data.getString("param");
        switch (msgId) {
            case _ACTION_VOID_SHOW_ADS:
                // *********************************************
                // show banner
                // *********************************************
                showBanner(sParam);
                break;
            case _ACTION_VOID_HIDE_ADS:
                // *********************************************
                // HideBanner
                // *********************************************
                hideBanner();
                break;
            case _ACTION_VOID_MOREGAME_UPDATE:
                return false;
            case ACTION_VOID_CHARTBOOST:
                // *********************************************
                // ShowInterstitial
                // *********************************************
                showInterstitial(false);
                break;
            case _ACTION_VOID_REMOVE_ADS:
                // *********************************************
                // RemoveBanner
                // *********************************************
                removeBanner();
                break;
            case _ACTION_VOID_PREPARE_ADS_FULLSCREEN:
            case ACTION_VOID_ADCOLONY_PLAY_VIDEO:
            case _ACTION_VOID_SHOW_ADS_FULLSCREEN:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected String onHandleRetStringMessage(int msgId, String param) {
        String retString = null;

        switch (msgId) {
            // The video-ready query is answered "0" by this helper in every case.
            case ACTION_RETSTR_ADCOLONY_IS_READY:
                retString = "0";
                break;
            // Reports "Y" once a banner has been requested and not hidden, even before any ad has
            // been exposed.
            case _ACTION_RETSTR_ADS_VISIBLE:
                // ***********************************************
                // GetBannerExist
                // ***********************************************
                if (this.bannerAdContainer != null && this.bannerAdVisible)
                    retString = "Y";
                else
                    retString = "N";
                break;
            case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
                // Unlike _ACTION_RETSTR_ADS_VISIBLE, this also needs a first exposure, because bannerLoaded is set only in
                // onADExposure.
                if (this.bannerAdVisible && this.bannerLoaded)
                    retString = "Y";
                else
                    retString = "N";
                break;
            // The size comes back in pixels, for example "{1080,169}" for the 1080 px wide screen
            // traced in _startBanner; before _startBanner both dp values are 0.
            case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
                // 返回"{广告宽度,广告高度}"
                retString = "{" + MyHelper.dip2px(activityInterface.getActivity(), this.bannerWidth) + "," + MyHelper.dip2px(activityInterface.getActivity(), this.bannerHeight) + "}";
                break;
            default:
                break;
        }

        // A query this helper does not answer falls through to the parent.
        if (retString != null)
            return retString;

        return super.onHandleRetStringMessage(msgId, param);
    }

    /**
     * Converts the stored dp size back to pixels, the same values that the size query returns as a
     * string.
     */
    public Point getBannerSizePixels() {
        return new Point(MyHelper.dip2px(activityInterface.getActivity(), this.bannerWidth), MyHelper.dip2px(activityInterface.getActivity(), this.bannerHeight));
    }

    public void showBannerTop() {
        // Produces ",-2,-1,0,0,0,0,0", which splits into eight fields: empty, centre, top, auto
        // width, auto height, and three zeros.
        showBanner("," + ADPOS_X_CENTER + "," + ADPOS_Y_TOP + ",0,0,0,0,0");
    }

    public void showBannerBottom() {
        showBanner("," + ADPOS_X_CENTER + "," + ADPOS_Y_BOTTOM + ",0,0,0,0,0");
    }

    /**
     * Needs at least eight comma-separated fields. Fields 1 and 2 are X and Y, fields 3 and 4 are
     * width and height, and fields 6 and 7 are pixel offsets added last; fields 0 and 5 are
     * ignored. The first call creates the banner and loads it, later calls only move it, and they
     * reload it only if it was hidden. No banner id means no banner at all.
     */
    public void showBanner(String sParam) {
        if (this.bannerAdId == null) return;
        this.bannerAdVisible = true;
        String[] sArray = sParam.split(",");

        int adWidth = this.bannerWidth;
        int adHeight = this.bannerHeight;
        int adX = Integer.parseInt(sArray[1]);
        int adY = Integer.parseInt(sArray[2]);
        // The parsed width and height replace the stored size at once; the stored size returns
        // only through the ADWH_AUTO case below.
        adWidth = Integer.parseInt(sArray[3]);
        adHeight = Integer.parseInt(sArray[4]);

        Point displaySize = MyHelper.getScreenSize();

        if (adWidth == ADWH_AUTO) adWidth = MyHelper.dip2px(activityInterface.getActivity(), this.bannerWidth); // 广告宽度，为原始大小
        else if (adWidth == ADWH_FULLSCREEN) adWidth = displaySize.x; // 广告宽度，为全屏

        if (adHeight == ADWH_AUTO) adHeight = MyHelper.dip2px(activityInterface.getActivity(), this.bannerHeight); // 广告高度，为原始大小
        else if (adHeight == ADWH_FULLSCREEN) adHeight = displaySize.y; // 广告高度，为全屏

        // Centring uses the final width. For example, a 1920 px wide screen with a 1080 px banner
        // gives X = 420, and bottom placement on a 1080 px tall screen with a 169 px banner gives
        // Y = 911.
        if (adX == ADPOS_X_CENTER) adX = (displaySize.x - adWidth) / 2; // 广告X，为水平居中
        else if (adX == ADPOS_X_LEFT) adX = 0; // 广告X，为水平居左

        if (adY == ADPOS_Y_TOP) adY = 0; // 广告Y，为顶部
        else if (adY == ADPOS_Y_BOTTOM) adY = displaySize.y - adHeight; // 广告Y，为底部

        // Offsets are applied after the sentinels are resolved, so they shift centred or
        // edge-aligned positions too.
        adX += Integer.parseInt(sArray[6]);
        adY += Integer.parseInt(sArray[7]);

        // 创建或显示
        if (this.bannerAd == null) {
            // The container is placed on the absolute layout at the computed rectangle; the SDK
            // view is then aligned inside it.
            this.bannerAdContainer = new RelativeLayout(this.getActivity());
            this.bannerAdContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(adWidth, adHeight, adX, adY));
            AbsoluteLayout layout = this.getAbsLayout();
            layout.addView(this.bannerAdContainer);
            // The callbacks reach the outer fields directly, so they see the current bannerAd and
            // visibility flags rather than values from creation time.
            this.bannerAd = new UnifiedBannerView(this.getActivity(), this.bannerAdId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    MyLog.MyLogE(String.format("gdt Banner onNoAD，eCode = %d, eMsg = %s", adError.getErrorCode(), adError.getErrorMsg()));

                    // 加载失败时，隐藏关闭按钮
                    if (btnBannerClose != null) {
                        btnBannerClose.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onADReceive() {
                    if (isNeedConfirmWhenDownload()) {
                        bannerAd.setDownloadConfirmListener(DOWNLOAD_CONFIRM_LISTENER);
                    }
                }

                @Override
                public void onADExposure() {
                    bannerLoaded = true;
                    if (onBannerCallback != null) {
                        onBannerCallback.onBannerLoaded();
                    }
                    // Loading is asynchronous, so hideBanner may have run meanwhile; the banner is
                    // hidden again here so a late exposure does not show it.
                    if (!bannerAdVisible) {
                        hideBanner();
                    }
                    // 加载成功时，显示关闭按钮
                    if (btnBannerClose != null) {
                        btnBannerClose.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onADClosed() {
                    MyLog.MyLogD("banner ad closed.");
                }

                @Override
                public void onADClicked() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADCloseOverlay() {
                }
            });

            // 30秒自动刷新
            this.bannerAd.setRefresh(30);

            // Only a final Y of exactly 0 aligns the view to the container top. A top banner moved
            // by a positive Y offset is aligned to the bottom instead.
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (adY == 0) { // 在顶部
                adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else { // 在底部
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            this.bannerAdContainer.addView(this.bannerAd, adParams);

            this.bannerAd.loadAD();
        } else {
            // The container is repositioned on every call. A hidden banner also gets auto refresh
            // restored and a fresh load, because hideBanner set refresh to 0.
            AbsoluteLayout.LayoutParams adParams = new AbsoluteLayout.LayoutParams(adWidth, adHeight, adX, adY);
            this.bannerAdContainer.setLayoutParams(adParams);
            if (this.bannerAdContainer.getVisibility() == View.INVISIBLE) {
                this.bannerAdContainer.setVisibility(View.VISIBLE);
                this.bannerAd.setRefresh(30);
                this.bannerAd.loadAD();
            }
        }

        MyLog.LOGD("gdt show banner:{" + adX + "," + adY + "}{" + adWidth + "," + adHeight + "}");
    }

    @Override
    public View getAdBannerView() {
        return this.bannerAdContainer;
    }

    /**
     * Relies on bannerAd being non-null whenever the container is, because showBanner creates both
     * together and removeBanner clears both together.
     */
    public void hideBanner() {
        if (this.bannerAdContainer == null) return;
        MyLog.LOGD("gdt hide banner");
        this.bannerAdVisible = false;
        this.bannerAdContainer.setVisibility(View.INVISIBLE);
        this.bannerAd.setRefresh(0); // 取消自动刷新
    }

    /**
     * Hides first so refresh stops, then detaches and drops both objects. bannerLoaded is reset so
     * that the next showBanner builds and reports a new banner.
     */
    public void removeBanner() {
        if (this.bannerAdContainer != null) {
            MyLog.LOGD("gdt remove banner");
            this.hideBanner();
            AbsoluteLayout layout = this.getAbsLayout();
            layout.removeView(this.bannerAdContainer);
            this.bannerAdContainer = null;
            this.bannerAd = null;
            this.bannerLoaded = false;
        }
    }

    /**
     * Builds a new interstitial and starts loading it at once. The ready flag is reset before
     * loading so that a show cannot reach a previous object's state.
     */
    protected void initInterstitial() {
        if (this.interstitialAdId == null) return;

        this.interstitialAd = new UnifiedInterstitialAD(this.getActivity(), this.interstitialAdId, new UnifiedInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                MyLog.MyLogE(String.format("gdt LoadInterstitialAd Fail, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));

                interstitialAdIsReady = false;
                // The count is incremented before the test, so after the initial load at most nine
                // retries follow, one second apart, and then loading stops until a resume or a
                // show request.
                if (++interstitialRetryCount < 10)
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            interstitialAd.loadAD();
                        }
                    }, 1000);
            }

            @Override
            public void onADReceive() {
                interstitialAdIsReady = true;
                interstitialRetryCount = 0;
                if (isNeedConfirmWhenDownload()) {
                    interstitialAd.setDownloadConfirmListener(DOWNLOAD_CONFIRM_LISTENER);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpened() {
                MyHelper.setInterstitialShownTime();
            }

            @Override
            public void onADClosed() {
                // A rewarded interstitial sends start, reward (value 1) and stop to native code in
                // that order, all when the ad closes.
                if (isRewardedInterstitial) {
                    MyHelper.javaCallbackNative(0, "", _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START);
                    MyHelper.javaCallbackNative(1, "", _ACTION_VOID_CALLBACK_ADCOLONY_REWARD);
                    MyHelper.javaCallbackNative(0, "", _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);
                }

                MyHelper.setInterstitialShownTime();
                // 广告播放完毕后，重新加载一次新广告
                interstitialAdIsReady = false;
                interstitialAd.loadAD();
            }
        });

        interstitialAdIsReady = false;
        interstitialAd.loadAD();
    }

    public boolean isInterstitialReady() {
        return this.interstitialAd != null && this.interstitialAdIsReady;
    }

    /**
     * When no ad is ready, this only starts a load; nothing is shown and the caller gets no
     * signal. The param is stored only on the ready path.
     */
    public void showInterstitial(boolean param) {
        if (this.interstitialAd == null) return;

        if (this.interstitialAdIsReady) {
            // 广告已准备好，直接显示
            MyLog.LOGD("gdt Interstitial is ready." + " call showAd, isRewarded:" + param);

            // 记录是否为激励式插屏广告
            this.isRewardedInterstitial = param;

            this.interstitialAd.show();
        } else {
            // 广告还没有准备好，重新加载
            MyLog.LOGD("gdt Interstitial is not ready, try again.");
            this.interstitialAd.loadAD();
        }
    }

    /**
     * Maps null and "" to null; any other string, even whitespace, is returned as is.
     */
    protected String blankToNull(String st) {
        if (st == null || st.equals("")) return null;
        return st;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onActivityCreate() {
    }

    @Override
    protected void onActivityStart() {
    }

    /**
     * Schedules a 3-second delayed start of banner and interstitial when startAd asked for it.
     * Then both flags are cleared, so later resumes schedule nothing more.
     */
    @Override
    protected void onActivityResume() {
        if (this.waitStartAdOnResume) {
            // 延时3秒以后，再启动广告
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _startBannerAndInterstitial();
                }
            }, 3000);
        } else {
            if (this.checkOptionalPermissions) {
                this.checkOptionalPermissions = false;
            }
        }
        this.waitStartAdOnResume = false;
        this.checkOptionalPermissions = false;

        this.interstitialRetryCount = 0; //重置失败次数
        // Returning from the background resets the retry budget and reloads an interstitial that
        // is not ready, which restarts loading after the retry cap has stopped it.
        if (MyHelper.getInstance().isAppPaused()) {
            // 如果是进入后台后重新回到前台, 则尝试装载插屏广告
            if (this.interstitialAd != null && !this.interstitialAdIsReady) {
                this.interstitialAd.loadAD();
            }
        }
    }

    @Override
    protected void onActivityPause() {
    }

    @Override
    protected void onActivityStop() {
    }

    @Override
    public void registerNotification() {
    }

    @Override
    public void registerIap() {
    }

    @Override
    public void unRegisterIap() {
    }

    @Override
    protected void requestIap(String iapName) {
    }

    @Override
    protected boolean onHandleCallbackToPlatform(int callbackTag, String str, int what) {
        return false;
    }

    @Override
    public void extractObbFile() {
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    //==============================================================

    private void showSplashAd() {
        // Overlays a full-size container on the first child of the activity content view, cast to
        // FrameLayout, and lets the SDK fetch and show into it. Dismissal and load failure both
        // remove the overlay through closeSplashAd.
        MyLog.LOGD("gdt show splash ad");
        String splashAdId = getMetaDataIdString("GDT_SPLASH_ID");
        SplashADListener adListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                closeSplashAd();
            }

            @Override
            public void onNoAD(AdError adError) {
                MyLog.MyLogE(String.format("gdt LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                closeSplashAd();
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                if (isNeedConfirmWhenDownload()) {
                    splashAd.setDownloadConfirmListener(DOWNLOAD_CONFIRM_LISTENER);
                }
            }
        };

        FrameLayout contentFrameLayout = (FrameLayout) ((ViewGroup) this.getActivity().findViewById(android.R.id.content)).getChildAt(0);
        this.splashAdContainer = new RelativeLayout(this.getActivity());
        this.splashAdContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentFrameLayout.addView(this.splashAdContainer);
        // 5000 is the fetch delay in milliseconds passed to the SDK.
        this.splashAd = new SplashAD(this.getActivity(), splashAdId, adListener, 5000);
        this.splashAd.fetchAndShowIn(this.splashAdContainer);
    }

    private void closeSplashAd() {
        // The null guard makes a second call harmless when both dismissal and failure callbacks
        // fire.
        if (this.splashAdContainer == null) return;
        MyLog.LOGD("gdt close splash ad");
        this.splashAdContainer.removeAllViews();
        ((ViewGroup) this.splashAdContainer.getParent()).removeView(this.splashAdContainer);
        this.splashAdContainer = null;
        this.splashAd = null;
    }

    //==============================================================

    private boolean isNeedConfirmWhenDownload() {
        // The dialog is on unless the "GDTDlConfirm" key value is false.
        return MyHelper.getKeyValueBool("GDTDlConfirm", true);
    }

    /**
     * 检测广点通可选权限
     */
    private boolean havePermissionToRun() {
        // Returns true, so the must-permission check in _startBannerAndInterstitial and the check
        // in startAd always pass.
        return true;
    }
}
