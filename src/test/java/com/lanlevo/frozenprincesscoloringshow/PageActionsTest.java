/*
 * Drives the in-app web page as its script would, by feeding "cmd:name,args" URLs to the web view
 * client. It then checks three things: the callback text that reaches the game, the JavaScript
 * sent back to the page, and the activities started for result. Each test opens the library page
 * through game call 107 first, after game calls 1001, 1002 or 108 where the case needs them.
 * Activity results go back through answer(), which also checks the request code.
 */
package com.lanlevo.frozenprincesscoloringshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.lantarel.InnerWebViewDialog;
import com.lantarel.MyHelper;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class PageActionsTest extends AppTest {
    private void openLibrary() {
        // The dialog this opens must be showing for every page() call below, since webView() finds
        // the web view through the showing dialog; both trailing fields are passed as zero here.
        gameCall(107, "https://example.com/library|0|0");
    }

    @Test
    public void publishOnLoadAnswersTheGamesUrlAndShareOpensTheChooser() {
        // The URL is sent before the library opens, and the page's publishOnLoad later gets this
        // same URL back as the second argument of nativeCallJs.
        gameCall(1001, "https://example.com/publish/42");
        openLibrary();
        page("cmd:publishOnLoad,");
        assertEquals("nativeCallJs(\"publishInit\", \"https://example.com/publish/42\")", toPage());

        // The share text arrives URL-encoded ("My%20picture") and is decoded before it goes into
        // the inner intent of the chooser started under request code 3005.
        page("cmd:share,My%20picture");
        Intent chooser = answer(3005, Activity.RESULT_OK, null);
        assertEquals("My picture", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void actionsReachTheGameAndCloseTheView() {
        // After game call 1002, page actions are forwarded to the game as the callback text
        // "name,args". startColoring also leaves no showing dialog at all, so
        // getShowingWebViewDialog returns null.
        gameCall(1002, "");
        openLibrary();
        page("cmd:startColoring,page7");
        assertEquals("startColoring,page7", lastAnswer());
        assertNull(InnerWebViewDialog.getShowingWebViewDialog());

        gameCall(1002, "");
        openLibrary();
        // replay hides the dialog without dropping it and sends no webClosed callback; game call
        // 108 is then made before the library is opened again.
        page("cmd:replay,page7");
        assertEquals("replay,page7", lastAnswer());
        assertFalse(InnerWebViewDialog.getShowingWebViewDialog().isShowing());
        assertFalse(toGame().contains("callback 7 -1 webClosed"));
        gameCall(108, "");

        openLibrary();
        // delFont and useFont both forward their text to the game, but only useFont closes the
        // page.
        page("cmd:delFont,f1");
        assertEquals("delFont,f1", lastAnswer());
        assertTrue(InnerWebViewDialog.isShowingWebViewDialog());
        page("cmd:useFont,f2");
        assertEquals("useFont,f2", lastAnswer());
        assertFalse(InnerWebViewDialog.isShowingWebViewDialog());
    }

    @Test
    public void closingTheLibrarySendsWebClosedOnlyAfter1002() {
        // Without an earlier game call 1002, closing the page sends no callback, so lastAnswer
        // stays null; after 1002 the game gets "webClosed".
        openLibrary();
        page("cmd:closeWebView,");
        assertNull(lastAnswer());

        gameCall(1002, "");
        openLibrary();
        page("cmd:closeWebView,");
        assertEquals("webClosed", lastAnswer());
    }

    @Test
    public void userIconIsCroppedAndReachesThePageAsAJpegDataUriAndLaterResultsReachUtils() throws Exception {
        // With the storage permission granted, selectUserIcon can start the picker, answered below
        // under request code 3003, without asking for permission first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(activity.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 400x300 JPEG is written so the crop screen has an image it can decode.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        openLibrary();
        page("cmd:selectUserIcon,");
        answer(3003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Once the picked photo returns, the app starts the UCrop screen for result under
        // UCrop.REQUEST_CROP.
        ShadowActivity.IntentForResult cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, cropRequest.requestCode);
        Intent crop = cropRequest.intent;
        // The crop is set to a square (aspect ratio 1 by 1) with a maximum width of 100 pixels.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0f);
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0f);
        assertEquals(100, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));

        // The crop activity runs for real and loads its image on another thread. The loop
        // therefore sleeps and idles the main looper, taps the crop menu item on the sixth pass (i
        // == 5), and waits at most about 2 s (100 passes of 20 ms) for the activity to finish.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        for (int i = 0; i < 100 && !cropActivity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
            if (i == 5) {
                shadowOf(cropActivity).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The crop result is delivered to the app against the crop intent, as if the crop screen
        // had returned to it.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        idle();

        String js = toPage();
        assertTrue(js, js.startsWith("nativeCallJs(\"selectUserIcon\", \"data:image/jpeg;base64,"));
        // The payload runs from just after "base64," to before the closing quote and parenthesis,
        // hence the two characters cut at the end. A JPEG stream begins with the bytes FF D8.
        byte[] jpeg = Base64.decode(js.substring(js.indexOf("base64,") + 7, js.length() - 2), Base64.NO_WRAP);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Once the data URI has been sent, no file is left at the path from
        // getARCameraSavedImageFileNameJpg.
        assertFalse(new File(MyHelper.getARCameraSavedImageFileNameJpg()).exists());

        // A later file pick through game call 131 (request code 3008) must reach the game rather
        // than the page. The copy is made as tempfile.jpg in the temp folder on a background
        // thread, so awaitAnswer polls for it.
        gameCall(131, "");
        answer(3008, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(MyHelper.getTempPath("tmp/") + "tempfile.jpg", awaitAnswer());
    }

    @Test
    public void cropErrorShowsItsMessage() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLibrary();
        page("cmd:selectUserIcon,");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The error comes back on the picker's request with UCrop.RESULT_ERROR, and the message of
        // the exception under UCrop.EXTRA_ERROR is shown as a toast.
        shadowOf(activity).receiveResult(picker, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("crop failed")));
        assertEquals("crop failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSignInAnswersThePagesCallback() throws Exception {
        openLibrary();
        // Each request carries a callback id (cb1 to cb4), which comes back as the first field of
        // the text passed to nativeCallJs.
        page("cmd:_jsCallNativeCallback,cb1,signInQQ,{}");
        // A full response gives "openid|access_token|" with a trailing separator. A cancel, an
        // empty object, or an object without a token each give _FAILED_ instead.
        String response = "{\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\",\"expires_in\":\"7776000\"}";
        Intent login = answer(11101, Activity.RESULT_OK, new Intent().putExtra("key_response", response));
        // The login intent must ask for the get_simple_userinfo scope.
        assertEquals("get_simple_userinfo", login.getStringExtra("scope"));
        assertEquals("nativeCallJs(\"_jsCallNativeCallback\", \"cb1,QQ,OPEN1|TOKEN1|\")", toPage());

        page("cmd:_jsCallNativeCallback,cb2,signInQQ,{}");
        answer(11101, Activity.RESULT_CANCELED, null);
        assertEquals("nativeCallJs(\"_jsCallNativeCallback\", \"cb2,QQ,_FAILED_\")", toPage());

        page("cmd:_jsCallNativeCallback,cb3,signInQQ,{}");
        answer(11101, Activity.RESULT_OK, new Intent().putExtra("key_response", "{}"));
        assertEquals("nativeCallJs(\"_jsCallNativeCallback\", \"cb3,QQ,_FAILED_\")", toPage());

        page("cmd:_jsCallNativeCallback,cb4,signInQQ,{}");
        answer(11101, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"openid\":\"OPEN1\"}"));
        assertEquals("nativeCallJs(\"_jsCallNativeCallback\", \"cb4,QQ,_FAILED_\")", toPage());
    }

    @Test
    public void loadingIndicatorShowsOnlyAfter200Ms() {
        // Game call 1003 adds the view with id 13540 only after 200 ms. A 1004 sent 100 ms in
        // cancels it, so nothing appears even 300 ms later.
        gameCall(1003, "");
        idleFor(100);
        gameCall(1004, "");
        idleFor(300);
        assertNull(activity.getLayout().findViewById(13540));

        gameCall(1003, "");
        idleFor(200);
        assertNotNull(activity.getLayout().findViewById(13540));
        // Once the view is shown, 1004 removes it at once, without any further idling.
        gameCall(1004, "");
        assertNull(activity.getLayout().findViewById(13540));
    }
}
