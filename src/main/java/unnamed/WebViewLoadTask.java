/*
 * Checks when it runs whether a market intent was launched; if not, posts a WebViewLoadRunnable to
 * the manager's handler to load the URL.
 */
package unnamed;

import android.webkit.WebView;

import com.heyzap.house.Manager;
import com.heyzap.house.handler.ClickHandler;

public final class WebViewLoadTask
implements Runnable
{
	final ClickHandler clickHandler;
	
	final WebView view;
	final String url;

	public WebViewLoadTask (ClickHandler clickHandler, WebView view, String url)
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
			Manager.handler.post (new WebViewLoadRunnable (this));
		}
	}
}
