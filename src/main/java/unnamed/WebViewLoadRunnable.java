/*
 * Loads the task's URL into the task's WebView.
 */
package unnamed;

final class WebViewLoadRunnable
implements Runnable
{
	final WebViewLoadTask task;

	WebViewLoadRunnable (WebViewLoadTask task)
	{
		this.task = task;
	}

	@Override
	public final void run ()
	{
		task.view.loadUrl (task.url);
	}
}
