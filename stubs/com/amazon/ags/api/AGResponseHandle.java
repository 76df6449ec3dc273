// Plain stand-in for Amazon GameCircle (AGResponseHandle), not the real SDK.
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

/** The answer to one request; the callback is called on the main thread and recorded. */
public class AGResponseHandle {
    private final RequestResponse response;

    AGResponseHandle(RequestResponse response) {
        this.response = response;
    }

    public void setCallback(final AGResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onComplete(response);
                AmazonGamesClient.requests.add("answered " + callback.getClass().getSimpleName()
                        + " error=" + response.isError());
            }
        });
    }
}
