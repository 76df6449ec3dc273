// A plain stand-in for the Flurry analytics SDK, not the real SDK: it records the API key it is
// given, counts the sessions started and records each event logged with its parameters.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    public static String apiKey;
    public static int sessions;
    /** Each event logged, as "name {key=value, ...}". */
    public static final List<String> events = new ArrayList<String>();

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context, String key) {
        sessions++;
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        synchronized (events) {
            events.add(eventId + " " + parameters);
        }
    }
}
