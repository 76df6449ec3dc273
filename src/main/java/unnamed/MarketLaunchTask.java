/*
 * Opens the market intent for a URL unless the click handler's flag shows one was launched
 * already; the flag is read when this runs.
 */
package unnamed;

import android.content.Context;

import com.heyzap.house.handler.ClickHandler;

public final class MarketLaunchTask
implements Runnable
{
	final ClickHandler clickHandler;
	
	final Context context;
	final String url;

	public MarketLaunchTask (ClickHandler clickHandler, Context context, String url)
	{
		this.clickHandler = clickHandler;
		this.context = context;
		this.url = url;
	}
	
	@Override
	public final void run ()
	{
		if (!clickHandler.marketIntentLaunched.get ())
		{
			clickHandler.launchMarketIntent (context, url);
		}
	}
}
