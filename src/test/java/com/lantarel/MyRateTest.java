/*
 * Robolectric tests of the rating prompt that MyRate shows. They open it directly or through
 * startup checks, click its buttons, read the dialog from ShadowAlertDialog and read the started
 * intent from the activity shadow. The startup count carries across separate sharedRate calls
 * within a test, which is how repeated rate() calls add up to the point where the prompt appears.
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lanlevo.frozenprincesscoloringshow.AppTest;
import com.lantarel.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyRateTest extends AppTest {
    private static final String STORE_URL = "market://details?id=com.lanlevo.frozenprincesscoloringshow";

    /**
     * Returns null instead of a dismissed dialog, because getLatestDialog still hands back the
     * last dialog created after it closes. This lets asserts treat null as "no prompt is up".
     */
    private AlertDialog prompt() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * remindMode decides whether the Later (neutral) button is offered, as the remind-mode test
     * checks.
     */
    private MyRate rate(boolean remindMode) {
        return MyRate.sharedRate(activity, "title", "text", STORE_URL, remindMode);
    }

    @Test
    public void gamesPromptShowsAndRateOpensTheStore() {
        // Sends the native call with the store URL as the third comma-separated field. The rating
        // prompt is expected to follow.
        MyHelper.nativeCall(23, ",," + STORE_URL + ",0");
        idleFor(2000); // postponed while the splash shows
        AlertDialog dialog = prompt();
        assertEquals(activity.getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts an ACTION_VIEW intent on the store URL;
        // getNextStartedActivity reads it without launching anything.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_URL, intent.getDataString());
    }

    @Test
    public void startupCheckPromptsOnlyOnceTheThresholdIsReached() {
        // Checks one to four leave the prompt hidden and the next check shows it, so the prompt
        // first appears on the fifth startup.
        for (int i = 1; i < 5; i++) {
            rate(false).checkRatingOnStartup();
            assertNull(prompt());
        }
        rate(false).checkRatingOnStartup();
        assertTrue(prompt().isShowing());
    }

    @Test
    public void ratingOrDecliningEndsTheStartupPrompts() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Resets the stored rateDone value so that each button starts from the same state, not
            // from the previous pass's click.
            MyHelper.writeSharedPreferencesInt("rateDone", 0);
            rate(false).promptForRating();
            prompt().getButton(button).performClick();
            idle();
            // Six checks is more than the five that normally bring the prompt up, so a null prompt
            // here comes from the click and not from too low a count.
            for (int i = 0; i < 6; i++) {
                rate(false).checkRatingOnStartup();
            }
            assertNull(prompt());
        }
    }

    @Test
    public void laterIsOfferedOnlyInRemindModeAndPostponesThePrompt() {
        rate(false).promptForRating();
        // Outside remind mode the neutral button is present but GONE.
        assertEquals(View.GONE, prompt().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // Five checks in remind mode reach the threshold and show the prompt with Later.
        for (int i = 0; i < 5; i++) {
            rate(true).checkRatingOnStartup();
        }
        prompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // Right after Later, one check shows nothing and four more bring the prompt back, so Later
        // restarts the count toward five.
        rate(true).checkRatingOnStartup();
        assertNull(prompt());
        for (int i = 0; i < 4; i++) {
            rate(true).checkRatingOnStartup();
        }
        assertTrue(prompt().isShowing());
    }

    @Test
    public void hidePromptDialogDismissesAShowingPromptOnly() {
        // Called before any prompt exists, so it must not fail when nothing is showing.
        MyRate.hidePromptDialog();
        rate(false).promptForRating();
        AlertDialog dialog = prompt();
        // Pausing the activity is expected to hide the showing prompt.
        controller.pause();
        assertFalse(dialog.isShowing());
    }
}
