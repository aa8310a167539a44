/*
 * Keeps a participation activity, its host activity and a web view, and at construction opens the
 * activity's default shared preferences along with a single editor. Changes made through that
 * editor are stored only once apply or commit is called on it.
 */
package net.ixrolin.radio.hybrid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import net.ixrolin.radio.ParticipationActivity;

public class Bridge {
	private static final String TAG = "RadioApp";

	private ParticipationActivity participation = null;
	private Activity activity = null;
	private WebView web = null;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	public Bridge(ParticipationActivity participation, Activity activity, WebView web){
		this.participation = participation;
		this.activity = activity;
		this.web = web;

    this.pref = PreferenceManager.getDefaultSharedPreferences(activity);
    this.editor = pref.edit();
	}

}
