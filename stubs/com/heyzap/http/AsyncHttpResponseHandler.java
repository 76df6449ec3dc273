/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.http;

import org.apache.http.Header;

/** Receives the raw outcome of one HTTP request. */
public abstract class AsyncHttpResponseHandler {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
