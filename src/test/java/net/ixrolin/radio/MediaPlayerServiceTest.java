/*
 * Runs MediaPlayerService directly, without the server. Setup starts it with a PLAY intent for a
 * Seoul stream and waits for its play-status broadcast. Each test then sends the service's actions
 * as broadcasts and reads back the latest status broadcast and the newest shadow media player.
 * Because the create listener collects every player the service makes, a stop, reload or exit is
 * checked on the player that was current. A ringing call is simulated through the telephony
 * shadow.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.ixrolin.radio.service.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /**
     * Both URLs get media info in setup, so a reload to any other URL would leave the shadow
     * player nothing to load.
     */
    private static final String SEOUL = "http://stream.radio.example:1935/live/seoul/playlist.m3u8";
    private static final String POHANG = "http://stream.radio.example:1935/live/pohang/playlist.m3u8";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every ShadowMediaPlayer created during a test, in creation order; player() reads the last
     * one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<MediaPlayerService> controller;

    @Before
    public void playStream() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SEOUL), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(POHANG), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The listener is set before the service starts, so the first player is captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent play = new Intent(MediaPlayerService.ACTION_PLAY).setPackage(app.getPackageName())
                .putExtra("CAN_PLAY", true).putExtra("CC_CH_NM", "서울 FM").putExtra("CR_PROGRAM_NM", "종일 음악")
                .putExtra("streaming_url", SEOUL);
        // startCommand(0, 1) hands the intent to the service with no flags and start id 1.
        controller = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1);
        // playing() is null until the first status broadcast, so the null check must come first to
        // avoid unboxing null.
        Host.await(() -> playing() != null && playing());
    }

    @After
    public void destroy() {
        controller.destroy();
    }

    private static Boolean playing() {
        Intent status = Host.lastBroadcast(PlayerActivity.PLAY_STATUS_CHANGED);
        return status == null ? null : status.getBooleanExtra("is_play", false);
    }

    private void send(Intent intent) {
        // Clearing first means playing() can only see a status sent in answer to this intent, and
        // idling the main looper delivers the broadcast.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    @Test
    public void playsTheStreamInTheForeground() {
        assertEquals(DataSource.toDataSource(SEOUL), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void stopReleasesAndPauseToggles() {
        // Stop releases the player, leaving it in END, while the next PLAY builds a new player on
        // the stored Seoul stream.
        send(new Intent(MediaPlayerService.ACTION_STOP));
        assertFalse(playing());
        assertEquals(ShadowMediaPlayer.State.END, player().getState());

        send(new Intent(MediaPlayerService.ACTION_PLAY));
        assertEquals(DataSource.toDataSource(SEOUL), player().getDataSource());
        assertTrue(playing());

        // Pause is a toggle: the first one reports not playing and the second reports playing
        // again.
        send(new Intent(MediaPlayerService.ACTION_PAUSE));
        assertFalse(playing());
        send(new Intent(MediaPlayerService.ACTION_PAUSE));
        assertTrue(playing());
    }

    @Test
    public void checkReportsAndUpdatesTheNotification() {
        // CHECK answers with a status and replaces the foreground notification's text with the new
        // program name.
        send(new Intent(MediaPlayerService.ACTION_CHECK).putExtra("CC_CH_NM", "서울 FM").putExtra("CR_PROGRAM_NM", "저녁 뉴스"));
        assertTrue(playing());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("저녁 뉴스", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void reloadRestartsOnTheNewStreamAndExitReleases() {
        // Reload builds a fresh player on the new URL and keeps playing, and EXIT releases it.
        send(new Intent(MediaPlayerService.ACTION_RELOAD_CHANNEL).putExtra("CC_CH_NM", "포항 FM")
                .putExtra("CR_PROGRAM_NM", "포항 종일 음악").putExtra("streaming_url", POHANG));
        assertEquals(DataSource.toDataSource(POHANG), player().getDataSource());
        assertTrue(playing());

        send(new Intent(MediaPlayerService.ACTION_EXIT));
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
    }

    @Test
    public void anIncomingCallStopsPlayback() {
        // The broadcasts are cleared so the not-playing status must come from the ringing call
        // state set below, not from setup.
        shadowOf(app).clearBroadcastIntents();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing());
        assertEquals(ShadowMediaPlayer.State.END, player().getState());
    }
}
