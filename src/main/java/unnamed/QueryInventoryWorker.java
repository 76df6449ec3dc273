/*
 * Runs an inventory query on whichever thread executes it. Any exception becomes a result with
 * BillingHelper.ERROR_BAD_RESPONSE and a null inventory. It then calls helper.flagEndAsync and
 * posts the result and inventory to the listener through the handler, so the listener runs on the
 * handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.List;

/**
 * Runs an inventory query off the UI thread and posts the result to the listener through the
 * given handler.
 */
public final class QueryInventoryWorker implements Runnable
{
	final BillingHelper helper;
	final boolean querySkuDetails;
	final Object moreSkus;
	final Handler handler;
	final InventoryQueryListener listener;

	public QueryInventoryWorker(BillingHelper helper, boolean querySkuDetails, Object moreSkus, Handler handler, InventoryQueryListener listener)
	{
		this.helper = helper;
		this.querySkuDetails = querySkuDetails;
		this.moreSkus = moreSkus;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		BillingResult result = new BillingResult(0, "Inventory refresh successful.");
		Inventory inv = null;
		try
		{
			inv = helper.queryInventory(querySkuDetails, (List) moreSkus);
		}
		catch (Exception e)
		{
			result = new BillingResult(BillingHelper.ERROR_BAD_RESPONSE, "Error refreshing inventory: " + e.getMessage());
		}
		// Reached after both success and failure, always before the listener is posted.
		helper.flagEndAsync();
		final BillingResult finalResult = result;
		final Inventory finalInv = inv;
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryFinished(finalResult, finalInv);
			}
		});
	}
}
