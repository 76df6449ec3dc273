package unnamed;

/**
 * Told when consuming a purchase finishes.
 */
public interface ConsumeFinishedListener
{
	/**
	 * purchase is the one passed to consumeAsync. Check result before treating it as consumed.
	 */
	void onConsumeFinished(BillingPurchase purchase, BillingResult result);
}
