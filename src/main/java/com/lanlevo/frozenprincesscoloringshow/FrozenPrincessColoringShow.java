/*
 * Hosts the native game in a Cocos2d-x activity and passes lifecycle, permission and activity
 * results to a MyHelper created in onCreate. Messages from native code set the publish URL, show
 * or hide a delayed spinner, and set flags that decide whether closing the inner web view reports
 * back to native. Calls from the web view's JavaScript forward a command string to native, close
 * the view, or start the user-icon flow, which crops a photo to 100 by 100 and returns it to the
 * page as a base64 JPEG. QQ sign-in runs through QQLogin, and its result goes back to the page
 * under the stored callback key.
 */
package com.lanlevo.frozenprincesscoloringshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lantarel.MyHelper;
import com.lantarel.MyHelperGDT;
import com.lantarel.MyHelperIB;
import com.lantarel.MyLog;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FrozenPrincessColoringShow extends Cocos2dxActivity implements MyHelperIB, QQLogin.Callback{

	static {
		// Runs once when the class is loaded, before any instance exists, so the native library is
		// present before onCreate.
		System.loadLibrary("game");
	}

	/**
	 * Message ids that onBeforeHandleMessage consumes; it returns false for any other id.
	 */
	private static final int CUSTOMIZE_ACTION_PUBLLISH = 1001;
	private static final int CUSTOMIZE_ACTION_LIBRARY = 1002;
	private static final int CUSTOMIZE_ACTION_SHOW_LOADING_INDICATOR = 1003;
	private static final int CUSTOMIZE_ACTION_HIDE_LOADING_INDICATOR = 1004;
	private static final int CUSTOMIZE_ACTION_SHOW_FONTS = 1005;



	/**
	 * The fixed view id lets hideLoadingIndicator find the spinner in the helper's layout and
	 * remove it.
	 */
	private static final int LOADING_INDICATOR_ID = 13540;
	private MyHelper utils;

	/**
	 * Set from the publish message's param and sent to the page when it calls publishOnLoad; it
	 * stays null until that message arrives.
	 */
	private String publishUrl;
	/**
	 * Both flags are set by the library message. The close handler sends webClosed only while both
	 * are true, and web actions that hand work to native clear the second flag first.
	 */
	private boolean coloringShowWebViewShowing;
	private boolean invokeWebViewClosedCallback;

	/**
	 * Routes the icon flow's own results to the crop flow instead of utils while true.
	 */
	private boolean isSelectUserIconARDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// utils must exist before onStart, onResume, onPause, onStop and onActivityResult, which
		// all call it without a null check.
		utils = new MyHelperGDT();
		utils.start(this);


		((MyHelperGDT) utils).startAd();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// FLAG_FULLSCREEN is cleared only when the supportCutout setting is true (default false)
		// and the screen has a cutout.
		if(MyHelper.getKeyValueBool("supportCutout", false)){
			if(MyHelper.isCutoutScreen(this)){
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		super.onStart();
		utils.onStart();
		// 30 * 1000 = 30000 ms, so the session continues across 30 seconds in the background.
		MobclickAgent.setSessionContinueMillis(30 * 1000);
	}
	@Override
	protected void onPause() {
		utils.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		utils.onResume(R.drawable.loading);
		MobclickAgent.onResume(this);

		super.onResume();
	}
	@Override
	protected void onStop() {
		utils.onStop();
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// While the icon flow is active, utils never sees its results (album, camera and uCrop's);
		// QQLogin and super always do.
		if(isSelectUserIconARDialog && (requestCode == MyHelper.REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA || requestCode == MyHelper.REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM || requestCode == UCrop.REQUEST_CROP))
		{
			// a photo taken with the camera or picked from the gallery
			if(resultCode == RESULT_OK && (requestCode == MyHelper.REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA || requestCode == MyHelper.REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM))
			{
				// A camera result is read from this path, and an album result from the Uri in
				// data; in both cases the crop is written back to this same path.
				String path = MyHelper.getARCameraSavedImageFileNameJpg();
				Uri inUri = requestCode==MyHelper.REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA ? Uri.fromFile(new File(path)):data.getData();
				Uri destinationUri = Uri.fromFile(new File(path));
				UCrop.Options options = new UCrop.Options();
				options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
				options.setCompressionQuality(90);
				// The three arguments set the gestures per tab: scale on the first tab and none on
				// the other two.
				options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.NONE, UCropActivity.NONE);
				options.setHideBottomControls(true);
				options.setShowCropGrid(false);
				options.setStatusBarColor(Color.rgb(38, 50, 56));
				options.setToolbarColor(Color.rgb(55, 71, 79));
				options.setToolbarWidgetColor(Color.WHITE);
				// The crop is square and capped at 100 by 100, so a 3000x4000 photo ends as at
				// most 100x100. uCrop returns here with UCrop.REQUEST_CROP, which the outer
				// condition also routes to this flow.
				UCrop.of(inUri, destinationUri)
						.withAspectRatio(1, 1)
						.withMaxResultSize(100, 100)
						.withOptions(options)
						.start(FrozenPrincessColoringShow.this);
			}
			else if(resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP)
			{
				final Uri resultUri = UCrop.getOutput(data);
				if (resultUri != null)
				{
					String imageFile = resultUri.getPath();
					InputStream fs = null;
					byte[] buff = null;
					try {
						fs = new FileInputStream(imageFile);
						// The buffer is sized by available() and filled in one read. On failure
						// the message is shown and the method returns, so QQLogin and super are
						// not called for this result.
						buff = new byte[fs.available()];
						fs.read(buff);
					}
					catch(Exception ex) {
						MyLog.MyLogD("read usericon file error.");
						Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
						return;
					}
					finally {
						if(fs!=null) {
							try{ fs.close(); }
							catch(IOException e){ }
						}
					}
					// NO_WRAP keeps the base64 on one line, so the page gets a single data URI
					// string.
					String base64 = "data:image/jpeg;base64," + Base64.encodeToString(buff, Base64.NO_WRAP);
					MyHelper.innerWebViewNativeCallJs("selectUserIcon", base64);
					File picFile = new File(imageFile);
					// The cropped file is deleted once its bytes are sent, and the scanner is told
					// the path so the media index reflects the removal.
					picFile.delete();
					MediaScannerConnection.scanFile(this, new String[]{ imageFile }, null, null);
				}
			}
			else if (resultCode == UCrop.RESULT_ERROR) {
				// This branch is reached for any of the three request codes whose result is
				// UCrop.RESULT_ERROR.
				final Throwable cropError = UCrop.getError(data);
				cropError.printStackTrace();
				Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			utils.onActivityResult(requestCode, resultCode, data);
		}
		QQLogin.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		utils.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onBackPressed() {
		// A "1" result means the helper consumed the press. Any other value, null included, falls
		// through to the default back handling.
		String ret = MyHelper.onBackPressed();
		if("1".equals(ret)) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public AbsoluteLayout getLayout() {
		return utils.getAbsLayout();
	}

	@Override
	public void iapSuccess(String orderId) {
	}

	@Override
	public boolean onBeforeHandleMessage(Message msg) {
		switch (msg.what) {
			case CUSTOMIZE_ACTION_PUBLLISH:
				publishUrl = msg.getData().getString("param");
				break;
			case CUSTOMIZE_ACTION_LIBRARY:
				coloringShowWebViewShowing =true;
				invokeWebViewClosedCallback = true;
				break;
			case CUSTOMIZE_ACTION_SHOW_FONTS:
				break;
			case CUSTOMIZE_ACTION_SHOW_LOADING_INDICATOR:
				// Showing waits 200 ms, so a hide message that arrives within that window cancels
				// the spinner before it ever appears.
				getLayout().postDelayed(loadingIndicatorRunnable, 200);
				break;
			case CUSTOMIZE_ACTION_HIDE_LOADING_INDICATOR:
				// Cancelling first covers a hide that comes before the 200 ms elapse;
				// hideLoadingIndicator then removes a spinner that was already added.
				getLayout().removeCallbacks(loadingIndicatorRunnable);
				this.hideLoadingIndicator();
				break;
			default:
				return false;
		}
		return true;
	}

	public String onBeforeHandleRetStringMessage(int msgId, final String param) {
		return null;
	}

	public boolean onBeforeShowARDialogPrompt(final String param){
		// Returning false leaves the prompt to the helper; the icon-flow flag is cleared for every
		// prompt shown this way.
		isSelectUserIconARDialog = false;
		return false;
	}

	public boolean onShowARCameraDialog(Uri arUri, final String fileName){
		return false;
	}

	public boolean onARCameraComplete(final String fileName){
		return false;
	}

	private Runnable loadingIndicatorRunnable = new Runnable() {
		@Override
		public void run() {
			showLoadingIndicator();
		}
	};
	/**
	 * Centres a 25 dip square. For example, on a 1080x1920 screen with 25 dip = 75 px, the spinner
	 * sits at ((1080-75)/2, (1920-75)/2) = (502, 922).
	 */
	private void showLoadingIndicator() {
		ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		pb.setId(LOADING_INDICATOR_ID);
		pb.setIndeterminate(true);
		Point ptScreen = MyHelper.getScreenSize();
		int indicatorSize = MyHelper.dip2px(this, 25);
		int pbX = (ptScreen.x - indicatorSize) / 2;
		int pbY = (ptScreen.y - indicatorSize) / 2;
		AbsoluteLayout.LayoutParams pbLp = new AbsoluteLayout.LayoutParams(indicatorSize, indicatorSize, pbX, pbY);
		pb.setLayoutParams(pbLp);
		getLayout().addView(pb);
	}

	private void hideLoadingIndicator() {
		// If no spinner was added yet, the lookup finds nothing and the method returns without
		// change.
		View pb = utils.getAbsLayout().findViewById(LOADING_INDICATOR_ID);
		if( pb==null ) {
			return;
		}

		getLayout().removeView(pb);
	}

	public boolean isUnity(){
		return false;
	}

	@Override
	public void unityCallback(int callbackTag, String str, int what) {
	}

	@Override
	public void onInnerWebViewDialogShow() {

	}

	@Override
	public void onInnerWebViewDialogClose() {
		// The showing flag is cleared even when no callback is sent, so a later close of another
		// web view reports nothing.
		if(coloringShowWebViewShowing) {
			if (invokeWebViewClosedCallback) {
				MyHelper.javaCallbackNative("webClosed");
			}
			coloringShowWebViewShowing = false;
		}
	}



	@Override
	public void onInnerWebViewJsCallNative(String method, String param) {

			if( "closeWebView".equals(method) ) {
				MyHelper.closeInnerWebView();
			} else if( "openUrl".equals(method) ) {
				MyHelper.openURL(param);
			} else if( "selectUserIcon".equals(method) ) {
				utils.showARDialogPrompt("");
				// The flag is set after the prompt call, so a reset made during that call by
				// onBeforeShowARDialogPrompt does not undo it.
				isSelectUserIconARDialog = true;
			}
			else if( "publishOnLoad".equals(method) ) {
				// If the publish message never arrived, publishUrl is still null here.
				MyHelper.innerWebViewNativeCallJs("publishInit", publishUrl);
			} else if( "share".equals(method) ) {
				MyHelper.getInstance().shareMsg("", param, null);
			} else if( "publishPostPic".equals(method) ||
					"publishEmailPic".equals(method)  ||
					"startColoring".equals(method) ||
					"replay".equals(method) ||
					"downloadGif".equals(method) ||
					"downloadPic".equals(method) ||
					"startJigsaw".equals(method) ) {

				// Of the seven actions, only these three also call
				// innerWebViewRetainCurrentInstance before the view closes.
				if( "replay".equals(method) || "downloadGif".equals(method) || "downloadPic".equals(method) ) {
					MyHelper.innerWebViewRetainCurrentInstance();
				}

				// Native receives the method and param joined by a comma, for example
				// "replay,abc". The closed-callback flag is cleared before closing so that the
				// close handler does not also send webClosed.
				MyHelper.javaCallbackNative(method + "," + param);
				invokeWebViewClosedCallback = false;

				MyHelper.closeInnerWebView();
			} else if("useFont".equals(method) || "delFont".equals(method)){
				MyHelper.javaCallbackNative(method + "," + param);
				// Both font actions notify native, but only useFont closes the view; after delFont
				// the page stays open.
				if("useFont".equals(method)){
					MyHelper.closeInnerWebView();
				}
			}
	}

	@Override
	public void onInnerWebViewJsCallNativeCallback(String callbackKey, String method, String values) {
		if( "signInQQ".equals(method) ) {
			// Stores the key so QQLoginCallback, which arrives later through this activity, can
			// answer the page's pending call.
			mThirdLoginCallbackKey = callbackKey;
			String appId = "YOUR_QQ_APP_ID";
			String authority = "com.lanlevo.frozenprincesscoloringshow.fileprovider";
			QQLogin.sharedInstance().login(appId, authority, this);
		}
	}

	private String mThirdLoginCallbackKey;
	@Override
	public void QQLoginCallback(boolean ret, String openid, String nickname, String accessToken) {
		signInCallback(mThirdLoginCallbackKey, "QQ", ret, openid, nickname, accessToken);
	}

	private void signInCallback(String callbackKey, String type, boolean ret, String openId, String nickName, String accessToken) {
		if( !ret ) {
			// A failed or cancelled login answers with the literal text _FAILED_.
			MyHelper.innerWebViewNativeCallJsCallback(callbackKey, type, "_FAILED_");
		}
		else {
			// On success the answer is openId|accessToken|nickName, for example "A1|T9|Anna"; a
			// null part is appended as the text null.
			String result = new StringBuffer()
					.append(openId).append("|")
					.append(accessToken).append("|")
					.append(nickName).toString();
			MyHelper.innerWebViewNativeCallJsCallback(callbackKey, type, result);
		}
	}

}
