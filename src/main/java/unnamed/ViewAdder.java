/*
 * Adds the game's missions view to the layout when run, printing any exception instead of
 * propagating it.
 */
package unnamed;

import pw.MissionsView;

public final class ViewAdder implements Runnable
{
	final MissionsView missionsView;

	public ViewAdder(MissionsView missionsView)
	{
		this.missionsView = missionsView;
	}

	@Override
	public final void run()
	{
		try
		{
			missionsView.layout.addView(missionsView.game.missionsView);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
