package unnamed;

/**
 * Handles the Play purchase result, consuming the item so the same SKU can be bought again.
 */
final class PurchaseListener implements PurchaseFinishedListener
{
	final BillingManager owner;

	PurchaseListener(BillingManager manager)
	{
		owner = manager;
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, BillingPurchase purchase)
	{
		String applicationName = owner.game.platform2.appName;
		String mes = "Purchase finished: " + result + ", purchase: " + purchase;

		if (result.isFailure())
		{
			// A cancel leaves the shop idle; the store's network failure (2) and any other refusal,
			// a purchase whose signature does not verify too, show their status texts.
			int r = result.response;
			owner.game.shopMenu.purchaseState = (byte) (r == BillingHelper.ERROR_USER_CANCELLED || r == 1 ? 0 : r == 2 ? -3 : -2);
			// Response -1005 skips the error message.
			if (result.response != -1005)
			{
				String applicationName3 = owner.game.platform2.appName;
				String err = "Error purchasing: " + result;
			}
			return; 
		}

		String applicationName4 = owner.game.platform2.appName;

		// Only the SKU this manager last started is consumed; other purchase results are ignored.
		if (purchase.sku.equals(owner.pendingSku))
		{
			String applicationName5 = owner.game.platform2.appName;
			// Consume this item, instead of just purchasing it
			owner.billingHelper.consumeAsync(purchase, owner.consumeListener);
		}
	}
}
