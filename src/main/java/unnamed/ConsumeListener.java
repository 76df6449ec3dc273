/*
 * Handles the end of a consume. On success it credits the product only when the payload stored for
 * that SKU is non-empty and equals the purchase's developer payload. It then clears that payload,
 * reports a restored purchase once, and records the sale. Failures and mismatches only build a
 * message string and credit nothing.
 */
package unnamed;

import com.apptentive.android.sdk.Apptentive;

final class ConsumeListener implements ConsumeFinishedListener
{
	final BillingManager owner;

	ConsumeListener(BillingManager manager)
	{
		owner = manager;
	}

	@Override
	public final void onConsumeFinished(BillingPurchase purchase, BillingResult result)
	{
		String applicationName = owner.game.platform2.appName;
		String mes = "Consumption finished. Purchase: " + purchase + ", result: " + result;

		if (result.isSuccess())
		{
			String applicationName2 = owner.game.platform2.appName;
			String expectedPayload = owner.game.platform2.getPrefString(purchase.sku, "");
			// An empty stored payload fails this test, and clearing it below means a second
			// consume of the same SKU credits nothing.
			if (expectedPayload.length() > 0 && expectedPayload.equals(purchase.developerPayload))
			{
				// Credit the purchased product
				owner.game.shopMenu.applyProduct(purchase.sku);

				// Reset pending purchase data
				owner.game.platform2.setPrefString(purchase.sku, "");

				if (owner.unfinishedPurchase)
				{
					owner.game.platform2.showMessageDialog("Unfinished Purchase Completed",
							"Previously unfinished purchase has been processed. Order ID " + purchase.orderId
							+ " is now completed.");
					owner.unfinishedPurchase = false;
				}

				// A SKU missing from the inventory listings leaves details null. The catch then
				// skips the tracking, but the product has already been credited.
				SkuInfo details = owner.inventory.skuDetails.get(purchase.sku);
				try 
				{
					CommerceRecord record = new CommerceRecord(purchase.orderId, details.price, details.currency);
					CommerceTracker.getInstance().record(record);
					Apptentive.engage(owner.game.platform2.activity, purchase.sku);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				String applicationName3 = owner.game.platform2.appName;
				String err = "Error while consuming. Payload=" + expectedPayload + " server=" + purchase.developerPayload;
			}
		}
		else
		{
			String applicationName5 = owner.game.platform2.appName;
			String err = "Error while consuming: " + result;
		}
		String applicationName6 = owner.game.platform2.appName;
	}
}
