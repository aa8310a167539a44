/*
 * Runs a radio player screen that keeps its UI in step with MediaPlayerService through intents and
 * broadcasts. Each onResume calls init, which binds views, registers a receiver for play status,
 * channel, volume and connectivity broadcasts, reads the saved channel and cellular setting, and
 * starts GetChannelListTask. That task's main-thread step builds the channel picker dialog and
 * starts ProgramUpdaterTask, whose first result schedules the repeating program refresh, loads
 * banners and starts the service with play or stop. onPause calls deinit, which unregisters the
 * receiver, cancels both timers and nulls most fields, so late task callbacks skip their work
 * through null checks.
 */
package net.ixrolin.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import net.ixrolin.radio.helper.BitmapHelper;
import net.ixrolin.radio.helper.JSONHelper;
import net.ixrolin.radio.helper.NetworkStatusHelper;
import net.ixrolin.radio.helper.PreferenceHelper;
import net.ixrolin.radio.model.Banner;
import net.ixrolin.radio.model.Channel;
import net.ixrolin.radio.model.Program;
import net.ixrolin.radio.service.MediaPlayerService;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerActivity extends Activity{
	private final static String TAG = "FEBC1";
	
	/**
	 * Of these actions, the receiver registered in init listens for PLAY_STATUS_CHANGED,
	 * CHANNEL_CHANGED and VOLUME_CHANGED; the other two are only declared here.
	 */
	public final static String PLAY_STATUS_CHANGED = "net.ixrolin.radio.PlayerActivity.PLAY_STATUS_CHANGED";
	public final static String CHANNEL_CHANGED = "net.ixrolin.radio.PlayerActivity.CHANNEL_CHANGED";
	public final static String CELLUSED_CHANGED = "net.ixrolin.radio.PlayerActivity.CELLUSED_CHANGED";
	public final static String VOLUME_CHANGED = "net.ixrolin.radio.PlayerActivity.VOLUME_CHANGED";
	public final static String BACKGROUNDMODE_CHANGED = "net.ixrolin.radio.PlayerActivity.BACKGROUNDMODE_CHANGED";

	/**
	 * Lets anonymous listeners and inner tasks pass the activity where `this` would mean the inner
	 * object.
	 */
	private PlayerActivity self = this;

	/**
	 * Both timers are created in init and cancelled and nulled in deinit; timerBanner is also
	 * replaced each time banners are loaded, because a cancelled Timer cannot take new tasks.
	 */
	private Timer timerProgram,	timerBanner;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * The entry of programList whose CC_CD equals currentChannelKey; it stays null until
	 * setProgramList finds a match, and every use after a fetch checks it first.
	 */
	private Program currentProgram;

	private ArrayList<Channel> channelList;
	private ArrayList<Program> programList;
	private ArrayList<Banner> bannerList;

	private LinearLayout layoutMain, layoutReplyPodcast, layoutLoading;
	private TextView textTitle, textProgram, textDesc;
	private LinearLayout imageLogo, imageBanner, imageBackground, btnChannel, btnPlay, btnPause,btnMute,btnReply,btnPodcast;

	private Intent serviceIntent;
	private ProgressBar indicator;

	/**
	 * False until the first program refresh after a resume finishes; that refresh schedules the
	 * program timer and starts the service, and later refreshes only send ACTION_CHECK.
	 */
	private boolean isStarted = false;
	private boolean canUseNetwork = false;
	/**
	 * Cellular permission read from settings; checkNetworkState refuses a mobile connection while
	 * it is false.
	 */
	private boolean cellnetworkUsed;
	private int currentBannerIndex = 0;

	private int volume = 0;
	private boolean isMuted = false;

	/**
	 * Starts true so the first refresh after onCreate asks the service to play. deinit sets it
	 * false and init does not set it back, so after a pause the next first refresh sends
	 * ACTION_STOP unless a PLAY_STATUS_CHANGED broadcast or the play button sets it again.
	 */
	private boolean isPlaying = true;
	private AudioManager audioManager;
	private SeekBar volumeBar;

	private String currentChannelKey;

	private AlertDialog dialogChannel = null;
	private AlertDialog.Builder builderChannel = null;

	/**
	 * The three channel arrays are parallel, filled in channelList order, so an index picked in
	 * the dialog selects the same channel's code, name and stream URL.
	 */
	private String[] arrChannelCodes=null;	//채널코드
	private String[] arrChannelNames=null;	//채널이름
	private String[] arrChannelUrl=null;
	private int currentChannelPos = 0;
	private String selectedChannelUrl=null;
	private PlayerBroadcastReceiver receiver;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// init here pairs with deinit in onPause, so the receiver and timers exist only while the
		// screen is in the foreground.
		init();
		Log.v("yj","Main Resume");
		currentBannerIndex=0;
	}

	public void init(){
		Log.v("yj","main init");
		// Used to make the reply button a square of 15% of the screen width, e.g. 1080 px wide
		// gives 162 x 162.
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		channelList = new ArrayList<Channel>();
		programList = new ArrayList<Program>();
		bannerList = new ArrayList<Banner>();

		layoutMain = (LinearLayout) findViewById(R.id.player_main);
		layoutMain.setFocusable(true);
		layoutMain.setFocusableInTouchMode(true);
		layoutReplyPodcast = (LinearLayout) findViewById(R.id.player_reply_podcast);
		layoutLoading = (LinearLayout) findViewById(R.id.player_loading_layout);

		textTitle = (TextView) findViewById(R.id.player_title);
		textProgram = (TextView) findViewById(R.id.player_program);
		textDesc = (TextView) findViewById(R.id.player_desc);

		imageLogo = (LinearLayout) findViewById(R.id.player_logo);
		imageBanner = (LinearLayout) findViewById(R.id.player_banner);
		imageBanner.setOnTouchListener(touchListener);
		imageBackground = (LinearLayout) findViewById(R.id.player_background);

		btnChannel = (LinearLayout) findViewById(R.id.player_channel);
		btnChannel.setOnTouchListener(touchListener);
		btnPlay = (LinearLayout) findViewById(R.id.player_play);
		btnPlay.setOnTouchListener(touchListener);
		btnPause = (LinearLayout) findViewById(R.id.player_pause);
		btnPause.setOnTouchListener(touchListener);
		btnMute = (LinearLayout) findViewById(R.id.player_mute);
		btnMute.setOnTouchListener(touchListener);

		indicator = (ProgressBar) findViewById(R.id.player_loading);
		btnReply = (LinearLayout) findViewById(R.id.player_reply);
		btnReply.setOnTouchListener(touchListener);
		btnReply.setLayoutParams(new LinearLayout.LayoutParams((int)(screenW*0.15), (int)(screenW*0.15)));

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();

		//receiver를 등록해야 한다.
		receiver = new PlayerBroadcastReceiver();
		// From Android 13 the app-defined actions are registered as not exported, so only
		// broadcasts from inside the app reach them; the system connectivity broadcast below is
		// registered without that flag in every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter(PLAY_STATUS_CHANGED), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, new IntentFilter(CHANNEL_CHANGED), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(PLAY_STATUS_CHANGED));
			registerReceiver(receiver, new IntentFilter(CHANNEL_CHANGED));
			registerReceiver(receiver, new IntentFilter(VOLUME_CHANGED));
		}
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// Below Android 6.0 the mute state cannot be read this way, so isMuted starts false there.
		isMuted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
		// Makes the hardware volume keys adjust the music stream that the volume bar shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initVolumeSeeker();
		//reading the last played channel from the sharedPreference
		String channelKey = pref.getString(getString(R.string.setting_item_key_channel), "CC001");
		if(channelKey.substring(0, 2).equals("CC"))
			currentChannelKey=channelKey;
		else
			currentChannelKey = PreferenceHelper.getCodeByChannelKey(channelKey);
		Log.d(TAG,currentChannelKey);
		cellnetworkUsed = pref.getBoolean(getString(R.string.setting_item_key_network), false);
		// May show a no-network or cellular-charge alert and broadcast ACTION_STOP before the
		// channel list is loaded.
		canUseNetwork = checkNetworkState();

		// The builder is created empty; GetChannelListTask.onPostExecute adds the channel items
		// once they are fetched.
		builderChannel = new AlertDialog.Builder(self);
		timerProgram = new Timer();
		timerBanner = new Timer();

		// Startup continues in this task's onPostExecute on the main thread.
		new GetChannelListTask().execute();

	}

	/**
	 * 메소드명	: onPause
	 * 개요		: Activity가 Pause 되었을 때 callback되는 메소드로써 deinit으로 자원을 해제한다.
	 * return	: void
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.v("yj","main Pause");
		deinit();
	}

	public void deinit(){
		Log.v("yj","deinit");
		// Valid only because onPause always follows an onResume that registered this same
		// receiver.
		unregisterReceiver(receiver);
		// cancel stops future runs; purge then drops the cancelled tasks from each timer's queue.
		timerBanner.cancel();
		timerProgram.cancel();
		timerBanner.purge();
		timerProgram.purge();

		// Resetting isStarted makes the next resume's first refresh schedule the timers and start
		// the service again.
		isStarted=false;
		isMuted = false;
		isPlaying = false;
		canUseNetwork = false;
		currentChannelPos = 0;
		serviceIntent = null;
		pref = null;
		editor = null;
		currentChannelKey = null;
		programList = null;
		currentProgram = null;
		audioManager = null;
		volumeBar = null;
		timerProgram = null;
		timerBanner = null;
		textTitle = null;
		textProgram = null;
		textDesc = null;
		layoutReplyPodcast = null;
		layoutLoading = null;
		imageLogo = null;
		imageBanner = null;
		imageBackground = null;
		btnChannel = null;
		btnPlay = null;
		btnPause = null;
		btnMute = null;
		btnReply = null;
		btnPodcast = null;
		indicator = null;
		dialogChannel = null;
		builderChannel = null;
		arrChannelNames = null;
		arrChannelCodes = null;
		arrChannelUrl = null;
		selectedChannelUrl = null;
	}

	/**
	 * Returns false for a disconnected network, or for a mobile network while cellular use is off;
	 * in both cases it shows an alert, puts the play button back, clears isPlaying and broadcasts
	 * ACTION_STOP. Wi-Fi, permitted mobile and any other mode return true.
	 */
	public boolean checkNetworkState(){
		int mode = NetworkStatusHelper.checkNetworkMode(this);
		if(mode == NetworkStatusHelper.NETWORK_DISCONNECTED){
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage("네트워크가 연결되어있지 않습니다.")
			.setNegativeButton("확인", null)
			.show();

			// The views are null after deinit, and this can be reached from dialog callbacks that
			// run later.
			if(btnPlay != null && btnPause != null && indicator != null){
				btnPause.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.INVISIBLE);
			}
			isPlaying = false;
			sendBroadcast(new Intent(MediaPlayerService.ACTION_STOP));
			return false;
		}else if(mode == NetworkStatusHelper.NETWORK_WIFI){ //wifi
			return true;
		}else if(mode == NetworkStatusHelper.NETWORK_MOBILE && !cellnetworkUsed){ //cellular network
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage("3G/4G망으로 접속시 데이터요금이 부과될 수 있습니다.\n사용하시려면 설정 > ’데이터 네트워크 사용’을 선택하시기 바랍니다.")
			.setNegativeButton("확인", null)
			.show();

			if(btnPlay != null && btnPause != null && indicator != null){
				btnPause.setVisibility(View.INVISIBLE);
				btnPlay.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.INVISIBLE);
			}
			isPlaying = false;
			sendBroadcast(new Intent(MediaPlayerService.ACTION_STOP));
			return false;
		}
		return true;
		
	}

	/**
	 * Flips the mute flag, applies it to the music stream, and shows the mute image while muted
	 * and the unmute image otherwise.
	 */
	public void muteOrUnmute(){
		isMuted = isMuted ? false : true;
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
		if(isMuted)
			btnMute.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_mute));
		else
			btnMute.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_unmute));
	}

	/**
	 * Sets the bar's range to the stream maximum and its position to the current volume. A
	 * VOLUME_CHANGED broadcast moves the bar, which calls onProgressChanged and writes the same
	 * value back to the stream.
	 */
	public void initVolumeSeeker(){
		volumeBar = (SeekBar) findViewById(R.id.player_volume_bar);
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				volume = progress;
				// Flags 0 change the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}
		});
	}

	/**
	 * Shows the name at currentChannelPos once the arrays exist, and re-reads the cellular setting
	 * so a change made in settings applies to the next checkNetworkState.
	 */
	public void readAndUpdateCurrentChannel(){
		if(arrChannelNames != null && textTitle != null)
			textTitle.setText(arrChannelNames[currentChannelPos]);
		cellnetworkUsed = pref.getBoolean(getString(R.string.setting_item_key_network), false);
	}

	/**
	 * Runs on background threads from several AsyncTasks. It refetches the current channel's
	 * program JSON, rebuilds programList and copies the matching entry into currentProgram and
	 * shared preferences. Any exception is printed and the method returns, leaving the entries
	 * added so far; if no entry matches, currentProgram keeps its earlier value.
	 */
	public void setProgramList(){
		try{
			// deinit nulls pref and editor, and a task may run after a pause, so they are
			// recreated here.
			if(pref==null) {
				pref = PreferenceManager.getDefaultSharedPreferences(self);
				editor = pref.edit();
			}
			if(programList == null)
				programList = new ArrayList<Program>();
			if(!programList.isEmpty())
				programList.clear();
			final String URL = PreferenceHelper.getCurrentRadio(currentChannelKey);
			JSONArray jsonArray = JSONHelper.getJsonArray(URL);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObj = jsonArray.getJSONObject(i);
				// getString throws on a missing key, which ends the loop through the catch with
				// only the earlier entries added.
				programList.add(new Program(
						jObj.getString("CC_CD"),
						jObj.getString("CC_CH_NM"),
						jObj.getString("CC_ANDROIID_URL"),
						jObj.getString("CC_BG_IMG"),
						jObj.getString("CR_LOGO_URL"),
						jObj.getString("CR_LOGO_ALIGN"),
						jObj.getString("CR_CD"),
						jObj.getString("CR_PROGRAM_NM"),
						jObj.getString("CR_OP_NM"),
						jObj.getString("CR_TALK_JOIN_YN"),
						jObj.getString("CR_PODCAST_URL"),
						jObj.getString("EC_TIME"),
						jObj.getString("EC_END_TIME")));
			}
			if(programList.size() > 0) {
				for(int i = 0; i < programList.size(); i++) {
					// The loop does not stop at a match, so with duplicate codes the last matching
					// entry wins and each match rewrites the stored values.
					if(programList.get(i).getCC_CD().equals(currentChannelKey)) {
						currentProgram = programList.get(i);
						editor.putString("CC_CD", currentProgram.getCC_CD());
						editor.putString("CC_CH_NM", currentProgram.getCC_CH_NM());
						editor.putString("CC_ANDROIID_URL", currentProgram.getCC_ANDROID_URL());
						editor.putString("CC_BG_IMG", currentProgram.getCC_BG_IMG());
						editor.putString("CR_LOGO_URL", currentProgram.getCR_LOGO_URL());
						editor.putString("CR_LOGO_ALIGN", currentProgram.getCR_LOGO_ALIGN());
						editor.putString("CR_CD", currentProgram.getCR_CD());
						editor.putString("CR_PROGRAM_NM", currentProgram.getCR_PROGRAM_NM());
						editor.putString("CR_OP_NM", currentProgram.getCR_OP_NM());
						editor.putString("CR_TALK_JOIN_YN", currentProgram.getCR_TALK_JOIN_YN());
						editor.putString("CR_PODCAST_URL", currentProgram.getCR_PODCAST_URL());
						editor.putString("EC_TIME", currentProgram.getEC_TIME());
						editor.putString("EC_END_TIME", currentProgram.getEC_END_TIME());
						// commit writes synchronously, which is acceptable here because this runs
						// off the main thread.
						editor.commit();
						Log.d(TAG, "Current CC_CD2 = " + currentProgram.getCC_CD());
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fetches the banners for currentProgram's channel; if currentProgram is null, building the
	 * URL throws, the catch prints it and bannerList stays empty, so BannerUpdaterTask returns
	 * early.
	 */
	public void setBannerList(){
		try{
			if(bannerList == null)
				bannerList = new ArrayList<Banner>();
			if(!bannerList.isEmpty())
				bannerList.clear();
			final String URL = "http://programs.radio.example/api/bnn/getBannerList.php?key=APP_KEY&appid=APP_ID&REQ_MODE=5103&CC_CD=" + currentProgram.getCC_CD();
			JSONArray jsonArray = JSONHelper.getJsonArray(URL);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jObj = jsonArray.getJSONObject(i);
				bannerList.add(new Banner(
						jObj.getString("NB_ID"),
						jObj.getString("CC_CD"),
						jObj.getString("NB_NM"),
						jObj.getString("NB_IMG_URL"),
						jObj.getString("NB_LINK_URL"),
						jObj.getString("NB_ORDER"),
						jObj.getString("NB_ETC_DESC")
						));
			}	
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the channel list in the background and keeps only entries whose CC_APP_USE is "yes";
	 * the main-thread step turns them into the dialog's arrays and starts the program refresh.
	 */
	private class GetChannelListTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				if(channelList == null)
					channelList = new ArrayList<Channel>();
				if(!channelList.isEmpty())
					channelList.clear();
				final String URL = PreferenceHelper.getChannelList();
				JSONArray jsonArray = JSONHelper.getJsonArray(URL);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					if(jObj.getString("CC_APP_USE").equals("yes")){
					channelList.add(new Channel(
							jObj.getString("CC_CD"),
							jObj.getString("CC_CH_NM"),
							jObj.getString("CC_ORD"),
							jObj.getString("CC_CH_REGION"),
							jObj.getString("CC_APP_USE"),
							jObj.getString("CC_URL")));
					} 
				}	
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(pref==null) {
				pref = PreferenceManager.getDefaultSharedPreferences(self);
				editor = pref.edit();
			}
			// If the fetch failed the list is empty and all three arrays have length 0.
			arrChannelCodes = new String[channelList.size()];
			arrChannelNames = new String[channelList.size()];
			arrChannelUrl = new String[channelList.size()];
			for(int i=0; i<arrChannelCodes.length; i++) {
				arrChannelCodes[i] = channelList.get(i).getCC_CD();
				arrChannelNames[i] = channelList.get(i).getCC_CH_NM();
				arrChannelUrl[i]=channelList.get(i).getCC_URL();
				// If the saved code is not in the list, currentChannelPos keeps its prior value,
				// which is 0 after deinit.
				if(arrChannelCodes[i].equals(currentChannelKey))	{
					currentChannelPos = i;
				}
			}
			//일단 액티비티 시작시 하나를 저장해야한다.
			if(arrChannelNames.length > 0) {
				// Only when at least one channel exists, since indexing an empty array would
				// throw.
				editor.putString(getString(R.string.setting_item_name_channel), arrChannelNames[currentChannelPos]);
				editor.commit();
			}

			// builderChannel is null after deinit, so a task finishing after a pause does not
			// build a dialog.
			if(builderChannel != null) {
				builderChannel
				.setTitle(getString(R.string.setting_item_title_channel))
				.setSingleChoiceItems(arrChannelNames, currentChannelPos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(dialogChannel.isShowing()) {
							dialogChannel.dismiss();
						}
						// Choosing the channel already playing just closes the dialog.
						if(currentChannelPos == whichButton)	return;

						layoutLoading.setVisibility(View.VISIBLE);

						currentChannelPos = whichButton;
						// Saving the code and name lets the next init restore this channel.
						editor.putString(getString(R.string.setting_item_key_channel), arrChannelCodes[whichButton]);
						editor.putString(getString(R.string.setting_item_name_channel), arrChannelNames[whichButton]);
						editor.commit();
						currentChannelKey = arrChannelCodes[whichButton];
						// The reload below uses the channel list's stream URL, while the
						// CHANNEL_CHANGED path uses the program's CC_ANDROID_URL.
						selectedChannelUrl=arrChannelUrl[whichButton];
						Log.d(TAG,"!@#"+selectedChannelUrl);
						currentBannerIndex = 0;

						readAndUpdateCurrentChannel();
						canUseNetwork = checkNetworkState();
						// The new channel's program is fetched off the main thread; the reload follows it.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								setProgramList();
								return null;
							}
							@Override
							protected void onPostExecute(Void v) {
								if(currentProgram == null) return;
								Log.d(TAG,"change"+currentProgram.getCC_CD());
								serviceIntent= new Intent(MediaPlayerService.ACTION_RELOAD_CHANNEL);
								serviceIntent.putExtra("CC_CH_NM", currentProgram.getCC_CH_NM());
								serviceIntent.putExtra("CR_PROGRAM_NM", currentProgram.getCR_PROGRAM_NM());
								serviceIntent.putExtra("streaming_url", selectedChannelUrl);
								serviceIntent.setPackage("net.ixrolin.radio");

								sendBroadcast(serviceIntent);
								serviceIntent=null;
								// Asks SettingActivity to close its waiting dialog once the reload
								// is sent.
								serviceIntent= new Intent(SettingActivity.ACTION_HIDE_DIALOG);
								sendBroadcast(serviceIntent);
								serviceIntent=null;
							}
						}.execute();
						
						new ProgramUpdaterTask().execute();
						currentBannerIndex = 0;
						new BannerUpdaterTask().execute();

					}
				})
				.setNegativeButton("취소", null);
				dialogChannel = builderChannel.create();
			}
			// Shows the restored channel name and starts the first program refresh, which
			// completes the startup.
			readAndUpdateCurrentChannel();
			new ProgramUpdaterTask().execute();
		}
	}

	private class PlayerBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(PLAY_STATUS_CHANGED)){
				Log.d(TAG,"PLAY_STATUS_CHANGED");
				// A false value only records the state; the buttons are switched back to play by
				// the pause button or by checkNetworkState.
				isPlaying = intent.getBooleanExtra("is_play", false);
				if(isPlaying && btnPlay != null && btnPause != null && indicator != null){
					btnPlay.setVisibility(View.INVISIBLE);
					btnPause.setVisibility(View.VISIBLE);
					indicator.setVisibility(View.INVISIBLE);
				}
			}
			else if(action.equals(CHANNEL_CHANGED)){
				Log.d(TAG,"CHANNEL_CHANGED");
				// The extra is read under the same key name that stores the channel code in
				// settings.
				currentChannelKey = intent.getStringExtra(getString(R.string.setting_item_key_channel));
				currentBannerIndex = 0;
				Log.d(TAG,"12345");
				// As with the channel dialog, the program is fetched off the main thread first.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						setProgramList();
						return null;
					}
					@Override
					protected void onPostExecute(Void v) {
						if(currentProgram == null) return;
						serviceIntent = new Intent(MediaPlayerService.ACTION_RELOAD_CHANNEL);
						serviceIntent.putExtra("CC_CH_NM", currentProgram.getCC_CH_NM());
						serviceIntent.putExtra("CR_PROGRAM_NM", currentProgram.getCR_PROGRAM_NM());
						// Uses the program's CC_ANDROID_URL, unlike the dialog path, which sends
						// the channel list URL.
						serviceIntent.putExtra("streaming_url", currentProgram.getCC_ANDROID_URL());
						serviceIntent.setPackage("net.ixrolin.radio");
						sendBroadcast(serviceIntent);
						serviceIntent = null;

						serviceIntent= new Intent(SettingActivity.ACTION_HIDE_DIALOG);
						serviceIntent.setPackage("net.ixrolin.radio");
						sendBroadcast(serviceIntent);
					}
				}.execute();
				
				new BannerUpdaterTask().execute();
			}
			else if(action.equals(VOLUME_CHANGED)){
				// Setting the progress also runs the seek bar listener, which applies the value to
				// the music stream.
				if(volumeBar != null)
					volumeBar.setProgress(intent.getIntExtra("VOLUME", 0));
			}
		
			else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				// Playback resumes only if the user has not paused it and the network can be used now.
				if(canUseNetwork && isPlaying && NetworkStatusHelper.checkNetworkStateWithCellNetworkUsable(self, cellnetworkUsed)){
					// Sent without extras, so the service keeps its current channel and stream.
					sendBroadcast(new Intent(MediaPlayerService.ACTION_PLAY));
					if(btnPlay != null && btnPause != null && indicator != null){
						btnPlay.setVisibility(View.INVISIBLE);
						btnPause.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.INVISIBLE);
					}
				}
			}
		
		}
	}

	/**
	 * Runs on the timer thread every 7 s and advances the index with wrap-around; with 3 banners
	 * it goes 0, 1, 2, 0.
	 */
	private class BannerUpdateTimeTask extends TimerTask{
		@Override
		public void run() {
			// No banners loaded yet, or the fetch failed.
			if(bannerList.size() == 0) return;
			if(currentBannerIndex < bannerList.size() - 1)
				currentBannerIndex += 1;
			else
				currentBannerIndex = 0;
			new BitmapHelper.GettingBitmapTask(self, layoutLoading, imageBanner, R.drawable.main_banner, 0)
			.execute( bannerList.get(currentBannerIndex).getNB_IMG_URL());

		}
	}

	/**
	 * Scheduled in ProgramUpdaterTask to run 1 s after the first refresh and then every 177000 ms
	 * (177 s).
	 */
	private class ProgramUpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			new ProgramUpdaterTask().execute();
		}
	}



	/**
	 * Loads banners in the background, shows one picked at random, then restarts the 7 s rotation.
	 */
	private class BannerUpdaterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			setBannerList();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			if(bannerList.size() == 0) return;
			Random rand = new Random();
			// Index in the range 0 to size-1, so each load starts rotation at a random banner.
			int randomNumber = rand.nextInt(bannerList.size());// 랜덤 배너 시작위치
			currentBannerIndex = randomNumber;
			new BitmapHelper.GettingBitmapTask(self, layoutLoading, imageBanner, R.drawable.main_banner, 0)
			.execute(bannerList.get(currentBannerIndex).getNB_IMG_URL());

			// timerBanner is null after deinit, which stops a late task from starting rotation;
			// cancelling the old timer keeps a single rotation running.
			if(timerBanner != null){
				timerBanner.cancel();
				timerBanner.purge();
				timerBanner = new Timer();
				timerBanner.schedule(new BannerUpdateTimeTask(), 7000, 7000);
			}
		}

	}
	/**
	 * Refreshes the current program, updates the background, logo and texts, and then either
	 * starts the service (first time) or asks it to check the program (later).
	 */
	private class ProgramUpdaterTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d(TAG,"123456");
		    setProgramList();
			return null;
		}
		@Override 
		protected void onPostExecute(Void v) {
			if(currentProgram != null){
				// These views are null after deinit, so a refresh ending after a pause changes
				// nothing.
				if(textProgram != null && textDesc != null && layoutReplyPodcast != null){
					new BitmapHelper.GettingBitmapTask(self, layoutLoading, imageBackground, R.drawable.default_bg, 0)
					.execute( currentProgram.getCC_BG_IMG());
					new BitmapHelper.GettingBitmapTask(self, layoutLoading, imageLogo, R.drawable.default_program_logo, 1)
					.execute( currentProgram.getCR_LOGO_URL());

					textProgram.setText(currentProgram.getCR_PROGRAM_NM());
					// Non-empty times are cut to their first five characters, e.g. "09:00:00"
					// becomes "09:00"; null or empty values are kept as they are.
					String startTime = currentProgram.getEC_TIME() == null || currentProgram.getEC_TIME().equals("") ? currentProgram.getEC_TIME() : currentProgram.getEC_TIME().substring(0, 5);
					String endTime = currentProgram.getEC_END_TIME() == null || currentProgram.getEC_END_TIME().equals("") ? currentProgram.getEC_END_TIME() : currentProgram.getEC_END_TIME().substring(0, 5);
					textDesc.setText(startTime + "~" + endTime + " " + currentProgram.getCR_OP_NM());

					// Logo alignment "R" moves the texts to the left; any other value moves them
					// right. The gravity flags use separate bits, so adding them gives the same
					// result as OR.
					if(currentProgram.getCR_LOGO_ALIGN().equals("R")){
						textProgram.setGravity(Gravity.LEFT + Gravity.BOTTOM);
						textDesc.setGravity(Gravity.LEFT + Gravity.TOP);
						layoutReplyPodcast.setGravity(Gravity.LEFT);
					}else{
						textProgram.setGravity(Gravity.RIGHT+Gravity.BOTTOM);
						textDesc.setGravity(Gravity.RIGHT + Gravity.TOP);
						layoutReplyPodcast.setGravity(Gravity.RIGHT);
					}
					Log.d(TAG,"isStarted = "+isStarted);
					if(isStarted == false){
						timerProgram.schedule(new ProgramUpdateTimeTask(), 1000, 177000);
						new BannerUpdaterTask().execute();
						// Plays only when the last network check passed and the user has not
						// paused; otherwise the service is started with ACTION_STOP.
						if(canUseNetwork == true && isPlaying == true) {
							serviceIntent = new Intent(MediaPlayerService.ACTION_PLAY);
							serviceIntent.putExtra("CAN_PLAY", true);
							serviceIntent.putExtra("CC_CH_NM", currentProgram.getCC_CH_NM());
							serviceIntent.putExtra("CR_PROGRAM_NM", currentProgram.getCR_PROGRAM_NM());
							serviceIntent.putExtra("streaming_url", currentProgram.getCC_ANDROID_URL());
							serviceIntent.setPackage("net.ixrolin.radio");
							startService(serviceIntent);
							serviceIntent = null;
						} else {
							serviceIntent = new Intent(MediaPlayerService.ACTION_STOP);
							serviceIntent.putExtra("CAN_PLAY", false);
							serviceIntent.putExtra("streaming_url", currentProgram.getCC_ANDROID_URL());
							serviceIntent.setPackage("net.ixrolin.radio");
							startService(serviceIntent);
						}
						serviceIntent = null;
						isStarted = true;
					}else{
						// Later refreshes send the current names so the service can compare them
						// with what it is showing.
						Intent intent2 = new Intent(MediaPlayerService.ACTION_CHECK);
						if(currentProgram!=null){
							intent2.putExtra("CC_CH_NM",currentProgram.getCC_CH_NM());
							intent2.putExtra("CR_PROGRAM_NM", currentProgram.getCR_PROGRAM_NM());
						}
						sendBroadcast(intent2);
					}
				}
			}
		}

		
	}

	public void changeChannel() {

	}


	/**
	 * Handles a control only when the finger lifts; other events return true so the view keeps
	 * receiving the gesture until ACTION_UP.
	 */
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) return true;

			switch (v.getId())
			{
			case R.id.player_channel:
				if(dialogChannel != null && !dialogChannel.isShowing())
					dialogChannel.show();
				break;
			case R.id.player_play:
				// The play button and the pause button are both hidden and the spinner shown; the
				// pause button appears when a PLAY_STATUS_CHANGED broadcast reports playback.
				if(checkNetworkState()){
					isPlaying =true;
					btnPlay.setVisibility(View.INVISIBLE);
					btnPause.setVisibility(View.INVISIBLE);
					indicator.setVisibility(View.VISIBLE);
					sendBroadcast(new Intent(MediaPlayerService.ACTION_PLAY));
				}
				break;
			case R.id.player_pause:
				isPlaying=false;
				btnPlay.setVisibility(View.VISIBLE);
				btnPause.setVisibility(View.INVISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				sendBroadcast(new Intent(MediaPlayerService.ACTION_STOP));
				break;
			case R.id.player_mute:
				muteOrUnmute();
				break;
			case R.id.player_banner:
				// Opens the link of the banner at currentBannerIndex, the one last shown; banners
				// with an empty link do nothing.
				if(currentProgram != null && !bannerList.isEmpty() && !bannerList.get(currentBannerIndex).getNB_LINK_URL().equals("")){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerList.get(currentBannerIndex).getNB_LINK_URL()));
					startActivity(i);	
				}
				break;
			case R.id.player_reply:
				// Story participation is refused when no program is loaded or its CR_TALK_JOIN_YN
				// is "N".
				if(currentProgram == null || currentProgram.getCR_TALK_JOIN_YN().equals("N")){
					new AlertDialog.Builder(self)
			        .setTitle("알림")
			        .setMessage("본 프로그램은 사연참여를 제공하지 않습니다.")
			        .setNegativeButton("확인", null)
			        .show();
					return false;
				}
				
				// A stored LOGIN_YN of "Y" opens ReplyActivity; otherwise an alert is shown and
				// its confirm button opens LoginActivity.
				if(pref.getString("LOGIN_YN", "N").equals("Y")){
					Intent i = new Intent(self, ReplyActivity.class);
					startActivity(i);
				}
				else{
					new AlertDialog.Builder(self)
			        .setTitle("알림")
			        .setMessage("사연참여는 로그인이 필요합니다. 로그인을 하여 주시기 바랍니다.")
			        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(self, LoginActivity.class);
							startActivity(i);	
						}
					})
					.show();
					
				}
				break;

			default:
				break;
			}

			return true;
		}
	};
}
