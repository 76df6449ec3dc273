package unnamed;

/**
 * Keeps the latest inventory, which ConsumeListener needs to read SKU prices.
 */
final class InventoryListener implements InventoryQueryListener
{
	final BillingManager owner;

	InventoryListener(BillingManager manager)
	{
		owner = manager;
	}

	@Override
	public final void onQueryFinished(BillingResult result, Inventory inv)
	{
		String applicationName = owner.game.platform2.appName;
		if (result.isFailure())
		{
			// handle failure here
			String applicationName2 = owner.game.platform2.appName;
			String reason = "Failed to query inventory: " + result;
		}
		else
		{
			String applicationName2 = owner.game.platform2.appName;
			// Only a successful query replaces the inventory, so after a failure the previous one,
			// or null, remains.
			owner.inventory = inv;
			String applicationName3 = owner.game.platform2.appName;
		}
		// Billing is ready now: a restore asked for before runs (its query fails again if this one did).
		StoreBilling shop = owner.game.shopMenu;
		if (shop.pendingRestore)
		{
			shop.pendingRestore = false;
			owner.restorePurchases();
		}
	}
}
