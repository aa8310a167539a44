/*
 * Base screen for the app's pages: it exposes an ActivityHelper bound to this activity and sends
 * the Back key to ActivityHelper.confirmAppTermination instead of letting the activity close.
 */
package net.ixrolin.radio;

import android.app.Activity;
import android.view.KeyEvent;

import net.ixrolin.radio.helper.ActivityHelper;

public class BaseActivity extends Activity{
    private static final String TAG = "FEBC";
   
    private BaseActivity self = this;
    private ActivityHelper activityHelper = new ActivityHelper(this);
   
    public BaseActivity() {
      
    }
   
    public ActivityHelper getActivityHelper() {
        return this.activityHelper;
    }
 
    /**
     * Back returns true, so the activity's own Back handling never runs. Every other key returns
     * false without calling super, which marks it as unhandled.
     */
    public boolean onKeyDown(int keyCode, final KeyEvent event) {      
        if (keyCode == KeyEvent.KEYCODE_BACK) {                
            ActivityHelper.confirmAppTermination(self);
            return true;
        }
      
        return false;
    }
      
    //HW 키 처리부
    public boolean dispatchKeyEvent(KeyEvent event) {    
        return super.dispatchKeyEvent(event);
    }
    
    
}
