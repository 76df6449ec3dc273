package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * The offer service connection: the app id and secret key given at start, and the user the
 * requests are made for.
 */
public final class TapjoyConnect {
	private static TapjoyConnect instance = null;
	private static String appId = "";
	private static String secretKey = "";
	private static String userId = null;
	private final Context context;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	/**
	 * Calling start again replaces the instance and both keys. A user id set earlier is kept,
	 * since it is static.
	 */
	public static void start(Context context, String id, String key) {
		appId = id;
		secretKey = key;
		instance = new TapjoyConnect(context);
	}

	public static TapjoyConnect getInstance() {
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
	}

	/**
	 * The id set by setUserId, else the device's own id.
	 */
	public static String getUserId() {
		// Before start there is no instance, so this returns null. The device id, once read, is
		// cached and not read again.
		if (userId == null && instance != null) {
			userId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return userId;
	}

	public static String getSecretKey() {
		return secretKey;
	}

	/**
	 * The query parameters every request carries.
	 */
	public static String getUrlParams() {
		return "app_id=" + android.net.Uri.encode(appId);
	}
}
