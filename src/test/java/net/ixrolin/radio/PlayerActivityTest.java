/*
 * Tests PlayerActivity against the local server with two all-day program rows, one for CC001 and
 * one for CC003. open() builds the activity and waits for the first service intent it starts. That
 * intent's action is the play-or-stop decision made from the network and settings. Taps, dialog
 * clicks and broadcasts then drive the screen, and results are read from the views, the saved
 * preferences and the broadcasts sent to MediaPlayerService. Every opened controller is paused
 * after each test.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import net.ixrolin.radio.service.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends ServerTest {

    /**
     * The stream URL the app must send for CC001, the channel used when the test saves no other.
     */
    private static final String SEOUL_URL = "http://stream.radio.example:1935/live/seoul/playlist.m3u8";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<PlayerActivity>> opened = new ArrayList<>();
    /**
     * The most recently opened activity, which text() and tap() act on.
     */
    private PlayerActivity player;

    @Before
    public void allDayPrograms() throws Exception {
        networkOnMainThreadFails();
        // The fields used below are the channel code, program name, host, times from 00:00:00 to
        // 24:00:00, and a Y or N flag that decides whether story participation is offered. A logo
        // URL on the local server follows.
        rows("programs.tsv",
                "CC001\tA1\t종일 음악\t김하늘\t0123456\t00:00:00\t24:00:00\tY\thttp://programs.radio.example/img/logo_1.png\tR\t",
                "CC003\tB1\t포항 종일 음악\t이바다\t0123456\t00:00:00\t24:00:00\tN\thttp://programs.radio.example/img/logo_2.png\tL\t");
    }

    /** Opens the player and waits until it has loaded the program and started the service. */
    private Intent open() throws Exception {
        opened.add(Robolectric.buildActivity(PlayerActivity.class).setup());
        player = opened.get(opened.size() - 1).get();
        Intent[] service = new Intent[1];
        // The activity's first started service carries the play-or-stop decision; it is null if
        // none starts within Host.await's roughly ten seconds.
        Host.await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        return service[0];
    }

    /** Pausing stops the player's program and banner timers. */
    @After
    public void pausePlayers() {
        for (ActivityController<PlayerActivity> controller : opened) {
            controller.pause();
        }
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // Only an ACTION_UP event at 0,0 is sent, so the tapped views act on the touch release,
        // and the looper is idled so resulting dialogs and broadcasts are in place.
        player.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheSavedChannelsProgramAndPlaysOnWifi() throws Exception {
        Host.network(true, false);
        Intent service = open();
        assertEquals(MediaPlayerService.ACTION_PLAY, service.getAction());
        assertTrue(service.getBooleanExtra("CAN_PLAY", false));
        assertEquals(SEOUL_URL, service.getStringExtra("streaming_url"));
        assertEquals("서울 FM", text(R.id.player_title));
        assertEquals("종일 음악", text(R.id.player_program));
        // The description joins the start and end times, cut to hours and minutes, with the host
        // name: 00:00:00 and 24:00:00 become 00:00~24:00.
        assertEquals("00:00~24:00 김하늘", text(R.id.player_desc));

        tap(R.id.player_channel);
        AlertDialog channels = ShadowAlertDialog.getLatestAlertDialog();
        // The channel dialog lists two channels with 포항 FM at index 1, the index a later test
        // clicks.
        assertEquals(2, channels.getListView().getAdapter().getCount());
        assertEquals("포항 FM", channels.getListView().getAdapter().getItem(1));
    }

    @Test
    public void mobileDataWithoutTheSettingStops() throws Exception {
        Host.network(false, true);
        // On mobile data with the network setting off, the service gets STOP and a notice is
        // shown.
        assertEquals(MediaPlayerService.ACTION_STOP, open().getAction());
        assertTrue(dialogMessage().startsWith("3G/4G망으로 접속시"));
    }

    @Test
    public void mobileDataWithTheSettingPlays() throws Exception {
        Host.network(false, true);
        // commit() writes synchronously, so the setting is in place before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.setting_item_key_network), true).commit();
        assertEquals(MediaPlayerService.ACTION_PLAY, open().getAction());
    }

    @Test
    public void choosingAChannelSavesItAndReloadsTheStream() throws Exception {
        Host.network(true, false);
        open();
        tap(R.id.player_channel);
        // Choosing index 1 saves CC003 with its name, shows its program once loaded, and
        // broadcasts RELOAD_CHANNEL with the Pohang URL and program name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.await(() -> text(R.id.player_program).equals("포항 종일 음악"));

        assertEquals("포항 종일 음악", text(R.id.player_program));
        assertEquals("포항 FM", text(R.id.player_title));
        assertEquals("CC003", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.setting_item_key_channel), null));
        assertEquals("포항 FM", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.setting_item_name_channel), null));
        Intent reload = Host.lastBroadcast(MediaPlayerService.ACTION_RELOAD_CHANNEL);
        assertEquals("http://stream.radio.example:1935/live/pohang/playlist.m3u8", reload.getStringExtra("streaming_url"));
        assertEquals("포항 종일 음악", reload.getStringExtra("CR_PROGRAM_NM"));

        // A CHANNEL_CHANGED broadcast reloads the same way.
        shadowOf(app).clearBroadcastIntents();
        // The extra is keyed by the channel preference key string, and CC001 must reload the Seoul
        // stream.
        app.sendBroadcast(new Intent(PlayerActivity.CHANNEL_CHANGED).putExtra(app.getString(R.string.setting_item_key_channel), "CC001"));
        Host.await(() -> Host.lastBroadcast(MediaPlayerService.ACTION_RELOAD_CHANNEL) != null);
        assertEquals(SEOUL_URL, Host.lastBroadcast(MediaPlayerService.ACTION_RELOAD_CHANNEL).getStringExtra("streaming_url"));
    }

    @Test
    public void pausingAndResumingKeepsOneReceiver() throws Exception {
        Host.network(true, false);
        open();
        opened.get(0).pause().resume();
        // Receivers are counted as distinct objects whose class is nested in PlayerActivity.
        // Registering the same receiver object again still counts once, while a second receiver
        // object would make the count two.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().map(wrapper -> wrapper.broadcastReceiver)
                .filter(receiver -> receiver.getClass().getEnclosingClass() == PlayerActivity.class).distinct().count());
    }

    @Test
    public void aConnectivityChangePlaysOnlyWhatTheUserPlaysOnAUsableNetwork() throws Exception {
        Host.network(true, false);
        open();
        // Three cases follow. When the user has paused, a connectivity change sends no PLAY. When
        // playing with no network, it still sends none. When playing on Wi-Fi again, PLAY is sent.
        tap(R.id.player_pause);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.lastBroadcast(MediaPlayerService.ACTION_PLAY));

        tap(R.id.player_play);
        Host.network(false, false);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Host.lastBroadcast(MediaPlayerService.ACTION_PLAY));

        // No clear is needed here, because the list was cleared before the previous broadcast and
        // held no PLAY, so any PLAY now comes from this broadcast.
        Host.network(true, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Host.lastBroadcast(MediaPlayerService.ACTION_PLAY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLogoThatIsNotAnImageShowsTheDefault() throws Exception {
        // The logo URL points at the channel-list API, which answers with JSON rather than an
        // image, so the logo falls back to default_program_logo.
        rows("programs.tsv", "CC001\tA1\t종일 음악\t김하늘\t0123456\t00:00:00\t24:00:00\tY\thttp://programs.radio.example/api/chl/getChannelList.php\tR\t");
        Host.network(true, false);
        open();
        View logo = player.findViewById(R.id.player_logo);
        Host.await(() -> logo.getBackground() != null && shadowOf(logo.getBackground()).getCreatedFromResId() == R.drawable.default_program_logo);
        assertEquals(R.drawable.default_program_logo, shadowOf(logo.getBackground()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBannerShowsAndItsTapOpensItsLink() throws Exception {
        Host.network(true, false);
        open();
        View banner = player.findViewById(R.id.player_banner);
        // Polls until the banner is a 320-pixel-wide bitmap whose first pixel is not #37474f.
        // Either of two banners may be showing, so the expected link is chosen from that pixel:
        // #283593 means the concert page, and otherwise it is the support page, whose pixel must
        // be #2e7d32.
        Host.await(() -> banner.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) banner.getBackground()).getBitmap().getWidth() == 320
                && ((BitmapDrawable) banner.getBackground()).getBitmap().getPixel(0, 0) != Color.parseColor("#37474f"));
        int shown = ((BitmapDrawable) banner.getBackground()).getBitmap().getPixel(0, 0);
        String link = shown == Color.parseColor("#283593") ? "http://www.radio.example/event/concert" : "http://www.radio.example/support";
        assertTrue(shown == Color.parseColor("#283593") || shown == Color.parseColor("#2e7d32"));

        // The tap opens the shown banner's link with ACTION_VIEW.
        tap(R.id.player_banner);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(link, open.getDataString());
    }

    @Test
    public void playPauseMuteAndVolumeBar() throws Exception {
        Host.network(true, false);
        open();
        // Pause shows the play button and sends STOP, and play then sends PLAY.
        tap(R.id.player_pause);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_play).getVisibility());
        assertNotNull(Host.lastBroadcast(MediaPlayerService.ACTION_STOP));

        tap(R.id.player_play);
        assertNotNull(Host.lastBroadcast(MediaPlayerService.ACTION_PLAY));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Mute toggles the music stream's mute and swaps the button background between btn_mute
        // and btn_unmute.
        tap(R.id.player_mute);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.btn_mute, shadowOf(player.findViewById(R.id.player_mute).getBackground()).getCreatedFromResId());
        tap(R.id.player_mute);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.btn_unmute, shadowOf(player.findViewById(R.id.player_mute).getBackground()).getCreatedFromResId());

        ((SeekBar) player.findViewById(R.id.player_volume_bar)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void playWithoutNetworkShowsTheNoticeAndOnlyStops() throws Exception {
        Host.network(true, false);
        open();
        // The network drops after opening, so the tap on play shows the no-network notice and
        // sends STOP but never PLAY.
        Host.network(false, false);
        shadowOf(app).clearBroadcastIntents();
        tap(R.id.player_play);
        assertEquals("네트워크가 연결되어있지 않습니다.", dialogMessage());
        assertNotNull(Host.lastBroadcast(MediaPlayerService.ACTION_STOP));
        assertNull(Host.lastBroadcast(MediaPlayerService.ACTION_PLAY));
    }

    @Test
    public void storyButtonFollowsTalkAndLogin() throws Exception {
        Host.network(true, false);
        // CC003's row has the N flag, so the reply button only explains that story participation
        // is not offered.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.setting_item_key_channel), "CC003").commit();
        open();
        tap(R.id.player_reply);
        assertEquals("본 프로그램은 사연참여를 제공하지 않습니다.", dialogMessage());
        // The first player is finished before the second is opened, and its controller stays in
        // opened so it is still paused after the test.
        player.finish();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.setting_item_key_channel), "CC001").commit();
        open();
        tap(R.id.player_reply);
        assertEquals("사연참여는 로그인이 필요합니다. 로그인을 하여 주시기 바랍니다.", dialogMessage());
        // The negative button leads to LoginActivity, and once LOGIN_YN is Y the same reply button
        // opens ReplyActivity directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOGIN_YN", "Y").commit();
        tap(R.id.player_reply);
        assertEquals(ReplyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
