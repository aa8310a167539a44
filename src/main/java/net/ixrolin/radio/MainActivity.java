/*
 * Builds the five-tab main screen, with each tab hosting its own activity, and keeps tab
 * highlighting, the title text and the music volume in step. onCreate fills parallel arrays
 * indexed by tab position, adds the tabs and styles tab 0 as selected. After that, the tab-change
 * listener restyles every tab and records currentTab. While the first tab is showing,
 * dispatchKeyEvent takes over the volume keys, steps a locally tracked music-stream volume and
 * broadcasts it with action PlayerActivity.VOLUME_CHANGED.
 */
package net.ixrolin.radio;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import net.ixrolin.radio.helper.ActivityHelper;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
    
    private static final String TAG = "FEBC";
    
    private MainActivity self = this;
    private TabHost tabHost;
    private TabHost.TabSpec spec;
    private Intent[] intents = new Intent[6];
    private LayoutInflater inflater;
    /**
     * specs, titles, indicators, icons_off and icons_on are parallel arrays: index i describes the
     * same tab, and specs[i] is the id the tab-change listener matches on.
     */
    private String[] specs = new String[5];
    private String[] titles = new String[5];
    private View[] indicators = new View[5];
    private int[] icons_off = new int[5];
    private int[] icons_on = new int[5];
    /**
     * Index of the showing tab, read by the final setCurrentTab in onCreate and by
     * dispatchKeyEvent.
     */
    private int currentTab = 0;             //현재 탭
    
    private TextView textMain; //현재 페이지 타이틀
    
    //볼륨 조절 이벤트 처리용
    private AudioManager audioManager;
    /**
     * Read once from the music stream in onCreate; after that, only the volume keys in
     * dispatchKeyEvent change it.
     */
    private int volume = 0;    
    /**
     * A single intent is reused for every broadcast, and each key press overwrites its VOLUME
     * extra.
     */
    private Intent intent = new Intent(PlayerActivity.VOLUME_CHANGED);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Screen width in pixels, used below to size each tab icon as a square one tenth as wide.
        // A 1080-pixel-wide screen gives 108 by 108 icons.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        
        this.setContentView(R.layout.main);
        
        textMain = (TextView)findViewById(R.id.main_text_current);
        
        inflater = this.getLayoutInflater();
        
        tabHost = this.getTabHost();
        
        specs[0] = getString(R.string.tab_spec_player);                 
        specs[1] = getString(R.string.tab_spec_time_table);
        specs[2] = getString(R.string.tab_spec_video);
        specs[3] = getString(R.string.tab_spec_participation);
        specs[4] = getString(R.string.tab_spec_setting);
        
        titles[0] = getString(R.string.tab_indicator_player);
        titles[1] = getString(R.string.tab_indicator_time_table);
        titles[2] = getString(R.string.tab_indicator_video);
        titles[3] = getString(R.string.tab_indicator_participation);
        titles[4] = getString(R.string.tab_indicator_setting);
        
        icons_off[0] = R.drawable.tab_player_off;
        icons_off[1] = R.drawable.tab_time_table_off;
        icons_off[2] = R.drawable.tab_video_off;
        icons_off[3] = R.drawable.tab_participation_off;
        icons_off[4] = R.drawable.tab_setting_off;
        
        icons_on[0] = R.drawable.tab_player_on;
        icons_on[1] = R.drawable.tab_time_table_on;
        icons_on[2] = R.drawable.tab_video_on;
        icons_on[3] = R.drawable.tab_participation_on;
        icons_on[4] = R.drawable.tab_setting_on;
        
        for(int i = 0 ; i < specs.length ; i++) {
            indicators[i] = inflater.inflate(R.layout.main_tab, null);
        }
        
        intents[0] = new Intent(this, PlayerActivity.class);
        intents[1] = new Intent(this, TimeTableActivity.class);
        intents[2] = new Intent(this, VideoActivity.class);
        intents[3] = new Intent(this, ParticipationActivity.class);
        intents[4] = new Intent(this, SettingActivity.class);
        
        intents[5] = new Intent(this, TimerActivity.class);
        

        for(int i = 0 ; i < specs.length ; i++) {
            
            intents[i].setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // addTab must run before getTabWidget().getChildAt(i) below, because child i exists
            // only once tab i has been added.
            spec = tabHost.newTabSpec(specs[i]).setIndicator(indicators[i]);
            spec.setContent(intents[i]);
            tabHost.addTab(spec);
            
            ((TextView) indicators[i].findViewById(R.id.main_tab_text)).setText(titles[i]);

            // Tab 0 is styled as selected by hand because it is already current before the change
            // listener below is attached.
            if(i == 0) {
                ((TextView) indicators[i].findViewById(R.id.main_tab_text)).setTextColor(Color.WHITE);
                
                indicators[i].findViewById(R.id.main_tab_icon).setBackgroundDrawable(getResources().getDrawable(icons_on[i]));
                
                // #191919 marks the selected tab. The other tabs get #00191919, the same colour
                // with alpha 00, which is fully transparent.
                tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#191919"));
                
                textMain.setText(titles[i]);
                
            } else {
                ((TextView) indicators[i].findViewById(R.id.main_tab_text)).setTextColor(Color.parseColor("#666666"));
                indicators[i].findViewById(R.id.main_tab_icon).setBackgroundDrawable(getResources().getDrawable(icons_off[i]));
                
                tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#00191919"));
            }
            
            indicators[i].findViewById(R.id.main_tab_icon).getLayoutParams().width = (int)(0.1 * width);
            indicators[i].findViewById(R.id.main_tab_icon).getLayoutParams().height = (int)(0.1 * width);
        }
        
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            
            @Override
            public void onTabChanged(String tabId) {
                
                // Every tab is first reset to the unselected look; then only the tab whose spec id
                // equals tabId is highlighted. The loop bound is the widget's child count, which
                // equals the five tabs added in onCreate.
                for(int i = 0 ; i < tabHost.getTabWidget().getChildCount() ; i++) {
                    ((TextView) indicators[i].findViewById(R.id.main_tab_text)).setTextColor(Color.parseColor("#666666"));
                    indicators[i].findViewById(R.id.main_tab_icon).setBackgroundDrawable(getResources().getDrawable(icons_off[i]));
                    
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#00191919"));
                }
                
                for(int i = 0 ; i < specs.length ; i++) {
                    
                    // tabId is the string passed to newTabSpec, so it is matched against specs to
                    // find the index; break stops at the first match.
                    if(specs[i].equals(tabId)) {
                        
                        currentTab = i;
                        
                        textMain.setText(titles[i]);
                        
                        ((TextView) indicators[i].findViewById(R.id.main_tab_text)).setTextColor(Color.WHITE);
                        indicators[i].findViewById(R.id.main_tab_icon).setBackgroundDrawable(getResources().getDrawable(icons_on[i]));
                        
                        tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#191919"));
                        
                        break;
                    }
                }
            }
        });
        
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // currentTab is still 0 here, so this selects the first tab.
        tabHost.setCurrentTab(currentTab);
    }
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {       
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {        
            ActivityHelper.confirmAppTermination(self);
            return true;
        }
          
        
        return false;
    }
      
    //HW 키 처리부
    public boolean dispatchKeyEvent(KeyEvent event) {    
        
        // Volume keys are intercepted only on the first tab. On every other tab, keys take the
        // default path, which changes the music stream because of setVolumeControlStream.
        if(currentTab != 0) {
            return super.dispatchKeyEvent(event);
        }
        
        try {
            
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            
            switch(keyCode) {
                
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if(action == KeyEvent.ACTION_DOWN) {
                        // Clamped to the stream's maximum. For example, with a maximum of 15 and
                        // volume 15, a press leaves the volume at 15 but still re-applies and
                        // broadcasts it.
                        if(volume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                            volume++;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        
                        intent.putExtra("VOLUME", volume);  //볼륨값 전달
                        self.sendBroadcast(intent);
                    }
                    // Both down and up events are consumed, but only ACTION_DOWN changes the
                    // level, so holding the key steps once for each repeated down event.
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if(action == KeyEvent.ACTION_DOWN) {
                        // Floored at 0, so a press at silence re-applies 0 and still broadcasts
                        // it.
                        if(volume > 0) {
                            volume--;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        
                        intent.putExtra("VOLUME", volume);
                        self.sendBroadcast(intent);
                    }
                    return true;

            }
            
        } catch (Exception e) {
            // Exceptions are only logged; the event then falls through to default handling.
            e.printStackTrace();
        }
        
        // Volume keys are consumed above, so the default handling does not step the volume again.
        return super.dispatchKeyEvent(event);
    }
    
}
