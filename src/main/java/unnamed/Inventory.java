package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product listings, by SKU, as returned by an inventory query.
 */
public final class Inventory
{
	/**
	 * Both maps are final: a query fills them but never replaces them.
	 */
	public final Map<String, BillingPurchase> purchases = new HashMap<String, BillingPurchase>();
	public final Map<String, SkuInfo> skuDetails = new HashMap<String, SkuInfo>();
}
