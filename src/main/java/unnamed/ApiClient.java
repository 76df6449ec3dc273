package unnamed;

/**
 * Requests to the virtual-goods service, carrying the key given at construction.
 */
public final class ApiClient {
	private final String baseUrl;
	private final String key;

	public ApiClient(String baseUrl, String key) {
		this.baseUrl = baseUrl;
		this.key = key;
	}

	/**
	 * The user's purchased items from start on, at most max of them; null on failure.
	 */
	public String getStoreItems(int start, int max) {
		// The query is the key followed by start and max, e.g. start 0 and max 20 append
		// &start=0&max=20.
		return HttpRequester.send(baseUrl + "get_vg_store_items/purchased?", key + "&start=" + start + "&max=" + max);
	}
}
