package unnamed;

import android.os.Handler;

import java.util.Arrays;

/**
 * After billing connects, queries owned items on a background thread and reports them to the
 * inventory listener.
 */
final class SetupListener implements SetupFinishedListener
{
	final BillingManager owner;

	SetupListener(BillingManager manager)
	{
		owner = manager;
	}

	@Override
	public final void onSetupFinished(BillingResult result)
	{
		String applicationName = owner.game.platform2.appName;
		if (!result.isSuccess())
		{
			String applicationName2 = owner.game.platform2.appName;
			String err = "Problem setting up in-app billing: " + result;
			return;
		}

		// IAB is fully set up. Now, let's get an inventory of stuff we own, with the listings of every
		// product the shop sells, which ConsumeListener reads after each purchase.
		String applicationName3 = owner.game.platform2.appName;
		BillingHelper mHelper = owner.billingHelper;
		InventoryQueryListener gotInventoryListener = owner.inventoryListener;

		// Created on the calling thread so QueryInventoryWorker can post its result back to it.
		Handler handler = new Handler();
		mHelper.checkSetup("queryInventory");
		// Marks an async operation as running before the worker starts.
		mHelper.flagStartAsync("refresh inventory");
		new Thread(new QueryInventoryWorker(mHelper, true, Arrays.asList(owner.game.shopMenu.productIds), handler, gotInventoryListener)).start();

	}
}
