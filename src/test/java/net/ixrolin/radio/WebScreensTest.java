package net.ixrolin.radio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void loginAndStoryScreensLoadTheirPages() {
        assertEquals("file:///android_asset/html/login/login.html", loaded(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        assertEquals("file:///android_asset/html/reply/reply.html", loaded(Robolectric.buildActivity(ReplyActivity.class).setup().get()));
    }
}
