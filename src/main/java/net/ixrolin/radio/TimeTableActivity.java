/*
 * Shows a radio program timetable for one weekday of the channel stored under CC_CD, with seven
 * day buttons and a today button. Each tap sets selectedDay and calls setDay, which highlights
 * that day's button and starts backgroundLoadListView. The task's background step,
 * makeProgramList, downloads the schedule JSON and builds radioList, and its UI step attaches a
 * new adapter, closes the progress dialog and scrolls to currentProgramPos. When the shown day is
 * today, the program that started most recently within the current hour is flagged as playing now.
 * onResume also reloads, so returning to the screen refreshes the list.
 */
package net.ixrolin.radio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.ixrolin.radio.adapter.ProgramListAdapter;
import net.ixrolin.radio.helper.PreferenceHelper;
import net.ixrolin.radio.model.Radio;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeTableActivity extends BaseActivity {
    private TimeTableActivity self = this;
    /**
     * Date.getDay numbering, 0 for Sunday through 6 for Saturday, taken once in onCreate;
     * selectedDay uses the same range, matching the day_0 to day_6 buttons and the CR_WEEK request
     * value.
     */
    private int dayNumberOfWeek = 0;
    private int selectedDay = 0;
    /**
     * List position to scroll to after a load; reset to 0 on every tap and set by makeProgramList
     * only while today is selected.
     */
    private int currentProgramPos = 0;
    /**
     * Together with minute, the time of onCreate, not of each reload, so later reloads mark the
     * current program against that moment.
     */
    private int hour = 0;
    private int minute = 0;
    private String currentChannelKey;
    private ArrayList<Radio> radioList = new ArrayList<Radio>();
    private ListView listView;

    private LinearLayout btnToday;
    private LinearLayout textDay0;
    private LinearLayout textDay1;
    private LinearLayout textDay2;
    private LinearLayout textDay3;
    private LinearLayout textDay4;
    private LinearLayout textDay5;
    private LinearLayout textDay6;
    private TextView timeTableTitleView;

    private SharedPreferences pref;
    private ProgressDialog progressDialog;
    private final int PROGRESS_DIALOG = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_table);

        this.getPreferences();


        listView = (ListView) findViewById(R.id.time_table_list_view);

        btnToday = (LinearLayout) findViewById(R.id.time_table_today);
        btnToday.setOnTouchListener(touchListener);
        timeTableTitleView = (TextView) findViewById(R.id.time_table_title_view);

        textDay0 = (LinearLayout) findViewById(R.id.time_table_day_0);
        textDay1 = (LinearLayout) findViewById(R.id.time_table_day_1);
        textDay2 = (LinearLayout) findViewById(R.id.time_table_day_2);
        textDay3 = (LinearLayout) findViewById(R.id.time_table_day_3);
        textDay4 = (LinearLayout) findViewById(R.id.time_table_day_4);
        textDay5 = (LinearLayout) findViewById(R.id.time_table_day_5);
        textDay6 = (LinearLayout) findViewById(R.id.time_table_day_6);

        textDay0.setOnTouchListener(touchListener);
        textDay1.setOnTouchListener(touchListener);
        textDay2.setOnTouchListener(touchListener);
        textDay3.setOnTouchListener(touchListener);
        textDay4.setOnTouchListener(touchListener);
        textDay5.setOnTouchListener(touchListener);
        textDay6.setOnTouchListener(touchListener);

        dayNumberOfWeek = new Date().getDay();
        selectedDay = dayNumberOfWeek;

        Calendar cal = Calendar.getInstance();
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

    }

    protected void onResume() {
        super.onResume();
        this.updateTitle();
        this.setDay();

    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * removeDialog in onPostExecute drops the cached dialog, so each load builds a new one here
     * and refreshes the progressDialog field that onPostExecute dismisses.
     */
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Now loading..");
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Runs on the AsyncTask worker thread; the radioList and currentProgramPos it writes are read
     * in onPostExecute, which AsyncTask runs only after this returns.
     */
    protected void makeProgramList() {
        try {
            int currentPosition = -1;
            JSONObject json = null;
            // A new list, so the adapter on screen keeps its own until the new one replaces it.
            this.radioList = new ArrayList<Radio>();

            // Example: with no stored CC_CD and selectedDay 3, the request ends in
            // CC_CD=CC001&CR_WEEK=3.
            URL url = new URL("http://programs.radio.example/api/rad/getRadioFormList.php?key=API_KEY&appid=APP_ID&REQ_MODE=3103&CC_CD="+pref.getString("CC_CD", "CC001")+"&CR_WEEK="+selectedDay);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            InputStream is = conn.getInputStream();
            // collect all bytes first so multibyte characters split across reads decode correctly
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int readCount = 0;
            byte[] buffer = new byte[1024];
            while(true) {
                readCount = is.read(buffer,0,1024);
                if(readCount == -1) { break; }
                out.write(buffer, 0, readCount);
            }
            is.close();
            conn.disconnect();
            // Decodes the collected bytes with the platform default charset.
            String str = out.toString();

            json = new JSONObject(str);

            // Any other status leaves radioList empty, so the list view shows no rows.
            if (json.getString("status").equals("OK")) {
                JSONArray array = json.getJSONArray("result");
                for(int i=0; i<array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // EC_TIME is read as hours at characters 0-1 and minutes at 3-4. Example at
                    // 14:40 today: 14:00 gives min 40, 14:30 gives 10, and 14:50 gives -10 and is
                    // skipped; a later match overwrites an earlier one, so the index of 14:30 is
                    // kept. Only entries starting in the current hour qualify, so at 14:05 a
                    // program that began at 13:30 is not marked.
                    if(Integer.parseInt(item.getString("EC_TIME").substring(0, 2)) == hour && dayNumberOfWeek == selectedDay) {
                        int min = minute - Integer.parseInt(item.getString("EC_TIME").substring(3, 5));
                        if(min >= 0) {
                            currentProgramPos = i;
                            currentPosition = i;
                        }
                    }
                    radioList.add(new Radio(
                            item.getString("CC_CD"),
                            item.getString("CR_CD"),
                            item.getString("CR_PROGRAM_NM"),
                            item.getString("EC_DATE"),
                            item.getString("EC_TIME"),
                            item.getString("REAL_TIME"),
                            false
                    ));

                }

                // At most one entry is flagged as playing now.
                if(currentPosition > -1) {
                    this.radioList.get(currentPosition).setPlayingNow(true);
                }
            }
        } catch(Exception e) {
            // Any failure, whether network, JSON or a malformed EC_TIME, ends parsing here; items
            // already added stay in radioList and are still shown.
            Log.e(this.getClass().getName(), e.toString());
        }
    }

    protected void getPreferences() {
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void updateTitle() {
        // The channel name falls back to "기본 채널" when the preference is missing.
        timeTableTitleView.setText(pref.getString(getString(R.string.setting_item_name_channel), "기본 채널") + " (" + PreferenceHelper.getTodayDayNameOfWeekToKorean() + ")");
    }

    /**
     * All seven buttons get their plain background first, then only the selected one gets its "on"
     * variant; every call also starts a fresh download.
     */
    public void setDay() {
        textDay0.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_01));
        textDay1.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_02));
        textDay2.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_03));
        textDay3.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_04));
        textDay4.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_05));
        textDay5.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_06));
        textDay6.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_07));
        switch(selectedDay) {
            case 0:
                textDay0.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_01on));
                break;
            case 1:
                textDay1.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_02on));
                break;
            case 2:
                textDay2.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_03on));
                break;
            case 3:
                textDay3.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_04on));
                break;
            case 4:
                textDay4.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_05on));
                break;
            case 5:
                textDay5.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_06on));
                break;
            case 6:
                textDay6.setBackgroundDrawable(self.getResources().getDrawable(R.drawable.btn_timetable_07on));
                break;
        }
        new backgroundLoadListView().execute();
    }

    private class backgroundLoadListView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            makeProgramList();
            return null;
        }

        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and shows dialog id 0, built by
            // onCreateDialog.
            showDialog(PROGRESS_DIALOG);
        }

        @Override
        protected void onPostExecute(Void params) {
            // 리스트 뷰에 어댑터를 연결해준다.
            ProgramListAdapter adapter = new ProgramListAdapter(self, R.layout.time_table_list_item, radioList);
            listView.setAdapter(adapter);

            // UI thread 프로그레스바를 중지시킨다.
            progressDialog.dismiss();
            removeDialog(PROGRESS_DIALOG);
            // Called after setAdapter so the position refers to the new list; 0 scrolls to the
            // top.
            listView.setSelection(currentProgramPos);
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN and move events are consumed without action, so the view keeps receiving
            // the gesture and the load starts once, on release.
            if(event.getAction() != MotionEvent.ACTION_UP) return true;
            currentProgramPos = 0;
            switch(v.getId()) {
                case R.id.time_table_day_0:
                    selectedDay = 0;
                    break;
                case R.id.time_table_day_1:
                    selectedDay = 1;
                    break;
                case R.id.time_table_day_2:
                    selectedDay = 2;
                    break;
                case R.id.time_table_day_3:
                    selectedDay = 3;
                    break;
                case R.id.time_table_day_4:
                    selectedDay = 4;
                    break;
                case R.id.time_table_day_5:
                    selectedDay = 5;
                    break;
                case R.id.time_table_day_6:
                    selectedDay = 6;
                    break;
                case R.id.time_table_today:
                    // Returns to the weekday captured in onCreate, which also turns
                    // current-program marking back on.
                    selectedDay = dayNumberOfWeek;
                    break;
            }
            setDay();
            return true;
        }
    };
}
