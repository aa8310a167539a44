/*
 * Checks the helper classes against fixed data and the local server. It covers channel keys, codes
 * and display names, stream URLs, Seoul-time weekday names, the choice between Wi-Fi and mobile,
 * image download and resize, and the three listener outcomes of HttpRequest. Direct requests build
 * their URL from the http.proxyPort system property, which Host.startServer sets to the server's
 * port.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.ixrolin.radio.helper.BitmapHelper;
import net.ixrolin.radio.helper.NetworkStatusHelper;
import net.ixrolin.radio.helper.PreferenceHelper;
import net.ixrolin.radio.util.network.http.HttpRequest;
import net.ixrolin.radio.util.network.http.RequestListener;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends ServerTest {

    @Test
    public void channelDisplayNameComesFromTheArrays() {
        assertEquals("포항 FM", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "pohang_fm"));
        assertEquals("전남동부 FM", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "jndb_fm"));
        // An unknown key yields an empty string rather than null.
        assertEquals("", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "nowhere_fm"));
    }

    @Test
    public void channelKeysAndCodesMap() {
        // Codes and keys are not a plain inverse pair: CC015 maps to jeju_fm while jeju_fm maps
        // back to CC007, an unknown code falls back to seoul_fm and an unknown key to CC001.
        assertEquals("jeju_fm", PreferenceHelper.getChannelKeyByCode("CC015"));
        assertEquals("CC007", PreferenceHelper.getCodeByChannelKey("jeju_fm"));
        assertEquals("pohang_fm", PreferenceHelper.getChannelKeyByCode("CC003"));
        assertEquals("seoul_fm", PreferenceHelper.getChannelKeyByCode("CC099"));
        assertEquals("CC001", PreferenceHelper.getCodeByChannelKey("nowhere_fm"));
    }

    @Test
    public void youngdongUsesItsRegularStreamAfterTheCutoff() {
        // The CC008 lookup must give the regular ydfm stream, and CC002 must give its seoulfmapp
        // stream on the second host.
        assertEquals("http://stream.radio.example:1935/live/ydfm.stream/playlist.m3u8", PreferenceHelper.getStreamingURLAnd("CC008"));
        assertEquals("http://stream2.radio.example:1935/live/seoulfmapp/playlist.m3u8", PreferenceHelper.getStreamingURLAnd("CC002"));
    }

    @Test
    public void weekdayNamesFollowSeoulTime() {
        // The expected names are computed in the Asia/Seoul zone, so the test holds whatever time
        // zone the machine running it uses.
        LocalDate seoul = LocalDate.now(ZoneId.of("Asia/Seoul"));
        assertEquals(seoul.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(), PreferenceHelper.getTodayNameOfWeek());
        assertEquals(seoul.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN), PreferenceHelper.getTodayDayNameOfWeekToKorean());
    }

    @Test
    public void networkModePrefersWifi() {
        // With both networks up Wi-Fi wins, and only with neither connected does the mode become
        // disconnected.
        Host.network(false, true);
        assertEquals(NetworkStatusHelper.NETWORK_MOBILE, NetworkStatusHelper.checkNetworkMode(RuntimeEnvironment.getApplication()));
        Host.network(true, false);
        assertEquals(NetworkStatusHelper.NETWORK_WIFI, NetworkStatusHelper.checkNetworkMode(RuntimeEnvironment.getApplication()));
        Host.network(true, true);
        assertEquals(NetworkStatusHelper.NETWORK_WIFI, NetworkStatusHelper.checkNetworkMode(RuntimeEnvironment.getApplication()));
        Host.network(false, false);
        assertEquals(NetworkStatusHelper.NETWORK_DISCONNECTED, NetworkStatusHelper.checkNetworkMode(RuntimeEnvironment.getApplication()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesDownloadAndResize() {
        // Native graphics mode makes the downloaded PNG really decode so its 160-pixel width can
        // be read; a missing image yields null instead of throwing.
        BitmapDrawable logo = BitmapHelper.getImageFromTheServer("http://programs.radio.example/img/logo_1.png");
        assertEquals(160, logo.getBitmap().getWidth());
        assertNull(BitmapHelper.getImageFromTheServer("http://programs.radio.example/img/none.png"));

        // resizeBitmap takes the height before the width here: asking for 50 and 100 turns the
        // 200x100 source into 100 wide and 50 high.
        Bitmap resized = BitmapHelper.resizeBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 50, 100);
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
    }

    @Test
    public void httpRequestGivesTheBodyOrTheError() throws Exception {
        // This addresses the server's port directly, and only the JSON prefix of the body is
        // checked.
        String url = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/api/chl/getChannelList.php";
        assertTrue(new HttpRequest().get(url).startsWith("{\"status\":\"OK\""));

        int closed;
        // Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
        // connection is refused and only onError may fire.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Exception[] error = new Exception[1];
        new HttpRequest().get("http://127.0.0.1:" + closed + "/", new RequestListener() {
            public void onComplete(String response) { fail(response); }
            public void onError(Exception e) { error[0] = e; }
            public void onFailure(int statusCode, String response) { fail(response); }
        });
        // These assertions follow the get calls at once, so they rely on the listener form calling
        // back before get returns.
        assertNotNull(error[0]);

        int[] status = new int[1];
        // A missing file gives status 404 through onFailure, not onError, so HTTP errors and
        // connection errors reach different callbacks.
        new HttpRequest().get("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/img/none.png", new RequestListener() {
            public void onComplete(String response) { fail(response); }
            public void onError(Exception e) { fail(e.toString()); }
            public void onFailure(int statusCode, String response) { status[0] = statusCode; }
        });
        assertEquals(404, status[0]);
    }
}
