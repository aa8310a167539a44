/*
 * Listens for TIMER_SETTING broadcasts only while in the foreground: onResume calls init, which
 * creates and registers a new receiver, and onPause unregisters it.
 */
package net.ixrolin.radio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class TimerActivity extends Activity {
    private static final String TAG = "FEBC1";
    public static final String TIMER_SETTING = "net.ixrolin.radio.TimerActivity.TIMER_SETTING";

    private Intent serviceIntent = null;
    private TimerActivity self = this;
    private alarmReceive receiver;

    @Override
    protected void onResume() {
        super.onResume();
        this.init();
    }

    /**
     * Each call replaces the receiver field, so it must pair with exactly one onPause; calling it
     * twice first would leave the earlier receiver registered.
     */
    public void init() {
        receiver = new alarmReceive();
        registerReceiver(receiver, new IntentFilter(TIMER_SETTING));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    /**
     * Registered in onResume and unregistered in onPause, for TIMER_SETTING broadcasts. Receiving
     * one only writes a log line.
     */
    public class alarmReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TIMER_SETTING)) {
                Log.d(TAG, "success");
            }
        }
    }
}
