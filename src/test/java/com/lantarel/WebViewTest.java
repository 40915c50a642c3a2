/*
 * Robolectric tests of InnerWebViewDialog as the game drives it through gameCall. They cover
 * opening on a URL, reporting open and close back to the game, carrying out cmd: links from the
 * page, fetching text for the page, and keeping one retained instance. The AppTest helpers are
 * used this way: page sends a URL as the page would, toGame and toPage are checked for what was
 * sent back, and webView gives the view that the shadow reads the loaded URL from.
 */
package com.lantarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanlevo.frozenprincesscoloringshow.AppTest;
import com.lantarel.base.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class WebViewTest extends AppTest {
    private static final String URL = "https://example.com/library";

    @Test
    public void webViewOpensOnTheUrlAndPausesTheGameUntilItCloses() {
        // The parameter is |-separated: a URL and two flags. Only the retained-instance test sets
        // the second field to 1.
        gameCall(107, URL + "|0|0");
        Dialog dialog = InnerWebViewDialog.getShowingWebViewDialog();
        assertTrue(dialog.isShowing());
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        // Opening sends the game query 117 and closing sends query 118, which is how the test sees
        // the game paused and resumed.
        assertTrue(toGame().contains("query 117 0 "));

        // Arguments of cmd: links are comma-separated and URL-decoded, so %20 becomes a space in
        // the title.
        page("cmd:setWindowTitle,My%20Pictures");
        assertEquals("My Pictures", ((TextView) dialog.findViewById(R.id.innerwebview_dialog_title)).getText().toString());

        dialog.findViewById(R.id.innerwebview_dialog_close_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(toGame().contains("query 118 0 "));
        assertNull(InnerWebViewDialog.getShowingWebViewDialog());
    }

    @Test
    public void getUrlTextAnswersOnlyThePageThatWasOpenedWithWhatTheServerServed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/words", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Echoes the raw query string. The expected reply shows the space arriving on the
                // wire as +.
                byte[] body = ("words for " + exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            gameCall(107, URL + "|0|0");
            String served = "http://127.0.0.1:" + server.getAddress().getPort() + "/words?topic=snow queen";
            page("cmd:_jsCallNativeCallback,k1,getUrlText," + served.replace(" ", "%20"));
            // The callback key k1 and the command name come back in front of the fetched text.
            String expected = "nativeCallJs(\"_jsCallNativeCallback\", \"k1,getUrlText,words for topic=snow+queen\")";
            // The fetch finishes asynchronously, so the test polls up to 200 times at 20 ms each
            // (about 4 seconds), idling the looper so that the answer can reach the page.
            for (int i = 0; i < 200 && !expected.equals(toPage()); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(expected, toPage());

            // After the page moves to another address, a fetch with key k2 must give no answer:
            // after about half a second of polling, the last page message is still the k1 one.
            page("https://elsewhere.example.net/");
            page("cmd:_jsCallNativeCallback,k2,getUrlText," + served.replace(" ", "%20"));
            for (int i = 0; i < 25; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(expected, toPage());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void plainCommandsReachTheActivityAndBackClosesTheView() {
        gameCall(107, URL + "|0|0");
        // The argument is URL-encoded; the started activity receives the decoded URL.
        page("cmd:openUrl,https%3A%2F%2Fexample.com%2Fhelp");
        assertEquals("https://example.com/help", shadowOf(activity).getNextStartedActivity().getDataString());
        // closeWebView is sent with an empty argument after the comma and closes the dialog.
        page("cmd:closeWebView,");
        assertNull(InnerWebViewDialog.getShowingWebViewDialog());

        gameCall(107, URL + "|0|0");
        Dialog dialog = InnerWebViewDialog.getShowingWebViewDialog();
        dialog.findViewById(R.id.innerwebview_dialog_back_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void retainedInstanceIsReusedUntilReleased() {
        // useLastInst with nothing retained opens nothing.
        gameCall(107, "useLastInst|1|0");
        assertNull(InnerWebViewDialog.getShowingWebViewDialog());
        gameCall(107, URL + "|1|0");
        Dialog retained = InnerWebViewDialog.getShowingWebViewDialog();
        // close hides the retained dialog without dropping it, so reopening the same URL shows the
        // same object again.
        InnerWebViewDialog.close();
        assertFalse(retained.isShowing());
        gameCall(107, URL + "|1|0");
        assertSame(retained, InnerWebViewDialog.getShowingWebViewDialog());
        assertTrue(retained.isShowing());

        // A different URL replaces the retained dialog with a new one.
        gameCall(107, "https://example.com/other|1|0");
        assertNotSame(retained, InnerWebViewDialog.getShowingWebViewDialog());

        InnerWebViewDialog.close();
        // After close, the 108 call releases what was kept, and no dialog is showing afterwards.
        gameCall(108, "");
        assertNull(InnerWebViewDialog.getShowingWebViewDialog());
    }
}
