package unnamed;

/**
 * Told when an inventory query finishes, with the owned items when it succeeded.
 */
public interface InventoryQueryListener
{
	/**
	 * Check result before reading inv; owned items come only with a successful query.
	 */
	void onQueryFinished(BillingResult result, Inventory inv);
}
