/*
 * Adds the game's missions view into the owning view's layout, printing any exception rather than
 * propagating it.
 */
package unnamed;

import pw.MissionsView;

public final class AttachMissionsViewTask implements Runnable
{
	final MissionsView view;

	public AttachMissionsViewTask(MissionsView v)
	{
		view = v;
	}

	@Override
	public final void run()
	{
		try
		{
			view.layout.addView(view.game.missionsView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
