/*
 * Shows one of two splash layouts, chosen by comparing the current time with a fixed cutoff, and
 * then opens MainActivity. A background task fetches a notice array: if its first element can be
 * read, the notice is shown and its confirm button moves on; otherwise a REDIRECT message is
 * posted to the handler for 1000 ms later. A tap on the splash image calls redirect at any time,
 * and redirect drops any pending REDIRECT message before it finishes the activity.
 */
package net.ixrolin.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ixrolin.radio.helper.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private SplashActivity self = this;
    private static final int REDIRECT = 100;
    private static final String TAG = "FEBC";
    private ImageView imageSplash;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        long now = System.currentTimeMillis();
        Date today = new Date(now);
        // Used only to parse the cutoff literal below, in the device's default time zone, so the
        // cutoff is a local time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        Date cutoff = null;
        try {
            cutoff = formatter.parse("2019-01-01 00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Before the cutoff the first layout and image id are used, and from the cutoff on the
        // second; both branches leave imageSplash set for the tap listener.
        if(today.before(cutoff)) {
            setContentView(R.layout.splash);
            imageSplash = (ImageView) findViewById(R.id.splash_bg);
        }else{
            setContentView(R.layout.splash02);
            imageSplash = (ImageView) findViewById(R.id.splash_bg2);
        }
        imageSplash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                redirect();
            }
        });


        // 스플래시 공지사항: fetched off the main thread, then shown on it.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                return JSONHelper.getJsonArray("http://programs.radio.example/api/msg/getMessageInfo.php?key=API_KEY&appid=APP_ID&REQ_MODE=2104");
            }
            @Override
            protected void onPostExecute(JSONArray array) {
                // A tap may already have moved on while the notice was loading.
                if (isFinishing()) return;
                try {
                    // With a notice, only its confirm button moves on. Without one, or with one
                    // that cannot be read, the app moves on automatically after 1000 ms. Only the
                    // first array element is shown.
                    if (array != null) {
                        JSONObject news = array.getJSONObject(0);

                        // The dialog is cancelable by default, so dismissing it with Back skips
                        // redirect and leaves a tap on the splash image as the way forward.
                        new AlertDialog.Builder(self)
                            .setTitle(news.getString("NN_MSG_TITLE"))
                            .setMessage(news.getString("NN_MSG_DESC"))
                            .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    redirect();
                                }
                            }).show();
                    } else {
                        Message msg = new Message();
                        msg.what = REDIRECT;
                        // Handled by handler below, which calls redirect on the main thread.
                        handler.sendMessageDelayed(msg, 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessageDelayed(REDIRECT, 1000);
                }
            }
        }.execute();
    }
    
    /**
     * 페이지 리다이렉트
     */
    public void redirect() {
        // A tap before the delayed redirect fires must not open the main screen a second time.
        handler.removeMessages(REDIRECT);
        finish();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in the task, so the main
        // screen is not stacked twice.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        startActivity(intent);
    }

    /**
     * Created during field initialization on the main thread, so its messages are handled there
     * and redirect can touch the UI.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case REDIRECT:
                redirect();
                break;
            default:
                break;
        }
        }
    };
}
