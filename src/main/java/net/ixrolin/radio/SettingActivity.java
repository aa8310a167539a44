/*
 * Shows the settings screen from a preference XML and handles two of its entries: a network toggle
 * that warns about data charges when switched on, and a login entry that either logs out after
 * confirmation or opens LoginActivity. onResume loads the default SharedPreferences and an editor,
 * reads the login flag and relabels the login entry, and onPause drops both, so the listeners
 * depend on running while the activity is resumed. A receiver registered in onCreate hides the
 * shared progress dialog, which GetChannelListTask shows while it rebuilds the channel list. Back
 * asks before closing the app.
 */
package net.ixrolin.radio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;

import net.ixrolin.radio.helper.ActivityHelper;
import net.ixrolin.radio.helper.JSONHelper;
import net.ixrolin.radio.helper.PreferenceHelper;
import net.ixrolin.radio.model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends PreferenceActivity {
	private static final String TAG = "FEBC1";
	private SettingActivity self = this;
	private ActivityHelper activityHelper = new ActivityHelper(this);

    /**
     * Both are assigned in onResume and set to null in onPause, so they can be used only between
     * those two calls.
     */
    private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	
    /**
     * Created once in onCreate and reused: GetChannelListTask shows it and
     * SettingBroadcastReceiver hides it.
     */
    private ProgressDialog dialog;
    private android.app.AlertDialog dialogChannel = null;
    private android.app.AlertDialog dialogTimer = null;
    private android.app.AlertDialog.Builder builderChannel = null;
    private android.app.AlertDialog.Builder builderTimer = null;
    private String[] arrChannelCodes = null;
    private String[] arrChannelNames = null;
	private ArrayList<Channel> channelList;
	private String currentChannelName;
	
	private int setTime = 0;
	public static String ACTION_HIDE_DIALOG = "net.ixrolin.radio.SettingActivity.HIDE_DIALOG";
	final String[] arrTimer = {"설정 안함","10분 후","20분 후","30분 후","1시간 후","2시간 후","3시간 후"};
	final int[] selectedIndex = {1};
	
	private int currentChannelPos = 0;

	private BroadcastReceiver receiver;

	private Preference prefChannel;
	private Preference prefHome;
	private Preference prefLogin;
	private Preference prefNetwork;

    /**
     * Holds the stored LOGIN_YN value, read in onResume and changed by logout; the click handler
     * compares it with "Y", so onResume must have run before any click.
     */
    private String LOGIN_YN = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("yj", "onCreate");
		
		receiver = new SettingBroadcastReceiver();
		// Registered for the whole life of the activity rather than per resume, so the progress
		// dialog can be hidden even while another screen is in front.
		registerReceiver(receiver, new IntentFilter(ACTION_HIDE_DIALOG));

		addPreferencesFromResource(R.xml.setting);
		getListView().setBackgroundColor(Color.parseColor("#171717"));
		dialog = new ProgressDialog(this);
		builderChannel = new android.app.AlertDialog.Builder(self);

		prefNetwork = findPreference(getString(R.string.setting_item_key_network));
		prefNetwork.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isNetwork = (Boolean)newValue;
				// editor comes from onResume, and returning true below lets the preference keep
				// the new value. The warning appears only when switching on, not off.
				editor.putBoolean(getString(R.string.setting_item_key_network), isNetwork);
				if (isNetwork) {
				new AlertDialog.Builder(self)
                .setTitle("3G/4G 접속 알림")
                .setMessage("3G/4G망으로 접속시 데이터요금이 부과될 수 있습니다.")
                .setPositiveButton("확인", null)
                .show();
				}
				return true;
			}


			
		});	

        prefLogin = findPreference(getString(R.string.setting_item_key_login));
        prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Only "Y" counts as logged in; any other value opens the login screen instead.
                if (LOGIN_YN.equals("Y")) {
                    new AlertDialog.Builder(self)
                            .setTitle("알림")
                            .setMessage("로그아웃 하시겠습니까?")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Both flags go to "N" and are committed at once, so the next
                                    // onResume finds neither set and keeps the default title.
                                    LOGIN_YN = "N";

                                    editor.putString("LOGIN_YN", "N");
                                    editor.putString("AUTOLOGIN", "N");

                                    editor.commit();

                                    prefLogin.setTitle(getResources().getString(R.string.setting_item_title_login));
                                    prefLogin.setSummary(getResources().getString(R.string.setting_item_summary_login));

                                }
                            }).setNegativeButton("취소", null)
                            .show();
                } else {
                    // When the user comes back from LoginActivity, onResume runs again and rereads
                    // the login flags to relabel this entry.
                    Intent loginActivity = new Intent(self, LoginActivity.class);
                    self.startActivity(loginActivity);
                }
                return true;
            }

        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
	    editor = pref.edit();
		Log.v("yj", "onResume");

        LOGIN_YN = pref.getString("LOGIN_YN", "N");
		// AUTOLOGIN alone is enough to show the logout label; the name falls back to the literal
		// "NULL" when USER_NM is absent.
		if (pref.getString("AUTOLOGIN", "N").equals("Y") || LOGIN_YN.equals("Y")) {
			prefLogin.setTitle(pref.getString("USER_NM", "NULL")+"님, 로그아웃");
			prefLogin.setSummary("로그아웃을 하시려면 선택해 주십시오.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("yj", "Pause");

		this.editor = null;
		this.pref = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed and handed to the termination prompt, so it never simply pops
				// this screen; other keys return false and keep their default handling.
				ActivityHelper.confirmAppTermination(self);
				return true;
			default:
				break;
		}

		return false;
	}
	
	/**
	 * 채널 리스트 구하기
	 */
	private class GetChannelListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute () {
			super.onPreExecute();
			
			// 프로그레스바 설정
			dialog.setMessage("잠시만 기다려주십시오.");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Created on first use and emptied before each run, so repeated executions don't
				// append duplicates.
				if (channelList == null) channelList = new ArrayList<Channel>();
				if (!channelList.isEmpty()) channelList.clear();

				JSONArray array = JSONHelper.getJsonArray(PreferenceHelper.getChannelList());

				// Only entries whose CC_APP_USE is exactly "yes" are kept, in array order; an
				// entry missing any of the six keys throws and ends the loop with the entries
				// added so far.
				for (int i=0; i<array.length(); i++) {
					JSONObject jChannel = array.getJSONObject(i);	
					if (jChannel.getString("CC_APP_USE").equals("yes")) {
						channelList.add(new Channel(jChannel.getString("CC_CD"), jChannel.getString("CC_CH_NM"), jChannel.getString("CC_ORD"),
							jChannel.getString("CC_CH_REGION"), jChannel.getString("CC_APP_USE"), jChannel.getString("CC_URL")));
					}
				}

			} catch (Exception e) {
				// Errors are only printed. onPostExecute does nothing, so the dialog stays up
				// until an ACTION_HIDE_DIALOG broadcast arrives.
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute (Void v) {

		}
	}

	private class SettingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_HIDE_DIALOG)) {
				// hide() keeps the dialog instance, so the same object can be shown again by a
				// later run.
				dialog.hide();
			}
		}
	}	
}
