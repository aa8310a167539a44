/*
 * Exercises MainActivity as a real TabActivity; the Host shadows in the config let the framework's
 * own tab code run. The tests cover five labelled tabs and the highlight and title that follow the
 * current tab. They also cover the screen each tab hosts, volume keys handled only on the player
 * tab, and the quit dialog. One test checks that TimerActivity keeps a single alarm receiver
 * across a pause and resume.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealActivityGroup.class, Host.RealTabActivity.class, Host.RealTabHost.class,
        Host.RealTabSpec.class, Host.NoSdkSandbox.class})
public class MainActivityTest extends ServerTest {

    // Tab labels in tab order; entry i is compared with tab i below.
    private static final String[] TITLES = {"라디오", "편성표", "동영상", "참여", "설정"};

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.main_text_current)).getText().toString();
    }

    private static int tabTextColor(MainActivity main, int i) {
        return ((TextView) main.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.main_tab_text)).getCurrentTextColor();
    }

    @Test
    public void showsFiveTabsWithTheFirstHighlighted() {
        MainActivity main = main();
        assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
        for (int i = 0; i < 5; i++) {
            TextView text = main.getTabHost().getTabWidget().getChildTabViewAt(i).findViewById(R.id.main_tab_text);
            assertEquals(TITLES[i], text.getText().toString());
            // The current tab's label is white and every other label is #666666.
            assertEquals(i == 0 ? Color.WHITE : Color.parseColor("#666666"), text.getCurrentTextColor());
        }
        assertEquals("라디오", title(main));
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
        // Screen classes in tab order, and each must also be resumed once its tab is current.
        Class<?>[] screens = {PlayerActivity.class, TimeTableActivity.class, VideoActivity.class,
                ParticipationActivity.class, SettingActivity.class};
        MainActivity main = main();
        TabHost tabs = main.getTabHost();
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            Activity screen = main.getCurrentActivity();
            assertTrue(screens[i].isInstance(screen));
            assertTrue(screen.isResumed());
        }
    }

    @Test
    public void choosingATabMovesTheHighlightAndTitle() {
        MainActivity main = main();
        main.getTabHost().setCurrentTab(3);
        assertEquals("참여", title(main));
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 3 ? Color.WHITE : Color.parseColor("#666666"), tabTextColor(main, i));
        }
    }

    @Test
    public void volumeKeysStepTheMusicStreamOnThePlayerTabOnly() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Starting one step below the maximum lets the two volume-up presses show that the level
        // stops at the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        MainActivity main = main();
        SeekBar bar = main.getCurrentActivity().findViewById(R.id.player_volume_bar);
        boolean[] passedOn = new boolean[1];
        // This listener on the player's root view records any key that reaches the player screen
        // itself, and it returns false so it does not consume the key.
        main.getCurrentActivity().findViewById(R.id.player_main).setOnKeyListener((view, code, event) -> {
            passedOn[0] = true;
            return false;
        });

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The keys stop here, so the player window's own volume handling does not step it again.
        assertFalse(passedOn[0]);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The looper is idled before the seek bar is read, so the bar can catch up with the stream
        // volume of max - 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max - 1, bar.getProgress());

        // On the second tab the same key leaves the stream volume unchanged.
        main.getTabHost().setCurrentTab(1);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theTimerScreenKeepsOneReceiverAcrossResumes() {
        // After one pause and resume cycle exactly one alarmReceive must be registered.
        Robolectric.buildActivity(TimerActivity.class).setup().pause().resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof TimerActivity.alarmReceive).count());
    }

    @Test
    public void backAsksToQuitAndYesStopsThePlayer() {
        MainActivity main = main();
        // The negative button closes the dialog and keeps MainActivity open; the positive one
        // stops the media service, whose stop intent carries the PLAY action, and finishes the
        // activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("앱을 종료하시겠습니까?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("net.ixrolin.radio.service.MediaPlayerService.PLAY",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
        assertTrue(main.isFinishing());
    }
}
