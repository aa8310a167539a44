/*
 * Makes one blocking GET on the caller's thread, closes the response unread and disconnects. Any
 * failure goes to the listener's onError.
 */
package net.ixrolin.radio.helper;

import java.net.HttpURLConnection;
import java.net.URL;

public class OxyHttpRequest 
{ 
	private interface OxyRequestListener
	{ 
		void onComplete();
		void onError(Exception e);
	}

	public void request (final String url, final OxyRequestListener listener)  
	{
		try {
			URL connectURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
			conn.getInputStream().close();
			conn.disconnect();
		} 
		catch (Exception e) {
			listener.onError(e);
		}
	} 
}
