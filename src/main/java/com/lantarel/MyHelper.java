/*
 * Bridges a native game layer and the Android activity: native code sends numbered action codes,
 * and the code here answers them either at once as strings through nativeCallGetString or later
 * through Handler messages, which handleMessage turns into dialogs, intents, file copies and
 * permission requests. Replies go back through javaCallbackNative to a subclass hook, to
 * activityInterface when isUnity() is true, or else to the native javaCallbackNativeCocos. Each
 * reply is addressed by the callback tag that its request stored in shared static state. The
 * activity, interface, handler and singleton are static and set by start, so start must run before
 * any other call that reads them. Subclasses supply the ad, in-app purchase and lifecycle hooks,
 * and may intercept codes before the defaults here run.
 */
package com.lantarel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantarel.base.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Handler.Callback so the shared handler delivers posted action messages to
 * handleMessage on the thread that created it. The inner web view event interface lets that dialog
 * pause and resume the game through this object.
 */
public abstract class MyHelper implements InnerWebViewDialog.InnerWebViewDialogEvent, Handler.Callback {
  /**
   * Numeric action codes shared with the native caller. RETSTR codes are answered synchronously by
   * nativeCallGetString, and VOID codes arrive through nativeCall or nativeCallCallback and are
   * handled in handleMessage. A changed value no longer matches what the other side sends.
   */
  protected static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
  public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
  public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;
  public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
  public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
  public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;
  public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
  public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
  public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
  public static final int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
  public static final int ACTION_VOID_CONFIRM_QUIT = 16;
  public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;
  public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
  public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
  public static final int ACTION_VOID_OPEN_URL = 1;
  public static final int ACTION_VOID_RESCAN_ALBUM = 6;
  public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
  public static final int ACTION_VOID_SENDMAIL = 2;
  public static final int ACTION_VOID_SHOWINFO = 4;
  public static final int ACTION_VOID_TALKING_STOP_PLAYING = 48;
  public static final int ACTION_VOID_TALKING_STOP_RECORD = 46;
  public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
  /**
   * Request codes for startActivityForResult and requestPermissions. onActivityResult and
   * onRequestPermissionsResult choose their branch by these values, so each must stay distinct.
   */
  public static final int REQUEST_CODE_CAMERA_GET_PICTURES = 3001;
  public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
  public static final int REQUEST_CODE_PERMISSIONS = 3006;
  public static final int REQUEST_CODE_PERMISSIONS_MUST = 3007;
  public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
  public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
  public static final int REQUEST_CODE_SHARE_PHOTO = 3005;
  protected static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
  protected static final int ACTION_VOID_CHARTBOOST = 31;
  protected static final int ACTION_VOID_USER_AGREED_PRIVACY_POLICY = 133;
  protected static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
  protected static final int _ACTION_RETSTR_ADS_VISIBLE = 36;
  protected static final int _ACTION_RETSTR_BACK_PRESSED = 32;
  protected static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
  protected static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;
  protected static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
  protected static final int _ACTION_RETSTR_ISADSREMOVED = 39;
  protected static final int _ACTION_VOID_HIDE_ADS = 13;
  protected static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
  protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
  protected static final int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
  protected static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
  protected static final int _ACTION_VOID_RATE_PROMPT = 23;
  protected static final int _ACTION_VOID_REMOVE_ADS = 35;
  protected static final int _ACTION_VOID_SHOW_ADS = 12;
  protected static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
  public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
  public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
  public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
  public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
  public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
  public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
  public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
  public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;
  public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
  public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
  public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;
  private static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
  private static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
  private static final int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;
  private static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
  private static final int ACTION_RETSTR_GET_IFA = 65;
  private static final int ACTION_RETSTR_GET_MAC = 66;
  private static final int ACTION_RETSTR_GET_UDID = 67;
  private static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
  private static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
  private static final int ACTION_VOID_CALLBACK_DIALOG_BUTTON_ITEMS = 124;
  private static final int ACTION_VOID_CALLBACK_DIALOG_INPUT = 128;
  private static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;
  private static final int ACTION_VOID_UMENG = 43;
  /**
   * Internal message code that handleMessage posts to itself to show the waiting dialog after a
   * delay; ACTION_VOID_DIALOG_HIDE_WAITING removes any such message still pending.
   */
  private static final int DELAY_SHOW_WAITTING_DO_SHOW = 91024;
  /**
   * Keys for dialogCacheMap and the cases of createDialog. The title and no-title variants build
   * the same dialog and differ only in whether a title string was parsed.
   */
  private static final int DIALOG_ID_CONFIRM_QUIT = 6;
  private static final int DIALOG_ID_OK_NO_TITLE = 4;
  private static final int DIALOG_ID_OK_TITLE = 3;
  private static final int DIALOG_ID_WAITING = 5;
  private static final int DIALOG_ID_YESNO_NO_TITLE = 2;
  private static final int DIALOG_ID_YESNO_TITLE = 1;
  private static final int REQUEST_CODE_SELECT_FILE_FROM_DEVICE = 3008;
  private static final int VIVO_FILLET = 8;
  /**
   * VIVO_NOTCH is the feature id that hasNotchAtVivo passes to the reflected isFeatureSupport
   * method.
   */
  private static final int VIVO_NOTCH = 32;
  private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;
  private static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
  private static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
  private static final int _ACTION_RETSTR_CLEAR_KEYVALUE = 113;
  private static final int _ACTION_RETSTR_GET_ANDROID_DENSITY = 127;
  private static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
  private static final int _ACTION_RETSTR_GET_ANDROID_SCREEN_FULL_SIZE = 130;
  private static final int _ACTION_RETSTR_GET_ANDROID_SCREEN_INCHES = 115;
  private static final int _ACTION_RETSTR_GET_ANDROID_SDCARD_PATH = 116;
  private static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;
  private static final int _ACTION_RETSTR_GET_AVAIL_MEMORY = 120;
  private static final int _ACTION_RETSTR_GET_IDFV = 110;
  public static final int _ACTION_RETSTR_GET_INTERSTITIAL_LOSTTIME = 109;
  private static final int _ACTION_RETSTR_GET_KEYVALUE = 106;
  private static final int _ACTION_RETSTR_GET_TOTAL_MEMORY = 129;
  private static final int _ACTION_RETSTR_REMOVE_KEYVALUE = 114;
  private static final int _ACTION_RETSTR_SET_KEYVALUE = 112;
  private static final int _ACTION_VOID_ANDROID_COPY_ASSETS_FILE = 119;
  private static final int _ACTION_VOID_ANDROID_PAUSE_GAME = 117;
  private static final int _ACTION_VOID_ANDROID_RESUMT_GAME = 118;
  private static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
  private static final int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
  private static final int _ACTION_VOID_CALLBACK_SELECT_FILE = 131;
  private static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
  private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
  private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
  private static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
  private static final int _ACTION_VOID_OPEN_URL_INNER_WEBVIEW = 107;
  private static final int _ACTION_VOID_RELEASE_INNER_WEBVIEW = 108;
  private static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;
  /**
   * Orientation codes as strings. The default answer for ACTION_RETSTR_GET_DEVICE_ORIENTATION is
   * "0", the same value as DEVICE_ORIENTATION_UNKNOWN.
   */
  private static final String DEVICE_ORIENTATION_FACEDOWN = "2";
  private static final String DEVICE_ORIENTATION_FACEUP = "1";
  private static final String DEVICE_ORIENTATION_LandscapeLeft = "3";
  private static final String DEVICE_ORIENTATION_LandscapeRight = "4";
  private static final String DEVICE_ORIENTATION_Portrait = "5";
  private static final String DEVICE_ORIENTATION_PortraitUpsideDown = "6";
  private static final String DEVICE_ORIENTATION_UNKNOWN = "0";
  /**
   * True from onPause to the end of the next onResume. onResume reads it to choose the paused
   * splash delay and to send the foreground event, so it is cleared only after both checks.
   */
  private static boolean isPaused;
  /**
   * Copy of lastCallbackTag taken when an AR camera request is handled, so later native calls that
   * overwrite lastCallbackTag cannot redirect the picture result. The value -1, set in the static
   * block, means no reply is sent.
   */
  private static int lastCallbackArCameraTag;
  /**
   * Tag of the most recent nativeCallCallback. javaCallbackNative(String) reads it when the reply
   * is sent, not when the request was posted; a negative value drops such replies.
   */
  private static int lastCallbackTag = -1;
  /**
   * Tag saved when a purchase request is handled; iapSuccess replies to it even if other requests
   * have changed lastCallbackTag since then.
   */
  private static int lastIapCallbackTag = -1;
  /**
   * Nesting depth of pause requests from pauseCocos2dGame. Only the step from 0 to 1 pauses and
   * only the step from 1 to 0 resumes, so every pause must be matched by exactly one resume.
   */
  private static int pauseGameCount = 0;
  /**
   * Instance registered by start. getInstance returns it, and static paths such as
   * nativeCallGetString, quitApp and umengEvent dereference it, so they need start to have run.
   */
  private static MyHelper singleInstance;
  /**
   * Splash state shared by showSplashView, hideSplashView and callRating: whether a splash is up,
   * when it started, its minimum display time in milliseconds and the image view, if one is used.
   */
  private static boolean splashIsShowing;
  private static long splashStartTime;
  private static ImageView splashView;
  private static long splashViewDelay;
  /**
   * Set by start and read by nearly every static helper; these are null before start runs.
   */
  public static Activity activityObj;
  public static MyHelperIB activityInterface;
  /**
   * Created on the first start only, on the Looper of the thread calling it, and kept for later
   * starts; every posted action message runs on that thread.
   */
  protected static Handler handler;
  /**
   * Holds one dialog per DIALOG_ID value, so showing an id again dismisses the earlier dialog, and
   * onPause can dismiss them all through clearDialog. Dialogs built by showDialog3Buttons,
   * showDialogButtonItems, showDialogInput and alert are not stored here.
   */
  @SuppressLint("UseSparseArrays")
  private static HashMap<Integer, Dialog> dialogCacheMap = new HashMap<Integer, Dialog>();
  /**
   * Three-state cache for isCutoutScreen: -1 means not checked yet, 0 means no cutout and 1 means
   * a cutout. Because it is static, it keeps its value across activities.
   */
  private static short hasCutout = -1;
  /**
   * Time in milliseconds of the last interstitial, set by setInterstitialShownTime; 0 means none
   * was recorded.
   */
  public static long interstitialLastShownTime = 0L;
  /**
   * In-memory key-value store, created in the static block. Keys set with a "$" prefix are also
   * written to the "userdatas" preferences, which getKeyValue falls back to on a miss.
   */
  private static Map<String, String> keyValueMap;
  /**
   * Raw parameters of the last album request. onActivityResult splits them on "|" to read the GIF
   * flag in the sixth field.
   */
  private String lastARDialogPromptParams;
  /**
   * When true, the default, pictures from the AR camera or album are limited to a square whose
   * side is the longest real screen side; when false, no limit is applied.
   */
  private boolean arCameraFixToFrameSize = true;
  /**
   * Full-screen overlay that start adds on top of the content view. It holds the splash image and
   * is raised again on each focus change.
   */
  private AbsoluteLayout absLayout;
  /**
   * File shared last through shareMsg. deleteShareFile deletes it when the share activity returns
   * or fails, then sets the field back to null.
   */
  private String lastSharedImagePath = null;
  /**
   * Only one pending permission callback is kept. A second checkPermission replaces it, and
   * onRequestPermissionsResult clears it after calling it.
   */
  private MyHelper.OnPermissionPassedCallback lastCheckPermissionCallback = null;

