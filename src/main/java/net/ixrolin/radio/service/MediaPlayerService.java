/*
 * Plays an internet radio stream in a foreground service, driven by start intents and by broadcast
 * actions sent from inside the app. onStartCommand passes each start intent to a background
 * handler thread, which opens a MediaPlayer on the given stream URL only when the channel name,
 * program name and play flag are all present. Later broadcasts go to one receiver that plays,
 * stops, pauses, resumes, reloads or reports status. A single static MediaPlayer is shared by
 * every path, with null meaning stopped, and most state changes are announced with a
 * PLAY_STATUS_CHANGED broadcast carrying an is_play flag.
 */
package net.ixrolin.radio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import net.ixrolin.radio.MainActivity;

public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public static final String ACTION_PLAY = "net.ixrolin.radio.service.MediaPlayerService.PLAY";
    public static final String ACTION_STOP = "net.ixrolin.radio.service.MediaPlayerService.STOP";
    public static final String ACTION_CHECK = "net.ixrolin.radio.service.MediaPlayerService.CHECK";
    public static final String ACTION_EXIT = "net.ixrolin.radio.service.MediaPlayerService.EXIT";
    public static final String ACTION_PAUSE = "net.ixrolin.radio.service.MediaPlayerService.PAUSE";
    public static final String ACTION_RELOAD_CHANNEL = "net.ixrolin.radio.service.MediaPlayerService.RELOAD_CHANNEL";
    public static final String ACTION_PROGRAM_CHANGED = "net.ixrolin.radio.service.MediaPlayerService.PROGRAM_CHANGED";
    private static final String PLAY_STATUS_CHANGED = "net.ixrolin.radio.PlayerActivity.PLAY_STATUS_CHANGED";
    private static final String TAG = "FEBC";
    private static PendingIntent contentIntent;
    private static MediaPlayerBroadcastReceiver receiver;
    private static MediaPlayer mPlayer;
    private static final int STATUS_ACTIVE = 1;
    private static Notification notification;
    private static NotificationManager notificationManager;
    private static String CR_PROGRAM_NM = null;
    private static String CC_CH_NM = null;
    private ServiceHandler handler;
    private String streamingURL = "";
    private boolean wasPlayed = false;
    private TelephonyManager mTelMan;
    /**
     * Ringing and off-hook both stop playback outright rather than pausing it; idle does nothing,
     * so playback does not come back by itself after a call ends.
     */
    PhoneStateListener mCallListener = new PhoneStateListener() {

        public void onCallStateChanged(int state,
                                       String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    playOrStop(false);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    playOrStop(false);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        // The thread has to be started before getLooper is called below, since the handler is
        // bound to that thread's looper.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        handler = new ServiceHandler(thread.getLooper());

        // Assigned before the registrations below because registerPlayerReceiver reads this field;
        // all six filters share this one receiver, which onReceive dispatches by action string.
        receiver = new MediaPlayerBroadcastReceiver();

        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_PLAY));
        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_STOP));
        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_RELOAD_CHANNEL));
        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_CHECK));
        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_EXIT));
        registerPlayerReceiver(new IntentFilter(
                MediaPlayerService.ACTION_PAUSE));

        mTelMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Puts the service in the foreground at creation, before channel and program names are
        // known, so this first notification has no body text; ACTION_CHECK later rebuilds it once
        // both names arrive.
        initNotification();
    }

    /**
     * From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported;
     * RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts, while older releases use
     * the two-argument form.
     */
    private void registerPlayerReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The intent travels in obj and the start id in arg1; handleMessage reads only obj, so the
        // work happens off the main thread.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);

        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // it may deliver a null intent, which handleMessage skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyMediaPlayer();
        clearNotification();

        unregisterReceiver(receiver);
        mTelMan.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        // Quitting the looper ends the handler thread created in onCreate; any start intents still
        // queued are dropped.
        handler.getLooper().quit();
    }

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // A start intent overwrites the stored URL and both names even when no playback is
            // requested, so a later ACTION_PLAY without its own URL uses this one; for example
            // CAN_PLAY true with only CC_CH_NM set stores the URL but plays nothing.
            Intent startIntent = (Intent) msg.obj;
            if (startIntent != null) {
                streamingURL = startIntent.getStringExtra("streaming_url");
                boolean isPlay = startIntent.getBooleanExtra("CAN_PLAY", false);
                CC_CH_NM = startIntent.getStringExtra("CC_CH_NM");
                CR_PROGRAM_NM = startIntent.getStringExtra("CR_PROGRAM_NM");
                if ((CC_CH_NM != null) && (CR_PROGRAM_NM != null) && (isPlay)) {
                    initMediaPlayer(streamingURL);
                }
            }
        }
    }

    private void initMediaPlayer(String streamingURL) {

        // Only one player exists at a time: a call while one is preparing or playing is ignored,
        // so a new URL takes effect only after destroyMediaPlayer has cleared the field.
        if (mPlayer != null)
            return;

        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        // A partial wake lock keeps the CPU decoding while the screen is off, for as long as the
        // player is playing.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mPlayer.setDataSource(streamingURL);
            // prepareAsync returns at once; playback starts in onPrepared when the stream is
            // ready, or onError tears the player down. If setDataSource throws, the exception is
            // only logged and the field keeps the unprepared player.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(getPackageCodePath(), e.toString());
        }
    }

    /**
     * Clearing the field is how every other method learns that nothing is playing; each stop,
     * error, reload and exit path goes through here.
     */
    private void destroyMediaPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so they talk to the service only through start
        // intents and broadcasts.
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Runs once asynchronous preparation finishes; the broadcast reports what the player
        // itself says, so listeners learn of playback only here when it was started fresh.
        mPlayer.start();
        Intent returnIntent = new Intent(PLAY_STATUS_CHANGED);
        returnIntent.putExtra("is_play", mPlayer.isPlaying());
        sendBroadcast(returnIntent);
    }


  /**
   * Releases the player on any error so the next play request builds a new one, and tells
   * listeners playback is off. Returning false means the error is not treated as handled, so
   * MediaPlayer would also call a completion listener, though none is set.
   */
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        destroyMediaPlayer();
        Intent returnIntent = new Intent(PLAY_STATUS_CHANGED);
        returnIntent.putExtra("is_play", false);
        sendBroadcast(returnIntent);
        return false;
    }


    /**
     * Stopping releases the player rather than pausing it, so resuming always reconnects to the
     * live stream. When starting with no player, initMediaPlayer only begins preparation, so this
     * broadcast says is_play false and onPrepared sends true later.
     */
    public void playOrStop(boolean isPlay) {
        Intent returnIntent = new Intent(PLAY_STATUS_CHANGED);

        if (!isPlay) {
            destroyMediaPlayer();
            returnIntent.putExtra("is_play", false);
        } else {
            if (mPlayer == null) {
                initMediaPlayer(streamingURL);
            } else {
                mPlayer.start();
            }
            returnIntent.putExtra("is_play", mPlayer.isPlaying());
        }
        sendBroadcast(returnIntent);
    }


    //Notification 설정 함수
    private void initNotification() {
        // The same channel id is used for the channel created on Android 8.0 and later and for the
        // builder below; they must match for the notification to appear on those releases.
        String id = "one-channel";  // The notification channel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not reset its settings, so repeated
            // calls from ACTION_CHECK change at most its name and description.
            NotificationChannel notificationChannel = new NotificationChannel(id, "극동방송", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel description"); // Configure the notification channel.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channelManager.createNotificationChannel(notificationChannel);
        } else {
            notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Intent intent = new Intent(this, MainActivity.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
        // each call; FLAG_IMMUTABLE is required when targeting Android 12 or later.
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Built from the current static names on each call, with the program name as body text.
        Notification notification = new NotificationCompat.Builder(this,id )
                .setContentIntent(contentIntent)
                .setContentTitle("FEBC")
                .setContentText(CR_PROGRAM_NM)
                .setTicker(CC_CH_NM)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(null)
                .setTicker("FEBC")
                .build();
        // Reusing the id STATUS_ACTIVE replaces the existing foreground notification instead of
        // adding a second one.
        startForeground(STATUS_ACTIVE, notification);
    }


    private void clearNotification() {
        // Passing true also removes the notification when leaving the foreground state.
        stopForeground(true);
    }


    private class MediaPlayerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            Context applicationContext = MediaPlayerService.this.getApplicationContext();
            Intent activityIntent = new Intent(
                    MediaPlayerService.this.getApplicationContext(),
                    MainActivity.class);

            contentIntent = PendingIntent.getActivity(applicationContext, 0,
                    activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            Log.d(TAG, "MediaPlayerBroadcastReceiver intent.getAction() = "
                    + intent.getAction());

            // Uses the URL from the broadcast when present, otherwise the last stored one.
            if (action.equals(ACTION_PLAY)) {
                String streamingURL = intent.getStringExtra("streaming_url");
                if (streamingURL != null) {
                    MediaPlayerService.this.streamingURL = streamingURL;
                }
                Log.d(TAG, "ACTION_PLAY streamingURL = " + MediaPlayerService.this.streamingURL);
                playOrStop(true);
            } else if (action.equals(ACTION_STOP)) {
                playOrStop(false);
            } else if (action.equals(ACTION_PAUSE)) {
                // Acts as a toggle: with a player present it stops playback if playing and records
                // wasPlayed; with no player it restarts only if that flag was set. Example:
                // playing, first pause stops and sets the flag; second pause plays and clears it.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        playOrStop(false);
                    }
                    wasPlayed = true;
                } else {
                    if (wasPlayed) {
                        playOrStop(true);
                        wasPlayed = false;
                    }
                }
            } else if (action.equals(ACTION_CHECK)) {
                // Status is sent before the names are read, so the reply does not depend on them.
                Intent returnIntent = new Intent(PLAY_STATUS_CHANGED);
                if (mPlayer != null) {
                    returnIntent.putExtra("is_play", mPlayer.isPlaying());
                } else {
                    returnIntent.putExtra("is_play", false);
                }
                sendBroadcast(returnIntent);

                CC_CH_NM = intent.getStringExtra("CC_CH_NM");
                CR_PROGRAM_NM = intent.getStringExtra("CR_PROGRAM_NM");
                Log.d(TAG, "CC_CH_NM = " + CC_CH_NM + ", CR_PROGRAM_NM = "+ CR_PROGRAM_NM);

                // Only when both names are present is the notification rebuilt; otherwise the
                // previous one stays on screen.
                if ((CC_CH_NM != null) && (CR_PROGRAM_NM != null)) {
                    initNotification();
                }
            } else if (action.equals(ACTION_RELOAD_CHANNEL)) {
                String streamingURL = intent.getStringExtra("streaming_url");
                CC_CH_NM = intent.getStringExtra("CC_CH_NM");
                CR_PROGRAM_NM = intent.getStringExtra("CR_PROGRAM_NM");

                // The new URL is kept only when both names came with it, yet the names are
                // overwritten either way.
                if ((CC_CH_NM != null) && (CR_PROGRAM_NM != null)) {
                    if (streamingURL != null) {
                        MediaPlayerService.this.streamingURL = streamingURL;
                    }
                }
                Log.d(TAG, "ACTION_RELOAD_CHANNEL streamingURL = "
                        + MediaPlayerService.this.streamingURL + CC_CH_NM);

                // The old player is always released but recreated only if it was actually playing,
                // so a stopped or still-preparing player stays stopped after a channel change.
                // Example: playing channel A, reload to B releases A and starts preparing B.
                boolean isPlayed = false;
                if (mPlayer != null) {
                    isPlayed = mPlayer.isPlaying();
                }
                destroyMediaPlayer();
                if (isPlayed) {
                    initMediaPlayer(MediaPlayerService.this.streamingURL);
                }
            } else if (action.equals(ACTION_EXIT)) {
                // Releases the player without any status broadcast; the service itself keeps
                // running.
                destroyMediaPlayer();
            } else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }
        }
    }
}
