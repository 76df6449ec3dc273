/*
 * Watches a WebView for URLs the click handler treats as market links. Page starts and resource
 * loads both run launchIfMarket, and when it reports a launch the WebView stops loading; the other
 * overrides only call the base class.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.heyzap.house.handler.ClickHandler;

public final class MarketWebViewClient
extends WebViewClient
{
	final ClickHandler clickHandler;
	
	final Context context;

	public MarketWebViewClient (ClickHandler clickHandler, Context context)
	{
		this.clickHandler = clickHandler;
		this.context = context;
	}

	@Override
	public final boolean shouldOverrideUrlLoading (WebView view, String url)
	{
		// The base result lets the WebView load each URL itself, so onPageStarted and
		// onLoadResource still see them.
		return super.shouldOverrideUrlLoading (view, url);
	}

	@Override
	public final void onLoadResource (WebView view, String url)
	{
		super.onLoadResource (view, url);
		if (clickHandler.launchIfMarket (context, url))
		{
			view.stopLoading ();
		}
	}
	
	@Override
	public final void onPageStarted (WebView view, String url, Bitmap bitmap)
	{
		super.onPageStarted (view, url, bitmap);
		if (clickHandler.launchIfMarket (context, url))
		{
			view.stopLoading ();
		}
	}
	
	@Override
	public final void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError (view, errorCode, description, failingUrl);
	}
	
	@Override
	public final void onPageFinished (WebView view, String url)
	{
		super.onPageFinished (view, url);
	}
}
