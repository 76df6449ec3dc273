// Plain stand-in for Amazon's in-app purchasing service, not the real SDK.
// It answers as the store does to a user who does not pay: a purchase is refused ("This user is
// not authorized."), unless a test's own call to setPaying(true) lets it through; a paid purchase
// is handed back to the game's shop (StoreBilling.applyProduct), which credits it.
package com.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.GameContext;

public final class AmazonInApp
{
	/** The shop's "not authorized" purchase state. */
	static final byte NOT_AUTHORIZED = -2;

	private static boolean paying;

	final Activity activity;
	final GameContext game;
	/** The SKUs asked for, in order. */
	public final List<String> requests = new ArrayList<String>();

	public AmazonInApp(Activity activity, GameContext game)
	{
		this.activity = activity;
		this.game = game;
	}

	/** Only a test's own call lets purchases through. */
	public static synchronized void setPaying(boolean pay)
	{
		paying = pay;
	}

	/** The answer comes later, on the main looper, as the store's response does. */
	public void PurchaseInApp(final String sku)
	{
		requests.add(sku);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				boolean pay;
				synchronized (AmazonInApp.class)
				{
					pay = paying;
				}
				if (pay)
				{
					game.shopMenu.applyProduct(sku);
				}
				else
				{
					game.shopMenu.purchaseState = NOT_AUTHORIZED;
				}
			}
		});
	}
}
