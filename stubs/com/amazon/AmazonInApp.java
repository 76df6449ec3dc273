// Plain stand-in for Amazon's in-app purchasing service, not the real SDK.
// It answers as the store does to a user who does not pay: every purchase is refused ("This user
// is not authorized.").
package com.amazon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import unnamed.GameContext;

public final class AmazonInApp
{
	/** The shop's "not authorized" purchase state. */
	static final byte NOT_AUTHORIZED = -2;

	final GameContext game;

	public AmazonInApp(Activity activity, GameContext game)
	{
		this.game = game;
	}

	/** The answer comes later, on the main looper, as the store's response does. */
	public void PurchaseInApp(final String sku)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				game.shopMenu.purchaseState = NOT_AUTHORIZED;
			}
		});
	}
}
