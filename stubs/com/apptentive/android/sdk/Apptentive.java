// A plain stand-in for the Apptentive SDK, not the real SDK: it records the activities started and
// stopped and the events engaged, and shows no interaction (as for a user with none set up).
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Apptentive {
    public static int running;
    public static final List<String> engaged = new ArrayList<String>();

    public static void onStart(Activity activity) {
        running++;
    }

    public static void onStop(Activity activity) {
        running--;
    }

    /** Returns whether an interaction was shown: none is. */
    public static synchronized boolean engage(Context context, String event) {
        engaged.add(event);
        return false;
    }
}
