/*
 * Performs blocking HTTP GET requests with Apache HttpClient and reads the whole response body
 * into a string. Each call builds its own client and shuts its connection manager down in finally,
 * so no connection state is shared between calls. The one-argument form returns the body and
 * swallows failures, while the listener form sends a 2xx body to onComplete, other statuses to
 * onFailure and transport exceptions to onError, all on the calling thread.
 */
package net.ixrolin.radio.util.network.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequest {

    private static final int BUFFER_SIZE = 4096;


    public HttpRequest() {

    }

    /**
     * Returns an empty string on an early exception, or the text read so far if reading fails
     * midway; the status code is not checked, so an error page body comes back like a success.
     */
    public String get(String url) {

        HttpClient mHttpClient = new DefaultHttpClient();

        HttpGet get = new HttpGet(url);

        StringBuffer responseBuffer = new StringBuffer();
        InputStream inputStream = null;
        try {
            HttpResponse mResponse = mHttpClient.execute(get);
            inputStream = mResponse.getEntity().getContent();

            // No charset is given, so the platform default decodes the body.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            CharBuffer charBuffer = CharBuffer.allocate(BUFFER_SIZE);
            // flip limits the buffer to the characters just read so append copies only them, and
            // clear readies it for the next read. Example: a 10000-character body arrives as 4096,
            // 4096 and 1808.
            while( br.read(charBuffer) != -1 ) {
                responseBuffer.append(charBuffer.flip());
                charBuffer.clear();
            }
            br.close();
        } catch (ClientProtocolException e) {
            // Aborting drops the underlying connection before the manager is shut down in finally.
            get.abort();
            e.printStackTrace();
        } catch (IOException e) {
            get.abort();
            e.printStackTrace();
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
        return responseBuffer.toString();
    }

    /**
     * Reads the full body before looking at the status, so onFailure also receives the error body
     * text.
     */
    public void get(String url, RequestListener listener) {

        HttpClient mHttpClient = new DefaultHttpClient();

        HttpGet get = new HttpGet(url);
        try {
            HttpResponse mResponse = mHttpClient.execute(get);
            InputStream inputStream = mResponse.getEntity().getContent();

            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer responseBuffer = new StringBuffer();
            CharBuffer charBuffer = CharBuffer.allocate(BUFFER_SIZE);
            while( br.read(charBuffer) != -1 ) {
                responseBuffer.append(charBuffer.flip());
                charBuffer.clear();
            }
            br.close();

            // Anything but a 2xx status is a failure, whose body goes to onFailure.
            int statusCode = mResponse.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                listener.onFailure(statusCode, responseBuffer.toString());
            } else {
                listener.onComplete(responseBuffer.toString());
            }

        } catch (ClientProtocolException e) {
            get.abort();
            e.printStackTrace();
            listener.onError(e);
        } catch (IOException e) {
            get.abort();
            e.printStackTrace();
            listener.onError(e);
        } finally {
            mHttpClient.getConnectionManager().shutdown();
        }
    }

}
