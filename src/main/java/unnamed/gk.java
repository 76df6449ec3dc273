package unnamed;

/**
 * Sends report URLs to the offer service off the calling thread.
 */
public final class gk {
	private static final gk instance = new gk();

	public static gk a() {
		return instance;
	}

	/**
	 * Sends the URL once in the background; a failure is only logged by HttpRequester.
	 */
	public void a(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpRequester.send(url, "");
			}
		}).start();
	}
}
