package net.ixrolin.radio;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.ixrolin.radio.helper.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void channelDisplayNameComesFromTheArrays() {
        assertEquals("포항 FM", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "pohang_fm"));
        assertEquals("전남동부 FM", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "jndb_fm"));
        assertEquals("", PreferenceHelper.getCurrentChannelDisplay(RuntimeEnvironment.getApplication(), "nowhere_fm"));
    }
}
