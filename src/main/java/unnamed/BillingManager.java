package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up Google Play billing and holds the pending SKU and payload plus the listeners for
 * inventory, purchase and consume results.
 */
public final class BillingManager
{
	Inventory inventory;
	boolean unfinishedPurchase;
	GameContext game;
	public BillingHelper billingHelper;

	String pendingSku;
	/**
	 * Starts empty so ConsumeListener sees no saved payload until a purchase sets one.
	 */
	String pendingPayload = "";

	// Listeners
	InventoryQueryListener inventoryListener = new InventoryListener(this);
	PurchaseFinishedListener purchaseFinishedListener = new PurchaseListener(this);
	ConsumeFinishedListener consumeListener = new ConsumeListener(this);


	public BillingManager(GameContext game)
	{
		this.game = game;
		billingHelper = new BillingHelper(this.game.platform2.activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		if(this.game.platform2.ready)
		{
			billingHelper.debugLogging = true;
		}
		else
		{
			billingHelper.debugLogging = false;
		}
		String applicationName = game.platform2.appName;
		// Initialize the plugin helper
		BillingHelper mHelper = billingHelper;
		SetupFinishedListener mSetupFinishedListener = new SetupListener(this);

		// Setting up a helper twice throws, so each BillingManager binds the billing service once.
		if (mHelper.setupDone)
		{
			throw new IllegalStateException("IAB helper is already set up.");
		}
		
		// Connection to IAB service
		mHelper.logDebug("Starting in-app billing setup.");
		mHelper.serviceConnection = new BillingServiceConnection(mHelper, mSetupFinishedListener);
		// Binding with BIND_AUTO_CREATE starts the billing service if needed; SetupListener runs
		// when the connection result arrives.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mHelper.context.bindService(serviceIntent, mHelper.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * On platform 0, queries every store SKU on the UI thread and consumes any owned ones, showing
	 * the restore's states in the shop; other platforms do nothing.
	 */
	public void restorePurchases()
	{
		try
		{
			if (GameController.isPlatform(0))
			{

				// Restoring purchases
				List<String> skuList = new ArrayList<String>();
				for (int i = 0; i < game.shopMenu.productIds.length; i++)
				{
					skuList.add(game.shopMenu.productIds[i]);
				}
				
				final StoreBilling shop = game.shopMenu;
				shop.purchaseState = shop.restoreStartState;
				shop.statusX = game.screenWidth2 / 2;
				shop.statusY = (int) (10 * game.scaleY);
				game.platform2.activity.runOnUiThread(new RestorePurchasesTask(this, skuList));
				// Once the consumes the task asked for have finished: restored, or an error when its
				// query failed.
				game.platform2.activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						billingHelper.afterConsumes(new Runnable()
						{
							public void run()
							{
								shop.purchaseState = billingHelper.queryFailed ? shop.restoreErrorState : shop.restoredState;
							}
						});
					}
				});
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
}
