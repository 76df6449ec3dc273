/*
 * Handles an ad click: records a click event with its time, then, if the model's onClick accepts
 * it, shows a loading dialog for three seconds, notifies the request's status listener with the
 * model's tag and opens the market URL. If onClick returns false, only the event is recorded.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.heyzap.analytics.MetricsTracker;
import com.heyzap.house.Manager;
import com.heyzap.house.handler.ClickHandler;
import com.heyzap.internal.Logger;

public final class ClickRunnable
implements Runnable
{
	final ClickHandler clickHandler;
	
	final Context context;
	final String url, marketUrl;

	public ClickRunnable (ClickHandler clickHandler, Context context, String url, String marketUrl)
	{
		this.clickHandler = clickHandler;
		
		this.context = context;
		this.url = url;
		this.marketUrl = marketUrl;
	}

	@Override
	public final void run ()
	{
		MetricsTracker.getEvent (clickHandler.model).adClicked (true).adClickedTime (System.currentTimeMillis ()).commit ();

		if (clickHandler.model.onClick (context, url))
        {
			try {
				// A failure to show the dialog is traced and the click flow continues.
				final ProgressDialog dialog = ProgressDialog.show(context, "", "Loading...", true);
				Manager.handler.postDelayed(
					new DialogDismisser (this, dialog), 3000
				);
			}
			catch (Exception e) {Logger.trace (e);}
			
			if (clickHandler.model.getAdRequest () != null)
			{
				clickHandler.model.getAdRequest ().getOnStatusListener ().onClick (clickHandler.model.getTag ());
			}
			
			clickHandler.gotoMarket (context, marketUrl);
        }
	}
}
