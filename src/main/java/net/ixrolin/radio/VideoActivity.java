/*
 * Shows a bundled HTML video-on-demand page in a WebView and lets its script call back into Java
 * through the exposed "Bridge" object. Through the bridge the page reports its history depth,
 * stores the selected video's details and asks for playback. The Back key uses the reported depth
 * to decide between stepping the page back and asking whether to close the app. Starting a video
 * hands the stream to an external player and broadcasts a pause to the media player service, and
 * the pause is broadcast again when that player returns.
 */
package net.ixrolin.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.ixrolin.radio.helper.ActivityHelper;
import net.ixrolin.radio.model.VOD;
import net.ixrolin.radio.service.MediaPlayerService;

public class VideoActivity extends BaseActivity {
	
	private static final String TAG = "FEBC";
	public static String ACTION_HIDE_DIALOG = "net.ixrolin.radio.SettingActivity.HIDE_DIALOG";
	
	private VideoActivity self = this;
	private SharedPreferences mPref;
	private WebView mWeb;
	
	/**
	 * History depth reported by the page through setHistory; 0 means the page is at its root,
	 * where Back asks to close the app instead of navigating.
	 */
	private int depth = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		try {
			mWeb = (WebView)findViewById(R.id.webview);
			mWeb.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWeb.getSettings().setJavaScriptEnabled(true);
			mWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// "Bridge" becomes the global name the page's script uses, and only the
			// @JavascriptInterface methods of VideoBridge can be called from it.
			mWeb.addJavascriptInterface(new VideoBridge(), "Bridge");
			mWeb.loadUrl("file:///android_asset/html/vod/vod.html");
		} catch (Exception e) {
			Log.d(TAG, "VideoActivity onCreate ERROR " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPref = PreferenceManager.getDefaultSharedPreferences(self);
		
		// Script alert and confirm calls are shown as native dialogs that cannot be cancelled, so
		// every dialog ends in confirm() or cancel() and the waiting script resumes; returning
		// true tells the WebView the dialog was handled here.
		mWeb.setWebChromeClient(new WebChromeClient(){
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(self)
			    .setTitle("알림")
			    .setMessage(message)
			    .setPositiveButton(android.R.string.ok,
			         new DialogInterface.OnClickListener(){
			             public void onClick(DialogInterface dialog, int which) {
			                 result.confirm();
			             }
			         })
			     .setCancelable(false)
			     .create()
			    .show();
				return true;
			};

			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(self)
			    .setTitle("알림")
			    .setMessage(message)
			    .setPositiveButton(android.R.string.ok,
			         new DialogInterface.OnClickListener(){
			             public void onClick(DialogInterface dialog, int which) {
			                 result.confirm();
			             }
			         })
			     .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog, int which) {
			                result.cancel();
			            }
			        })
			     .setCancelable(false)
			     .create()
			     .show();
				return true;
			};
		});
		mWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(url.equals("file:///android_asset/html/vod/vod.html")) {
					Log.d(TAG, "onPageFinished   " + url);
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading");
				// Returning false lets the WebView load every link itself rather than passing it
				// to another app.
				return false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d(TAG, "onReceivedError");
			}
			@Override
			public void onScaleChanged(WebView view, float oldScale,
					float newScale) {
				super.onScaleChanged(view, oldScale, newScale);
				Log.d(TAG, "onScaleChanged");
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mPref = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true, so the default Back handling never runs;
		// other keys return false without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "VideoActivity onKeyDown depth = " + depth);
			if(depth == 0){
				ActivityHelper.confirmAppTermination(self);
			}
			else {
				// Runs history.go(-1) inside the page; the page is expected to report its new
				// depth back through setHistory.
				mWeb.loadUrl("javascript:history.go(-1);");
			}
			return true;
	    }
		else {
			return false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code playVideo passes when it starts the external player.
		if(requestCode == 100) {
			sendBroadcast(new Intent(MediaPlayerService.ACTION_PAUSE));
		}
	}
	
	class VideoBridge {
		/**
		 * Holds only the latest video sent by setVod; getVod needs setVod to have run first.
		 */
		private VOD mVod = null;
		@JavascriptInterface
		public void setHistory(int depth) {
			// Bridge methods are called from the WebView's bridge thread, not the UI thread, and
			// onKeyDown reads this value on the UI thread.
			VideoActivity.this.depth = depth; 
		}
		@JavascriptInterface
		public void setVod(String title, String subTitle, String thumbnail, String desc, String url, String personId, String personName){
			mVod = new VOD(title, subTitle, thumbnail, desc, url, personId, personName);
		}
		@JavascriptInterface
		public String getVod() {
			return mVod.toString();
		}
		@JavascriptInterface
		public void playVideo(String url) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
		        intent.setDataAndType(Uri.parse(url), "video/mp4");
		        // Starts the player that handles "video/mp4" for this URL and then pauses the
		        // radio. If no app can open it, the exception is caught and the broadcast is
		        // skipped.
		        startActivityForResult(intent, 100);
		        sendBroadcast(new Intent(MediaPlayerService.ACTION_PAUSE));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
