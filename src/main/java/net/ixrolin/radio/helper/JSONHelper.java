/*
 * Fetches a URL, reads the whole body and parses it as a JSON object. The "result" array is
 * returned only when "status" equals "OK". A non-OK status, a network error or a malformed or
 * incomplete body all give null, and the exception is logged.
 */
package net.ixrolin.radio.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {
	
	public static JSONArray getJsonArray (String urlText) {
		URL url;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		JSONArray json = null;
		try {
            url = new URL(urlText);
            urlConnection = (HttpURLConnection) url.openConnection();
            
            is = urlConnection.getInputStream();
            
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
    		int readCount = 0;
    		// Reads up to 1024 bytes per pass until read() returns -1 at end of stream.
    		while((readCount=is.read(bytes, 0, 1024)) != -1)
    			buffer.write(bytes, 0, readCount);
    		// decode once so multi-byte characters are not split at chunk borders
    		String response = new String(buffer.toByteArray());
    		
    		JSONObject jObj = new JSONObject(response);
    		// getString throws when "status" is missing; the catch below turns that into a null
    		// return.
    		String status = jObj.getString("status");
    		if(status.equals("OK")) {
    			json = jObj.getJSONArray("result"); 
    		}
    		
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

    		// Cleanup errors are ignored so that they cannot replace the result already computed.
    		try {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (is != null)
        		is.close();
    		} catch (Exception ignored) {
    		}
        }
		return json;
	}
}
