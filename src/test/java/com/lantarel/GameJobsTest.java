/*
 * Checks the jobs the game hands over through gameCall: toasts, URL and mail intents, sharing,
 * media scans, splash timing, picking photos and files, the storage permission path, and the back
 * key. jpeg() writes small JPEG files to the cache folder for the game to name. Picker results go
 * back through answer(), which also checks the request code. Jobs that finish on a background
 * thread are read with awaitAnswer().
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lanlevo.frozenprincesscoloringshow.AppTest;
import com.lantarel.base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class GameJobsTest extends AppTest {
    /**
     * Writes a blank JPEG of the given size at quality 90 and returns its file.
     */
    private File jpeg(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Without this grant the app requests the permission instead of running the job, as the last
     * permission test shows.
     */
    private void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void toastAndSavedToAlbumMessage() throws Exception {
        gameCall(4, "Well done!");
        assertEquals("Well done!", ShadowToast.getTextOfLatestToast());

        // A path to a missing file shows no dialog. An existing file shows the saved-to-album
        // message once the looper has idled.
        gameCall(34, new File(activity.getCacheDir(), "missing.png").getPath());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        gameCall(34, jpeg("saved.jpg", 4, 4).getPath());
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.savetoalbum_msg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        // Game call 1 starts an ACTION_VIEW intent that carries the URL as its data.
        gameCall(1, "https://example.com/coloring");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/coloring", intent.getDataString());
    }

    @Test
    public void sendMailCarriesItsFieldsAndAttachment() throws Exception {
        // Fields are "to|subject|text|attachment", and the mail intent sits inside a chooser. An
        // empty recipient sets no EXTRA_EMAIL. An existing attachment makes the type image/jpeg,
        // with the file as EXTRA_STREAM. A missing attachment falls back to text/plain.
        gameCall(2, "kid@example.com|My picture|Look");
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kid@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("My picture", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", mail.getType());

        File picture = jpeg("mail.jpg", 4, 4);
        gameCall(2, "|My picture|Look|" + picture.getPath());
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("image/jpeg", mail.getType());
        assertEquals(Uri.fromFile(picture), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        gameCall(2, "|My picture|Look|" + new File(activity.getCacheDir(), "gone.jpg").getPath());
        mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
    }

    @Test
    public void sharedPictureGoesThroughAChooserAndIsDeletedWhenTheShareReturns() throws Exception {
        File picture = jpeg("share.jpg", 4, 4);
        // The path and text go into an image/jpeg share, wrapped in a chooser under request code
        // 3005. The picture is deleted once that request returns, even when it is cancelled.
        gameCall(8, "x|" + picture.getPath() + "|My coloring");
        Intent chooser = answer(3005, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("My coloring", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(picture), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(picture.exists());
    }

    @Test
    public void rescanAlbumAndMediaFile() throws Exception {
        // Game call 6 scans the album folder for the given name and game call 17 scans a single
        // file; the shadow records each path.
        gameCall(6, "Princess");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(MyHelper.getAlbumPath("Princess")));
        File picture = jpeg("scan.jpg", 4, 4);
        gameCall(17, picture.getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(picture.getPath()));
    }

    @Test
    public void splashCoversTheGameUntilInitCompleteForAtLeastItsDelay() {
        // Game call 14 is made at once, yet the splash is still visible at 2.5 s and hidden by 4
        // s, so it holds a minimum display time between those two.
        ImageView splash = (ImageView) activity.getLayout().getChildAt(0);
        gameCall(14, "");
        idleFor(2500);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idleFor(1500);
        assertEquals(View.INVISIBLE, splash.getVisibility());
    }

    @Test
    public void photoImportScalesAJpegToTheScreenAndCopiesAGif() throws Exception {
        grantStorage();
        gameCall(30, "Title|Text|a|b|c|0");
        Intent picker = answer(3003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("photo.jpg", 2000, 1000))));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        String path = lastAnswer();
        // With a last field of 0, a 2000x1000 JPEG comes back as camera.jpg in the writable path,
        // shrunk by a whole-number factor. For a longer screen side of 800, 2000 / 800 gives 2, so
        // the width becomes 1000.
        assertEquals(MyHelper.getWriteablePath() + "camera.jpg", path);
        int longerSide = Math.max(MyHelper.getScreenFullsize().x, MyHelper.getScreenFullsize().y);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(2000 / (2000 / longerSide), options.outWidth);

        File gif = new File(activity.getCacheDir(), "anim.gif");
        FileOutputStream out = new FileOutputStream(gif);
        out.write("GIF89a-frames".getBytes("US-ASCII"));
        out.close();
        // With a last field of 1, the GIF is copied byte for byte as camera.gif.
        gameCall(30, "Title|Text|a|b|c|1");
        answer(3003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        assertEquals(MyHelper.getWriteablePath() + "camera.gif", lastAnswer());
        assertEquals(gif.length(), new File(lastAnswer()).length());
    }

    @Test
    public void fileFromTheDeviceIsCopiedToTheTempFolderKeepingItsExtension() throws Exception {
        grantStorage();
        // The extension is kept but lower-cased, so Report.PDF becomes tempfile.pdf in the tmp/
        // temp folder, the same length as the original.
        File picked = new File(activity.getCacheDir(), "Report.PDF");
        FileOutputStream out = new FileOutputStream(picked);
        out.write("%PDF-1.4".getBytes("US-ASCII"));
        out.close();
        gameCall(131, "");
        Intent picker = answer(3008, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("*/*", picker.getType());
        String copy = awaitAnswer();
        assertEquals(MyHelper.getTempPath("tmp/") + "tempfile.pdf", copy);
        assertEquals(picked.length(), new File(copy).length());
    }

    @Test
    public void deniedStoragePermissionShowsItsNameAndOpensTheSettings() {
        // Without the grant, game call 17 requests permissions under REQUEST_CODE_PERMISSIONS. A
        // denial (-1) shows a dialog that names the storage permission, and its positive button
        // opens this app's details page in the settings.
        gameCall(17, new File(activity.getCacheDir(), "missing.png").getPath());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MyHelper.REQUEST_CODE_PERMISSIONS, request.requestCode);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.permission_storage)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void backKeyFinishesTheActivity() {
        // Back finishes the activity at once, with no quit dialog first, unlike game call 16.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
