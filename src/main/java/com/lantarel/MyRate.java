package com.lantarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lantarel.base.R;

/**
 * The rating prompt. Its state lives in the "userdatas" preferences: the startups counted so far,
 * and whether the user has rated or declined, after which the startup check never prompts again.
 */
public class MyRate {
    /**
     * checkRatingOnStartup shows the prompt once this many startups have been counted.
     */
    private static final int STARTUPS_BEFORE_PROMPT = 5;

    private static MyRate sharedInstance = null;
    private static AlertDialog promptDialog = null;

    private Activity activity;
    private String title;
    private String text;
    private String storeUrl;
    private boolean enableDisableRemindMode;

    /**
     * The one shared instance; each call takes the latest values.
     */
    public static MyRate sharedRate(Activity activity, String title, String text, String storeUrl, boolean enableDisableRemindMode) {
        if (sharedInstance == null) {
            sharedInstance = new MyRate();
        }
        sharedInstance.activity = activity;
        sharedInstance.title = title;
        sharedInstance.text = text;
        sharedInstance.storeUrl = storeUrl;
        sharedInstance.enableDisableRemindMode = enableDisableRemindMode;
        return sharedInstance;
    }

    public void checkRatingOnStartup() {
        if (MyHelper.readSharedPreferencesInt("rateDone", 0) == 1) return;

        int startups = MyHelper.readSharedPreferencesInt("rateStartups", 0) + 1;
        MyHelper.writeSharedPreferencesInt("rateStartups", startups);
        if (startups >= STARTUPS_BEFORE_PROMPT) {
            promptForRating();
        }
    }

    /**
     * Rate opens the store URL and decline ends the prompts for good; "later", offered only in the
     * remind mode, starts the startup count again.
     */
    public void promptForRating() {
        hidePromptDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyHelper.writeSharedPreferencesInt("rateDone", 1);
                        MyHelper.openURL(storeUrl);
                    }
                }).setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyHelper.writeSharedPreferencesInt("rateDone", 1);
                    }
                });
        if (enableDisableRemindMode) {
            builder.setNeutralButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyHelper.writeSharedPreferencesInt("rateStartups", 0);
                }
            });
        }
        promptDialog = builder.create();
        promptDialog.show();
    }

    /**
     * Dismisses a prompt that shows; does nothing otherwise.
     */
    public static void hidePromptDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        promptDialog = null;
    }
}
