/*
 * Checks the ad code behind MyHelperGDT. There are no ads on the very first launch; from the
 * second launch there is a splash ad, a banner placed by the fields of game call 12, an
 * interstitial and its callbacks, capped retries after failed loads, and a confirmation dialog
 * before a download. Most tests call relaunch() first; the preferences survive it. Ad state is
 * read back through nativeCallGetString queries 36, 57, 102 and 109 and through the log.
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.lanlevo.frozenprincesscoloringshow.AppTest;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
    /**
     * The game layout's frame is the first child of the content view; a splash ad is added beside
     * it as a second child.
     */
    private FrameLayout contentFrame() {
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static MyHelperGDT gdt() {
        return (MyHelperGDT) MyHelper.getInstance();
    }

    private static AbsoluteLayout.LayoutParams bannerParams() {
        return (AbsoluteLayout.LayoutParams) MyHelper.getInstance().getAdBannerView().getLayoutParams();
    }

    /**
     * Counts every log item of the test whose message contains the text; used to count load
     * attempts and download answers.
     */
    private static int countLogs(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void noAdsOnTheFirstLaunchThenTheSplashAdShowsAndCloses() throws Exception {
        // On the first launch the frame holds only the game layout, and a banner request creates
        // no banner view.
        assertEquals(1, contentFrame().getChildCount());
        gameCall(12, ",-2,-2,0,0,0,0,0");
        assertNull(MyHelper.getInstance().getAdBannerView());

        relaunch();
        // From the second launch a splash ad showing "SPLASH AD" is added, then removed after 5 s
        // of looper time. By then an interstitial is already loaded.
        assertEquals(2, contentFrame().getChildCount());
        assertEquals("SPLASH AD", ((android.widget.TextView) ((ViewGroup) contentFrame().getChildAt(1)).getChildAt(0)).getText());
        idleFor(5000);
        assertEquals(1, contentFrame().getChildCount());
        assertTrue(gdt().isInterstitialReady());
    }

    @Test
    public void bannerShowsWhereAskedAndHidesAndIsRemoved() throws Exception {
        relaunch();
        Point screen = MyHelper.getScreenSize();
        // Query 102 returns "width,height" wrapped in one character at each end, which the parsing
        // skips. The height is screen width / 6.4 within 1, e.g. 1080 / 6.4 = 168.75, which rounds
        // to 169.
        String size = MyHelper.nativeCallGetString(102, "");
        int width = Integer.parseInt(size.substring(1, size.indexOf(',')));
        int height = Integer.parseInt(size.substring(size.indexOf(',') + 1, size.length() - 1));
        assertEquals(Math.round(screen.x / 6.4f), height, 1);

        // With these fields the banner sits at bottom centre: x is (screen width - banner width) /
        // 2 and y is screen height - banner height. For example, a 1080 px screen and a 720 px
        // banner give x = 180.
        gameCall(12, ",-2,-2,0,0,0,0,0");
        assertEquals((screen.x - width) / 2, bannerParams().x);
        assertEquals(screen.y - height, bannerParams().y);
        // Queries 36 and 57 both answer "Y" while the banner is shown.
        assertEquals("Y", MyHelper.nativeCallGetString(36, ""));
        assertEquals("Y", MyHelper.nativeCallGetString(57, ""));
        View banner = MyHelper.getInstance().getAdBannerView();
        assertSame(activity.getLayout(), banner.getParent());

        // Here the fourth field, 50, sets the height, and the last two set x = 5 and y = 10. The
        // width of -1 stretches the banner to the full screen width.
        gameCall(12, ",-1,-1,-1,50,0,5,10");
        assertEquals(5, bannerParams().x);
        assertEquals(10, bannerParams().y);
        assertEquals(screen.x, bannerParams().width);
        assertEquals(50, bannerParams().height);

        // Game call 13 only hides the same view (INVISIBLE) and switches both queries to "N"; game
        // call 12 then makes the view visible again.
        gameCall(13, "");
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals("N", MyHelper.nativeCallGetString(36, ""));
        assertEquals("N", MyHelper.nativeCallGetString(57, ""));
        gameCall(12, ",-2,-1,0,0,0,0,0");
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Game call 35 detaches the banner and drops it, so the helper reports no banner view and
        // query 36 answers "N".
        gameCall(35, "");
        assertNull(banner.getParent());
        assertNull(MyHelper.getInstance().getAdBannerView());
        assertEquals("N", MyHelper.nativeCallGetString(36, ""));
    }

    @Test
    public void aNewBannerThatFailsToLoadIsNotReportedLoaded() throws Exception {
        relaunch();
        gameCall(12, ",-2,-2,0,0,0,0,0");
        assertEquals("Y", MyHelper.nativeCallGetString(57, ""));
        gameCall(35, "");
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        gameCall(12, ",-2,-2,0,0,0,0,0");
        assertEquals("N", MyHelper.nativeCallGetString(57, ""));
    }

    @Test
    public void interstitialShowsWhenReadyAndItsCloseLoadsTheNext() throws Exception {
        relaunch();
        assertEquals("99999", MyHelper.nativeCallGetString(109, ""));
        assertTrue(gdt().isInterstitialReady());
        gameCall(31, "");
        assertEquals("0", MyHelper.nativeCallGetString(109, ""));
        assertFalse(toGame().toString().contains(" 54 "));
        assertTrue(gdt().isInterstitialReady());

        // Showing through showInterstitial(true) instead sends, in this order: callback 54 with
        // tag 0, callback 53 with tag 1, then callback 55 with tag 0.
        gdt().showInterstitial(true);
        idle();
        assertTrue(toGame().toString().contains("callback 0 54 , callback 1 53 , callback 0 55 "));
    }

    @Test
    public void failedLoadsRetryNineTimesAtMost() throws Exception {
        // With no active network every interstitial load fails. There is one attempt at launch and
        // nine timed retries within 30 s, ten in all, and game call 31 still makes an eleventh
        // attempt.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        relaunch();
        assertEquals(1, countLogs("LoadInterstitialAd Fail"));
        assertFalse(gdt().isInterstitialReady());
        idleFor(30000);
        assertEquals(10, countLogs("LoadInterstitialAd Fail"));
        gameCall(31, "");
        assertEquals(11, countLogs("LoadInterstitialAd Fail"));
    }

    @Test
    public void privacyAgreementStartsTheAdsAndDownloadsAskForConfirmation() throws Exception {
        // The flag is reset by hand because newProcess in AppTest does not clear UMConfigure. Game
        // call 133, the privacy agreement, must initialise it.
        UMConfigure.isInit = false; // a new process
        gameCall(133, "");
        assertTrue(UMConfigure.getInitStatus());
        gameCall(12, ",-2,-2,0,0,0,0,0");
        ViewGroup container = (ViewGroup) MyHelper.getInstance().getAdBannerView();
        // Clicking the banner's first child opens a dialog that cannot be cancelled. The positive
        // button logs "download confirmed" once, the negative button logs "download cancelled",
        // and the banner keeps its children afterwards.
        container.getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, countLogs("download confirmed"));

        container.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, countLogs("download cancelled"));
        assertNotEquals(0, container.getChildCount());
    }
}
