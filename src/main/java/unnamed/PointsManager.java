package unnamed;

import android.content.Context;

/**
 * Made by TapjoyManager.init with the app's context.
 */
public final class PointsManager {
	final Context context;

	/**
	 * The constructor only stores the context.
	 */
	public PointsManager(Context context) {
		this.context = context;
	}
}
