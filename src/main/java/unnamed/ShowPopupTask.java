/*
 * Builds and shows a mission popup on the UI thread, after PopupSetupTask has created the layout
 * and root view. It claims canShow, measures the screen, and sizes a PopupView to the button
 * sprite's width and the checkmark's height. It then centers the popup horizontally and attaches
 * it through the layout. Calls made while a popup is up return at once.
 */
package unnamed;

import android.graphics.Point;
import android.view.Display;
import android.widget.RelativeLayout;

public final class ShowPopupTask implements Runnable
{
	private final MissionState missions;
	private final int position;

	final MissionsPopup owner;

	public ShowPopupTask(MissionsPopup popup, MissionState data, int position)
	{
		owner = popup;

		this.missions = data;
		this.position = position;
	}

	@Override
	public final void run()
	{
		String allowCall = "allowCall=" + owner.canShow;
		/*
		 * Allow only one call while the animation is
		 * showing or hiding
		 */
		boolean show = owner.canShow;
		if (show)
		{
			owner.canShow = show = false;
		}
		else
		{
			return;
		}

		final Display display = owner.activity.getWindowManager().getDefaultDisplay();
		final Point size = new Point();
		// Where Display.getSize is absent, the NoSuchMethodError falls back to the older width and
		// height getters.
		try
		{
			display.getSize(size);
			owner.screenWidth = size.x;
			owner.screenHeight = size.y;
		}
		catch (NoSuchMethodError ignore)
		{
			owner.screenWidth = display.getWidth();
			owner.screenHeight = display.getHeight();
		}

		final int width = owner.missionsView.buttonSprite.targetSize.x;
		final int height = owner.image.targetSize.y;

		owner.popupView = new PopupView(owner, owner.activity, "", missions, width, position);

		owner.popupView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		owner.layoutParams = new RelativeLayout.LayoutParams(width, height);
		owner.layoutParams.leftMargin = (owner.screenWidth - width) / 2;
		// Position 1 pins the popup to the top edge and 2 to the bottom. Any other value keeps the
		// default topMargin of 0.
		if (position == 1)
			owner.layoutParams.topMargin = 0;
		else if (position == 2)
			owner.layoutParams.topMargin = owner.screenHeight - height;

		String debug = "showPopup   width=" + owner.screenWidth + " height=" + owner.screenHeight;

		owner.popupView.setLayoutParams(owner.layoutParams);

		owner.layout.addView(owner.popupView);
		owner.rootView.addView(owner.layout);
	}
}
