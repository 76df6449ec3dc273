package unnamed;

/**
 * Told when a purchase flow finishes; the purchase is null when it failed.
 */
public interface PurchaseFinishedListener
{
	/**
	 * Check result before using purchase, which is null on failure.
	 */
	void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
