/*
 * Boots the app the way a device launcher would and prints what its screens show. It starts the
 * local ProgramServer on the shared data folder and reports Wi-Fi only. It then opens the
 * package's launch activity and builds MainActivity from the intent that screen starts, printing
 * the tab labels and title. After waiting for the player tab to start its media service, it runs
 * that service itself with a registered stream and prints its play-status broadcast. Each wait
 * goes through Host.await, which gives up without failing after about ten seconds.
 */
package net.ixrolin.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import net.ixrolin.radio.service.MediaPlayerService;

/**
 * Starts the app under Robolectric as Android would, against the program server stand-in:
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 * It does the host's part only and prints what the screens show. It is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealActivityGroup.class, Host.RealTabActivity.class, Host.RealTabHost.class,
        Host.RealTabSpec.class, Host.NoSdkSandbox.class})
public class Launcher {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and the http.proxy properties send the app's
        // plain HTTP requests to it, so the example hosts in the data resolve locally.
        Host.startServer(Paths.get("stubs/server/data"));
        Host.network(true, false);
        Application app = RuntimeEnvironment.getApplication();

        // The launch intent is resolved from the manifest, so the class opened here is whatever
        // the package declares as its launcher entry, not a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("started " + splash.getLocalClassName());

        // Host.nextStartedActivity polls up to 200 rounds of 50 ms and returns null if the splash
        // starts nothing in that time.
        Intent next = Host.nextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabWidget tabs = main.getTabHost().getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.main_tab_text)).getText());
        }
        System.out.println("title: " + ((TextView) main.findViewById(R.id.main_text_current)).getText());

        // The current tab's activity is the player screen, because the first tab is current right
        // after setup.
        Activity player = main.getCurrentActivity();
        Intent[] service = new Intent[1];
        Host.await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        TextView channel = player.findViewById(R.id.player_title);
        TextView program = player.findViewById(R.id.player_program);
        TextView desc = player.findViewById(R.id.player_desc);
        System.out.println("player: " + channel.getText() + " / " + program.getText() + " / " + desc.getText());

        String url = service[0].getStringExtra("streaming_url");
        // Registering a 3600000 ms duration with no preparation delay for this exact URL lets the
        // shadow media player load it, since unregistered sources are rejected by the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // startCommand(0, 1) hands the captured intent to the service with no flags and start id
        // 1, because an intent the app only starts is recorded by Robolectric, not run.
        Robolectric.buildService(MediaPlayerService.class, service[0]).create().startCommand(0, 1);
        Host.await(() -> Host.lastBroadcast(PlayerActivity.PLAY_STATUS_CHANGED) != null);
        System.out.println("service: " + service[0].getAction() + " " + url + ", playing: "
                + Host.lastBroadcast(PlayerActivity.PLAY_STATUS_CHANGED).getBooleanExtra("is_play", false));
    }
}
