package unnamed;

import android.util.Log;

/**
 * Logging for the offer-wall pieces, by tag.
 */
public final class TapjoyLog {
	/**
	 * Tags pass straight to android.util.Log at the debug, info and error levels.
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
