/*
 * Shows a bundled login page in a WebView and stores the result the page sends back through a
 * JavaScript bridge. onCreate sets up the WebView and registers LoginBridge under the name Bridge.
 * onResume installs native dialogs for the page's alert and confirm calls, then loads the page
 * returned by getURIByChannel. When the page calls saveLoginInformation, the user fields go into
 * default shared preferences with LOGIN_YN set to Y, and the activity finishes. Back closes only
 * this screen, replacing the inherited confirmation.
 */
package net.ixrolin.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.ixrolin.radio.helper.ActivityHelper;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "FEBC";

    private ActivityHelper activityHelper = new ActivityHelper(this);

    private LoginActivity self = this;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private WebView web;

    public static String ACTION_HIDE_DIALOG = "net.ixrolin.radio.SettingActivity.HIDE_DIALOG";


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);

        web = (WebView) findViewById(R.id.webview);    //로그인 페이지를 보여줄 웹뷰
        web.getSettings().setJavaScriptEnabled(true);  //웹 페이지 자바스크립트 허용 여부
        web.getSettings().setAllowFileAccess(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        // Page script reaches the bridge as Bridge.saveLoginInformation(...); only methods marked
        // @JavascriptInterface are visible to it.
        web.addJavascriptInterface(new LoginBridge(), "Bridge");    //javascript interface(javascript에서 java 메소드 호출 인터페이스) 등록부

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The editor exists only between onResume and onPause. It is fetched again on every resume
        // because onPause clears it. The bridge takes its own, as the page may answer later.
        pref = PreferenceManager.getDefaultSharedPreferences(self);

        editor = pref.edit();

        web.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView the alert is handled here. The script stays blocked
            // until OK calls result.confirm(), and the dialog cannot be cancelled, so that call
            // cannot be skipped.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                new AlertDialog.Builder(self).setTitle("알림")
                .setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setCancelable(false).create().show();

                return true;

            }

            //confirm(확인/취소) 다이얼로그 처리부
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // OK resolves the script's confirm() to true through result.confirm() and Cancel
                // resolves it to false through result.cancel(). Dismissal is disabled, so one of
                // the two always answers.
                new AlertDialog.Builder(self).setTitle("알림")
                .setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setCancelable(false).create().show();

                return true;

            }

        });

        //URI 값이 비어있지 않으면 페이지 로딩
        String loadURI = this.getURIByChannel();

        // Here getURIByChannel returns a fixed asset path, so the page reloads on every resume. An
        // override that returns an empty string would leave the current page as it is.
        if(!loadURI.equals("")) {
            web.loadUrl(loadURI);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        pref = null;
        editor = null;
    }

    public boolean onKeyDown(int keyCode, final KeyEvent event) {       

        // Overrides the inherited Back handling: this screen just finishes and reports the key as
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            self.finish();
            return true;
        }

        return false;

    }

    class LoginBridge {
        /**
         * Called from page script on a WebView thread, not the UI thread. The five values,
         * including the fixed LOGIN_YN = Y flag, go in one commit, which writes synchronously
         * before finish() closes the screen.
         */
        @JavascriptInterface public void saveLoginInformation(String userId, String userName, String autoLogin, String level){    //로그인 정보 웹뷰로 부터 받아 처리하는 인터페이스 메소드
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(self).edit();
            editor.putString("USERID", userId);
            editor.putString("USER_NM", userName);
            editor.putString("AUTOLOGIN", autoLogin);
            editor.putString("LEVEL", level);
            editor.putString("LOGIN_YN", "Y");

            editor.commit();

            self.finish();
        }
    }

    /**
     * Protected so a subclass can point the page elsewhere; onResume skips loading when this
     * returns an empty string.
     */
    protected String getURIByChannel() {
        return "file:///android_asset/html/login/login.html";
    }

}
