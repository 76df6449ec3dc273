// A plain stand-in for the Flurry analytics SDK, not the real SDK: it records the API key it is
// given and counts the sessions started.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    public static String apiKey;
    public static int sessions;

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key) {
        sessions++;
    }
}
