package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) helper: BillingManager binds the service through
 * serviceConnection; then it launches purchase flows, reads the purchase result the activity
 * hands back, queries owned items and consumes them. One asynchronous operation runs at a time;
 * a consume asked for meanwhile waits for its turn. Only purchases signed with the app's key count.
 */
public final class BillingHelper
{
	static final String ITEM_TYPE_INAPP = "inapp";

	// The helper's own response codes
	static final int ERROR_BAD_RESPONSE = -1002;
	static final int ERROR_VERIFICATION_FAILED = -1003;
	static final int ERROR_USER_CANCELLED = -1005;
	static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int ERROR_MISSING_TOKEN = -1007;
	static final int ERROR_UNKNOWN = -1008;

	public boolean debugLogging = false;
	public boolean setupDone = false;
	/**
	 * Read and written under this object's lock in flagStartAsync, flagEndAsync and inTurn.
	 */
	boolean asyncInProgress = false;
	String asyncOperation = "";

	public Context context;
	public BillingServiceConnection serviceConnection;
	InAppBillingService service;

	/** The app's public key for the store, as given (base64 X.509), that purchases are checked with. */
	String signatureBase64;
	/** Whether the last inventory query failed, or left out an owned item whose signature did not verify. */
	boolean queryFailed;
	/** Operations asked for while another one ran, each started in turn as the one before ends. */
	final List<Runnable> waiting = new ArrayList<Runnable>();

	/**
	 * The request code of the purchase flow in progress. handleActivityResult answers only to it.
	 */
	int requestCode;
	PurchaseFinishedListener purchaseListener;
	String purchasingItemType;

