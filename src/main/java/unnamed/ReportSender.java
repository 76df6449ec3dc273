package unnamed;

/**
 * Sends report URLs to the offer service off the calling thread.
 */
public final class ReportSender {
	private static final ReportSender instance = new ReportSender();

	public static ReportSender getInstance() {
		return instance;
	}

	/**
	 * Sends the URL once in the background; a failure is only logged by HttpRequester.
	 */
	public void send(final String url) {
		// Each call gets a new thread, so sends are neither queued nor ordered, and the caller
		// never learns the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequester.send(url, "");
			}
		}).start();
	}
}
