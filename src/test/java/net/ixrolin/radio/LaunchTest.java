/*
 * Drives SplashActivity through three cases. With a current notice row it shows the notice and
 * waits for the confirm button. Without one it starts MainActivity after one second, and a tap on
 * the background starts it at once. Every test first waits in splash() until either the dialog
 * exists or the handler holds message 100, so the timing checks start from a known point.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends ServerTest {

    @Before
    public void asOnAPhone() {
        networkOnMainThreadFails();
    }

    /** Opens the splash and waits until the notice is shown or the redirect (message 100) is due. */
    private static SplashActivity splash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Message 100 is treated as the pending redirect, and waiting for it keeps the 900 ms and
        // 100 ms steps below measured from when that delay was posted.
        Host.await(() -> ShadowAlertDialog.getLatestDialog() != null || splash.handler.hasMessages(100));
        return splash;
    }

    private static String startedClass() {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void noticeShowsAndItsConfirmOpensMain() throws Exception {
        // The notice window runs from 2000 to 2999, so it counts as current.
        rows("notices.tsv", "2000-01-01 00:00\t2999-01-01 00:00\t점검 안내\t오늘 밤 점검이 있습니다.");
        SplashActivity splash = splash();
        assertNotNull(splash.findViewById(R.id.splash_bg2));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("점검 안내", shadowOf(dialog).getTitle().toString());
        assertEquals("오늘 밤 점검이 있습니다.", shadowOf(dialog).getMessage().toString());
        // Two seconds pass with the dialog open and no activity starts, so the notice holds the
        // redirect back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(startedClass());

        // On this dialog the negative button is the one that confirms.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    @Test
    public void withoutNoticeMainOpensAfterOneSecond() throws Exception {
        splash();
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Nothing has started at 900 ms, and MainActivity starts at the 1000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(startedClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    @Test
    public void tappingTheSplashOpensMainAtOnce() throws Exception {
        SplashActivity splash = splash();
        // No looper idling is needed, because the click starts MainActivity synchronously.
        splash.findViewById(R.id.splash_bg2).performClick();
        assertEquals(MainActivity.class.getName(), startedClass());
    }
}
