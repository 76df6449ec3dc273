// Plain stand-in for the Twitter SDK's tweet composer, not the real SDK.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each post it is asked to show. Nobody is signed in to Twitter here, so nothing is posted
 * until the person signs in and posts in the composer (post()), or leaves it (cancel()); the composer
 * then answers through the callback on the activity's thread.
 */
public class TweetComposer {
    public interface Callback {
        void onSuccess();

        void onCancel();
    }

    /** The composers shown, oldest first. */
    public static final List<TweetComposer> shown = Collections.synchronizedList(new ArrayList<TweetComposer>());

    private final Activity activity;
    public String text;
    private Callback callback;

    public TweetComposer(Activity activity) {
        this.activity = activity;
    }

    public void show(String text, Callback callback) {
        this.text = text;
        this.callback = callback;
        shown.add(this);
    }

    /** The person signs in and posts. */
    public void post() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The person leaves the composer without posting. */
    public void cancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onCancel();
            }
        });
    }
}
