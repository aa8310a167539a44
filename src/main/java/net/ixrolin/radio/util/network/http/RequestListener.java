package net.ixrolin.radio.util.network.http;

/**
 * Listener interface for HTTP network request.
 */
public interface RequestListener {

    public void onComplete(String response);

    public void onError(Exception e);

    public void onFailure(int statusCode, String response);
}