	public BillingHelper(Activity activity, String base64PublicKey)
	{
		// Keeps the application context, which lives as long as the process rather than the
		// activity.
		context = activity.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	public void logDebug(String msg)
	{
		if (debugLogging)
		{
			Log.d("BillingHelper", msg);
		}
	}

	public void checkSetup(String operation)
	{
		if (!setupDone)
		{
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	public synchronized void flagStartAsync(String operation)
	{
		// This throws instead of waiting. Only inTurn queues work behind a running operation.
		if (asyncInProgress)
		{
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public synchronized void flagEndAsync()
	{
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = "";
		asyncInProgress = false;
		if (!waiting.isEmpty())
		{
			// The turn passes straight to the next waiting job. It starts while the lock is held,
			// so no other caller can slip in first.
			inTurn(waiting.remove(0));
		}
	}

	/** Starts job on its own thread as the next async operation once none runs; job ends it. */
	synchronized void inTurn(Runnable job)
	{
		if (asyncInProgress)
		{
			waiting.add(job);
			return;
		}
		// Every queued job carries the label consume, afterConsumes ones too. The label only
		// appears in logs and error messages.
		flagStartAsync("consume");
		// The job must call flagEndAsync when done, or every later job waits forever.
		new Thread(job).start();
	}

	/** Whether signature is the SHA1withRSA signature of data under the app's key. */
	boolean verify(String data, String signature)
	{
		try
		{
			// The key is decoded and parsed on every call. A malformed key or signature makes this
			// return false.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT))));
			// The signature covers the exact JSON text the store returned, so the text must reach
			// this point unchanged.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			logDebug("Purchase signature does not verify: " + e);
			return false;
		}
	}

	/**
	 * Asks the store for the purchase screen of sku and opens it; the result comes back through
	 * the activity to handleActivityResult under requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String extraData)
	{
		checkSetup("launchPurchaseFlow");
		// Stays set until handleActivityResult ends it. Until then, flagStartAsync throws and
		// inTurn jobs wait.
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		// Asks billing API version 3 for the buy intent of an in-app item.
		Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response != 0)
		{
			// The store refused to start the flow. The flag is released at once, because no
			// activity result will come.
			flagEndAsync();
			if (listener != null)
			{
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
			}
			return;
		}
		// Saved just before the screen opens. handleActivityResult matches the returned request
		// code against it.
		this.requestCode = requestCode;
		purchaseListener = listener;
		purchasingItemType = ITEM_TYPE_INAPP;
		service.startPurchaseScreen(act, requestCode, (Intent) buyIntentBundle.getParcelable("BUY_INTENT"));
	}

	/**
	 * Reads a purchase screen's result; returns false when the request code is not the one of the
	 * purchase flow, so the caller handles the result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != this.requestCode)
		{
			// Results for other request codes pass through untouched, and the async flag stays
			// set.
			return false;
		}
		checkSetup("handleActivityResult");
		// Ended before any listener runs, so a listener may start the next operation, such as a
		// consume.
		flagEndAsync();

		BillingResult result;
		if (data == null)
		{
			result = new BillingResult(ERROR_BAD_RESPONSE, "Null data in IAB result");
			if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
			return true;
		}
		// A missing RESPONSE_CODE reads as 0, which means success.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		if (resultCode == Activity.RESULT_OK && responseCode == 0)
		{
			if (purchaseData == null || dataSignature == null)
			{
				result = new BillingResult(ERROR_UNKNOWN, "IAB returned null purchaseData or dataSignature");
				if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
				return true;
			}
			BillingPurchase purchase;
			try
			{
				// Parsed before verification, so a failed check can still name the sku.
				purchase = new BillingPurchase(purchasingItemType, purchaseData, dataSignature);
			}
			catch (Exception e)
			{
				result = new BillingResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data.");
				if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
				return true;
			}
			if (!verify(purchaseData, dataSignature))
			{
				result = new BillingResult(ERROR_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku);
				// The failure still carries the purchase, so listeners must check isSuccess before
				// granting anything.
				if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, purchase);
				return true;
			}
			if (purchaseListener != null)
			{
				purchaseListener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			// The screen closed normally but the store reports an error. Its own code is passed
			// on, with its message when there is one.
			String reason = data.getStringExtra("RESPONSE_MESSAGE");
			result = new BillingResult(responseCode, reason != null ? reason : "Problem purchasing item.");
			if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			result = new BillingResult(ERROR_USER_CANCELLED, "User canceled.");
			if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
		}
		else
		{
			result = new BillingResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			if (purchaseListener != null) purchaseListener.onPurchaseFinished(result, null);
		}
		return true;
	}

	/**
	 * Blocking: reads the owned items and, when asked, the listings of the owned and the given
	 * SKUs, leaving out owned items whose signature does not verify. Throws when the store answers
	 * with an error.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List moreSkus)
	{
		checkSetup("queryInventory");
		// Set before anything can throw, so a failed query leaves it true.
		queryFailed = true;
		Inventory inv = new Inventory();
		Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
		if (owned.getInt("RESPONSE_CODE") != 0)
		{
			throw new IllegalStateException("Error refreshing inventory (querying owned items): " + owned.getInt("RESPONSE_CODE"));
		}
		ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		boolean refused = false;
		try
		{
			// The two lists are parallel: entry i of signatureList signs entry i of dataList.
			for (int i = 0; i < dataList.size(); i++)
			{
				if (!verify(dataList.get(i), signatureList.get(i)))
				{
					// An item that fails verification is left out and flagged through queryFailed.
					// Nothing is thrown.
					refused = true;
					continue;
				}
				BillingPurchase p = new BillingPurchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
				// Keyed by sku, so a later purchase of the same sku replaces the earlier one.
				inv.purchases.put(p.sku, p);
			}
			if (querySkuDetails)
			{
				ArrayList<String> skus = new ArrayList<String>(inv.purchases.keySet());
				if (moreSkus != null)
				{
					for (Object sku : moreSkus)
					{
						// Duplicates are skipped, so each sku is asked for once.
						if (!skus.contains(sku)) skus.add((String) sku);
					}
				}
				// With no skus at all, no details request is made.
				if (skus.size() > 0)
				{
					Bundle query = new Bundle();
					query.putStringArrayList("ITEM_ID_LIST", skus);
					Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
					if (details.getInt("RESPONSE_CODE") != 0)
					{
						throw new IllegalStateException("Error refreshing inventory (querying prices of items): " + details.getInt("RESPONSE_CODE"));
					}
					for (String json : details.getStringArrayList("DETAILS_LIST"))
					{
						SkuInfo d = new SkuInfo(json);
						inv.skuDetails.put(d.sku, d);
					}
				}
			}
		}
		catch (org.json.JSONException e)
		{
			// JSONException is checked, so it is wrapped to match the unchecked errors above.
			throw new IllegalStateException("Error parsing JSON response while refreshing inventory.", e);
		}
		// Reached only on success. A true value here means some owned item was refused.
		queryFailed = refused;
		return inv;
	}

	/**
	 * Consumes the purchase on a background thread once the operations asked for before it have
	 * ended, so it can be bought again, and tells the listener on the calling thread.
	 */
	public void consumeAsync(final BillingPurchase purchase, final ConsumeFinishedListener listener)
	{
		checkSetup("consume");
		// Created on the calling thread, which must have a Looper. The listener is posted back to
		// that thread.
		final Handler handler = new Handler();
		inTurn(new Runnable()
		{
			public void run()
			{
				final BillingResult result = consume(purchase);
				handler.post(new Runnable()
				{
					public void run()
					{
						// listener is called without a null check.
						listener.onConsumeFinished(purchase, result);
					}
				});
				// Ended after posting, so the next queued job may start before the listener has
				// run.
				flagEndAsync();
			}
		});
	}

	/** Runs done on the calling thread after the consumes asked for before have finished. */
	public void afterConsumes(final Runnable done)
	{
		final Handler handler = new Handler();
		inTurn(new Runnable()
		{
			public void run()
			{
				// done runs only after every job queued before it, since jobs take their turns in
				// order.
				handler.post(done);
				flagEndAsync();
			}
		});
	}

	BillingResult consume(BillingPurchase purchase)
	{
		// optString gives an empty string for a missing token, hence the length check.
		if (purchase.token == null || purchase.token.length() == 0)
		{
			return new BillingResult(ERROR_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.sku);
		}
		// A blocking call to the store, made on the job's own thread.
		int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
		if (response != 0)
		{
			return new BillingResult(response, "Error consuming sku " + purchase.sku);
		}
		return new BillingResult(0, "Successful consume of sku " + purchase.sku);
	}
}
