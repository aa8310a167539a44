/*
 * Tests the login, story, participation and video web screens under Robolectric. Each test checks
 * the asset page the screen's WebView loaded and then calls the screen's bridge methods. It
 * asserts stored preferences, javascript: URLs loaded into the WebView, started intents, dialogs
 * and broadcasts. post() makes the form requests a page would make and parses the JSON answer.
 * back() presses the back key to check how a screen uses the history count it was given.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import net.ixrolin.radio.helper.PreferenceHelper;

/** Robolectric runs no JavaScript: each test plays the page's part through the bridge the screen registered. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static Object bridge(Activity activity) {
        // Returns the object the screen registered with addJavascriptInterface under the name
        // Bridge. The tests cast it to the screen's bridge class.
        return shadowOf(web(activity)).getJavascriptInterface("Bridge");
    }

    private static boolean back(Activity activity) {
        // Calls onKeyDown directly; true means the screen handled the back key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Sends a form to the program server stand-in as a page does and returns its answer. */
    private static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://programs.radio.example/api/" + path).openConnection();
        // Asking for output turns the request into a POST. The form text is written as raw UTF-8
        // without percent-encoding, and the server URL-decodes it, which keeps Korean text and
        // spaces but would turn a + into a space.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void loginStoresTheSignedInUserAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("file:///android_asset/html/login/login.html", shadowOf(web(login)).getLastLoadedUrl());
        // A wrong password matches no member, so the answer carries status EMPTY.
        assertEquals("EMPTY", post("mem/login.php", "USERID=listener&PASSWD=wrong").getString("status"));
        JSONObject user = post("mem/login.php", "USERID=listener&PASSWD=radio1234").getJSONArray("result").getJSONObject(0);

        ((LoginActivity.LoginBridge) bridge(login)).saveLoginInformation(user.getString("USERID"), user.getString("USER_NM"), "Y", user.getString("LEVEL"));
        // The fields are joined with | for one check. The id, name and level come from the
        // server's row, Y from the autologin argument, and LOGIN_YN is set by the bridge itself.
        assertEquals("listener|김청취|Y|1|Y", pref.getString("USERID", null) + "|" + pref.getString("USER_NM", null) + "|"
                + pref.getString("AUTOLOGIN", null) + "|" + pref.getString("LEVEL", null) + "|" + pref.getString("LOGIN_YN", null));
        assertTrue(login.isFinishing());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(back(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void storyPageGetsTheUserAndDeinitsOnPause() throws Exception {
        pref.edit().putString("CC_CD", "CC001").putString("CR_CD", "S07").putString("USERID", "listener").putString("USER_NM", "김청취").commit();
        ActivityController<ReplyActivity> controller = Robolectric.buildActivity(ReplyActivity.class).setup();
        WebView web = web(controller.get());
        assertEquals("file:///android_asset/html/reply/reply.html", shadowOf(web).getLastLoadedUrl());
        // Joins channel, program, user id and name from the preferences. The fifth field comes out
        // as NULL when nothing else is stored.
        assertEquals("CC001|S07|listener|김청취|NULL", ((ReplyActivity.ReplyBridge) bridge(controller.get())).getUserInformation());
        assertEquals("OK", post("rep/setReply.php", "CC_CD=CC001&CR_CD=S07&USERID=listener&USER_NM=김청취&CONTENT=안녕하세요").getString("status"));

        controller.pause();
        // Pausing loads a javascript: URL that calls the page's deinit, which the shadow records
        // as the last loaded URL.
        assertEquals("javascript:clsPart.deinit();", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void participationPageFollowsTheSavedChannel() throws Exception {
        ParticipationActivity first = Robolectric.buildActivity(ParticipationActivity.class).setup().get();
        assertEquals("file:///android_asset/html/participation/seoul_fm.html", shadowOf(web(first)).getLastLoadedUrl());
        for (int code = 1; code <= 18; code++) {
            // Opens the page that each code from CC001 to CC018 maps to. open throws if an asset
            // is missing, so all 18 codes need a page.
            app.getAssets().open("html/participation/" + PreferenceHelper.getChannelKeyByCode(String.format("CC%03d", code)) + ".html").close();
        }

        pref.edit().putString(app.getString(R.string.setting_item_key_channel), "CC003").putString("CC_CD", "CC003").commit();
        ParticipationActivity screen = Robolectric.buildActivity(ParticipationActivity.class).setup().get();
        assertEquals("file:///android_asset/html/participation/pohang_fm.html", shadowOf(web(screen)).getLastLoadedUrl());
        ParticipationActivity.ParticipationBridge bridge = (ParticipationActivity.ParticipationBridge) bridge(screen);
        // The bridge answers with the saved channel code, not a display name.
        assertEquals("CC003", bridge.getChannelName());
        bridge.setParams("신청곡");
        assertEquals("신청곡", bridge.getParams());
        // PT_NAME is left out; the server fills it with an empty string and does not require it,
        // so the entry is kept and the status is OK.
        assertEquals("OK", post("par/setParticipation.php", "CC_CD=CC003&PT_TYPE=신청곡&CONTENT=찬양 부탁드립니다").getString("status"));

        // With a history count of 1, the back key is consumed and the page is sent back one step.
        // With 0, the screen instead asks whether to quit the app.
        bridge.setHistory(1);
        assertTrue(back(screen));
        assertEquals("javascript:history.go(-1);", shadowOf(web(screen)).getLastLoadedUrl());
        bridge.setHistory(0);
        back(screen);
        assertEquals("앱을 종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void videoBridgeKeepsTheChosenVideoAndPlaysItOutside() {
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        assertEquals("file:///android_asset/html/vod/vod.html", shadowOf(web(video)).getLastLoadedUrl());
        VideoActivity.VideoBridge bridge = (VideoActivity.VideoBridge) bridge(video);
        bridge.setVod("성탄 음악회", "2025 성탄 특집", "http://programs.radio.example/img/banner_1.png", "실황", "http://vod.radio.example/concert.mp4", "P01", "김하늘");
        assertEquals("성탄 음악회|2025 성탄 특집|http://programs.radio.example/img/banner_1.png|실황|http://vod.radio.example/concert.mp4|P01|김하늘", bridge.getVod());

        bridge.playVideo("http://vod.radio.example/concert.mp4");
        // The player is started for a result as a VIEW intent typed video/mp4, so an outside app
        // plays the file.
        Intent player = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals("http://vod.radio.example/concert.mp4", player.getDataString());
        assertNotNull(Host.lastBroadcast("net.ixrolin.radio.service.MediaPlayerService.PAUSE"));

        // Clearing first makes the next check see only a broadcast sent when the player's result
        // comes back.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(video).receiveResult(player, Activity.RESULT_OK, null);
        assertNotNull(Host.lastBroadcast("net.ixrolin.radio.service.MediaPlayerService.PAUSE"));

        bridge.setHistory(1);
        back(video);
        assertEquals("javascript:history.go(-1);", shadowOf(web(video)).getLastLoadedUrl());
    }
}
