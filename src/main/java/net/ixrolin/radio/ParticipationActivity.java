/*
 * Shows the listener participation pages for the selected channel in a WebView and lets page
 * script talk to the app through ParticipationBridge. onResume installs native alert and confirm
 * dialogs and loads the page that getURIByChannel picks from the stored channel setting. The page
 * reports its navigation depth through setHistory, and Back uses that value: at depth 0 it calls
 * ActivityHelper.confirmAppTermination, and at greater depths it steps the page's own history
 * back. The bridge also holds one parameter string that pages can set and read back.
 */
package net.ixrolin.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import net.ixrolin.radio.helper.ActivityHelper;
import net.ixrolin.radio.helper.PreferenceHelper;

public class ParticipationActivity extends BaseActivity {
    
    private static final String TAG = "FEBC";
    
    private ParticipationActivity self = this;
    private WebView web;
    
    /**
     * Navigation depth last reported by the page. It starts at 0, so Back asks for termination
     * until the page calls setHistory.
     */
    private int depth = 0;
    
    private SharedPreferences pref;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.web);
        
        web = (WebView) findViewById(R.id.webview);    //참여 페이지를 보여줄 웹뷰
        web.getSettings().setJavaScriptEnabled(true);  //웹 페이지 자바스크립트 허용 여부
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        
        web.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);
        web.addJavascriptInterface(new ParticipationBridge(), "Bridge");    //javascript interface(javascript에서 java 메소드 호출 인터페이스) 등록부
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        web.setWebChromeClient(new WebChromeClient() {
            
            // Returning true keeps the script blocked until OK calls result.confirm(). The dialog
            // cannot be cancelled, so the script always gets its answer.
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
        
        // Loads on every resume, so coming back to this tab starts the page over from its entry
        // file.
        if(!loadURI.equals("")) {
            web.loadUrl(loadURI);
        }
    }    
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    //채널별 페이지 URI 처리
    protected String getURIByChannel() {
        
        // Reads the channel setting and falls back to CC001 when it is unset.
        // PreferenceHelper.getChannelKeyByCode turns the code into the page's file name, to which
        // .html is appended. An empty stored code yields an empty string, which makes onResume
        // skip loading.
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        String channelCode = pref.getString(getString(R.string.setting_item_key_channel), "CC001");
        
        if(channelCode.equals("")) {
            return "";
        } else {
            return "file:///android_asset/html/participation/" + PreferenceHelper.getChannelKeyByCode(channelCode) + ".html";
        }

    }
    
    public String getChannelCode() {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Reads the CC_CD preference, not the channel setting key that getURIByChannel uses, and
        // falls back to CC001 when it is unset.
        String channelCode = pref.getString("CC_CD", "CC001");
        
        return channelCode;
    }
    
    class ParticipationBridge {
        
        /**
         * Kept in the bridge object rather than in the page, so a value one page sets can still be
         * read after navigating to the next page. It is null until first set.
         */
        private String params = null;
        
        /**
         * Bridge methods run on a WebView thread, not the UI thread. depth is written here and
         * read by onKeyDown on the UI thread.
         */
        @JavascriptInterface public void setHistory(int depth){        //웹뷰로 부터 받아 처리하는 history 정보 처리 인터페이스 메소드
            self.depth = depth;
        }
        
        @JavascriptInterface public String getChannelName() {    //채널 코드 반환 인터페이스 메소드            
            Log.d(TAG, getChannelCode());
            return getChannelCode();
        }
        
        //페이지 간 전달할 파라미터 반환 인터페이스메소드
        @JavascriptInterface public String getParams(){            
            return this.params;
        }
        
        //페이지 간 전달할 파라미터 저장 인터페이스메소드
        @JavascriptInterface public void setParams(String params){            
            this.params = params;
        }        
        
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {       
        if (keyCode == KeyEvent.KEYCODE_BACK) {           
            
            Log.d(TAG, "ParticipationActivity onKeyDown depth = " + depth);
            if (depth == 0) {
                ActivityHelper.confirmAppTermination(self);    
            } else {
                // Deeper pages go back through the page's own JavaScript history instead of
                // WebView.goBack.
                web.loadUrl("javascript:history.go(-1);");
            }
            
            return true; 
        }   

        return false; 
    }
}
