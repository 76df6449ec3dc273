package unnamed;

/**
 * Told once the billing service connection has been set up, or has failed to.
 */
public interface SetupFinishedListener
{
	/**
	 * Inspect result to tell success from failure; there is no separate failure callback.
	 */
	void onSetupFinished(BillingResult result);
}
