/*
 * Shows a confirmation dialog before closing the app. Confirming stops the player service through
 * an intent restricted to this app's package and then finishes the given activity. Declining only
 * closes the dialog.
 */
package net.ixrolin.radio.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import net.ixrolin.radio.service.MediaPlayerService;

public class ActivityHelper {
	private static Activity mActivity;
	public ActivityHelper(Activity activity) {
		mActivity = activity;
	}
	public static void confirmAppTermination(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("종료");
		builder.setMessage("앱을 종료하시겠습니까?");
		builder.setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// These are the activity's own private preferences, read through
						// getPreferences, not the app's default shared preferences.
						SharedPreferences mPref = activity.getPreferences(Context.MODE_PRIVATE);
						// Both branches stop the service; they differ only in the intent action,
						// chosen by the SETTING_HOME flag, which is false when unset.
						if(mPref.getBoolean("SETTING_HOME", false)){
				        	Intent service = new Intent(MediaPlayerService.ACTION_STOP);
				        	service.setPackage("net.ixrolin.radio");
				        	activity.getApplicationContext().stopService(service);
				        }
				        else {
				        	Intent service = new Intent(MediaPlayerService.ACTION_PLAY);
				        	service.setPackage("net.ixrolin.radio");
				        	activity.getApplicationContext().stopService(service);
				        }
						activity.finish();
					}
				});
		builder.setNegativeButton("아니오", null);
		builder.show();
	}
}