  /**
   * Copies a file through NIO channels, creating or truncating the destination. Paths that are
   * equal ignoring case return true without copying, because opening the destination would
   * otherwise truncate the source before it is read. Any exception gives false.
   */
  public static boolean copyFile(@NonNull String srcPath, @NonNull String destPath) {
    if (srcPath.equalsIgnoreCase(destPath)) {
      return true;
    } else {
      FileChannel in = null;
      FileChannel out = null;

      try {
        in = (new FileInputStream(new File(srcPath))).getChannel();
        out = (new FileOutputStream(new File(destPath))).getChannel();
        // transferTo starts at offset 0 and asks for the whole source size in one call. The
        // channel in is closed here and again in finally; closing a closed channel does nothing.
        in.transferTo(0L, in.size(), out);
        in.close();
        return true;
      } catch (Exception e) {
        return false;
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            ;
          }
        }

        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            ;
          }
        }

      }
    }
  }

  /**
   * Copies a stream to a file in 1 MiB chunks and closes both the output and the given input, so
   * the caller must not reuse the stream. A null input returns false at once, and any read or
   * write exception returns false after printing the trace.
   */
  public static boolean copyFile(InputStream input, String destPath) {
    if (input == null) {
      return false;
    } else {
      FileOutputStream out = null;
      byte[] buffer = new byte[1048576];

      try {
        out = new FileOutputStream(new File(destPath));

        while (true) {
          int read = input.read(buffer);
          // read returns -1 at the end of the stream. A return of 0 is also taken as the end, so
          // the loop stops then too.
          if (read <= 0) {
            out.flush();
            return true;
          }

          out.write(buffer, 0, read);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (IOException e) {
            ;
          }
        }

        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
            ;
          }
        }

      }
    }
  }

  /**
   * Asks for storage permission and opens the file picker in every outcome. The picker opens when
   * permission is already granted (checkPermission returns true), when it is granted later
   * (onPermissionPassed) or when it is denied; onPermissionDenied returns true so the
   * denied-permission dialog is not shown.
   */
  private void selectFileFromDevice(String params) {
    if (this.checkPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new MyHelper.OnPermissionPassedCallback() {
      public void onPermissionPassed() {
        MyHelper.this.doSelectFileFromDevice();
      }

      public boolean onPermissionDenied() {
        MyHelper.this.doSelectFileFromDevice();
        return true;
      }
    }, false)) {
      this.doSelectFileFromDevice();
    }

  }

  /**
   * Starts a picker for a document of any MIME type. The OPENABLE category limits results to URIs
   * that can be opened as streams, which phase 2 of the copy relies on. The result comes back in
   * onActivityResult under REQUEST_CODE_SELECT_FILE_FROM_DEVICE.
   */
  private void doSelectFileFromDevice() {
    String type = "*/*";
    Intent intent = new Intent("android.intent.action.GET_CONTENT");
    intent.setType(type);
    intent.addCategory("android.intent.category.OPENABLE");
    this.getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT_FILE_FROM_DEVICE);
  }

  /**
   * A missing URI or a negative lastCallbackTag stops here, since javaCallbackNative(String) would
   * drop the resulting path anyway.
   */
  private void onSelectFileActivityResult(Uri selectedUri) {
    if (selectedUri != null && lastCallbackTag >= 0) {
      this.doSelectedFileUriAsync1(selectedUri);
    }
  }

  /**
   * On success the temp-file path is sent to lastCallbackTag. On failure only a toast appears, and
   * the native side gets no reply.
   */
  private void doSelectedFileUriCompleted(boolean ok, String path) {
    if (ok) {
      javaCallbackNative(path);
    } else {
      Toast.makeText(this.getActivity(), R.string.select_file_error, Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Phase 1 of the copy tries to turn the URI into a real file path with getPath and, if that file
   * exists, copies it in the background task. A null path, an exception or a missing file goes
   * straight to phase 2, which copies through the content resolver.
   */
  private void doSelectedFileUriAsync1(Uri selectedUri) {
    String path = null;

    try {
      path = this.getPath(this.getActivity(), selectedUri);
    } catch (Exception e) {
      path = null;
    }

    String existingPath = null;
    String extension = null;
    if (path != null && (new File(path)).exists()) {
      existingPath = path;
      // The extension comes from the path and is lowercased for the temp name, so
      // "/sdcard/Download/Report.PDF" leads to "<cache>/tmp/tempfile.pdf".
      extension = getFileExt(path);
    }

    if (existingPath != null) {
      String tempFilePath = this.getSelectedFileTempName(extension.toLowerCase());
      (new MyHelper.SelectedFileUriAsyncTask()).execute(1, selectedUri, existingPath, tempFilePath);
    } else {
      this.doSelectedFileUriAsync2(selectedUri);
    }

  }

  /**
   * Phase 2 takes the extension from the provider's display name, then copies through the content
   * stream in the background. A failed query or a missing display-name column leaves the extension
   * empty, which gives a temp file named just "tempfile".
   */
  private void doSelectedFileUriAsync2(Uri selectedUri) {
    String extension = "";
    Cursor cursor = null;

    try {
      cursor = this.getActivity().getContentResolver().query(selectedUri, null, null, null, null);
    } catch (Exception e) {
      ;
    }

    if (cursor != null) {
      try {
        // Only the first row is read, and the cursor is closed in finally even if reading throws.
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex("_display_name");
        if (nameIndex != -1) {
          extension = cursor.getString(nameIndex);
          extension = getFileExt(extension);
          extension = extension.toLowerCase();
        }
      } finally {
        cursor.close();
      }
    }

    String tempFilePath = this.getSelectedFileTempName(extension);
    (new MyHelper.SelectedFileUriAsyncTask()).execute(2, selectedUri, null, tempFilePath);
  }

  /**
   * Builds the copy target in the "tmp/" cache subfolder, which getCachePath creates. Because the
   * base name is fixed, each selection overwrites the previous copy. For example, "pdf" gives
   * "<cache>/tmp/tempfile.pdf", and "" gives "<cache>/tmp/tempfile" with no dot.
   */
  private String getSelectedFileTempName(String extension) {
    return getTempPath("tmp/") + "tempfile" + (extension != null && extension.length() > 0 ? "." : "") + extension;
  }

  /**
   * Maps a URI to a file-system path, or returns null so the caller copies through the content
   * stream instead. Document URIs from API 19 on are split by provider authority. Other content
   * URIs read the "_data" column, and file URIs give their path directly.
   */
  private String getPath(final Context context, final Uri uri) {
    String docId;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
      if (this.isExternalStorageDocument(uri)) {
        docId = DocumentsContract.getDocumentId(uri);
        // Document ids look like "primary:DCIM/a.jpg", which becomes "<external
        // storage>/DCIM/a.jpg". Ids on any other volume fall through to the final null.
        String[] split = docId.split(":");
        if ("primary".equalsIgnoreCase(split[0])) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else {
        if (this.isDownloadsDocument(uri)) {
          docId = DocumentsContract.getDocumentId(uri);
          // A "raw:" id carries the path itself after the four-character prefix. An "msf:" id, or
          // an id that is not a number, gives null.
          if (docId.startsWith("raw:")) {
            return docId.substring(4);
          }

          if (docId.startsWith("msf:")) {
            return null;
          }

          long id;
          try {
            id = Long.parseLong(docId);
          } catch (Exception e) {
            return null;
          }

          // A numeric id is looked up as a row of the public downloads provider.
          Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
          return this.getDataColumn(context, contentUri, null, null);
        }

        if (this.isMediaDocument(uri)) {
          docId = DocumentsContract.getDocumentId(uri);
          // Media ids look like "image:123". The type picks the images, video or audio table, and
          // the number is matched against "_id".
          String[] split = docId.split(":");
          String type = split[0];
          Uri contentUri = null;
          if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }

          String[] selectionArgs = new String[]{split[1]};
          return this.getDataColumn(context, contentUri, "_id=?", selectionArgs);
        }

        return null;
      }
    } else {
      if ("content".equalsIgnoreCase(uri.getScheme())) {
        return this.getDataColumn(context, uri, null, null);
      }

      if ("file".equalsIgnoreCase(uri.getScheme())) {
        return uri.getPath();
      }
    }

    return null;
  }

  /**
   * Returns the "_data" value of the first matching row, or null when the query gives no cursor,
   * no row or no such column; the cursor is always closed. Exceptions from the query itself
   * propagate, and doSelectedFileUriAsync1 catches them.
   */
  private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    String[] projection = new String[]{"_data"};

    try {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }

      int columnIndex = cursor.getColumnIndex("_data");
      if (columnIndex == -1) {
        return null;
      }

      return cursor.getString(columnIndex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }
  }

  /**
   * These three checks compare the URI authority with the fixed authorities of the external
   * storage, downloads and media document providers; getPath uses them to decide how to read the
   * document id.
   */
  private boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  public void setARCameraFixToFrameSize(boolean arCameraFixToFrameSize) {
    this.arCameraFixToFrameSize = arCameraFixToFrameSize;
  }

  public static boolean isCutoutScreen() {
    return isCutoutScreen(activityObj);
  }

  /**
   * Gives true when the window reports a display cutout. Root window insets exist only once the
   * decor view is attached, so a call made earlier caches false for as long as the process lives.
   */
  public static boolean isCutoutScreen(Activity act) {
    if (hasCutout != -1) {
      return hasCutout == 1;
    }

    // the result is cached after the first check
    hasCutout = (short)(getAndroidPCutout(act) != null ? 1 : 0);
    return hasCutout == 1;
  }

  /**
   * Reads the cutout from the decor view's root insets on API 28 and later. Earlier versions, a
   * missing decor view or insets not yet available all give null.
   */
  public static DisplayCutout getAndroidPCutout(Activity act) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      View decorView = act.getWindow().getDecorView();
      if (decorView == null) {
        return null;
      }

      WindowInsets inset = decorView.getRootWindowInsets();
      if (inset == null) {
        return null;
      }

      return inset.getDisplayCutout();
    } else {
      return null;
    }
  }

  /**
   * Reads an integer system property through the hidden SystemProperties.getInt, found by
   * reflection, with 0 as the default. The read runs only when isXiaomi() is true, and any
   * reflection failure prints the trace and also gives 0.
   */
  public static int getXiaomiInt(String key, Activity act) {
    if (isXiaomi()) {
      try {
        ClassLoader loader = act.getClassLoader();
        Class SystemProperties = loader.loadClass("android.os.SystemProperties");
        Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
        return (Integer)getInt.invoke(SystemProperties, key, 0);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }

    return 0;
  }

  /**
   * Calls the static hasNotchInScreen of a vendor utility class by reflection. When the class or
   * method is absent, or the call fails with any Throwable, the answer is false.
   */
  public static boolean hasNotchAtHuawei(Context context) {
    boolean ret = false;

    try {
      ClassLoader loader = context.getClassLoader();
      Class HwNotchSizeUtil = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
      Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
      ret = (Boolean)get.invoke(HwNotchSizeUtil);
    } catch (ClassNotFoundException e) {
      MyLog.MyLogD("hasNotchAtHuawei ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      MyLog.MyLogD("hasNotchAtHuawei NoSuchMethodException");
    } catch (Exception e) {
      MyLog.MyLogD("hasNotchAtHuawei Exception");
    } catch (Throwable e) {
      ;
    }

    return ret;
  }

  /**
   * Any failure, including an Error, gives false.
   */
  public static boolean hasNotchAtVivo(Context context) {
    boolean ret = false;

    try {
      ClassLoader loader = context.getClassLoader();
      Class FtFeature = loader.loadClass("android.util.FtFeature");
      Method get = FtFeature.getMethod("isFeatureSupport", int.class);
      // The reflected method is static, so invoke ignores the class object passed as its receiver;
      // VIVO_NOTCH is the only argument.
      ret = (Boolean)get.invoke(FtFeature, VIVO_NOTCH);
    } catch (ClassNotFoundException e) {
      MyLog.MyLogD("hasNotchAtVivo ClassNotFoundException");
    } catch (NoSuchMethodException e) {
      MyLog.MyLogD("hasNotchAtVivo NoSuchMethodException");
    } catch (Exception e) {
      MyLog.MyLogD("hasNotchAtVivo Exception");
    } catch (Throwable e) {
      ;
    }

    return ret;
  }

  /**
   * Asks PackageManager for a vendor system feature name, with no reflection needed; devices that
   * do not declare the feature give false.
   */
  public static boolean hasNotchAtOPPO(Context context) {
    return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
  }

  /**
   * Build.MANUFACTURER is compared with a fixed string, case-sensitively.
   */
  public static boolean isXiaomi() {
    return "Xiaomi".equals(Build.MANUFACTURER);
  }

  /**
   * ORs into the current flags, so other flags stay set. Each flag is added only from the API
   * level that has it.
   */
  public static void gotoFullScreenImmersiveSticky(Window window) {
    int newUiOptions = window.getDecorView().getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the hide flags, so
      // the bars hide again on their own.
      newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    window.getDecorView().setSystemUiVisibility(newUiOptions);
  }

  /**
   * Clears the three flags that gotoFullScreenImmersiveSticky sets, using the same API checks, and
   * leaves every other visibility flag as it was.
   */
  public static void showSystemBar(Window window) {
    int newUiOptions = window.getDecorView().getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    window.getDecorView().setSystemUiVisibility(newUiOptions);
  }

  public static String encodeUrlFields(String url) {
    int idx = url.indexOf('?');
    if (idx == -1) {
      return url;
    } else {
      StringBuilder sb = new StringBuilder();
      int start = idx + 1;
      sb.append(url.substring(0, start));
      // idx now marks the start of the current field
      idx = start;
      int len = url.length();
      int endIdx = len - 1;

      int epos;
      int ch;
      for(epos = -1; start < len; ++start) {
        ch = url.charAt(start);
        // epos holds the last "=" in the field, so with "a=b=c" the unencoded name part is "a=b="
        // and only "c" is encoded.
        if(ch == '=') {
          epos = start;
        } else if(ch == '&' || start == endIdx) {
          // At the final character, end is len, so that character belongs to the field; at an "&",
          // the field stops just before it.
          int end = start == endIdx?len:start;
          String val;
          if(epos == -1) {
            val = url.substring(idx, end);
            // A field without "=" that follows an earlier field is joined to that field's value.
            // The "&" already written is removed and encoded along with the field, so "?a=1&b"
            // becomes "?a=1%26b".
            if(sb.charAt(sb.length() - 1) == '&') {
              sb.deleteCharAt(sb.length() - 1);
              val = "&" + val;
            }
          } else {
            ++epos;
            sb.append(url.substring(idx, epos));
            val = url.substring(epos, end);
          }

          // The single-argument URLEncoder.encode uses the platform default charset and writes
          // spaces as "+".
          sb.append(URLEncoder.encode(val));
          if(start != endIdx) {
            sb.append("&");
          }

          // The next field starts after the separator, and epos is reset so that an "=" from the
          // earlier field is not reused.
          idx = end + 1;
          epos = -1;
        }
      }

      return sb.toString();
    }
  }

  /**
   * Converts bytes to whole megabytes by truncating division, so 1,610,612,736 bytes give 1536.
   * Needs start to have run, since it reads activityObj.
   */
  public static int getAvailMemoryMB() {
    ActivityManager mgr = (ActivityManager)activityObj.getSystemService("activity");
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    mgr.getMemoryInfo(mi);
    return (int)(mi.availMem / 1024L / 1024L);
  }

  /**
   * Same truncating conversion, applied to the device's total memory from
   * ActivityManager.MemoryInfo.totalMem.
   */
  public static int getTotalMemoryMB() {
    ActivityManager mgr = (ActivityManager)activityObj.getSystemService("activity");
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    mgr.getMemoryInfo(mi);
    return (int)(mi.totalMem / 1024L / 1024L);
  }

  /**
   * Both visibility checks go through nativeCallGetString, so activityInterface or the subclass
   * may answer first. The base defaults answer "N", which makes both checks false.
   */
  public static boolean isAdBannerReallyVisible() {
    return "Y".equals(nativeCallGetString(_ACTION_RETSTR_ADS_REALLY_VISIBLE, ""));
  }

  public static boolean isAdBannerVisible() {
    return "Y".equals(nativeCallGetString(_ACTION_RETSTR_ADS_VISIBLE, ""));
  }

  /**
   * Copies one asset to a destination file in 1 KiB chunks. Every failure is swallowed, so callers
   * get no signal, and if the asset cannot be opened the destination file is never created.
   */
  public void copyAssetsFileTo(String assetsFilePath, String destPath) {
    AssetManager am = this.getActivity().getAssets();
    OutputStream os = null;
    InputStream is = null;

    try {
      is = am.open(assetsFilePath);
      os = new FileOutputStream(new File(destPath));
      byte[] buffer = new byte[1024];

      int read;
      while((read = is.read(buffer)) > 0) {
        os.write(buffer, 0, read);
      }
    } catch (Exception e) {
      ;
    } finally {
      try {
        if(is != null) {
          is.close();
        }
      } catch (Exception e) {
        ;
      }

      if(os != null) {
        try {
          os.flush();
        } catch (Exception e) {
          ;
        }

        try {
          os.close();
        } catch (Exception e) {
          ;
        }
      }

    }

  }

  public static String decodeUnicodeStr(String utfStr) {
    if (utfStr == null) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer();
      int len = utfStr.length();

      for(int i = 0; i < len; ++i) {
        char aChar = utfStr.charAt(i);
        if (aChar == '\\') {
          // The bound requires five more characters after the backslash, so an escape cut short at
          // the end of the string is copied literally.
          if (i < len - 5 && (utfStr.charAt(i + 1) == 'u' || utfStr.charAt(i + 1) == 'U')) {
            try {
              aChar = (char)Integer.parseInt(utfStr.substring(i + 2, i + 6), 16);
              sb.append(aChar);
              // Skips the "u" and the first three digits; the loop's own increment moves past the
              // fourth.
              i += 5;
            } catch (NumberFormatException e) {
              sb.append(utfStr.charAt(i));
            }
          } else {
            sb.append(utfStr.charAt(i));
          }
        } else {
          sb.append(utfStr.charAt(i));
        }
      }

      return sb.toString();
    }
  }

  /**
   * Showing and closing the inner web view forward the event to activityInterface and pause or
   * resume the game through the nesting counter, so each show must be followed by exactly one
   * close.
   */
  public void onInnerWebViewDialogShow() {
    activityInterface.onInnerWebViewDialogShow();
    pauseCocos2dGame(true);
  }

  public void onInnerWebViewDialogClose() {
    activityInterface.onInnerWebViewDialogClose();
    pauseCocos2dGame(false);
  }

  /**
   * JavaScript calls from the web view go to activityInterface unchanged. The two static methods
   * below go the other way, from native code into the page.
   */
  public void onInnerWebViewJsCallNative(String cmd, String params) {
    activityInterface.onInnerWebViewJsCallNative(cmd, params);
  }

  public void onInnerWebViewJsCallNativeCallback(String key, String cmd, String data) {
    activityInterface.onInnerWebViewJsCallNativeCallback(key, cmd, data);
  }

  public static void innerWebViewNativeCallJs(String cmd, String params) {
    InnerWebViewDialog.innerWebViewNativeCallJs(cmd, params);
  }

  public static void innerWebViewNativeCallJsCallback(String key, String cmd, String value) {
    InnerWebViewDialog.innerWebViewNativeCallJsCallback(key, cmd, value);
  }

  /**
   * Counts nested pause requests and tells the native side only at the edges. For pause, pause,
   * resume, resume, the pause is sent on the first call and the resume on the fourth. These native
   * calls go straight through javaGetNativeString, not through the handler.
   */
  public static void pauseCocos2dGame(boolean isPause) {
    if(isPause) {
      ++pauseGameCount;
      if(pauseGameCount == 1) {
        javaGetNativeString(_ACTION_VOID_ANDROID_PAUSE_GAME, "");
      }
    } else {
      --pauseGameCount;
      if(pauseGameCount == 0) {
        javaGetNativeString(_ACTION_VOID_ANDROID_RESUMT_GAME, "");
      }
    }

  }

  /**
   * Asks the native side directly, without the nativeCallGetString layers; only the answer "1"
   * counts as removed.
   */
  public static boolean isAdsRemoved() {
    return "1".equals(javaGetNativeString(_ACTION_RETSTR_ISADSREMOVED, ""));
  }

  /**
   * Expects "url|a|b". A second field equal to "1" and a third field equal to "2" become the two
   * boolean arguments of InnerWebViewDialog.show. Fewer than three fields throw
   * ArrayIndexOutOfBoundsException.
   */
  public static void openUrlInInnerWebView(String params) {
    String[] param = params.split("\\|");
    InnerWebViewDialog.show(param[0], param[1].equals("1"), param[2].equals("2"));
  }

  public static void closeInnerWebView() {
    InnerWebViewDialog.close();
  }

  public static void innerWebViewRetainCurrentInstance() {
    InnerWebViewDialog.retainCurrentInstance();
  }

  public static void releaseRetainedInnerWebView() {
    InnerWebViewDialog.releaseRetainInstance();
  }

  /**
   * Divides the app window size in pixels by the physical dots per inch on each axis and takes the
   * diagonal. For example, 1080 by 1920 at 440 dpi gives about 2.45 and 4.36 inches, so about 5.0
   * inches. java.lang.Math is written out in full because the nested Math class hides it here.
   */
  private static double getScreenSizeInches() {
    Point size = new Point();
    activityObj.getWindowManager().getDefaultDisplay().getSize(size);
    DisplayMetrics metrics = activityObj.getResources().getDisplayMetrics();
    return java.lang.Math.sqrt(java.lang.Math.pow(size.x / metrics.xdpi, 2.0D) + java.lang.Math.pow(size.y / metrics.ydpi, 2.0D));
  }

  /**
   * Returns the UUID from DeviceUuidFactory as text; the defaults for ACTION_RETSTR_GET_UDID and
   * _ACTION_RETSTR_GET_IDFV both answer with it.
   */
  public static String getMyIdfv() {
    DeviceUuidFactory duf = new DeviceUuidFactory(activityObj);
    return duf.getDeviceUuid().toString();
  }

  /**
   * Read by _ACTION_RETSTR_GET_INTERSTITIAL_LOSTTIME to report the seconds since the last
   * interstitial.
   */
  public static void setInterstitialShownTime() {
    interstitialLastShownTime = System.currentTimeMillis();
  }

  /**
   * Checks memory first. On a miss it reads the "userdatas" preferences, which give "" for a key
   * stored in neither place.
   */
  public static String getKeyValue(String key) {
    return keyValueMap.containsKey(key)?keyValueMap.get(key):readSharedPreferences(key);
  }

  /**
   * The default decides which string wins: with true, anything but "false" is true, and with
   * false, only "true" is. A missing key gives "" and so returns the default either way.
   */
  public static boolean getKeyValueBool(String key, boolean defaultValue) {
    String value = getKeyValue(key);
    return defaultValue?!"false".equals(value):"true".equals(value);
  }

  /**
   * A missing key (the empty string) and text that is not a base-10 int both return defaultValue.
   */
  public static int getKeyValueInt(String key, int defaultValue) {
    String value = getKeyValue(key);
    if(value.length() == 0) {
      return defaultValue;
    } else {
      try {
        return Integer.parseInt(value);
      } catch (Exception e) {
        return defaultValue;
      }
    }
  }

  /**
   * The prefix is stripped before both stores, so "$coins" is stored as "coins" in memory and in
   * preferences. getKeyValue("coins") therefore still finds it after a restart empties the map.
   */
  public static void setKeyValue(String key, String value) {
    // keys starting with "$" are also persisted
    if(key.startsWith("$")) {
      key = key.substring(1);
      writeSharedPreferences(key, value);
    }

    keyValueMap.put(key, value);
  }

  /**
   * Removes the key from both stores, so a persisted value cannot return through the preferences
   * fallback.
   */
  public static void removeKeyValue(String key) {
    keyValueMap.remove(key);
    removeSharedPreferences(key);
  }

  /**
   * Clears only the memory map. Persisted values remain, and getKeyValue reads them again through
   * the preferences fallback.
   */
  public static void clearKeyValueMap() {
    keyValueMap.clear();
  }

  /**
   * Connects the helper to its activity and must run before any other call; the statics are set
   * first so the init hook and onActivityCreate can use them. The activity content's first child
   * must be a FrameLayout, or the cast throws.
   */
  public void start(MyHelperIB activityInterface) {
    singleInstance = this;
    MyHelper.activityInterface = activityInterface;
    activityObj = activityInterface.getActivity();
    this.initUmengSdkOnStart();
    FrameLayout contentView = (FrameLayout)((ViewGroup)activityObj.findViewById(android.R.id.content)).getChildAt(0);
    this.absLayout = new AbsoluteLayout(activityObj);
    // The overlay fills the content frame and, being added last, sits above the game's view.
    this.absLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    contentView.addView(this.absLayout);
    // The handler binds to the Looper of the thread running start, so that thread needs one.
    if(handler == null) {
      handler = new Handler(this);
    }

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
      StrictMode.setVmPolicy(builder.build());
      builder.detectFileUriExposure();
    }

    this.onActivityCreate();
    // Registers for the web view show, close and JavaScript events handled above.
    InnerWebViewDialog.addDialogEventCallback(this);
  }

  /**
   * Hook run during start, after the statics are set but before the overlay exists. By default it
   * calls _initUmengSdk, which does nothing unless a subclass overrides it.
   */
  protected void initUmengSdkOnStart() {
    this._initUmengSdk();
  }

  protected void _initUmengSdk() {
  }

  /**
   * Null until start runs.
   */
  public static MyHelper getInstance() {
    return singleInstance;
  }

  /**
   * Reuses the current lastCallbackTag, so any reply goes to whichever request last set a tag.
   */
  public static void nativeCall(int what, String str) {
    nativeCallCallback(what, lastCallbackTag, str);
  }

  /**
   * Stores the tag and posts the action with its string in the "param" extra; handleMessage runs
   * later on the handler's thread. A second call before then overwrites lastCallbackTag. The
   * purchase and AR branches copy the tag when they are handled, so calls after that point cannot
   * change where their results go.
   */
  public static void nativeCallCallback(int what, int callbackTag, String str) {
    lastCallbackTag = callbackTag;
    Message msg = new Message();
    msg.what = what;
    Bundle bundle = new Bundle();
    bundle.putString("param", str);
    msg.setData(bundle);
    handler.sendMessage(msg);
  }

  /**
   * Answers a RETSTR code synchronously in three layers: activityInterface first, then the
   * subclass's onHandleRetStringMessage, then the defaults below. The first non-null answer wins,
   * and an unknown code ends with null.
   */
  public static String nativeCallGetString(int what, String str) {
    String ret = activityInterface.onBeforeHandleRetStringMessage(what, str);
    if(ret != null) {
      return ret;
    } else {
      ret = getInstance().onHandleRetStringMessage(what, str);
      if(ret != null) {
        return ret;
      } else {
        switch(what) {
          case ACTION_RETSTR_GET_ALBUM_PATH:
            return getAlbumPath(str);
          case ACTION_RETSTR_GET_THISAPP_VERSION_NAME:
            return getThisAppVersionName();
          case ACTION_RETSTR_GET_DEVICE_MODEL:
            return getDeviceModel();
          case _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES:
            return getAssetsFolderFiles(str);
          case _ACTION_RETSTR_BACK_PRESSED:
            return "0";
          case ACTION_RETSTR_GET_DEVICE_TYPE:
            return "Android";
          case _ACTION_RETSTR_ADS_VISIBLE:
            return "N";
          case ACTION_RETSTR_GET_DEVICE_ORIENTATION:
            return "0";
          case ACTION_RETSTR_TEMPORARY_PATH:
            return getTempPath("tmp/");
          case ACTION_RETSTR_IOS_CACHE_PATH:
            return getCachePath(str);
          case ACTION_RETSTR_ADCOLONY_IS_READY:
            return "0";
          case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
            return "N";
          case _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
            return isInternetConnected()?"Y":"N";
          case ACTION_RETSTR_GET_IFA:
            return "";
          case ACTION_RETSTR_GET_MAC:
            return "";
          case ACTION_RETSTR_GET_UDID:
            return getMyIdfv();
          case ACTION_RETSTR_GET_DEVICE_OS_VERSION:
            // The OS version is the API level number, such as "28", not the release name.
            return "" + Build.VERSION.SDK_INT;
          case _ACTION_RETSTR_GET_ANDROID_PACKAGENAME:
            return activityObj.getPackageName();
          case _ACTION_RETSTR_GET_APK_SIGNATURES:
            return getApkSignatures();
          case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
            return getPlatformStoreName();
          case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
            // Default answer, in the "{width,height}" form used for sizes.
            return "{0,0}";
          case _ACTION_RETSTR_CHECK_WIFI_AVAILABLE:
            return isWifiConnected()?"Y":"N";
          case _ACTION_RETSTR_GET_KEYVALUE:
            return getKeyValue(str);
          case _ACTION_RETSTR_GET_INTERSTITIAL_LOSTTIME:
            // 0 means no interstitial was ever recorded, which is reported as "99999".
            if(interstitialLastShownTime == 0L) {
              return "99999";
            }

            // Whole seconds elapsed, so a show 125,400 ms ago gives "125".
            return ((int)((System.currentTimeMillis() - interstitialLastShownTime) / 1000L)+"");
          case _ACTION_RETSTR_GET_IDFV:
            return getMyIdfv();
          case _ACTION_RETSTR_SET_KEYVALUE:
            // Splits "key=value" at the first "=", so the value may contain more "=" characters; a
            // missing "=" or an empty key (index 0) is ignored. For example, "$best=12" persists
            // the key "best" with value "12".
            int idx = str.indexOf('=');

            if(idx > 0) {
              String key = str.substring(0, idx);
              String val = str.substring(idx + 1, str.length());
              setKeyValue(key, val);
            }

            return "";
          case _ACTION_RETSTR_CLEAR_KEYVALUE:
            // Clears only the memory map; see clearKeyValueMap.
            clearKeyValueMap();
            return "";
          case _ACTION_RETSTR_REMOVE_KEYVALUE:
            removeKeyValue(str);
            return "";
          case _ACTION_RETSTR_GET_ANDROID_SCREEN_INCHES:
            return "" + getScreenSizeInches();
          case _ACTION_RETSTR_GET_ANDROID_SDCARD_PATH:
            return getSDCardPath(str);
          case _ACTION_RETSTR_GET_AVAIL_MEMORY:
            return String.valueOf(getAvailMemoryMB());
          case _ACTION_RETSTR_GET_ANDROID_DENSITY:
            return "" + activityObj.getResources().getDisplayMetrics().density;
          case _ACTION_RETSTR_GET_TOTAL_MEMORY:
            return String.valueOf(getTotalMemoryMB());
          case _ACTION_RETSTR_GET_ANDROID_SCREEN_FULL_SIZE:
            // The real size includes the system bars, giving for example "{1080,2340}".
            Point fullsize = getScreenFullsize();
            return "{" + fullsize.x + "," + fullsize.y + "}";
          default:
            return null;
        }
      }
    }
  }

  /**
   * Routes a reply. A subclass that returns true from onHandleCallbackToPlatform consumes it;
   * otherwise isUnity() selects activityInterface.unityCallback, and every other case goes to the
   * native javaCallbackNativeCocos. A what of -1 marks a plain reply to a request.
   */
  public static void javaCallbackNativeByPlatform(int callbackTag, String str, int what) {
    if(getInstance().onHandleCallbackToPlatform(callbackTag, str, what)) {
      ;
    } else if(activityInterface.isUnity()) {
      activityInterface.unityCallback(callbackTag, str, what);
    } else {
      javaCallbackNativeCocos(callbackTag, str, what);
    }
  }

  /**
   * Sent with tag -1 and the two strings joined by a comma, so a comma inside the title cannot be
   * told apart from the separator.
   */
  public static void javaCallbackNativeWithNotification(String title, String text) {
    javaCallbackNativeByPlatform(-1, title + "," + text, _ACTION_BACK_WITH_NOTIFICATION);
  }

  /**
   * Dropped silently when no request has set a tag, that is, when lastCallbackTag is negative.
   */
  public static void javaCallbackNative(String str) {
    if(lastCallbackTag >= 0) {
      javaCallbackNativeByPlatform(lastCallbackTag, str, -1);
    }

  }

  public static void javaCallbackNative(int callbackTag, String str) {
    javaCallbackNativeByPlatform(callbackTag, str, -1);
  }

  public static void javaCallbackNative(int callbackTag, String str, int what) {
    javaCallbackNativeByPlatform(callbackTag, str, what);
  }

  /**
   * Uses external storage when its state is "mounted", and the app's internal files directory
   * otherwise. pathExt is treated as a directory and created with all its parents, so
   * "ColoringShow" gives "<external>/ColoringShow".
   */
  public static String getSDCardPath(String pathExt) {
    String path;
    if(Environment.getExternalStorageState().equals("mounted")) {
      path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pathExt;
    } else {
      path = getWriteablePath() + pathExt;
    }

    File dir = new File(path);
    if(!dir.exists()) {
      dir.mkdirs();
    }

    return path;
  }

  /**
   * A non-empty name gives a subfolder of the public Pictures directory, created if needed. A null
   * or empty name returns the Pictures directory itself without creating it.
   */
  public static String getAlbumPath(String albumName) {
    String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    if(albumName != null && !albumName.isEmpty()) {
      albumPath = albumPath + "/" + albumName;
      File dir = new File(albumPath);
      if(!dir.exists()) {
        dir.mkdirs();
      }
    }

    return albumPath;
  }

  /**
   * Falls back to "1.0.0" if the package cannot be found.
   */
  public static String getThisAppVersionName() {
    try {
      return activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "1.0.0";
    }
  }

  public static String getPackageName() {
    return activityObj.getPackageName();
  }

  /**
   * The path ends with "/", so callers append file names directly, as onActivityResult does with
   * "camera.jpg".
   */
  public static String getWriteablePath() {
    return activityObj.getFilesDir().getAbsolutePath() + "/";
  }

  /**
   * Temporary files go in the cache directory, which the system may clear.
   */
  public static String getTempPath(String tempName) {
    return getCachePath(tempName);
  }

  /**
   * The subfolder is created when one is named. The result ends with a slash only if pathName
   * does, so "tmp/" gives "<cache>/tmp/".
   */
  public static String getCachePath(String pathName) {
    String path = activityObj.getCacheDir().getAbsolutePath();
    if(pathName != null && !pathName.isEmpty()) {
      path = path + "/" + pathName;
      File dir = new File(path);
      if(!dir.exists()) {
        dir.mkdirs();
      }
    }

    return path;
  }

  /**
   * Handles posted action codes in three layers: activityInterface, then the subclass's
   * onHandleMessage, then the defaults. Once the defaults run, every message returns true. Codes
   * that only act go through the switch, and dialog codes go through the title and text parser
   * further down.
   */
  public boolean handleMessage(Message msg) {
    if(activityInterface.onBeforeHandleMessage(msg)) {
      return true;
    } else if(this.onHandleMessage(msg)) {
      return true;
    } else {
      // param may be null, as when hideSplashView posts ACTION_VOID_DIALOG_HIDE_WAITING; that
      // branch never reads it.
      String param = msg.getData().getString("param");
      // These codes carry "title|text|..." and are parsed in the else branch.
      // DELAY_SHOW_WAITTING_DO_SHOW is the delayed form of the waiting dialog.
      if(msg.what != ACTION_VOID_CALLBACK_DIALOG_YESNO && msg.what != ACTION_VOID_CALLBACK_DIALOG_OK && msg.what != ACTION_VOID_DIALOG_SHOW_WAITING && msg.what != DELAY_SHOW_WAITTING_DO_SHOW && msg.what != ACTION_VOID_CALLBACK_DIALOG_3BUTTONS && msg.what != ACTION_VOID_CALLBACK_DIALOG_BUTTON_ITEMS && msg.what != ACTION_VOID_CALLBACK_DIALOG_INPUT) {
        switch(msg.what) {
          case ACTION_VOID_OPEN_URL:
            openURL(param);
            break;
          case ACTION_VOID_SENDMAIL:
            this.sendMail(param);
            break;
          case ACTION_VOID_SHOWINFO:
            Toast.makeText(activityObj, param, Toast.LENGTH_LONG).show();
            break;
          case ACTION_VOID_RESCAN_ALBUM:
            // Scans the album directory path, not a single file.
            MediaScannerConnection.scanFile(activityObj, new String[]{getAlbumPath(param)}, null, null);
            break;
          case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:
            this.uploadPhotoToFacebook(param);
            break;
          case ACTION_VOID_DIALOG_HIDE_WAITING:
            // Any delayed show still pending is removed before hiding, so a hide that arrives
            // before the delay ends keeps the dialog from appearing at all.
            handler.removeMessages(DELAY_SHOW_WAITTING_DO_SHOW);
            hideDialog(DIALOG_ID_WAITING);
            break;
          case _ACTION_VOID_CALLBACK_INAPP_PURCHASE:
            // Saves the tag now so that iapSuccess can reply to it later.
            lastIapCallbackTag = lastCallbackTag;
            this.requestIap(param);
            break;
          case ACTION_VOID_GAME_INIT_COMPLETE:
            this.gameInitComplete();
            break;
          case ACTION_VOID_CONFIRM_QUIT:
            confirmQuit();
            break;
          case ACTION_VOID_RESCAN_MEDIA_FILE:
            File file = new File(param);
            if(!file.exists()) {
              // A missing file triggers a storage permission request with no callback and sends a
              // "Failed" event. An existing file is scanned so it appears in the media store.
              this.checkPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, null, false);
              this.umeng_onEvent(getActivity(), "SaveToPhotos", "Failed");
            } else {
              MediaScannerConnection.scanFile(activityObj, new String[]{param}, null, null);
              this.umeng_onEvent(getActivity(), "SaveToPhotos", "Success");
            }
            break;
          case _ACTION_VOID_RATE_CHECK_ONSTARTUP:
            checkRatingOnStartup(param);
            break;
          case _ACTION_VOID_RATE_PROMPT:
            promptForRating(param);
            break;
          case _ACTION_VOID_CALLBACK_ARCAMERA:
            lastCallbackArCameraTag = lastCallbackTag;
            this.showARDialogPrompt(param);
            break;
          case ACTION_IOS_SAVEPHOTO_TO_ALBUM:
            // An empty param or an existing file both show the saved message; a non-empty path to
            // a missing file shows nothing.
            if(param.length() != 0 && !(new File(param)).exists()) {
              break;
            }

            showMsgDialog(activityObj.getResources().getString(R.string.savetoalbum_msg));
            break;
          case ACTION_VOID_UMENG:
            umengEvent(param);
            break;
          case _ACTION_VOID_OPEN_URL_INNER_WEBVIEW:
            openUrlInInnerWebView(param);
            break;
          case _ACTION_VOID_RELEASE_INNER_WEBVIEW:
            releaseRetainedInnerWebView();
            break;
          case _ACTION_VOID_ANDROID_COPY_ASSETS_FILE:
            // Expects "assetPath|destinationPath".
            String[] paths = param.split("\\|");
            this.copyAssetsFileTo(paths[0], paths[1]);
            break;
          case _ACTION_VOID_CALLBACK_SELECT_FILE:
            // Falls through into default, which also returns true.
            selectFileFromDevice(param);
          default:
            return true;
        }

        return true;
      } else {
        // dialog messages carry "title|text|..." parameters
        boolean hasTitle = false;
        String title = null;
        String text = null;
        // String.split drops trailing empty fields, so "msg|" has no title while "|msg" has an
        // empty title.
        String[] parts = param.split("\\|");
        if(parts.length >= 2) {
          hasTitle = true;
          title = parts[0];
          text = parts[1];
        } else if(parts.length > 0) {
          hasTitle = false;
          text = parts[0];
        }

        msg.getData().putString("title", title);
        msg.getData().putString("text", text);
        if(msg.what == ACTION_VOID_CALLBACK_DIALOG_YESNO) {
          showDialog(hasTitle?DIALOG_ID_YESNO_TITLE:DIALOG_ID_YESNO_NO_TITLE, msg.getData());
        } else if(msg.what == ACTION_VOID_CALLBACK_DIALOG_OK) {
          showDialog(hasTitle?DIALOG_ID_OK_TITLE:DIALOG_ID_OK_NO_TITLE, msg.getData());
        } else {
          float delay;
          if(msg.what == ACTION_VOID_DIALOG_SHOW_WAITING) {
            delay = 0.0F;
            // The optional third field is a delay in seconds. For "|Loading|1.5",
            // DELAY_SHOW_WAITTING_DO_SHOW is posted 1500 ms later with the same extras.
            if(parts.length >= 3) {
              delay = Float.parseFloat(parts[2]);
            }

            if(delay > 0.0F) {
              Message m = new Message();
              m.what = DELAY_SHOW_WAITTING_DO_SHOW;
              m.setData(msg.getData());
              handler.sendMessageDelayed(m, (long)(1000.0F * delay));
            } else {
              showDialog(DIALOG_ID_WAITING, msg.getData());
            }
          } else if(msg.what == DELAY_SHOW_WAITTING_DO_SHOW) {
            showDialog(DIALOG_ID_WAITING, msg.getData());
          } else if(msg.what == ACTION_VOID_CALLBACK_DIALOG_3BUTTONS) {
            // The format is "title|text|btn1[|btn2[|btn3]][|_Y_ or _N_]", with at least three
            // fields. The trailing marker sets cancelAble and is not counted as a button. For
            // "T|Msg|OK|Later|_N_", btnCount is 4, so btn2 is "Later", there is no btn3 and the
            // dialog cannot be cancelled.
            msg.getData().putString("btn1", parts[2]);
            int btnCount = parts.length;
            if(parts[parts.length - 1].equals("_Y_")) {
              msg.getData().putString("cancelAble", "1");
              --btnCount;
            } else if(parts[parts.length - 1].equals("_N_")) {
              msg.getData().putString("cancelAble", "0");
              --btnCount;
            } else {
              msg.getData().putString("cancelAble", "");
            }

            if(btnCount >= 4) {
              msg.getData().putString("btn2", parts[3]);
            }

            if(btnCount >= 5) {
              msg.getData().putString("btn3", parts[4]);
            }

            this.showDialog3Buttons(msg.getData());
          } else if(msg.what == ACTION_VOID_CALLBACK_DIALOG_BUTTON_ITEMS) {
            // The whole split list is passed on: the first field is the title and the rest are the
            // items.
            this.showDialogButtonItems(parts);
          } else if(msg.what == ACTION_VOID_CALLBACK_DIALOG_INPUT) {
            // The format is "title|typeChar|maxLength|flag[|default]". The first character of the
            // second field picks the input type, the third field is parsed as an int and the
            // fourth is compared with "1". Fewer than four fields throw.
            String defaultText = parts.length >= 5?parts[4]:"";
            this.showDialogInput(title, defaultText, parts[1].charAt(0), Integer.parseInt(parts[2]), parts[3].equals("1"));
          }
        }

        return true;
      }
    }
  }

  /**
   * Builds a new dialog for the id each time and stores it, first dismissing the earlier one if it
   * is still showing.
   */
  private static void showDialog(int id, Bundle bundle) {
    Dialog oldDialog = dialogCacheMap.get(id);
    if(oldDialog != null) {
      if(oldDialog.isShowing()) {
        oldDialog.dismiss();
      }

      dialogCacheMap.remove(oldDialog);
    }

    Dialog dialog = createDialog(id, bundle);
    dialogCacheMap.put(id, dialog);
    dialog.show();
  }

  /**
   * Only a dialog that is showing is dismissed and removed.
   */
  private static void hideDialog(int id) {
    Dialog oldDialog = dialogCacheMap.get(id);
    if(oldDialog != null && oldDialog.isShowing()) {
      oldDialog.dismiss();
      dialogCacheMap.remove(id);
    }

  }

  /**
   * Dismisses every cached dialog and empties the cache; onPause calls it. Dialogs shown without
   * going through the cache stay open.
   */
  private static void clearDialog() {
    for(Integer key : dialogCacheMap.keySet()) {
      Dialog dialog = dialogCacheMap.get(key);
      if(dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    dialogCacheMap.clear();
  }

  /**
   * Creates the dialog for a cached id from the "title" and "text" extras; a null title shows no
   * title area. An id outside the handled set throws RuntimeException.
   */
  private static Dialog createDialog(int id, Bundle bundle) {
    String title = bundle.getString("title");
    String text = bundle.getString("text");
    switch(id) {
      case DIALOG_ID_YESNO_TITLE:
      case DIALOG_ID_YESNO_NO_TITLE:
        // Yes replies "Y"; no and cancelling with back both reply "N".
        return (new AlertDialog.Builder(activityObj)).setTitle(title).setMessage(text).setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            MyHelper.javaCallbackNative("Y");
          }
        }).setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            MyHelper.javaCallbackNative("N");
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            MyHelper.javaCallbackNative("N");
          }
        }).create();
      case DIALOG_ID_OK_TITLE:
      case DIALOG_ID_OK_NO_TITLE:
        // Both the button and cancelling reply "O".
        return (new AlertDialog.Builder(activityObj)).setTitle(title).setMessage(text).setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            MyHelper.javaCallbackNative("O");
          }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            MyHelper.javaCallbackNative("O");
          }
        }).create();
      case DIALOG_ID_WAITING:
        ProgressDialog waitingDialog = new ProgressDialog(activityObj);
        if(title != null && title.length() > 0) {
          waitingDialog.setTitle(title);
        }

        if(text != null && text.length() > 0) {
          waitingDialog.setMessage(text);
        }

        waitingDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so only ACTION_VOID_DIALOG_HIDE_WAITING or clearDialog
        // removes it.
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        return waitingDialog;
      case DIALOG_ID_CONFIRM_QUIT:
        // Yes calls quitApp; no only closes the dialog.
        return (new AlertDialog.Builder(activityObj)).setTitle(title).setMessage(text).setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            MyHelper.quitApp();
          }
        }).setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        }).create();
      default:
        throw new RuntimeException("unimplement createDialog Id: " + id);
    }
  }

  /**
   * Runs the kill-process hook, then tells the native side with tag 0 and
   * ACTION_VOID_CONFIRM_QUIT. Nothing here finishes the activity or ends the process.
   */
  public static void quitApp() {
    getInstance().umeng_onKillProcess(activityObj);
    javaCallbackNative(0, "", ACTION_VOID_CONFIRM_QUIT);
  }

  /**
   * Analytics hooks that do nothing in the base class; subclasses override them.
   */
  protected void umeng_onEvent(Context ctx, String eventName, String label) {
  }

  protected void umeng_onEvent(Context ctx, String eventName, Map<String, String> map) {
  }

  protected void umeng_onKillProcess(Context ctx) {
  }

  /**
   * Posts to the handler, so it can be called from any thread. "title|message" shows both parts,
   * and a string without "|" shows only the message.
   */
  public static void showMsgDialog(String titleAndMsg) {
    handler.post(new Runnable() {
      public void run() {
        String[] parts = titleAndMsg.split("\\|");
        if(parts.length > 1) {
          MyHelper.alert(parts[0], parts[1]);
        } else {
          MyHelper.alert(null, parts[0]);
        }

      }
    });
  }

  /**
   * The image path is the second "|" field and optional text the third. A missing image triggers a
   * storage permission request instead of sharing; otherwise the image is shared with an empty
   * subject.
   */
  public void uploadPhotoToFacebook(String params) {
    String text = "";
    String[] parts = params.split("\\|");
    String imgPath = parts[1];
    if(parts.length >= 3) {
      text = parts[2];
    }

    File file = new File(imgPath);
    if(!file.exists()) {
      this.checkPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, null, false);
    } else {
      this.shareMsg("", text, imgPath);
    }

  }

  /**
   * Remembers the file, because it is deleted when the share activity returns. Only pass a file
   * that can be discarded.
   */
  public void shareMsg(String subject, String text, final String imgPath) {
    // Set before any failure path, so deleteShareFile also removes the file when no app can handle
    // the share.
    this.lastSharedImagePath = imgPath;
    final String title = this.getActivity().getResources().getString(R.string.share_title);

    try {
      final Intent intent = new Intent("android.intent.action.SEND");
      boolean hasImg = false;
      if(subject != null && subject.length() > 0) {
        intent.putExtra("android.intent.extra.SUBJECT", subject);
      }

      if(text != null && text.length() > 0) {
        intent.putExtra("android.intent.extra.TEXT", text);
      }

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if(imgPath != null && !imgPath.equals("")) {
        File attachment = new File(imgPath);
        if(attachment.exists() && attachment.isFile()) {
          hasImg = true;
          // The MIME type comes from the extension, case-sensitively. ".PNG" does not match, so it
          // becomes application/octet-stream and is sent at once as a file URI.
          if(imgPath.endsWith(".png")) {
            intent.setType("image/png");
          } else if(imgPath.endsWith(".gif")) {
            intent.setType("image/gif");
          } else if(!imgPath.endsWith(".jpg") && !imgPath.endsWith(".jpeg")) {
            intent.setType("application/octet-stream");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(attachment));
            hasImg = false;
          } else {
            intent.setType("image/jpeg");
          }

          // Images are started from the scan callback, once a media store URI exists. The
          // flag grants read access to that URI. Other files go out at once with a file URI.
          if(hasImg) {
            // images are shared through their media store uri
            MediaScannerConnection.scanFile(activityObj, new String[]{imgPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
                // The content URI comes from the scan, and the flag lets the receiving app read
                // it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", uri);

                try {
                  // Started for a result, so onActivityResult gets REQUEST_CODE_SHARE_PHOTO and
                  // deletes the shared file whatever the outcome.
                  MyHelper.activityObj.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_SHARE_PHOTO);
                } catch (Exception e) {
                  MyHelper.this.deleteShareFile();
                  Toast.makeText(MyHelper.activityObj, "No applications can perform this action.", Toast.LENGTH_SHORT).show();
                }

              }
            });
          }
        }
      } else {
        // No image path means a text-only share.
        intent.setType("text/plain");
      }

      if(!hasImg) {
        activityObj.startActivityForResult(Intent.createChooser(intent, title), REQUEST_CODE_SHARE_PHOTO);
      }
    } catch (Exception e) {
      this.deleteShareFile();
      Toast.makeText(activityObj, "No applications can perform this action.", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Deletes the file and scans its path again so the media store drops its entry. Resetting the
   * path makes a second call do nothing.
   */
  private void deleteShareFile() {
    if(this.lastSharedImagePath != null) {
      (new File(this.lastSharedImagePath)).delete();
      MediaScannerConnection.scanFile(activityObj, new String[]{this.lastSharedImagePath}, null, null);
      this.lastSharedImagePath = null;
    }

  }

  /**
   * Opens the URL with ACTION_VIEW; a bad URI or no app to handle it only prints a stack trace.
   */
  public static void openURL(String param) {
    try {
      Uri uri = Uri.parse(param);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      activityObj.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Expects "to|subject|text|attachment", where every field after the first is optional and an
   * empty first field means no recipient. For example, "|Hi|Body" gives no recipient, subject "Hi"
   * and text "Body".
   */
  public void sendMail(String params) {
    String subject = null;
    String text = null;
    String attachment = null;
    String[] parts = params.split("\\|");
    String to = null;
    if(!"".equals(parts[0])) {
      to = parts[0];
    }

    if(parts.length >= 2) {
      subject = parts[1];
    }

    if(parts.length >= 3) {
      text = parts[2];
    }

    if(parts.length >= 4) {
      attachment = parts[3];
    }

    this.sendMail(to != null?new String[]{to}:null, subject, text, attachment);
  }

  /**
   * Works like shareMsg, but starts the chooser without asking for a result and never deletes the
   * attachment. Images are sent after a media scan with a content URI, and other files go at once
   * as a file URI. No attachment, or a missing file, sends plain text.
   */
  public void sendMail(String[] to, String subject, String text, String attachment) {
    boolean hasImg = false;

    try {
      final Intent intent = new Intent("android.intent.action.SEND");
      if(to != null) {
        intent.putExtra("android.intent.extra.EMAIL", to);
      }

      if(subject != null) {
        intent.putExtra("android.intent.extra.SUBJECT", subject);
      }

      if(text != null) {
        intent.putExtra("android.intent.extra.TEXT", text);
      }

      hasImg = false;
      intent.setType("text/plain");
      if(attachment != null) {
        File attachmentFile = new File(attachment);
        if(attachmentFile.exists() && attachmentFile.isFile()) {
          hasImg = true;
          if(attachment.endsWith(".png")) {
            intent.setType("image/png");
          } else if(attachment.endsWith(".gif")) {
            intent.setType("image/gif");
          } else if(!attachment.endsWith(".jpg") && !attachment.endsWith(".jpeg")) {
            intent.setType("application/octet-stream");
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(attachmentFile));
            hasImg = false;
          } else {
            intent.setType("image/jpeg");
          }

          if(hasImg) {
            MediaScannerConnection.scanFile(activityObj, new String[]{attachment}, null, new MediaScannerConnection.OnScanCompletedListener() {
              public void onScanCompleted(String path, Uri uri) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extra.STREAM", uri);

                try {
                  // The chooser title here is a fixed English string, while the non-image path
                  // uses the sendemail_title resource.
                  MyHelper.activityObj.startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (Exception e) {
                  Toast.makeText(MyHelper.activityObj, "No applications can perform this action.", Toast.LENGTH_SHORT).show();
                }

              }
            });
          }
        }
      } else {
        hasImg = false;
      }

      if(!hasImg) {
        activityObj.startActivity(Intent.createChooser(intent, this.getActivity().getResources().getString(R.string.sendemail_title)));
      }
    } catch (Exception e) {
      Toast.makeText(activityObj, "No applications can perform this action.", Toast.LENGTH_SHORT).show();
    }

  }

  public void onStart() {
    this.onActivityStart();
  }

  /**
   * Marks the app as paused, hides the rating prompt, notifies the game side, dismisses cached
   * dialogs and only then calls the subclass hook. When isUnity() is false, the notice is a reply
   * with the fixed tag 15 and "O"; when it is true, it is the background action code.
   */
  public void onPause() {
    isPaused = true;
    MyRate.hidePromptDialog();
    if(!activityInterface.isUnity()) {
      javaCallbackNativeByPlatform(15, "O", -1);
    } else {
      javaCallbackNativeByPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);
    }

    clearDialog();
    this.onActivityPause();
  }

  /**
   * The default resume uses splash id -1. The first resume therefore shows the waiting dialog with
   * a 3000 ms minimum, and later resumes, whose delay is -1, show none.
   */
  public void onResume() {
    this.onResume(-1);
  }

  public void onResume(int splashId) {
    this.onResume(splashId, 3000L, -1L);
  }

  /**
   * A negative delay marks the splash as closed at once instead of showing one. isPaused tells the
   * first resume apart from a resume after a pause.
   */
  public void onResume(int splashId, long splashDelay, long pausedSplashDelay) {
    long delay = isPaused?pausedSplashDelay:splashDelay;
    if(delay >= 0L) {
      showSplashView(splashId, delay, false);
    } else {
      this.onSplashClosed();
    }

    if(isPaused && activityInterface.isUnity()) {
      javaCallbackNativeByPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND);
    }

    this.onActivityResume();
    // Cleared last, because both the delay choice and the foreground event read it.
    isPaused = false;
  }

  /**
   * Raising the overlay keeps the splash above any views added after start.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    this.absLayout.bringToFront();
  }

  public void onStop() {
    this.onActivityStop();
  }

  private void gameInitComplete() {
    this.hideSplashView();
  }

  /**
   * Records the start time and minimum delay for hideSplashView. Id -1 shows the "loading..."
   * waiting dialog through a posted message. Any other id is a drawable shown full screen in the
   * overlay, stretched with FIT_XY, with an optional 500 ms fade-in.
   */
  protected void showSplashView(int splashId, long splashDelay, boolean fadeInOut) {
    splashIsShowing = true;
    splashViewDelay = splashDelay;
    splashStartTime = System.currentTimeMillis();
    if(splashId == -1) {
      nativeCall(ACTION_VOID_DIALOG_SHOW_WAITING, "loading...");
    } else {
      this.releaseSplashView();
      splashView = new ImageView(activityObj);
      splashView.setScaleType(ImageView.ScaleType.FIT_XY);
      splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      splashView.setImageResource(splashId);
      this.absLayout.addView(splashView);
      if(fadeInOut) {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(500L);
        splashView.clearAnimation();
        splashView.startAnimation(alpha);
      }
    }

  }

  /**
   * Waits out the rest of the minimum display time. With a 3000 ms delay and a call 1200 ms after
   * showing, the close runs 1800 ms later; a call after 4000 ms runs at once. The close then hides
   * the waiting dialog, removes the image at once when isUnity() is true, or fades it out over 500
   * ms before releasing it.
   */
  public void hideSplashView() {
    long curTime = System.currentTimeMillis();
    long showTime = curTime - splashStartTime;
    long waitTime = splashViewDelay - showTime;
    if(waitTime < 0L) {
      waitTime = 0L;
    }

    handler.postDelayed(new Runnable() {
      public void run() {
        if(MyHelper.splashView == null) {
          MyHelper.nativeCall(ACTION_VOID_DIALOG_HIDE_WAITING, null);
          MyHelper.this.onSplashClosed();
        } else if(MyHelper.activityInterface.isUnity()) {
          MyHelper.this.releaseSplashView();
          MyHelper.this.onSplashClosed();
        } else {
          MyHelper.splashView.clearAnimation();
          AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
          anim.setDuration(500L);
          anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
              MyHelper.this.releaseSplashView();
              MyHelper.this.onSplashClosed();
            }
          });
          MyHelper.splashView.startAnimation(anim);
        }

      }
    }, waitTime);
  }

  private void onSplashClosed() {
    splashIsShowing = false;
  }

  /**
   * Hides the image and drops its bitmap; the view object stays a child of the overlay.
   */
  private void releaseSplashView() {
    if(splashView != null) {
      splashView.setVisibility(View.INVISIBLE);
      splashView.setImageBitmap(null);
      splashView = null;
    }

  }

  /**
   * Goes through the dialog cache, so a second request replaces a quit dialog that is already
   * showing.
   */
  public static void confirmQuit() {
    Bundle bundle = new Bundle();
    bundle.putString("title", activityObj.getResources().getString(R.string.quit_dialog_title));
    bundle.putString("text", activityObj.getResources().getString(R.string.quit_dialog_text));
    showDialog(DIALOG_ID_CONFIRM_QUIT, bundle);
  }

  /**
   * Paints an opaque rounded rectangle as a mask, then draws the source with SRC_IN, which keeps
   * source pixels only inside the mask, so the corners become transparent. pixels is the corner
   * radius. The result is a new ARGB_8888 bitmap of the same size, and the input bitmap is not
   * changed.
   */
  public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
    if(bitmap == null) {
      return null;
    } else {
      Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF rectF = new RectF(rect);
      float roundPx = pixels;
      paint.setAntiAlias(true);
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(0xff424242);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
      return output;
    }
  }

  public static String getUrlFileName(String url) {
    int idx = url.lastIndexOf('/');
    return url.substring(idx + 1);
  }

  /**
   * Downloads a URL into a file with 10 s connect and read timeouts. It blocks the calling thread,
   * so it must not run on the main thread. An HTTP error status makes getInputStream throw, which
   * counts as a failure and returns false.
   */
  public static boolean downloadFileFromInternet(String urlPath, String filePath) {
    FileOutputStream fos = null;
    InputStream bis = null;
    HttpURLConnection conn = null;

    try {
      File file = new File(filePath);
      // The file is created, or truncated, before the connection is opened.
      if(!file.exists()) {
        file.createNewFile();
      }

      fos = new FileOutputStream(filePath);
      URL u = new URL(urlPath);
      conn = (HttpURLConnection)u.openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      bis = conn.getInputStream();
      byte[] buffer = new byte[1024];

      int read;
      while((read = bis.read(buffer)) > 0) {
        fos.write(buffer, 0, read);
      }
    } catch (Exception e) {
      // a failed download leaves no partial file behind
      try {
        if(bis != null) {
          bis.close();
        }

        if(fos != null) {
          fos.flush();
          fos.close();
          File file = new File(filePath);
          if(file.exists()) {
            file.delete();
          }
        }

        if(conn != null) {
          conn.disconnect();
        }
      } catch (Exception e1) {
        ;
      }

      return false;
    }

    // After a complete read, errors on close are ignored and the download still counts as
    // successful.
    try {
      if(bis != null) {
        bis.close();
      }

      fos.flush();
      fos.close();
      if(conn != null) {
        conn.disconnect();
      }
    } catch (Exception e) {
      ;
    }

    return true;
  }

  /**
   * All the preference helpers use the private "userdatas" file and store values as strings; a
   * missing key reads as "".
   */
  public static String readSharedPreferences(String key) {
    return readSharedPreferences(key, "");
  }

  public static String readSharedPreferences(String key, String defaultValue) {
    return activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE).getString(key, defaultValue);
  }

  /**
   * Ints are parsed from stored strings, so "" or text that is not a number gives defaultValue. A
   * key that other code wrote as a real int would make getString throw.
   */
  public static int readSharedPreferencesInt(String key, int defaultValue) {
    String s = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE).getString(key, "");
    if("".equals(s)) {
      return defaultValue;
    } else {
      try {
        return Integer.parseInt(s);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }
  }

  /**
   * commit writes synchronously and blocks until the file is written.
   */
  public static void writeSharedPreferences(String key, String value) {
    SharedPreferences.Editor settings = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE).edit();
    settings.putString(key, value);
    settings.commit();
  }

  public static void writeSharedPreferencesInt(String key, int value) {
    writeSharedPreferences(key, String.valueOf(value));
  }

  public static void removeSharedPreferences(String key) {
    SharedPreferences.Editor settings = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE).edit();
    settings.remove(key);
    settings.commit();
  }

  /**
   * The purchase flag is stored as the string "1" or "0" under "purchasedFlag".
   */
  public static boolean isPurchasedAnything() {
    return readSharedPreferencesInt("purchasedFlag", 0) == 1;
  }

  public static void setPurchasedAnything(boolean flag) {
    writeSharedPreferencesInt("purchasedFlag", flag?1:0);
  }

  /**
   * True when the active network reports itself connected. No active network, or any exception
   * such as a missing network-state permission, gives false.
   */
  public static boolean isInternetConnected() {
    boolean isConnected = false;

    try {
      ConnectivityManager manager = (ConnectivityManager)activityObj.getSystemService("connectivity");
      NetworkInfo info = manager.getActiveNetworkInfo();
      if(info != null && info.isConnected()) {
        isConnected = true;
      }
    } catch (Exception e) {
      isConnected = false;
    }

    return isConnected;
  }

  /**
   * The same check, which also requires the active network to be of type TYPE_WIFI.
   */
  public static boolean isWifiConnected() {
    boolean isConnected = false;

    try {
      ConnectivityManager manager = (ConnectivityManager)activityObj.getSystemService("connectivity");
      NetworkInfo info = manager.getActiveNetworkInfo();
      if(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
        isConnected = true;
      }
    } catch (Exception e) {
      isConnected = false;
    }

    return isConnected;
  }

  /**
   * Reads comma-separated params: the third field is the store URL, and the fourth, compared with
   * "1", is passed to MyRate.sharedRate. Fewer than four fields throw. While a splash is showing,
   * the action waits 2000 ms and then runs without checking the splash again.
   */
  private static void callRating(String params, final boolean prompt) {
    String[] parts = params.split(",");
    String title = activityObj.getResources().getString(R.string.rate_dialog_title);
    String text = activityObj.getResources().getString(R.string.rate_dialog_text);
    String googleplayUrl = parts[2];
    boolean enableDisableRemindMode = "1".equals(parts[3]);
    final MyRate rate = MyRate.sharedRate(activityObj, title, text, googleplayUrl, enableDisableRemindMode);
    if(splashIsShowing) {
      handler.postDelayed(new Runnable() {
        public void run() {
          if(prompt) {
            rate.promptForRating();
          } else {
            rate.checkRatingOnStartup();
          }

        }
      }, 2000L);
    } else if(prompt) {
      rate.promptForRating();
    } else {
      rate.checkRatingOnStartup();
    }

  }

  public static void promptForRating(String params) {
    callRating(params, true);
  }

  public static void checkRatingOnStartup(String params) {
    callRating(params, false);
  }

  public static String getDeviceModel() {
    return Build.MODEL;
  }

  /**
   * Answers "0" before start; a subclass changes the answer by overriding onBackKeyPressed.
   */
  public static String onBackPressed() {
    return singleInstance != null?singleInstance.onBackKeyPressed():"0";
  }

  public String onBackKeyPressed() {
    return "0";
  }

  /**
   * An empty title or text is treated as absent, and when both are absent the text becomes ""
   * rather than null. cancelAble "0" makes the dialog impossible to cancel, while "" or "1" leaves
   * it cancellable. The buttons reply "1", "2" and "3".
   */
  private void showDialog3Buttons(Bundle bundle) {
    String title = bundle.getString("title");
    if("".equals(title)) {
      title = null;
    }

    String text = bundle.getString("text");
    if("".equals(text)) {
      text = null;
    }

    if(title == null && text == null) {
      text = "";
    }

    String btn1 = bundle.getString("btn1");
    String btn2 = bundle.getString("btn2");
    String btn3 = bundle.getString("btn3");
    String cancelAble = bundle.getString("cancelAble");
    AlertDialog.Builder builder = (new AlertDialog.Builder(activityObj)).setTitle(title).setMessage(text).setCancelable(!"0".equals(cancelAble)).setPositiveButton(btn1, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        MyHelper.javaCallbackNative("1");
      }
    });
    int lastButton = 1;
    if(btn2 != null && !"".equals(btn2)) {
      lastButton = 2;
      builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          MyHelper.javaCallbackNative("2");
        }
      });
    }

    if(btn3 != null && !"".equals(btn3)) {
      lastButton = 3;
      builder.setNeutralButton(btn3, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          MyHelper.javaCallbackNative("3");
        }
      });
    }

    // cancelling reports the last button
    final int fBtnCount = lastButton;
    // With only btn1 and btn2 set, cancelling replies "2".
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        MyHelper.javaCallbackNative("" + fBtnCount);
      }
    });
    builder.show();
  }

  /**
   * Shows parts[0] as the title and every later field as a list item. A tap replies with the
   * item's position counted from 1, so "Pick|Red|Blue" and a tap on Blue reply "2". Cancelling
   * sends nothing.
   */
  private void showDialogButtonItems(String[] parts) {
    String title = parts[0];
    AlertDialog.Builder builder = (new AlertDialog.Builder(activityObj)).setTitle(title).setCancelable(true);
    String[] items = new String[parts.length - 1];

    for(int i = 1; i < parts.length; ++i) {
      items[i - 1] = parts[i];
    }

    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        MyHelper.javaCallbackNative("" + (which + 1));
      }
    });
    builder.show();
  }

  /**
   * Input type characters '1' to '4' choose number, decimal, signed and signed decimal; any other
   * character keeps the EditText default. The back key cannot close the dialog.
   */
  private void showDialogInput(String title, String text, char inputType, final int maxLength, boolean singleLine) {
    final EditText inputText = new EditText(activityObj);
    inputText.setText(text);
    if(inputType == '1') {
      inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
    } else if(inputType == '2') {
      inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    } else if(inputType == '3') {
      inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    } else if(inputType == '4') {
      inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    inputText.setSingleLine(!singleLine);
    AlertDialog.Builder builder = (new AlertDialog.Builder(activityObj)).setTitle(title).setView(inputText).setCancelable(false).setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        MyHelper.javaCallbackNative("N");
      }
    }).setPositiveButton(activityObj.getResources().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
        String ret = inputText.getText().toString();
        // Replies "Y" followed by the text, cut to maxLength when maxLength is positive, so
        // maxLength 5 and "abcdefg" reply "Yabcde". Cancel replies "N".
        MyHelper.javaCallbackNative("Y" + (maxLength <= 0 || ret.length() <= maxLength?ret:ret.substring(0, maxLength)));
      }
    });
    builder.show();
  }

  /**
   * Expects "folder|suffix" and lists the asset folder's direct entries whose names end with the
   * suffix, each followed by "|", for example "a.png|b.png|". No match, or an IOException, gives
   * "".
   */
  private static String getAssetsFolderFiles(String params) {
    String[] param = params.split("\\|");
    String folder = param[0];
    String extToCheck = param[1];
    AssetManager am = activityObj.getAssets();
    String[] fileList = null;

    try {
      fileList = am.list(folder);
    } catch (IOException e) {
      return "";
    }

    StringBuilder sb = new StringBuilder();

    for(String file : fileList) {
      if(file.endsWith(extToCheck)) {
        sb.append(file);
        sb.append("|");
      }
    }

    return sb.toString();
  }

  /**
   * Maps known permission names to localized labels, keeps unknown ones as raw names and joins
   * them with sep.
   */
  private String permissionsToString(Object[] permissions, String sep) {
    StringBuilder sb = new StringBuilder();

    for(int i = 0; i < permissions.length; ++i) {
      if(i != 0) {
        sb.append(sep);
      }

      String perm = permissions[i].toString();
      if("android.permission.CAMERA".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_camera);
      } else if("android.permission.WRITE_EXTERNAL_STORAGE".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_storage);
      } else if("android.permission.READ_PHONE_STATE".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_phone);
      } else if("android.permission.ACCESS_COARSE_LOCATION".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_coarse_location);
      } else if("android.permission.ACCESS_FINE_LOCATION".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_location);
      } else if("android.permission.WRITE_CALENDAR".equals(perm)) {
        perm = this.getActivity().getResources().getString(R.string.permission_write_calendar);
      }

      sb.append(perm);
    }

    return sb.toString();
  }

  /**
   * Returns true only when every permission is already granted, and in that case the callback is
   * not called, so callers run their action themselves on true. Otherwise it requests the missing
   * permissions and returns false, and the result arrives in onRequestPermissionsResult.
   * forceRequest selects the request code that makes the denied dialog mandatory. An empty array
   * returns true.
   */
  public boolean checkPermission(String[] permissions, MyHelper.OnPermissionPassedCallback perAvailable, boolean forceRequest) {
    this.lastCheckPermissionCallback = perAvailable;
    boolean ret = true;
    ArrayList<String> deniedPermissions = new ArrayList<String>();
    ArrayList<String> requirePermissions = new ArrayList<String>();

    int i;
    for(i = 0; i < permissions.length; ++i) {
      if(ContextCompat.checkSelfPermission(this.getActivity(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
        requirePermissions.add(permissions[i]);
      }
    }

    if(!deniedPermissions.isEmpty()) {
      this.showPermissionsDeniedMsgDialog(deniedPermissions.toArray(), forceRequest);
      ret = false;
    }

    if(!requirePermissions.isEmpty()) {
      ret = false;
      ActivityCompat.requestPermissions(this.getActivity(), requirePermissions.toArray(new String[0]), forceRequest?REQUEST_CODE_PERMISSIONS_MUST:REQUEST_CODE_PERMISSIONS);
    }

    return ret;
  }

  /**
   * Lists the denied permissions in the formatted prompt. When the permission is mandatory, the
   * only button opens the app's settings page and then calls quitApp, and the dialog cannot be
   * cancelled.
   */
  private void showPermissionsDeniedMsgDialog(Object[] deniedPermissions, final boolean mustHavePermission) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
    builder.setTitle(R.string.permission_show_denied_prompt_title);
    String denied = this.permissionsToString(deniedPermissions, ", ");
    String promptFormat = this.getActivity().getResources().getString(R.string.permission_show_denied_prompt_text);
    builder.setMessage(String.format(promptFormat, denied));
    builder.setPositiveButton(R.string.permission_show_denied_prompt_goto, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        MyHelper.this.gotoAppPermissionSettingPage();
        if(mustHavePermission) {
          MyHelper.quitApp();
        }

      }
    });
    if(!mustHavePermission) {
      builder.setNegativeButton(R.string.dialog_button_cancel, null);
    }

    builder.setCancelable(!mustHavePermission);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Ignores request codes other than its own two. If any permission was denied, onPermissionDenied
   * is called and can return true to suppress the dialog; if all were granted, onPermissionPassed
   * runs. The callback is then cleared, so it fires only once.
   */
  public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
    if(reqCode == REQUEST_CODE_PERMISSIONS || reqCode == REQUEST_CODE_PERMISSIONS_MUST) {
      ArrayList<String> deniedList = new ArrayList<String>(1);

      for(int i = 0; i < grantResults.length; ++i) {
        if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          deniedList.add(permissions[i]);
        }
      }

      if(!deniedList.isEmpty()) {
        boolean showDenied = true;
        if(this.lastCheckPermissionCallback != null) {
          showDenied = !this.lastCheckPermissionCallback.onPermissionDenied();
        }

        if(showDenied) {
          this.showPermissionsDeniedMsgDialog(deniedList.toArray(), reqCode == REQUEST_CODE_PERMISSIONS_MUST);
        }
      } else if(this.lastCheckPermissionCallback != null) {
        this.lastCheckPermissionCallback.onPermissionPassed();
      }

      this.lastCheckPermissionCallback = null;
    }

  }

  /**
   * A missing settings activity only prints a stack trace.
   */
  private void gotoAppPermissionSettingPage() {
    try {
      this.getActivity().startActivity(this.getAppDetailSettingIntent());
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * API 9 and later open the app details screen for this package, and older versions name the
   * legacy settings component directly. NEW_TASK lets the intent start from any context.
   */
  private Intent getAppDetailSettingIntent() {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      intent.setData(Uri.fromParts("package", getPackageName(), null));
    } else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
      intent.setAction("android.intent.action.VIEW");
      intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
      intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
    }

    return intent;
  }

  /**
   * Follows the same permission pattern as selectFileFromDevice: the album opens whether storage
   * permission is already granted, granted later or denied.
   */
  public void showARDialogAlbum(final String params) {
    if(this.checkPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new MyHelper.OnPermissionPassedCallback() {
      public void onPermissionPassed() {
        MyHelper.this.doShowARDialogAlbum(params);
      }

      public boolean onPermissionDenied() {
        MyHelper.this.doShowARDialogAlbum(params);
        return true;
      }
    }, false)) {
      this.doShowARDialogAlbum(params);
    }

  }

  /**
   * Points into the external "ColoringShow" directory, or its internal fallback, created if
   * needed, plus "camera.jpg". onActivityResult resizes this file in place after a camera capture.
   */
  public static String getARCameraSavedImageFileNameJpg() {
    return getSDCardPath("ColoringShow") + "/camera.jpg";
  }

  /**
   * The params are kept so onActivityResult can read the GIF flag; the picker accepts any image
   * type.
   */
  private void doShowARDialogAlbum(String params) {
    this.lastARDialogPromptParams = params;
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction("android.intent.action.GET_CONTENT");

    try {
      this.getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM);
    } catch (Exception e) {
      MyLog.MyLogD("get picture from album error:" + e.getMessage());
      Toast.makeText(this.getActivity(), "Get picture from photo album error.", Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Handles a seventh "|" field of the form "OPEN_ALBUM,arg", so "a|b|c|d|e|1|OPEN_ALBUM,x" opens
   * the album. Fewer fields, fewer than two comma parts or another command all return false.
   */
  private boolean handleARCommand(String params) {
    String[] param = params.split("\\|");
    if(param.length >= 7) {
      String[] commandAndParam = param[6].split(",");
      if(commandAndParam.length >= 2 && commandAndParam[0].equals("OPEN_ALBUM")) {
        this.showARDialogAlbum(params);
        return true;
      }
    }

    return false;
  }

  /**
   * activityInterface gets the first chance to handle the prompt; after that, both remaining paths
   * open the album.
   */
  public void showARDialogPrompt(String params) {
    if(activityInterface.onBeforeShowARDialogPrompt(params)) {
      ;
    } else if(this.handleARCommand(params)) {
      ;
    } else {
      this.showARDialogAlbum(params);
    }

  }

  /**
   * A null path is ignored, and activityInterface may consume the picture by returning true.
   * Otherwise the path goes to the saved AR tag, unless no AR request has set one.
   */
  public static void ardialogCallback(String imagePath) {
    if(imagePath != null) {
      if(activityInterface.onARCameraComplete(imagePath)) {
        return;
      }

      if(lastCallbackArCameraTag == -1) {
        return;
      }

      javaCallbackNative(lastCallbackArCameraTag, imagePath);
    }

  }

  /**
   * When arCameraFixToFrameSize is true, a 1080 by 2340 screen gives a 2340 by 2340 limit. The
   * (-1, -1) limit makes the size quotients in fixImageToSize negative, so no downsampling
   * happens.
   */
  private Point getARCameraPictureMaxSize() {
    if(this.arCameraFixToFrameSize) {
      Point screenFullsize = getScreenFullsize();
      int maxLen = java.lang.Math.max(screenFullsize.x, screenFullsize.y);
      return new Point(maxLen, maxLen);
    } else {
      return new Point(-1, -1);
    }
  }

  /**
   * The share result is handled whatever the result code. Every other request is handled only on
   * RESULT_OK.
   */
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    String fileName;
    if(requestCode == REQUEST_CODE_SHARE_PHOTO) {
      this.deleteShareFile();
    } else if(resultCode == Activity.RESULT_OK) {
      if(requestCode == REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA) {
        fileName = getARCameraSavedImageFileNameJpg();
        File picPath = new File(fileName);
        // The camera writes to the fixed file, which is resized in place. Since input and output
        // are the same path, a small unrotated picture is accepted without being rewritten.
        if(picPath.exists() && fixImageToSize(fileName, this.getARCameraPictureMaxSize(), fileName)) {
          ardialogCallback(fileName);
        }
      } else if(requestCode == REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM) {
        String writeablePath = getWriteablePath();
        Uri imageUri = data.getData();
        // Needs the params saved by doShowARDialogAlbum; a sixth field of "1" allows GIF.
        String[] params = this.lastARDialogPromptParams.split("\\|");
        boolean allowGif = false;
        if(params.length >= 6 && params[5].equals("1")) {
          allowGif = true;
        }

        int isGif = 0;
        if(allowGif) {
          InputStream inputStream = getInputStream(this.getActivity(), imageUri, null);
          if(inputStream != null) {
            // checks for the "GIF" file signature
            byte[] buffer = new byte[3];

            try {
              // A short read leaves zero bytes in the buffer, which never match, so the file is
              // treated as not a GIF.
              inputStream.read(buffer, 0, buffer.length);
              if(buffer[0] == 'G' && buffer[1] == 'I' && buffer[2] == 'F') {
                isGif = 1;
              }
            } catch (Exception e) {
              ;
            } finally {
              try {
                inputStream.close();
              } catch (IOException e) {
                ;
              }

            }
          }
        }

        if(allowGif && isGif != 0) {
          fileName = writeablePath + "camera.gif";
          // The header check used up the first stream, so a new one is opened. A GIF is copied
          // byte for byte, since decoding to a Bitmap would keep only one frame, while any other
          // image is decoded, limited and saved as JPEG.
          if(!copyFile(getInputStream(this.getActivity(), imageUri, null), fileName)) {
            return;
          }
        } else {
          fileName = writeablePath + "camera.jpg";
          if(!fixImageToSize(this.getActivity(), imageUri, this.getARCameraPictureMaxSize(), fileName)) {
            return;
          }
        }

        // Both paths write to the internal files directory under a fixed name, so each pick
        // replaces the previous one.
        ardialogCallback(fileName);
      } else if(requestCode == REQUEST_CODE_SELECT_FILE_FROM_DEVICE) {
        this.onSelectFileActivityResult(data.getData());
      }
    }

  }

  /**
   * True only when the key-value entry "disadsp" parses to 1.
   */
  public boolean disadsp() {
    return 1 == getKeyValueInt("disadsp", 0);
  }

  public boolean hasCamera() {
    return activityObj.getPackageManager().hasSystemFeature("android.hardware.camera");
  }

  public Activity getActivity() {
    return activityObj;
  }

  public MyHelperIB getInterface() {
    return activityInterface;
  }

  public boolean isAppPaused() {
    return isPaused;
  }

  /**
   * Only SCREEN_ORIENTATION_LANDSCAPE counts; other landscape modes give false.
   */
  public static boolean isLandscape() {
    return activityObj.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
  }

  /**
   * getRealSize includes the system bars and cutout areas and needs API 17, while getScreenSize
   * below gives the app window size.
   */
  public static Point getScreenFullsize() {
    Display display = activityObj.getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getRealSize(size);
    return size;
  }

  public static Point getScreenSize() {
    Point size = new Point();
    activityObj.getWindowManager().getDefaultDisplay().getSize(size);
    return size;
  }

  /**
   * Records a purchase persistently before replying, so isPurchasedAnything is already true when
   * the native side gets the message.
   */
  public static void iapSuccess(String str) {
    setPurchasedAnything(true);
    javaCallbackNative(lastIapCallbackTag, str, _ACTION_VOID_CALLBACK_INAPP_PURCHASE);
  }

  /**
   * Adding 0.5 before truncating rounds non-negative results to the nearest integer: 11 dp at
   * density 2.625 is 28.875, which gives 29 px.
   */
  public static int dip2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int)(dpValue * scale + 0.5F);
  }

  /**
   * 100 px at density 2.625 is about 38.1 dp, which gives 38.
   */
  public static int px2dip(Context context, float pxValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int)(pxValue / scale + 0.5F);
  }

  /**
   * Deletes the children depth first, then the directory; a plain file is deleted directly. The
   * first failure stops the walk and returns false, leaving everything not yet reached.
   */
  public static boolean deleteDir(File dir) {
    if(dir.isDirectory()) {
      String[] children = dir.list();

      for(int i = 0; i < children.length; ++i) {
        boolean success = deleteDir(new File(dir, children[i]));
        if(!success) {
          return false;
        }
      }
    }

    return dir.delete();
  }

  public AbsoluteLayout getAbsLayout() {
    return this.absLayout;
  }

  public static void alert(String title, String text) {
    alert(activityObj, title, text);
  }

  /**
   * Shows a message with a single OK button that only closes it; the dialog is built on
   * activityObj.
   */
  public static void alert(Context ctx, String title, String text) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
    builder.setTitle(title);
    builder.setMessage(text);
    builder.setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_ok), null);
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Tries a string value first, then an int. A stored int of -1 cannot be
   * told apart from a missing key and reads as "".
   */
  public static String getMetaData(String key) {
    ApplicationInfo appInfo = null;

    try {
      appInfo = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }

    if(appInfo.metaData == null) {
      return "";
    } else {
      // getString returns null for an entry that is not a string, such as an int, which then falls
      // through to getInt.
      String s = appInfo.metaData.getString(key);
      if(s != null) {
        return s;
      } else {
        int v = appInfo.metaData.getInt(key, -1);
        return v != -1?String.valueOf(v):"";
      }
    }
  }

  /**
   * Reads only int entries. A missing key, an entry that is not an int or a stored -1 all give "".
   */
  public static String getMetaDataIntString(String key) {
    ApplicationInfo appInfo = null;

    try {
      appInfo = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }

    if(appInfo.metaData == null) {
      return "";
    } else {
      int v = appInfo.metaData.getInt(key, -1);
      return v != -1?String.valueOf(v):"";
    }
  }

  /**
   * Falls back to defaultValue when the package info, the meta-data bundle or the key is missing.
   */
  public static int getMetaDataInt(String key, int defaultValue) {
    ApplicationInfo appInfo = null;

    try {
      appInfo = activityObj.getPackageManager().getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      return defaultValue;
    }

    if(appInfo.metaData == null) {
      return defaultValue;
    } else {
      return appInfo.metaData.getInt(key, defaultValue);
    }
  }

  /**
   * The path form passes no URI, so the file itself is read. Only this form can take the
   * copy-as-is shortcut in the main method, because that shortcut needs imagePath.
   */
  public static boolean fixImageToSize(String imagePath, Point maxSize, String outputImagePath) {
    return fixImageToSize(null, null, imagePath, maxSize, outputImagePath);
  }

  /**
   * The URI form always decodes and re-encodes, since there is no source path to copy.
   */
  public static boolean fixImageToSize(Context context, Uri imageUri, Point maxSize, String outputImagePath) {
    return fixImageToSize(context, imageUri, null, maxSize, outputImagePath);
  }

  /**
   * Uses the URI when both context and URI are given, and otherwise opens the path. Any failure
   * prints the trace and returns null.
   */
  private static InputStream getInputStream(Context context, Uri imageUri, String imagePath) {
    if(context != null && imageUri != null) {
      try {
        return context.getContentResolver().openInputStream(imageUri);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    } else if(imagePath != null) {
      try {
        return new FileInputStream(imagePath);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Returns the text after the last dot with its case kept, so "a/b.JPG" gives "JPG" and a name
   * without a dot gives "".
   */
  public static String getFileExt(String imagePath) {
    int idx = imagePath.lastIndexOf('.');
    if(idx == -1) {
      return "";
    } else {
      return imagePath.substring(idx + 1);
    }
  }

  /**
   * Writes a copy of an image, downsampled toward maxSize and with its EXIF rotation applied. The
   * source is read up to three times: once for bounds, once for EXIF on API 24 and later, and once
   * for the full decode. The output format follows the output extension: ".png" gives PNG, and
   * anything else gives JPEG.
   */
  private static boolean fixImageToSize(Context context, Uri imageUri, String imagePath, Point maxSize, String outputImagePath) {
    FileOutputStream out = null;
    Bitmap bitmap = null;
    int rotate = 0;

    InputStream imageStream = getInputStream(context, imageUri, imagePath);
    if(imageStream == null) {
      Toast.makeText(activityObj, R.string.select_file_error, Toast.LENGTH_LONG).show();
      return false;
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Decoding bounds only fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true;

    try {
      BitmapFactory.decodeStream(imageStream, null, options);
    } catch (Exception e) {
      return false;
    } finally {
      try {
        imageStream.close();
      } catch (IOException e) {
        ;
      }

    }

    // outWidth stays -1 when the data cannot be decoded as an image.
    if(options.outWidth == -1) {
      Toast.makeText(activityObj, R.string.decode_image_error, Toast.LENGTH_LONG).show();
      return false;
    }

    // ExifInterface(InputStream) exists from API 24 on, so older versions never rotate.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      imageStream = getInputStream(context, imageUri, imagePath);
      if(imageStream != null) {
        try {
          ExifInterface exifFile = new ExifInterface(imageStream);
          int orientation = exifFile.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
          // Only the three rotation values are handled; mirrored orientations are left as stored.
          switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
              rotate = 180;
              break;
            case ExifInterface.ORIENTATION_ROTATE_90:
              rotate = 90;
              break;
            case ExifInterface.ORIENTATION_ROTATE_270:
              rotate = 270;
          }
        } catch (Exception e) {
          rotate = 0;
        } finally {
          try {
            imageStream.close();
          } catch (IOException e) {
            ;
          }

        }
      }
    }

    // Integer quotients choose the sample size. Fitting 5000 by 3000 into a 2340 square gives fw 2
    // and fh 1, so inSampleSize 2 decodes 2500 by 1500. BitmapFactory rounds other values down to
    // a power of 2, so fw 3 still decodes at half size, which can stay above the limit; nothing
    // scales the image further.
    int fw = options.outWidth / maxSize.x;
    int fh = options.outHeight / maxSize.y;
    if(fw > 1 || fh > 1) {
      if(fw > fh) {
        options.inSampleSize = fw;
      } else {
        options.inSampleSize = fh;
      }
    } else if(imagePath != null && getFileExt(imagePath).equals(getFileExt(outputImagePath)) && rotate == 0) {
      // small enough and same format: the file can be copied as is
      if(imagePath.equals(outputImagePath)) {
        return true;
      }

      if(!copyFile(imagePath, outputImagePath)) {
        return false;
      }

      return true;
    }

    // The full decode uses the sample size chosen above.
    options.inJustDecodeBounds = false;
    InputStream fullImageStream = getInputStream(context, imageUri, imagePath);
    if(fullImageStream == null) {
      return false;
    }

    try {
      bitmap = BitmapFactory.decodeStream(fullImageStream, null, options);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } finally {
      try {
        fullImageStream.close();
      } catch (IOException e) {
        ;
      }

    }

    if(bitmap == null) {
      return false;
    } else {
      if(rotate > 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The rotated copy is filtered, and the original is recycled at once to free its pixels.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        bitmap = rotated;
      }

      try {
        out = new FileOutputStream(outputImagePath);
        // PNG ignores the quality value, and JPEG uses quality 90.
        if(outputImagePath.endsWith(".png")) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
          if(bitmap.hasAlpha()) {
            // JPEG has no alpha, so draw onto a white background first
            int dw = bitmap.getWidth();
            int dh = bitmap.getHeight();
            Bitmap background = null;

            try {
              background = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(background);
              Rect aRect = new Rect(0, 0, dw, dh);
              Paint paint = new Paint();
              paint.setColor(Color.WHITE);
              canvas.drawRect(aRect, paint);
              canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              if(background != null) {
                // The white composite replaces the original only if the background bitmap was
                // created; otherwise the bitmap with alpha is compressed as it is.
                bitmap.recycle();
                bitmap = background;
              }

            }
          }

          bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        out.flush();
        out.close();
        // Set to null so finally does not close the stream again; finally recycles the bitmap in
        // every case.
        out = null;
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      } finally {
        if(out != null) {
          try {
            out.close();
          } catch (IOException e) {
            ;
          }
        }

        if(bitmap != null) {
          bitmap.recycle();
        }

      }
    }
  }

  /**
   * "eventId" alone sends the event with the device model as its label. "eventId,a,b" sends a map
   * with device, event1 "a" and event2 "b". Both go through the instance's analytics hooks, so
   * start must have run.
   */
  public static void umengEvent(String params) {
    String[] parts = params.split(",");
    String eventId = parts[0];
    String deviceModel = getDeviceModel();
    if(parts.length == 1) {
      getInstance().umeng_onEvent(activityObj, eventId, deviceModel);
    } else {
      Map<String, String> map = new HashMap<String, String>();
      map.put("device", deviceModel);

      for(int i = 1; i < parts.length; ++i) {
        map.put("event" + i, parts[i]);
      }

      getInstance().umeng_onEvent(activityObj, eventId, map);
    }

  }

  /**
   * Commas inside value become further fields of the event.
   */
  public static void umengEvent(String eventId, String value) {
    if(value != null && value.length() != 0) {
      umengEvent(eventId + "," + value);
    } else {
      umengEvent(eventId);
    }

  }

  /**
   * True when Build.MODEL equals one of seven fixed model codes.
   */
  public static boolean isFire89() {
    String model = getDeviceModel();
    return model.equals("KFJWI") || model.equals("KFJWA") || model.equals("KFAPWA") || model.equals("KFAPWI") || model.equals("KFTHWA") || model.equals("KFTHWI") || model.equals("KFSOWI");
  }

  public static boolean isFireKFJWI() {
    return getDeviceModel().equals("KFJWI");
  }

  /**
   * The signatures are joined with no separator.
   */
  private static String getApkSignatures() {
    // toCharsString gives each signature's bytes as hex text; a missing package gives "".
    Signature[] signatures;

    try {
      signatures = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }

    StringBuilder sb = new StringBuilder();

    for(Signature signature : signatures) {
      sb.append(signature.toCharsString());
    }

    return sb.toString();
  }

  /**
   * Reads a fixed application meta-data key through getMetaData, so a string or an int entry works
   * and a missing one gives "".
   */
  public static String getPlatformStoreName() {
    return getMetaData("UMENG_CHANNEL");
  }

  /**
   * Default answer for subclasses that do not override it.
   */
  protected String getGAID(Context context) {
    return "";
  }

  /**
   * Ad, store, purchase and notification operations that every subclass must supply. requestIap is
   * reached from handleMessage after the purchase tag is saved, and iapSuccess sends the result to
   * that tag.
   */
  public abstract void refreshBannerView();

  public boolean isRefreshBannerViewNeedRecreate() {
    return false;
  }

  public abstract View getAdBannerView();

  public abstract void extractObbFile();

  public abstract String getPlatformName();

  public abstract String getStoreName();

  protected abstract void requestIap(String iapName);

  public abstract void registerIap();

  public abstract void unRegisterIap();

  public abstract void registerNotification();

  /**
   * Lifecycle hooks: onActivityCreate runs at the end of start, onActivityStart from onStart,
   * onActivityResume from onResume before isPaused is cleared, onActivityPause from onPause after
   * dialogs are dismissed, and onActivityStop from onStop.
   */
  protected abstract void onActivityStart();

  protected abstract void onActivityStop();

  protected abstract void onActivityCreate();

  protected abstract void onActivityResume();

  protected abstract void onActivityPause();

  /**
   * JNI entry into the native library, which must be loaded before any call or
   * UnsatisfiedLinkError is thrown; pauseCocos2dGame and isAdsRemoved call it directly.
   */
  public static native String javaGetNativeString(int what, String str);

  /**
   * Native end of javaCallbackNativeByPlatform, used when no subclass hook consumes the reply and
   * isUnity() is false.
   */
  private static native void javaCallbackNativeCocos(int callbackTag, String str, int what);

  /**
   * Override points for subclasses: returning true, or a non-null string, consumes the reply,
   * query or message before the defaults here run.
   */
  protected boolean onHandleCallbackToPlatform(int callbackTag, String str, int what) {
    return false;
  }

  protected String onHandleRetStringMessage(int what, String str) {
    return null;
  }

  protected boolean onHandleMessage(Message msg) {
    return false;
  }

  public static String getMNC() {
    return "";
  }

  /**
   * Parses "x,y,w,h" into a Rect whose right and bottom are x+w and y+h, so "10,20,100,50" gives
   * (10, 20, 110, 70). Fewer than four fields, or values that are not numbers, throw.
   */
  public static Rect parseRectString(String rectStr) {
    String[] arr = rectStr.split(",");
    int x = Integer.parseInt(arr[0]);
    int y = Integer.parseInt(arr[1]);
    int w = Integer.parseInt(arr[2]);
    int h = Integer.parseInt(arr[3]);
    return new Rect(x, y, x + w, y + h);
  }

  static {
    // Static initial state: an empty key-value map, no splash and no AR tag.
    keyValueMap = new HashMap<String, String>();
    splashView = null;
    splashViewDelay = 0L;
    splashIsShowing = false;
    lastCallbackArCameraTag = -1;
  }

  /**
   * Copies a picked file to the temp path behind a modal progress dialog. Its arguments are the
   * phase, the URI, the source path and the temp path. A failed phase 1 starts phase 2 from
   * onPostExecute, and a failed phase 2 reports the error.
   */
  private class SelectedFileUriAsyncTask extends AsyncTask<Object, Void, String> {
    private ProgressDialog dialog;
    private Uri uri;
    private Integer phase;

    /**
     * Runs on the main thread before the copy. The dialog cannot be cancelled, so it stays until
     * onPostExecute.
     */
    protected void onPreExecute() {
      this.dialog = new ProgressDialog(MyHelper.this.getActivity());
      this.dialog.setMessage(MyHelper.this.getActivity().getResources().getString(R.string.opening_text));
      this.dialog.setIndeterminate(true);
      this.dialog.setCancelable(false);
      this.dialog.setCanceledOnTouchOutside(false);
      this.dialog.show();
    }

    protected String doInBackground(Object... params) {
      // phase 1 copies from a file path, phase 2 from the content uri
      this.phase = (Integer)params[0];
      // phase and uri are kept for onPostExecute. The source path is used only in phase 1 and is
      // null in phase 2.
      this.uri = (Uri)params[1];
      String tempFilePath = (String)params[3];
      if(this.phase == 1) {
        if(MyHelper.copyFile((String)params[2], tempFilePath)) {
          return tempFilePath;
        }
      } else if(this.phase == 2 && MyHelper.copyFile(MyHelper.getInputStream(MyHelper.this.getActivity(), this.uri, null), tempFilePath)) {
        return tempFilePath;
      }

      return null;
    }

    /**
     * Any non-null result is the temp path sent to the native side.
     */
    protected void onPostExecute(final String newFile) {
      this.dialog.dismiss();
      if(newFile != null) {
        MyHelper.this.doSelectedFileUriCompleted(true, newFile);
      } else if(this.phase == 1) {
        MyHelper.this.doSelectedFileUriAsync2(this.uri);
      } else {
        MyHelper.this.doSelectedFileUriCompleted(false, null);
      }

    }
  }

  /**
   * Plane line helpers; the class name hides java.lang.Math everywhere inside MyHelper.
   */
  public static class Math {
    /**
     * Treats both inputs as infinite lines and rebuilds the point from the first line's parameter
     * t. For (0,0)-(2,0) and (1,-1)-(1,1), t is 0.5 and the point is (1,0). Returns null when
     * lineIntersect returns false.
     */
    public static PointF linesIntersectPoint(PointF ps1, PointF pe1, PointF ps2, PointF pe2) {
      PointF ret = new PointF();
      return lineIntersect(ps1, pe1, ps2, pe2, ret)?new PointF(ps1.x + ret.x * (pe1.x - ps1.x), ps1.y + ret.x * (pe1.y - ps1.y)):null;
    }

    /**
     * Both parameters must lie in [0, 1], ends included, so segments that only touch at an
     * endpoint count. The example above gives 0.5 and 0.5, so the result is true.
     */
    public static boolean linesSegmentIntersect(PointF ps1, PointF pe1, PointF ps2, PointF pe2) {
      PointF ret = new PointF();
      return lineIntersect(ps1, pe1, ps2, pe2, ret) && ret.x >= 0.0F && ret.x <= 1.0F && ret.y >= 0.0F && ret.y <= 1.0F;
    }

    /**
     * Solves ps1 + t*d1 = ps2 + u*d2 with 2D cross products and stores t in ret.x and u in ret.y;
     * a segment of zero length gives false. For the example above, divid is 4 and both numerators
     * are 2.
     */
    public static boolean lineIntersect(PointF ps1, PointF pe1, PointF ps2, PointF pe2, PointF ret) {
      if(ps1.x == pe1.x && ps1.y == pe1.y) {
        return false;
      } else if(ps2.x == pe2.x && ps2.y == pe2.y) {
        return false;
      } else {
        float d1x = pe1.x - ps1.x;
        float d1y = pe1.y - ps1.y;
        float d2x = pe2.x - ps2.x;
        float d2y = pe2.y - ps2.y;
        float sx = ps1.x - ps2.x;
        float sy = ps1.y - ps2.y;
        // divid is the cross product of the two directions and is zero for parallel lines, which
        // take the separate branch with no division.
        float divid = d2y * d1x - d2x * d1y;
        ret.x = d2x * sy - d2y * sx;
        ret.y = d1x * sy - d1y * sx;
        if(divid == 0.0F) {
          return ret.x == 0.0F || ret.y == 0.0F;
        } else {
          ret.x /= divid;
          ret.y /= divid;
          return true;
        }
      }
    }
  }

  /**
   * Callback for checkPermission, run from onRequestPermissionsResult only after a request, never
   * when checkPermission returns true at once. onPermissionDenied returning true suppresses the
   * denied-permissions dialog.
   */
  public interface OnPermissionPassedCallback {
    boolean onPermissionDenied();

    void onPermissionPassed();
  }
}
