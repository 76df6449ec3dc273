/*
 * Loads a URL into a WebView only if no market intent has been launched by the time this runs; the
 * load is posted to the manager's handler.
 */
package unnamed;

import android.webkit.WebView;

import com.heyzap.house.Manager;
import com.heyzap.house.handler.ClickHandler;

public final class WebViewLoadFallbackTask
implements Runnable
{
	final ClickHandler clickHandler;
	
	final WebView view;
	final String url;

	public WebViewLoadFallbackTask (ClickHandler clickHandler, WebView view, String url)
	{
		this.clickHandler = clickHandler;
		
		this.view = view;
		this.url = url;
	}

	@Override
	public final void run ()
	{
		if (!clickHandler.marketIntentLaunched.get ())
		{
			Manager.handler.post (new WebViewLoadFallbackRunnable (this));
		}
	}
}
