package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, read from the store's JSON details.
 */
public final class SkuInfo
{
	public final String sku;
	public final String price;
	public final String currency;

	public SkuInfo(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		// A missing key does not throw; only malformed JSON makes the constructor throw.
		sku = o.optString("productId");
		price = o.optString("price");
		currency = o.optString("price_currency_code");
	}
}
