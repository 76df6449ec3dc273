/*
 * Finishes BillingHelper setup once Android has bound the billing service. It stores the service
 * interface in the helper and asks whether in-app items are supported at API version 3. Only a
 * zero answer sets setupDone, which checkSetup requires before the helper's other operations.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;

/**
 * Finishes billing setup once the billing service is connected: checks that in-app billing
 * (version 3) is supported and tells the setup listener.
 */
public final class BillingServiceConnection implements ServiceConnection
{
	final BillingHelper helper;
	final SetupFinishedListener listener;

	public BillingServiceConnection(BillingHelper helper, SetupFinishedListener listener)
	{
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder)
	{
		helper.logDebug("Billing service connected.");
		helper.service = InAppBillingService.asInterface(binder);
		// A nonzero code leaves setupDone false, and the listener gets that code.
		int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), BillingHelper.ITEM_TYPE_INAPP);
		if (response != 0)
		{
			listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
			return;
		}
		helper.setupDone = true;
		listener.onSetupFinished(new BillingResult(0, "Setup successful."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		helper.logDebug("Billing service disconnected.");
		// setupDone is left as it was.
		helper.service = null;
	}
}
