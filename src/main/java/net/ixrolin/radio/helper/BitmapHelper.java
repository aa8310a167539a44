/*
 * Downloads images over HTTP, decodes them into BitmapDrawables and scales bitmaps.
 * GettingBitmapTask downloads off the UI thread, then sets the image as a layout's background or
 * falls back to a resource. A failed download always ends as null rather than as an exception.
 */
package net.ixrolin.radio.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapHelper {
	
	/**
	 * The parameters are height then width. Example: a 200x100 bitmap with newWidth 100 and
	 * newHeight 100 gets scaleWidth 0.5 and scaleHeight 1.0, which gives 100x100 with filtering
	 * on.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return result;
	}
	
	/**
	 * Returns null when any Throwable is raised, when the body is not an image, and also when
	 * closing the stream fails.
	 */
	public BitmapDrawable getBackgroundImageFromTheServer (String urlText) {
		URL url;
		HttpURLConnection urlConnection = null;
		BufferedInputStream stream = null;
		BitmapDrawable drawable = null;
		try {
			url = new URL(urlText);
			urlConnection = (HttpURLConnection)url.openConnection();
			stream = new BufferedInputStream(urlConnection.getInputStream(), 512);
			try {
				Bitmap img = BitmapFactory.decodeStream(stream);
				// BitmapFactory returns null when the body is not a decodable image, and the
				// drawable then stays null.
				if (img != null) drawable = new BitmapDrawable(img);
			} catch (Exception e) { }
		} 
		catch (Throwable e) { 
		}
		finally {
			try {
				if(stream != null){
					stream.close();
				}
				if(urlConnection != null){
					urlConnection.disconnect();
					urlConnection = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				drawable = null;
			}
		}
		return drawable;
	}
	
	/**
	 * Only Exception is caught here, so an Error such as OutOfMemoryError propagates. A failure
	 * while closing is logged but keeps the decoded drawable.
	 */
	public static BitmapDrawable getImageFromTheServer (String urlText) {
		URL url;
		HttpURLConnection urlConnection = null;
		BufferedInputStream stream = null;
		BitmapDrawable drawable = null;
		try {
			url = new URL(urlText);
			urlConnection = (HttpURLConnection)url.openConnection();
			stream = new BufferedInputStream(urlConnection.getInputStream(), 512);
			try {
				Bitmap img = BitmapFactory.decodeStream(stream);
				if (img != null) drawable = new BitmapDrawable(img);
			} catch (Exception e) { }
		} 
		catch (Exception e) { 
		}
		finally {
			try {
				if(stream != null){
					stream.close();
				}
				if(urlConnection != null){
					urlConnection.disconnect();
					urlConnection = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
	
	public static class GettingBitmapTask extends AsyncTask<String, Void, BitmapDrawable>{
		private int flag = 0;
		private Activity activity;
		private LinearLayout layoutLoading;
		private LinearLayout layoutTarget;
		private int altRes;
		public GettingBitmapTask(Activity activity, LinearLayout layoutLoading, LinearLayout layoutTarget, int altRes, int flag){
			this.activity = activity;
			this.layoutLoading = layoutLoading;
			this.layoutTarget = layoutTarget;
			this.altRes = altRes;
			this.flag = flag;
		}
		@Override
		protected BitmapDrawable doInBackground(String... urls) {
			// Runs on a background thread and takes only the first URL passed to execute().
			BitmapDrawable image = getImageFromTheServer(urls[0]);
			// one retry if the first download fails
			if(image == null){
				image = getImageFromTheServer(urls[0]);
			}
			return image;
		}
		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			super.onPostExecute(drawable);
			// Runs on the UI thread. Nothing changes unless both the activity and the target
			// exist, and the loading view is hidden only inside that check.
			if(activity != null) {
				if(layoutTarget != null) {
					if (drawable != null) {
						if(flag == 1){
							// keep the image's aspect ratio at the target's width
							Bitmap bitmap = drawable.getBitmap();
							// Example: a target 300 wide showing a 600x400 bitmap gets 300 / 600 *
							// 400 = 200 as its height. A target that has not been laid out yet has
							// width 0 and so gets height 0.
							float targetHeight = (float)layoutTarget.getWidth() / bitmap.getWidth() * bitmap.getHeight();
							layoutTarget.setLayoutParams(new LinearLayout.LayoutParams(layoutTarget.getWidth(), (int)targetHeight));
						}
						layoutTarget.setBackgroundDrawable(drawable);
					} else {
						// On failure the target gets the altRes drawable, and the loading view is
						// hidden in both cases.
						layoutTarget.setBackgroundDrawable(activity.getResources().getDrawable(altRes));
					}
					if(layoutLoading != null) {
						layoutLoading.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
