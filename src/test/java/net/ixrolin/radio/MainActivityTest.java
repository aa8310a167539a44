package net.ixrolin.radio;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RealActivityGroup.class, Host.RealTabActivity.class, Host.RealTabHost.class,
        Host.RealTabSpec.class, Host.NoSdkSandbox.class})
public class MainActivityTest extends ServerTest {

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
            assertEquals(i == 0 ? Color.WHITE : Color.parseColor("#666666"), text.getCurrentTextColor());
        }
        assertEquals("라디오", title(main));
    }

    @Test
    public void eachTabOpensItsScreen() throws Exception {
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
}
