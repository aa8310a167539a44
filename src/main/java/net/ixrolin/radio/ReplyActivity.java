/*
 * Shows the reply page from app assets in a WebView and serves stored login and channel values to
 * its script. The WebView, bridge and clients are set up on every onResume. onPause first asks the
 * page to run clsPart.deinit(), then nulls self, web and pref. The dialog handlers check self for
 * null, so a script dialog that arrives after onPause is not shown. getUserInformation joins five
 * preference values with '|' for the page to split.
 */
package net.ixrolin.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.ixrolin.radio.helper.ActivityHelper;

public class ReplyActivity extends Activity
{    
    private static final String TAG = "FEBC";
    
    private ActivityHelper activityHelper = new ActivityHelper(this);
    
    private ReplyActivity self = this;
    private SharedPreferences pref;        
    
    private WebView web;                    
    private boolean isFirst = true;    
    
    public static String ACTION_HIDE_DIALOG = "net.ixrolin.radio.SettingActivity.HIDE_DIALOG";
        
    /** Called when the activity is first created. */   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.web);    
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // self is restored here because onPause nulls it. The dialog handlers below use self both
        // as the dialog context and as a sign that the screen is active.
        self = this;
                         
        // The WebView is looked up again on each resume, since onPause drops the field.
        web = (WebView) findViewById(R.id.webview);    //댓글 페이지를 보여줄 웹뷰
        web.getSettings().setJavaScriptEnabled(true);  //웹 페이지 자바스크립트 허용 여부
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        web.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        // The bridge reads the outer pref field, which is set a few lines below, before loadUrl,
        // so the page can call getUserInformation as soon as it runs.
        web.addJavascriptInterface(new ReplyBridge(), "Bridge");    //javascript interface(javascript에서 java 메소드 호출 인터페이스) 등록부
        web.setWebViewClient(new WebViewClient() {
            
            //웹뷰에 URL 로딩이 끝났을 때,
            public void onPageFinished (WebView view, String url) {
                super.onPageFinished(view, url);
                                
                //첫 로딩 완료 표시
                if(isFirst) {
                    isFirst = false;
                    
                } 
            }
            
            //실제로 웹뷰에 어떤 화면을 보여주기 전에 호출
            public void onPageStarted (WebView view, String url, Bitmap favicon) {                
                
            }
        });
        
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        web.setWebChromeClient(new WebChromeClient() {
            
            //alert(알림) 다이얼로그 처리부
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                // Once onPause has run, self is null and no dialog is built. True is still
                // returned, so the WebView shows no dialog of its own.
                if(self == null) {
                    return true;
                }
                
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
                
                if(self == null) {
                    return true;
                }
                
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
        
        // Loaded on every resume, so each return to this screen starts the page afresh.
        web.loadUrl("file:///android_asset/html/reply/reply.html");
    }
   
    @Override
    protected void onPause() {
        super.onPause();
        
        // Runs the page's deinit before web is dropped; loadUrl with a javascript: URL executes
        // the script in the current page.
        web.loadUrl("javascript:clsPart.deinit();");

        self = null;
        web = null;
        pref = null;        
    }    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
                    
        finish();
    }

    public String getChannelName() {
        // Reads the same channel setting key as ParticipationActivity but falls back to seoul_fm
        // instead of a CC code.
        return pref.getString(getString(R.string.setting_item_key_channel), "seoul_fm");
    }
    
    class ReplyBridge {
        
        public ReplyBridge() {         
                        
        }        
        
        /**
         * The format is CC_CD|CR_CD|USERID|USER_NM|LEVEL, with each missing value written as the
         * literal NULL. For example, with none of these stored the page gets
         * NULL|NULL|NULL|NULL|NULL. The page splits on '|', so fields must not contain that
         * character.
         */
        @JavascriptInterface public String getUserInformation(){        //로그인 정보 읽어오기 처리 인터페이스 메소드
            return pref.getString("CC_CD", "NULL") + "|"
                            + pref.getString("CR_CD", "NULL") + "|"                        
                            + pref.getString("USERID", "NULL") + "|"
                            + pref.getString("USER_NM", "NULL") + "|"                        
                            + pref.getString("LEVEL", "NULL");
        }
        
        
    }
}
