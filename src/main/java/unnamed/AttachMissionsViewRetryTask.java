package unnamed;

import pw.MissionsView;

/**
 * Repeats the same missions view attach as AttachMissionsViewTask, printing and ignoring any error.
 */
public final class AttachMissionsViewRetryTask implements Runnable
{
	final MissionsView view;

	public AttachMissionsViewRetryTask(MissionsView v)
	{
		view = v;
	}

	@Override
	public final void run()
	{
		try
		{
			// addView throws if missionsView already has a parent, for example after an earlier
			// attach worked. The exception is printed and dropped.
			view.layout.addView(view.game.missionsView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
