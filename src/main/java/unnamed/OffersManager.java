package unnamed;

import android.content.Context;

import org.w3c.dom.Document;

/**
 * Holds what the points requests share: the context, the listeners and the amount to spend, and
 * reads the service's answers.
 */
public final class OffersManager {
	/**
	 * Static, so every OffersManager shares them; each must be set before a successful answer of
	 * its kind is handled.
	 */
	static CoinRequestListener coinRequestListener;
	static CurrencyListener currencyListener;
	final Context context;
	String pointsToSpend = "0";

	public OffersManager(Context context) {
		this.context = context;
	}

	/**
	 * An answer with Success "true" gives the listener the points; any other answer is refused.
	 */
	boolean handlePointsResponse(String response) {
		Document doc = HexXmlUtil.buildDocument(response);
		// Success must read exactly "true"; a missing Success element refuses the answer as well.
		if (doc == null || !"true".equals(HexXmlUtil.getNodeText(doc.getElementsByTagName("Success")))) {
			return false;
		}
		try {
			// A missing or non-integer Points makes parseInt throw, so the listener is not called
			// and false is returned.
			int points = Integer.parseInt(HexXmlUtil.getNodeText(doc.getElementsByTagName("Points")));
			coinRequestListener.onGetPoints(HexXmlUtil.getNodeText(doc.getElementsByTagName("CurrencyName")), points);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * As handlePointsResponse, for the balance left after spending.
	 */
	boolean handleSpendPointsResponse(String response) {
		Document doc = HexXmlUtil.buildDocument(response);
		if (doc == null || !"true".equals(HexXmlUtil.getNodeText(doc.getElementsByTagName("Success")))) {
			return false;
		}
		try {
			int points = Integer.parseInt(HexXmlUtil.getNodeText(doc.getElementsByTagName("Points")));
			currencyListener.onSpendPoints(HexXmlUtil.getNodeText(doc.getElementsByTagName("CurrencyName")), points);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
