/*
 * Shows the app's web pages in a full-screen dialog holding a WebView, kept as one static instance
 * that the static show, close and release methods manage from anywhere in the app. A page sends a
 * command to native code by navigating to a "cmd:name,param" URL. shouldOverrideUrlLoading parses
 * it and either handles it here (title, back confirmation, URL fetching) or passes it to the
 * registered listeners. Native code answers by evaluating nativeCallJs(...) in the page. While the
 * dialog is shown, a task repeating every second moves the app's ad banner view into the dialog.
 * dismiss moves the banner back and, unless the instance is retained, destroys the WebView and
 * clears the static instance.
 */
package com.lantarel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantarel.base.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class InnerWebViewDialog extends Dialog {
    /**
     * The single live dialog. It is null until show creates one, and becomes null again whenever
     * releaseMe runs.
     */
    private static InnerWebViewDialog dialogInstance = null;
    /**
     * URL of the most recently created dialog. show reuses it when called with "useLastInst" and
     * no instance exists.
     */
    private static String lastUrl = null;
    /**
     * Static, so listeners outlive every dialog instance and stay registered until removed or
     * cleared. They are notified in the order they were added.
     */
    private static List<InnerWebViewDialogEvent> dialogEventCallbackList = new ArrayList<InnerWebViewDialogEvent>();
    private Handler handler;
    private String url;
    /**
     * When true, dismiss only hides the dialog, keeping the WebView and its loaded page for the
     * next show.
     */
    private boolean retainInstance;
    /**
     * Enables in-page history navigation for the back button and back key, and the refresh loop's
     * close-button visibility toggle.
     */
    private boolean canGoBack;
    private WebView webview;
    /**
     * Together with the next field, this remembers where the banner lived before
     * checkAndShowAdBanner moved it in; hideAdBanner puts it back and nulls both.
     */
    private ViewGroup originBannerOwner;
    private ViewGroup.LayoutParams originBannerLayoutParams;
    private FrameLayout adBannerOwner;
    /**
     * Cleared when a load starts and set in onPageFinished only for a non-error, non-data: page.
     * It decides whether a reshow reloads and whether the back key asks the page first.
     */
    private boolean isLoadCompleted;
    /**
     * Set by onReceivedError so that the plain-text error page loaded afterwards is not counted as
     * a completed load.
     */
    private boolean isRequestError;
    /**
     * Set by the page's needTouchAgain command. When true, back must be pressed twice within 2000
     * ms to leave.
     */
    private boolean needTouchAgainToClose = false;
    private long lastTouchBackTime = 0;
    /**
     * Minimum change in the root view's bottom edge, in pixels, treated as the soft keyboard
     * opening or closing; computed in onCreate.
     */
    private int keyHeight = 0;

    public InnerWebViewDialog(String url, boolean retainInstance, boolean canGoBack) {
        super(MyHelper.getInstance().getActivity(), R.style.innerwebview_dialog_style);
        this.url = url;
        this.retainInstance = retainInstance;
        this.canGoBack = canGoBack;
    }

    /**
     * Returns false only when "useLastInst" is passed with no instance and no remembered URL. A
     * non-retained existing dialog is dismissed, which releases it, so a new one is built for the
     * new URL. A retained one is kept only if the caller still retains it and the URL is
     * unchanged.
     */
    public static boolean show(String url, boolean retainInstance, boolean canGoBack) {
        if (dialogInstance != null) {
            // With the sentinel, the existing instance is kept as is and only its retain flag
            // changes; the url argument is not used.
            if ("useLastInst".equals(url)) {
                dialogInstance.retainInstance = retainInstance;
            }
            else {
                if (!dialogInstance.retainInstance) {
                    // dismiss on a non-retained instance calls releaseMe, which nulls
                    // dialogInstance, so the code below builds a fresh dialog.
                    dialogInstance.dismiss();
                }
                else {
                    // Example: a retained dialog showing page A asked to show page B is released
                    // here, then recreated for B below.
                    if (!retainInstance || !url.equals(dialogInstance.url)) {
                        releaseRetainInstance();
                    }
                }
            }
        }
        else if ("useLastInst".equals(url)) {
            MyLog.LOGE("inner webview no instance.");
            if (lastUrl == null) {
                return false;
            }
            // Rebuilds a fresh dialog for the previously opened URL.
            url = lastUrl;
        }

        if (dialogInstance == null) {
            dialogInstance = new InnerWebViewDialog(url, retainInstance, canGoBack);
            lastUrl = url;
        }
        else {
            // Already visible, so the shown event is not fired again.
            if (dialogInstance.isShowing()) {
                return true;
            }

            // A reused instance whose last load never completed, for example because it was
            // offline or interrupted, starts the load again before showing.
            if (!dialogInstance.isLoadCompleted) {
                dialogInstance.loadUrlRequest();
            }
        }
        // Listeners hear about the show before Dialog.show runs, and so before onCreate for a new
        // instance.
        eventCallbackShown();
        dialogInstance.show();
        return true;
    }

    public static void close() {
        if (dialogInstance == null) {
            return;
        }

        if (dialogInstance.isShowing()) {
            dialogInstance.dismiss();
        }
    }

    public static void retainCurrentInstance() {
        // do not change the dialog if retain == true.
        if (dialogInstance != null) {
            if (!dialogInstance.retainInstance) {
                dialogInstance.retainInstance = true;
            }
        }
    }

    /**
     * close comes first so that dismiss fires the closed event and returns the banner. releaseMe
     * then tears down a retained instance that dismiss kept alive.
     */
    public static void releaseRetainInstance() {
        if (isShowingWebViewDialog()) {
            close();
        }

        if (dialogInstance != null) {
            // A non-retained dialog was already released by dismiss, leaving dialogInstance null,
            // so this runs only for a retained or hidden instance.
            dialogInstance.releaseMe();
        }
    }

    public static boolean isShowingWebViewDialog() {
        return (dialogInstance != null && dialogInstance.isShowing());
    }

    /**
     * Returns the instance whether or not it is showing, or null if none exists.
     */
    public static Dialog getShowingWebViewDialog() {
        return dialogInstance;
    }

    /**
     * Does nothing when no dialog exists, so commands sent before show are dropped.
     */
    public static void innerWebViewNativeCallJs(String cmd, String value) {
        if (dialogInstance != null) {
            dialogInstance.callJsCommand(cmd, value);
        }
    }

    public static void innerWebViewNativeCallJsCallback(String key, String cmd, String value) {
        if (dialogInstance != null) {
            dialogInstance.callJsCommandCallback(key, cmd, value);
        }
    }

    /**
     * Runs once per dialog instance, on its first show; reshowing a retained instance skips it.
     * Builds the window and buttons, creates the WebView with its clients, starts the first load
     * and the one-second refresh loop, and watches layout changes for the keyboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog.MyLogD("inner webview created.");

        setContentView(R.layout.innerwebview_dialog_layout);

        handler = new Handler();

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if ((MyHelper.getInstance().getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
        {
            // activity is fullscreen.
        }
        else {
            // activity is not fullscreen. diaog is also not fullscreen.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; // clear fullscreen
            window.setAttributes(lp);
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // resize when the keyboard is coming.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); // webview hardware accevleration.

        // Touches outside the window never dismiss; only the buttons and the back key close it.
        setCanceledOnTouchOutside(false);

        ImageButton backButton = findViewById(R.id.innerwebview_dialog_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBack();
            }
        });

        ImageButton closeButton = findViewById(R.id.innerwebview_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView titleTextView = findViewById(R.id.innerwebview_dialog_title);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webview.scrollTo(0, 0);
            }
        });

        ImageButton refreshButton = findViewById(R.id.innerwebview_dialog_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the URL the dialog was opened with, not the page the user navigated to.
                loadUrlRequest();
            }
        });

        adBannerOwner = findViewById(R.id.innerwebview_dialog_ad_banner_layout);

        // Created with the application context and added to the layout in code; releaseMe later
        // removes and destroys it.
        this.webview = new WebView(getContext().getApplicationContext());
        this.webview.getSettings().setUseWideViewPort(true);
        this.webview.getSettings().setLoadWithOverviewMode(true);
        this.webview.getSettings().setJavaScriptEnabled(true);
        this.webview.getSettings().setAllowFileAccess(true);

        this.webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.webview.getSettings().setDomStorageEnabled(true); // support html5 localStorage.

        FrameLayout webviewParent = findViewById(R.id.innerwebview_dialog_webview_layout);
        webviewParent.addView(webview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: "cmd:setWindowTitle,My%20Page" yields cmd "setWindowTitle" and, after
                // decoding, param "My Page". Only the first comma splits the name from the
                // parameter.
                if (url.startsWith("cmd:")) {
                    int posSplit = url.indexOf(',');
                    String cmd = url.substring(4, posSplit);
                    String param = url.substring(posSplit + 1);

                    try {
                        // A parameter that fails to decode drops the command, but navigation is
                        // still blocked.
                        param = URLDecoder.decode(param, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }

                    if ("setWindowTitle".equals(cmd)) {
                        setDialogTitle(param);
                    }
                    else if ("needTouchAgain".equals(cmd)) {
                        needTouchAgainToClose = "1".equals(param);
                    }
                    else if ("_jsCallNativeCallback".equals(cmd)) {
                        int param1Pos = param.indexOf(',');
                        int param2PosEnd = param.indexOf(',', param1Pos + 1);
                        String key = param.substring(0, param1Pos);
                        String jsonCmd = param.substring(param1Pos + 1, param2PosEnd);
                        String jsonData = param.substring(param2PosEnd + 1);

                        if ("getUrlText".equals(jsonCmd)) {
                            // Only pages on the origin that the dialog was opened with may fetch through native code.
                            if (isOpenedOrigin(view.getUrl())) {
                                // The fetched text or "_FAILED_" returns to the page later through
                                // callJsCommandCallback under the same key.
                                getUrlTextAsync(key, jsonData);
                            }
                        }
                        else {
                            eventCallbackJsCallNativeCallback(key, jsonCmd, jsonData);
                        }
                    }
                    else {
                        eventCallbackJsCallNative(cmd, param);
                    }
                    // Every cmd: URL is consumed here and never navigated to.
                    return true;
                }

                // Every other link loads inside this WebView instead of leaving the dialog.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.innerwebview_dialog_loading_progress).setVisibility(View.VISIBLE);

                if (!url.startsWith("data:")) { // especially for the rare error pages which begin with "data:".
                    isRequestError = false;
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.innerwebview_dialog_loading_progress).setVisibility(View.INVISIBLE);

                if (!isRequestError) {
                    if (!url.startsWith("data:")) {
                        // Only a real page finishing without error marks the load complete. The
                        // error text page has a data: URL, so it never does.
                        isLoadCompleted = true;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            view.evaluateJavascript("document.title", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    // evaluateJavascript delivers the title as a quoted JavaScript
                                    // string, e.g. "\"My Page\"". The surrounding quotes are
                                    // stripped and the rest passes through
                                    // MyHelper.decodeUnicodeStr.
                                    s = s.replaceAll("^\"|\"$", "");
                                    s = MyHelper.decodeUnicodeStr(s);
                                    setDialogTitle(s);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below handles errors, so this older one
                // acts only below that level and an error is never handled twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    isRequestError = true;
                    // Replaces the page with the error description as plain text. Its data: URL
                    // makes onPageStarted leave isRequestError set.
                    view.loadData(description, "text/plain", "utf-8");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Failures of subresources such as images or scripts leave the page in place;
                    // only a main-frame failure shows the error text.
                    if (request.isForMainFrame()) {
                        isRequestError = true;
                        view.loadData(String.valueOf(error.getDescription()), "text/plain", "utf-8");
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError); // rejects pages with certificate errors.
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // use the html <title> or document.title for android <= 4.3
                    setDialogTitle(title);
                }
            }
        });

        // When offline no load starts, so isLoadCompleted stays false and the next show or refresh
        // tries again. The alert is posted after 500 ms instead of being shown at once.
        if (MyHelper.isInternetConnected()) {
            loadUrlRequest();
        }
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyHelper.alert(getContext().getResources().getString(R.string.no_internet_title),
                                   getContext().getResources().getString(R.string.no_internet_text));
                }
            }, 500);
        }

        refreshUI();

        // A quarter of the display height, but at least 100 px; e.g. a 1920 px high display gives
        // 480.
        keyHeight = Math.max(window.getWindowManager().getDefaultDisplay().getHeight() / 4, 100);
        RelativeLayout relativeLayout = findViewById(R.id.innerwebview_root_id);
        relativeLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // With SOFT_INPUT_ADJUST_RESIZE the root shrinks when the keyboard opens, so a
                // shrink larger than keyHeight hides the banner container and a matching growth
                // shows it again. Zero bottoms, as on the first layout, are ignored.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    setAdBannerShowing(false);
                }
                else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    setAdBannerShowing(true);
                }
            }
        });
    }

    private void setDialogTitle(String title) {
        TextView titleTextView = findViewById(R.id.innerwebview_dialog_title);
        titleTextView.setText(title);
    }

    /**
     * Reposts itself every second until releaseMe removes it, including while a retained dialog is
     * hidden; checkAndShowAdBanner then returns early.
     */
    private Runnable refreshUIRunnable = new Runnable() {
        @Override
        public void run() {
            if (canGoBack) {
                // With in-page back enabled, the close button is visible only after a completed
                // load that has back history.
                findViewById(R.id.innerwebview_dialog_close_button).setVisibility(isLoadCompleted && webview.canGoBack() ? View.VISIBLE : View.INVISIBLE);
            }

            checkAndShowAdBanner();

            handler.postDelayed(refreshUIRunnable, 1000);
        }
    };

    private void refreshUI() {
        handler.postDelayed(refreshUIRunnable, 1000);
    }

    /**
     * Continues when MyHelper reports the banner really visible and no recreation is needed, or
     * when recreation is needed and the banner is visible; otherwise it returns.
     */
    private void checkAndShowAdBanner() {
        if (!isShowing()) {
            return;
        }

        if (!(MyHelper.getInstance().isRefreshBannerViewNeedRecreate() || MyHelper.isAdBannerReallyVisible())){
            return;
        }

        if (MyHelper.getInstance().isRefreshBannerViewNeedRecreate() && !MyHelper.isAdBannerVisible()) {
            return;
        }

        View bannerView = MyHelper.getInstance().getAdBannerView();
        if (bannerView != null) {
            if (bannerView.getParent() != null) {
                // A banner already inside adBannerOwner is left alone, so repeated ticks do
                // nothing.
                if (bannerView.getParent() != adBannerOwner) {
                    MyLog.MyLogD("inner webview movein adbanner");
                    originBannerOwner = (ViewGroup) bannerView.getParent();
                    originBannerLayoutParams = bannerView.getLayoutParams();
                    originBannerOwner.removeView(bannerView);
                    // Keeps the banner's original width and height but centres it in the dialog's
                    // banner container.
                    adBannerOwner.addView(bannerView, new FrameLayout.LayoutParams(originBannerLayoutParams.width, originBannerLayoutParams.height, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
                    MyHelper.getInstance().refreshBannerView();
                }
            }
        }
    }

    /**
     * Called from dismiss. It undoes checkAndShowAdBanner only if the banner is still in this
     * dialog's container; otherwise it changes nothing.
     */
    private void hideAdBanner() {
        View bannerView = MyHelper.getInstance().getAdBannerView();
        if (bannerView != null) {
            if (bannerView.getParent() == adBannerOwner) {
                MyLog.MyLogD("inner webview moveout adbanner");
                adBannerOwner.removeView(bannerView);
                originBannerOwner.addView(bannerView, originBannerLayoutParams);
                MyHelper.getInstance().refreshBannerView();
                originBannerOwner = null;
                originBannerLayoutParams = null;
            }
        }
    }

    /**
     * Only toggles the container's visibility; the banner stays parented here.
     */
    private void setAdBannerShowing(boolean showing) {
        adBannerOwner.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    /**
     * Offline, this only alerts and leaves isLoadCompleted unchanged.
     */
    private void loadUrlRequest() {
        if (!MyHelper.isInternetConnected()) {
            MyHelper.alert(getContext().getResources().getString(R.string.no_internet_title),
                           getContext().getResources().getString(R.string.no_internet_text));
        }
        else {
            // Cleared first so that completion is decided by onPageFinished for this new load.
            isLoadCompleted = false;
            if (url.startsWith("/")) {
                webview.loadUrl("file://" + url);
            }
            else {
                webview.loadUrl(url);
            }
        }
    }

    private boolean isOpenedOrigin(String pageUrl) {
        Uri page = Uri.parse(String.valueOf(pageUrl));
        Uri opened = Uri.parse(url.startsWith("/") ? "file://" + url : url);
        return TextUtils.equals(page.getScheme(), opened.getScheme()) && TextUtils.equals(page.getAuthority(), opened.getAuthority());
    }

    /**
     * Closes the dialog unless in-page back is enabled and the WebView has history to return to.
     */
    private void doBack() {
        if (!canGoBack || !webview.canGoBack()) {
            dismiss();
        }
        else {
            webview.goBack();
        }
    }

    /**
     * The banner is returned before the WebView is torn down and before the window closes.
     * Listeners are told about the close even when the instance is retained.
     */
    @Override
    public void dismiss() {
        hideAdBanner();
        eventCallbackClosed();

        if (!retainInstance) {
            releaseMe();
        }
        super.dismiss();
    }

    /**
     * The null check makes the WebView teardown run at most once. dialogInstance is cleared on
     * every call, so the next show builds a new dialog.
     */
    public void releaseMe() {
        if (webview != null) {
            MyLog.MyLogD("inner webview released.");
            handler.removeCallbacks(refreshUIRunnable);
            handler = null;
            // Loads a blank page and clears history before detaching and destroying the WebView.
            webview.loadData("", "text/html", "utf-8");
            webview.clearHistory();
            ((FrameLayout) webview.getParent()).removeView(webview);
            webview.destroy();
            webview = null;
        }
        dialogInstance = null;
    }

    /**
     * Fetches the URL on a new thread and hands the body, or "_FAILED_" on any exception, back on
     * the UI thread through webview.post and callJsCommandCallback.
     */
    private void getUrlTextAsync(final String key, final String urlText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnect = null;
                InputStream inputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;

                try
                {
                    URL url = new URL(MyHelper.encodeUrlFields(urlText));
                    urlConnect = (HttpURLConnection)url.openConnection();
                    urlConnect.setConnectTimeout(10 * 1000);
                    urlConnect.setReadTimeout(10 * 1000);

                    int posOrigin = urlText.indexOf('/', 10);
                    if (posOrigin != -1) {
                        urlConnect.setRequestProperty("Origin", urlText.substring(0, posOrigin));
                        urlConnect.setRequestProperty("Referer", urlText.substring(0, posOrigin + 1));
                    }

                    urlConnect.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.162 Safari/537.36");

                    inputStream = urlConnect.getInputStream();

                    byteArrayOutputStream = new ByteArrayOutputStream();
                    int bytesLen = 0;
                    byte[] bytes = new byte[1024];
                    // Stops when read returns -1 at end of stream.
                    while ((bytesLen = inputStream.read(bytes)) > 0) {
                        byteArrayOutputStream.write(bytes, 0, bytesLen);
                    }

                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    final String txt = byteArrayOutputStream.toString();

                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            callJsCommandCallback(key, "getUrlText", txt);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            callJsCommandCallback(key, "getUrlText", "_FAILED_");
                        }
                    });
                }
                finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }
                        if (urlConnect != null) {
                            urlConnect.disconnect();
                        }
                    }
                    catch (Exception ee) {
                    }
                }
            }
        }).start();
    }

    /**
     * Backslashes, double quotes, CR and LF in para are escaped so that para is a valid JavaScript
     * string literal, e.g. a"b becomes a\"b. cmd is inserted as given, so it must not contain a
     * double quote.
     */
    @SuppressLint("NewApi")
    public void callJsCommand(final String cmd, String para) {
        StringBuilder sb;
        String cmdResult;
        // Backslashes are doubled first; done later, it would also double the backslashes just
        // added before quotes and line breaks.
        String para2 = para.replaceAll("\\\\", "\\\\\\\\")
                .replaceAll("\"", "\\\\\"")
                .replaceAll("\r", "\\\\r")
                .replaceAll("\n", "\\\\n");

        // From API 19 the call is evaluated directly. Older versions load a javascript: URL,
        // posted to the UI thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sb = new StringBuilder();
            sb.append("nativeCallJs(\"");
            sb.append(cmd);
            sb.append("\", \"");
            sb.append(para2);
            sb.append("\")");
            cmdResult = sb.toString();
            webview.evaluateJavascript(cmdResult, null);
        }
        else {
            sb = new StringBuilder();
            sb.append("javascript:");
            sb.append("nativeCallJs(\"");
            sb.append(cmd);
            sb.append("\", \"");
            sb.append(para2);
            sb.append("\")");
            final String cmdResult2 = sb.toString();

            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl(cmdResult2);
                }
            });
        }
    }

    /**
     * Before a load completes, or below API 19, back acts at once. Otherwise the page's
     * nativeCallJsBackPressed() runs first, and a result of "1" means the page handled the back
     * itself.
     */
    @Override
    public void onBackPressed() {
        if (!isLoadCompleted || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            doBack();
            return;
        }

        try {
            webview.evaluateJavascript("nativeCallJsBackPressed()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!"1".equals(value)) {
                        if (needTouchAgainToClose) {
                            // With confirmation enabled, the first press shows a toast and records
                            // the time. Only a second press within 2000 ms goes back.
                            if (System.currentTimeMillis() - lastTouchBackTime < 2000) {
                                doBack();
                            }
                            else {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.touch_again_to_return), Toast.LENGTH_SHORT).show();
                                lastTouchBackTime = System.currentTimeMillis();
                            }
                        }
                        else {
                            doBack();
                        }
                    }
                }
            });
        }
        catch (Exception e) {
            // If evaluating the script throws, back acts normally.
            doBack();
        }
    }

    /**
     * Joins key, cmd and data with commas, the same "key,cmd,data" layout the page sends for
     * _jsCallNativeCallback.
     */
    public void callJsCommandCallback(String key, String cmd, String jsonData) {
        callJsCommand("_jsCallNativeCallback", key + "," + cmd + "," + jsonData);
    }


    /**
     * Receives show and close events and every page command not handled inside the dialog.
     */
    public interface InnerWebViewDialogEvent {
        void onInnerWebViewDialogShow();
        void onInnerWebViewDialogClose();
        void onInnerWebViewJsCallNative(String cmd, String data);
        void onInnerWebViewJsCallNativeCallback(String key, String cmd, String data);
    }

    /**
     * The dispatch methods below call each listener in the order it was added.
     */
    public static void eventCallbackShown() {
        for (InnerWebViewDialogEvent event : dialogEventCallbackList) {
            event.onInnerWebViewDialogShow();
        }
    }

    public static void eventCallbackClosed() {
        for (InnerWebViewDialogEvent event : dialogEventCallbackList) {
            event.onInnerWebViewDialogClose();
        }
    }

    public static void eventCallbackJsCallNative(String cmd, String data) {
        for (InnerWebViewDialogEvent event : dialogEventCallbackList) {
            event.onInnerWebViewJsCallNative(cmd, data);
        }
    }

    public static void eventCallbackJsCallNativeCallback(String key, String cmd, String data) {
        for (InnerWebViewDialogEvent event : dialogEventCallbackList) {
            event.onInnerWebViewJsCallNativeCallback(key, cmd, data);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice receives each event twice, and a single
     * remove drops only its first occurrence.
     */
    public static void addDialogEventCallback(InnerWebViewDialogEvent eventCallback) {
        dialogEventCallbackList.add(eventCallback);
    }

    public static void removeDialogEventCallback(InnerWebViewDialogEvent eventCallback) {
        dialogEventCallbackList.remove(eventCallback);
    }

    public static void clearDialogEventCallback() {
        dialogEventCallbackList.clear();
    }
}
