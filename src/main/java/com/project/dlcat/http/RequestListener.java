package com.project.dlcat.http;

/**
 * Answer of a HttpUtil request, called on the main thread.
 */
public interface RequestListener<T> {

    /**
     * HTTP 200 with envelope code 200.
     */
    void onSuccess(int statusCode, T response);

    /**
     * Anything else: errorCode is the envelope code when HTTP 200 brought JSON, else the HTTP status
     * (0 when the server could not be reached); response is null when no JSON came back.
     */
    void onFailed(int errorCode, Throwable error, T response);
}
