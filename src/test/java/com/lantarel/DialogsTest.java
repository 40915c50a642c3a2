/*
 * Checks each dialog the game opens through gameCall and the text it answers with, read as the
 * last callback text. Parameters are split on "|". The helpers act on the latest AlertDialog that
 * Robolectric recorded. They also idle the main looper after each click, so anything the click
 * posts runs before the answer is read.
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.lanlevo.frozenprincesscoloringshow.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTest {
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void yesNoAnswersYOrNAndCancelCountsAsNo() {
        // The first field is taken as the title when two fields are given; the positive button
        // answers "Y".
        gameCall(3, "Title|Save the picture?");
        assertEquals("Title", shadowOf(dialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Y", lastAnswer());

        // With a single field, cancelling answers "N", just as the negative button does.
        gameCall(3, "Save the picture?");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("N", lastAnswer());

        gameCall(3, "Save the picture?");
        dialog().cancel();
        idle();
        assertEquals("N", lastAnswer());
    }

    @Test
    public void okAnswersO() {
        gameCall(7, "Done");
        assertEquals("Done", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("O", lastAnswer());
    }

    @Test
    public void threeButtonsAnswerTheButtonsNumberAndCancelTheLast() {
        // The neutral button is the third button and answers "3".
        gameCall(27, "Title|Text|One|Two|Three");
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("3", lastAnswer());

        // A last field of _Y_ hides the neutral button and makes the dialog cancelable, and a
        // cancel then answers "2". In the next case _N_ makes the dialog not cancelable.
        gameCall(27, "Title|Text|One|Two|_Y_");
        assertEquals(View.GONE, dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertTrue(shadowOf(dialog()).isCancelable());
        dialog().cancel();
        idle();
        assertEquals("2", lastAnswer());

        gameCall(27, "|Text|One|_N_");
        assertFalse(shadowOf(dialog()).isCancelable());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", lastAnswer());
    }

    @Test
    public void itemListAnswersTheItemsNumber() {
        // Items are numbered from 1, so clicking index 1 (Green) answers "2".
        gameCall(124, "Pick|Red|Green|Blue");
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("2", lastAnswer());
    }

    @Test
    public void textInputAnswersTheTextCutToItsMaximumOrN() {
        // Besides the title and an optional preset text ("Anna"), there are three numbers. With
        // the middle one at 5 the answer is cut to five characters and prefixed with "Y"
        // ("Elisabeth" gives "YElisa"). With it at 0 nothing is cut, and the negative button
        // answers "N".
        gameCall(128, "Name|0|5|0|Anna");
        EditText input = (EditText) shadowOf(dialog()).getView();
        assertEquals("Anna", input.getText().toString());
        input.setText("Elisabeth");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("YElisa", lastAnswer());

        gameCall(128, "Name|1|0|1");
        ((EditText) shadowOf(dialog()).getView()).setText("123456");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Y123456", lastAnswer());

        gameCall(128, "Name|0|5|0");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("N", lastAnswer());
    }

    @Test
    public void waitingDialogShowsAtOnceOrAfterItsDelayUnlessHidden() {
        // A message alone shows a ProgressDialog at once, and game call 10 hides it.
        gameCall(9, "Loading");
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        gameCall(10, "");
        assertFalse(waiting.isShowing());

        // A third field of 1.5 delays showing by 1.5 s, and a call 10 within that time keeps the
        // dialog from ever appearing.
        gameCall(9, "|Loading|1.5");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleFor(1500);
        waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting != null && waiting.isShowing());
        gameCall(10, "");

        gameCall(9, "|Loading|1.5");
        gameCall(10, "");
        idleFor(2000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quitConfirmationsYesReachesTheGameAsCallback16() {
        // The negative button sends nothing. The positive button sends callback 16 with tag 0 and
        // empty text, not an answer under tag 7.
        gameCall(16, "");
        assertEquals(activity.getString(com.lantarel.base.R.string.quit_dialog_text), shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(lastAnswer());
        gameCall(16, "");
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toGame().contains("callback 0 16 "));
    }
}
