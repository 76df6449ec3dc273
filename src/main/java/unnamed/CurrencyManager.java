package unnamed;

import android.content.Context;

/**
 * Made by TapjoyManager.init with the app's context.
 */
public final class CurrencyManager {
	final Context context;

	public CurrencyManager(Context context) {
		// Only keeps the context. Nothing else is set up here.
		this.context = context;
	}
}
