/*
 * Turns one purchase record from the store into fields. Missing keys become empty strings or zero
 * instead of errors, so only JSON that cannot be parsed throws. BillingHelper builds one from each
 * purchase-data string and signature the store returns.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the JSON purchase data with its signature.
 */
public final class BillingPurchase
{
	public final String itemType;
	public final String orderId;
	public final String packageName;
	public final String sku;
	public final long purchaseTime;
	public final int purchaseState;
	public final String developerPayload;
	public final String token;
	public final String originalJson;
	public final String signature;

	public BillingPurchase(String itemType, String json, String signature) throws JSONException
	{
		this.itemType = itemType;
		// Keeps the exact string as received, which toString shows whole.
		this.originalJson = json;
		JSONObject o = new JSONObject(json);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// Reads "token" and falls back to "purchaseToken" when that key is absent. With both
		// absent the token is empty, which BillingHelper.consume answers with ERROR_MISSING_TOKEN.
		token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}

	@Override
	public String toString()
	{
		return "BillingPurchase(type:" + itemType + "):" + originalJson;
	}
}
