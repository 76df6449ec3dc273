/*
 * Queries the inventory for the given SKUs and starts a consume for each one still owned. Each
 * such purchase is marked unfinished, so ConsumeListener reports it when credited. pendingSku ends
 * as the last owned SKU.
 */
package unnamed;

import java.util.List;

final class RestorePurchasesTask implements Runnable
{
	final BillingManager owner;

	private final List skus;

	RestorePurchasesTask(BillingManager manager, List list)
	{
		owner = manager;
		this.skus = list;
	}

	@Override
	public final void run()
	{
		try
		{
			// The inventory is returned directly, so this blocks the running thread. A thrown
			// exception skips every consume and is printed.
			Inventory inv = owner.billingHelper.queryInventory(false, this.skus);
			for (int i = 0; i < this.skus.size(); i++)
			{
				final BillingPurchase purchase = inv.purchases.get((String) this.skus.get(i));
				if (purchase != null)
				{
					owner.unfinishedPurchase = true;
					owner.pendingSku = (String) skus.get(i);
					owner.pendingPayload = owner.game.platform2.getPrefString(owner.pendingSku, ""); 
					String sku = purchase.sku;
					owner.billingHelper.consumeAsync(purchase, owner.consumeListener);
				}
			}
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
