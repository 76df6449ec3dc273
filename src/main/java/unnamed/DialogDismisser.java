/*
 * Closes the loading dialog that ClickRunnable schedules three seconds after a click; an
 * IllegalArgumentException from dismiss is only traced.
 */
package unnamed;

import android.app.ProgressDialog;

import com.heyzap.internal.Logger;

final class DialogDismisser
implements Runnable
{
	final ClickRunnable task;
	
	final ProgressDialog dialog;

	DialogDismisser (ClickRunnable task, ProgressDialog dialog)
	{
		this.task = task;
		this.dialog = dialog;
	}

	@Override
	public final void run ()
	{
		try
		{
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			Logger.trace (e);
		}
	}
}
