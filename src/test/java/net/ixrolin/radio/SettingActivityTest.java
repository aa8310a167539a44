/*
 * Robolectric tests of SettingActivity that drive its preference screen as a user would and read
 * the results from the default shared preferences, the started-activity record and the latest
 * alert dialog. click() finds the top-level preference for a key resource, fires the screen's item
 * click at its position and idles the main looper. The login preference is followed through three
 * states: logged out it starts LoginActivity, saved login values retitle it after a pause and
 * resume, and tapping it then confirms logout through a dialog.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    /** Taps the preference in the screen's list, as the user does. */
    private static void click(SettingActivity settings, int key) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // Only direct children of the screen are searched. Each of them needs a key, and every
            // match is clicked.
            if (screen.getPreference(i).getKey().equals(settings.getString(key))) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginOpensTheLoginScreenAndLogoutClearsIt() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        click(settings, R.string.setting_item_key_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // commit() writes at once, so the values are in place when the screen resumes.
        pref.edit().putString("LOGIN_YN", "Y").putString("AUTOLOGIN", "Y").putString("USER_NM", "김청취").commit();
        controller.pause().resume();
        Preference login = settings.findPreference(settings.getString(R.string.setting_item_key_login));
        assertEquals("김청취님, 로그아웃", login.getTitle().toString());

        click(settings, R.string.setting_item_key_login);
        assertEquals("로그아웃 하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", pref.getString("LOGIN_YN", null));
        assertEquals("N", pref.getString("AUTOLOGIN", null));
        // The Preference fetched before logout is checked again, so the screen is expected to
        // retitle that same object in place.
        assertEquals("로그인", login.getTitle().toString());
    }

    @Test
    public void dataNetworkOptionShowsItsNoticeAndIsKept() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = settings.getListView().getChildAt(0).findViewById(android.R.id.title);
        // Color.luminance ranges from 0 to 1, so a value above 0.5 means the first row's title is
        // drawn in a light colour.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
        click(settings, R.string.setting_item_key_network);
        assertEquals("3G/4G망으로 접속시 데이터요금이 부과될 수 있습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With false as the default, this passes only if true was stored.
        assertTrue(pref.getBoolean(app.getString(R.string.setting_item_key_network), false));
    }
}
