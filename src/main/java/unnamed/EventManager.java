package unnamed;

import android.content.Context;

/**
 * Made by TapjoyManager.init with the app's context.
 */
public final class EventManager {
	final Context context;

	public EventManager(Context context) {
		// Only keeps the context. Nothing else is set up here.
		this.context = context;
	}
}
