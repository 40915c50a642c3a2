package com.lanlevo.frozenprincesscoloringshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lantarel.DeviceUuidFactory;
import com.lantarel.InnerWebViewDialog;
import com.lantarel.MyHelper;
import com.lantarel.MyRate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Launches the activity as Android does, in what stands for a new process: the app's statics are
 * set back first, since Robolectric keeps them from test to test. What the native stand-in prints
 * on System.out is what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<FrozenPrincessColoringShow> controller;
    protected FrozenPrincessColoringShow activity;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void launch() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        newProcess();
        controller = Robolectric.buildActivity(FrozenPrincessColoringShow.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    /** The activity ends and starts again in a new process; the preferences stay. */
    protected void relaunch() throws Exception {
        controller.pause().stop().destroy();
        newProcess();
        controller = Robolectric.buildActivity(FrozenPrincessColoringShow.class).setup();
        activity = controller.get();
        idle();
    }

    private static void newProcess() throws Exception {
        set(MyHelper.class, "handler", null);
        set(MyHelper.class, "lastCallbackTag", -1);
        set(MyHelper.class, "lastCallbackArCameraTag", -1);
        set(MyHelper.class, "pauseGameCount", 0);
        set(MyHelper.class, "isPaused", false);
        set(MyHelper.class, "splashView", null);
        set(MyHelper.class, "splashIsShowing", false);
        set(MyHelper.class, "hasCutout", (short) -1);
        MyHelper.interstitialLastShownTime = 0L;
        ((Map<?, ?>) get(MyHelper.class, "dialogCacheMap")).clear();
        ((Map<?, ?>) get(MyHelper.class, "keyValueMap")).clear();
        set(InnerWebViewDialog.class, "dialogInstance", null);
        set(InnerWebViewDialog.class, "lastUrl", null);
        InnerWebViewDialog.clearDialogEventCallback();
        set(QQLogin.class, "instance", null);
        set(MyRate.class, "sharedInstance", null);
        set(MyRate.class, "promptDialog", null);
        set(DeviceUuidFactory.class, "uuid", null);
    }

    protected static Object get(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game's call with a callback tag, as the C++ side makes it through JNI. */
    protected static void gameCall(int what, String param) {
        MyHelper.nativeCallCallback(what, 7, param);
        idle();
    }

    /** The game's answer to a job that a background thread finishes. */
    protected String awaitAnswer() throws Exception {
        for (int i = 0; i < 100 && lastAnswer() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return lastAnswer();
    }

    /** Answers the activity that the app started for result, as the other app would. */
    protected Intent answer(int requestCode, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    /** The in-app web view of the showing dialog. */
    protected static WebView webView() {
        FrameLayout parent = InnerWebViewDialog.getShowingWebViewDialog().findViewById(com.lantarel.base.R.id.innerwebview_dialog_webview_layout);
        return (WebView) parent.getChildAt(0);
    }

    /** The page asks for a "cmd:" URL, as its script does. */
    protected static void page(String url) {
        WebView webView = webView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The JavaScript that the page was last given. */
    protected static String toPage() {
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    /** The lines the native stand-in printed, each "callback tag what text" or "query what 0 param". */
    protected List<String> toGame() {
        List<String> lines = new ArrayList<String>();
        for (String line : out.toString().split("\n")) {
            if (line.startsWith("native ")) {
                lines.add(line.substring(7));
            }
        }
        return lines;
    }

    /** The text of the last callback that reached the game. */
    protected String lastAnswer() {
        String answer = null;
        for (String line : toGame()) {
            if (line.startsWith("callback ")) {
                answer = line.split(" ", 4)[3];
            }
        }
        return answer;
    }
}
