/*
 * Removes the game's missions view from the layout when run; exceptions propagate.
 */
package unnamed;

import pw.MissionsView;

public final class ViewRemover implements Runnable
{

	final MissionsView missionsView;

	public ViewRemover(MissionsView missionsView)
	{
		this.missionsView = missionsView;
	}

	@Override
	public final void run()
	{
		missionsView.layout.removeView(missionsView.game.missionsView);
	}
}
