package unnamed;

import android.util.Log;

/**
 * The tracker's log, at android.util.Log priorities.
 */
public final class Logging {
    public static void log(int priority, String message) {
        // priority must be one of Log's constants such as Log.WARN; every message goes under the
        // tag "Tracker".
        Log.println(priority, "Tracker", message);
    }
}
