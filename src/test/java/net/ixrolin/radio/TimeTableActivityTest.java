/*
 * Robolectric test of TimeTableActivity, run with the program server from ServerTest. It saves a
 * channel, opens the screen and waits for the first schedule adapter. showDay() then taps a day
 * view, waits for a new adapter and reads its items as Radio. The checks cover the title with
 * today's Korean weekday, Saturday's 24 programs, an earlier adapter keeping its items after
 * another day loads, and today's on-air mark.
 */
package net.ixrolin.radio;

import static org.junit.Assert.*;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.ixrolin.radio.model.Radio;

@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest extends ServerTest {

    private TimeTableActivity screen;

    private List<Radio> showDay(int id) throws Exception {
        ListView list = screen.findViewById(R.id.time_table_list_view);
        ListAdapter before = list.getAdapter();
        // Only an ACTION_UP at 0,0 is dispatched, with no ACTION_DOWN first, so the day view has
        // to act on the up event alone.
        screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The wait compares adapter identity, so each day's load has to set a new adapter;
        // refilling the old one would not meet the condition.
        Host.await(() -> list.getAdapter() != before);
        List<Radio> radios = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            radios.add((Radio) list.getAdapter().getItem(i));
        }
        return radios;
    }

    @Test
    public void daysLoadTheSavedChannelsScheduleAndMarkTheProgramOnAir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("CC_CD", "CC003")
                .putString(app.getString(R.string.setting_item_name_channel), "포항 FM").commit();
        screen = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        Host.await(() -> ((ListView) screen.findViewById(R.id.time_table_list_view)).getAdapter() != null);
        // The weekday of today's Seoul date as a full Korean name, for example 토요일 for a Saturday.
        String weekday = LocalDate.now(ZoneId.of("Asia/Seoul")).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.KOREAN);
        assertEquals("포항 FM (" + weekday + ")", ((TextView) screen.findViewById(R.id.time_table_title_view)).getText().toString());

        List<Radio> saturday = showDay(R.id.time_table_day_6);
        assertEquals(24, saturday.size());
        assertEquals("포항 심야의 음악", saturday.get(0).getCR_PROGRAM_NM());
        assertEquals("주말 음악 선물", saturday.get(10).getCR_PROGRAM_NM());
        assertEquals("CC003", saturday.get(10).getCC_CD());
        ListAdapter shown = ((ListView) screen.findViewById(R.id.time_table_list_view)).getAdapter();
        assertEquals("포항 오전 음악여행", showDay(R.id.time_table_day_1).get(10).getCR_PROGRAM_NM());
        // The next day's load leaves the list that was on screen alone.
        assertEquals("주말 음악 선물", ((Radio) shown.getItem(10)).getCR_PROGRAM_NM());

        List<Radio> today = showDay(R.id.time_table_today);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (Radio radio : today) {
            // An entry must be marked on air exactly when its start text begins with the current
            // two-digit hour. At 09:40, only entries starting "09" are marked.
            assertEquals(radio.getEC_TIME().startsWith(String.format("%02d", hour)), radio.isPlayingNow());
        }
    }
}
