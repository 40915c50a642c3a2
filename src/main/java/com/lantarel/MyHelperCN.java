/*
 * Builds on the Umeng helper with shortcut actions that send fixed ad commands through
 * MyHelper.nativeCall, and holds back full Umeng SDK initialization until privacy-policy consent.
 * Each start pre-initializes UMConfigure, while _initUmengSdk runs at start only on a non-first
 * run with disadsp() false, or when the consent message arrives. The lifecycle overrides only
 * delegate to the superclass.
 */
package com.lantarel;

import android.os.Message;

import com.umeng.commonsdk.UMConfigure;

// the abstract class for the MyHelper with china umeng sdk support.
public abstract class MyHelperCN extends MyHelperUmeng {
    public interface BannerCallback {
        void onBannerLoaded();
    }
    /**
     * Public, null by default; callers assign it directly.
     */
    public BannerCallback onBannerCallback = null;

    @Override
    public void start(MyHelperIB activityInterface) {
        super.start(activityInterface);
    }

    /**
     * The top and bottom banner actions send parameter strings that differ only in their third
     * field.
     */
    public void callActionShowBannerTop() {
        MyHelper.nativeCall(_ACTION_VOID_SHOW_ADS, ",-2,-1,0,0,0,0,0");
    }

    public void callActionShowBannerBottom() {
        MyHelper.nativeCall(_ACTION_VOID_SHOW_ADS, ",-2,-2,0,0,0,0,0");
    }

    public void callActionHideBanner() {
        MyHelper.nativeCall(_ACTION_VOID_HIDE_ADS, "");
    }

    public void callActionShowInterstitial() {
        MyHelper.nativeCall(ACTION_VOID_CHARTBOOST, "");
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch(msg.what) {
            case ACTION_VOID_CHARTBOOST: { // call nativeCall(ACTION_VOID_CHARTBOOST) to show interstitial ad
                // Returns false, so this message is reported as not handled here.
                return false;
            }

            case ACTION_VOID_USER_AGREED_PRIVACY_POLICY: // user agreed the privacy policy
                onUserAgreedPrivacyPolicy();
                // Returns true to mark the consent message as consumed.
                return true;
        }

        return false;
    }

    @Override
    protected void initUmengSdkOnStart() {
        // Pre-initialization runs on every start; full initialization is decided below.
        UMConfigure.preInit(activityObj, null, null);

        // The flag defaults to 1 and is written as 0 on the first start, so the first launch never
        // initializes here and waits for the consent message. Later launches initialize unless
        // disadsp() returns true.
        boolean isFirstRun = MyHelper.readSharedPreferencesInt("firstRunCN", 1) == 1;
        if (isFirstRun) {
            MyHelper.writeSharedPreferencesInt("firstRunCN", 0);
        }

        if (!isFirstRun && !disadsp()) {
            _initUmengSdk();
        }
    }

    protected void onUserAgreedPrivacyPolicy() {
        _initUmengSdk();
    }

    @Override
    protected String onHandleRetStringMessage(int what, String str) {
        return super.onHandleRetStringMessage(what, str);
    }

    // ---------------------------------------------------------
    // normal Callbacks:

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(int splashId, long splashDelay, long pausedSplashDelay) {
        super.onResume(splashId, splashDelay, pausedSplashDelay);
    }

    @Override
    public String onBackKeyPressed() {
        return "0"; // nothandle
    }

    /**
     * Empty override, so refreshBannerView calls on this helper do nothing.
     */
    @Override
    public void refreshBannerView() {
    }
}
