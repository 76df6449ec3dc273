/*
 * Owns a one-at-a-time mission popup over the activity's root view. The constructor loads the
 * checkmark image, whose scaled height becomes the popup height, and queues PopupSetupTask.
 * ShowPopupTask adds a PopupView, and dismiss queues HidePopupTask. All view work is posted to the
 * UI thread.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import torratra.petwars.R;

import pw.MissionsView;

public final class MissionsPopup
{
	public Activity activity;
	MissionsView missionsView;

	RelativeLayout.LayoutParams layoutParams;
	PopupView popupView;
	RelativeLayout layout;
	ViewGroup rootView;
	boolean canShow;
	int screenWidth, screenHeight;

	public ScaledImage image;

	public MissionsPopup(Activity activity, MissionsView missionsView)
	{
		this.activity = activity;
		this.missionsView = missionsView;

		final float imgRatio = this.missionsView.scaleY * 0.4F;
		image = new ScaledImage(R.drawable.checkmark, imgRatio, imgRatio);
		image.loadScaled();

		this.activity.runOnUiThread(new PopupSetupTask(this));
	}

	final void dismiss()
	{
		activity.runOnUiThread(new HidePopupTask(this));
	}
}
