/*
 * Runs on the UI thread to take the window's root view and create the popup layout. Until it runs,
 * canShow stays false, so ShowPopupTask returns without showing.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

final class PopupSetupTask implements Runnable
{
	final MissionsPopup owner;

	PopupSetupTask(MissionsPopup popup)
	{
		owner = popup;
	}

	@Override
	public final void run()
	{
		owner.rootView = ((ViewGroup) owner.activity.getWindow().getDecorView().getRootView());
		owner.layout = new RelativeLayout(owner.activity);
		owner.canShow = true;
	}
}
