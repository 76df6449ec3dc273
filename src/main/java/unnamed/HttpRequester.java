package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request to the offer service and returns the body, or null on any failure.
 */
public final class HttpRequester {
	/**
	 * The offer service's host named in the code.
	 */
	static final String SERVICE_URL = "https://ws.tapjoyads.com/";

	/**
	 * Where requests for the service go: the service, unless the tapjoy.url property points them
	 * elsewhere (a server on this machine).
	 */
	public static String serviceUrl = System.getProperty("tapjoy.url", SERVICE_URL);

	public static String send(String url, String params) {
		if (url == null) {
			return null;
		}
		// Only URLs under the service's prefix are redirected, and the rest of the path is kept
		// after serviceUrl.
		if (url.startsWith(SERVICE_URL)) {
			url = serviceUrl + url.substring(SERVICE_URL.length());
		}
		HttpURLConnection con = null;
		try {
			// params is appended as given, so it must bring its own separator and encoding.
			con = (HttpURLConnection) new URL(url + params).openConnection();
			// A connect over 15 s or a read over 30 s throws and ends as null.
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(30 * 1000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				TapjoyLog.error("HttpRequester", "HTTP " + con.getResponseCode() + " from " + url);
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response names.
			return out.toString("UTF-8");
		} catch (Exception e) {
			TapjoyLog.error("HttpRequester", "request failed: " + e.toString());
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
