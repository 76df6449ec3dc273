/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.internal;

import android.content.Context;

import java.io.File;

public class Utils {
    /** The file name under the app's cache folder. */
    public static String getCachePath(Context context, String name) {
        return new File(context.getCacheDir(), name).getPath();
    }

    /** Density-independent pixels to screen pixels. */
    public static int getScaledSize(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
