// Plain stand-in for the Facebook SDK's share dialog, not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records each post it is asked to show. Nobody is signed in to Facebook here, so nothing is posted
 * until the person signs in and posts in the dialog (post()), or leaves it (cancel()); the dialog
 * then answers through the callback on the activity's thread.
 */
public class ShareDialog {
    public interface Callback {
        void onSuccess();

        void onCancel();
    }

    /** The dialogs shown, oldest first. */
    public static final List<ShareDialog> shown = Collections.synchronizedList(new ArrayList<ShareDialog>());

    private final Activity activity;
    public String text;
    private Callback callback;

    public ShareDialog(Activity activity) {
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

    /** The person leaves the dialog without posting. */
    public void cancel() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                callback.onCancel();
            }
        });
    }
}
