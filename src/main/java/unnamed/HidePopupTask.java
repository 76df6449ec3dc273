/*
 * Tears the popup down on the UI thread by emptying and detaching its layout, then allows another
 * show.
 */
package unnamed;

final class HidePopupTask implements Runnable
{
	final MissionsPopup owner;

	HidePopupTask(MissionsPopup popup)
	{
		owner = popup;
	}

	@Override
	public final void run()
	{
		owner.layout.setClickable(false);
		owner.layout.removeAllViews();
		owner.rootView.removeView(owner.layout);
		owner.canShow = true;
	}
}
