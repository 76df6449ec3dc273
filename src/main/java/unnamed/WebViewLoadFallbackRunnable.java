/*
 * Loads the task's URL into the task's WebView, reading both from the task when it runs.
 */
package unnamed;

final class WebViewLoadFallbackRunnable
implements Runnable
{
	final WebViewLoadFallbackTask task;
	
	WebViewLoadFallbackRunnable (WebViewLoadFallbackTask task)
	{
		this.task = task;
	}

	@Override
	public final void run ()
	{
		task.view.loadUrl (task.url);
	}
}
