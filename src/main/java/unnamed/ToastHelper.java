package unnamed;

import android.app.Activity;

/**
 * Shows the cross-promotion debug toasts on the host's context while enabled.
 */
public final class ToastHelper {
	/**
	 * Public fields set by the owner; nothing here initialises them.
	 */
	public Activity activity;
	public boolean enabled;
	public GameController host;
}
