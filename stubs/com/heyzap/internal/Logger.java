/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.internal;

import android.util.Log;

public class Logger {
    public static final String TAG = "Heyzap";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void format(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void trace(Throwable t) {
        Log.w(TAG, t);
    }
}
