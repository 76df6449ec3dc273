// Plain stand-in for Google Play's in-app billing service (version 3) and its purchase screen,
// not the real service: bindService reaches no store here, so BillingHelper talks to this.
// It answers as the store does to a user who does not pay: every purchase is refused and
// nothing is owned, unless a test's own call to setPaying(true) lets purchases through. Purchase
// data comes unsigned unless a test's own call hands it a key to sign with (setSigningKey).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService
{
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 6;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final InAppBillingService store = new InAppBillingService();

	/** The products published to this store: the 13 the game's shop sells. */
	private static final String[] CATALOG = {"coins1", "coins2", "coins3", "energin1", "energin2", "energin3",
		"combo1", "combo2", "combo3", "revive1", "energin_game", "level_skip", "coin_double"};

	private boolean paying;
	private PrivateKey signingKey;
	private int orders;
	/** Owned, unconsumed purchases: SKU to purchase JSON. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	/** What the app asked for, in order. */
	public final List<String> requests = new ArrayList<String>();

	/** The store behind a billing service binder; there is one store for the whole device. */
	public static InAppBillingService asInterface(IBinder binder)
	{
		return store;
	}

	/** Only a test's own call lets purchases through. */
	public static synchronized void setPaying(boolean pay)
	{
		store.paying = pay;
	}

	/** Only a test's own call hands the store a key to sign purchase data with (SHA1withRSA). */
	public static void setSigningKey(PrivateKey key)
	{
		synchronized (store)
		{
			store.signingKey = key;
		}
	}

	private String sign(String json)
	{
		// With no key the signature is empty, while Google Play always signs the purchase data it
		// returns.
		if (signingKey == null)
		{
			return "";
		}
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(signingKey);
			sig.update(json.getBytes("UTF-8"));
			return Base64.encodeToString(sig.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public synchronized int isBillingSupported(int apiVersion, String packageName, String type)
	{
		requests.add("isBillingSupported " + type);
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		requests.add("getBuyIntent " + sku);
		Bundle b = new Bundle();
		if (owned.containsKey(sku))
		{
			b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			return b;
		}
		Intent screen = new Intent("com.android.vending.billing.PURCHASE");
		screen.putExtra("packageName", packageName);
		screen.putExtra("productId", sku);
		screen.putExtra("developerPayload", developerPayload);
		b.putInt("RESPONSE_CODE", RESULT_OK);
		// Google Play puts a PendingIntent here, started with startIntentSenderForResult; this
		// stub puts a plain Intent for startPurchaseScreen.
		b.putParcelable("BUY_INTENT", screen);
		return b;
	}

	/**
	 * The purchase screen: once the looper runs, it hands its result back to the activity's
	 * onActivityResult as the store's screen does when it closes.
	 */
	public void startPurchaseScreen(final Activity activity, final int requestCode, final Intent screen)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Intent data = new Intent();
				int resultCode = Activity.RESULT_OK;
				synchronized (InAppBillingService.this)
				{
					requests.add("purchase " + screen.getStringExtra("productId"));
					if (!paying)
					{
						data.putExtra("RESPONSE_CODE", RESULT_ERROR);
						data.putExtra("RESPONSE_MESSAGE", "This user is not authorized.");
					}
					else
					{
						String json = record(screen);
						data.putExtra("RESPONSE_CODE", RESULT_OK);
						data.putExtra("INAPP_PURCHASE_DATA", json);
						data.putExtra("INAPP_DATA_SIGNATURE", sign(json));
					}
				}
				try
				{
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		});
	}

	private String record(Intent screen)
	{
		String sku = screen.getStringExtra("productId");
		orders++;
		JSONObject o = new JSONObject();
		try
		{
			o.put("orderId", "STANDIN." + orders);
			o.put("packageName", screen.getStringExtra("packageName"));
			o.put("productId", sku);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", screen.getStringExtra("developerPayload"));
			o.put("purchaseToken", "token." + orders + "." + sku);
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
		owned.put(sku, o.toString());
		return o.toString();
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		requests.add("getPurchases " + type);
		ArrayList<String> skus = new ArrayList<String>(owned.keySet());
		ArrayList<String> data = new ArrayList<String>(owned.values());
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++)
		{
			signatures.add(sign(data.get(i)));
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	/** A listing for each product asked about that the store's catalog holds. */
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
	{
		requests.add("getSkuDetails " + skus.getStringArrayList("ITEM_ID_LIST"));
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
		{
			if (Arrays.asList(CATALOG).contains(sku))
			{
				details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_currency_code\":\"USD\",\"title\":\"" + sku + "\"}");
			}
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", RESULT_OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		requests.add("consumePurchase " + purchaseToken);
		for (Map.Entry<String, String> e : owned.entrySet())
		{
			if (e.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\""))
			{
				owned.remove(e.getKey());
				return RESULT_OK;
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
