/*
 * Runs the in-game shop. The constructor registers itself on the game and picks a billing backend
 * by platform, purchaseItem starts a purchase and places its status text, applyProduct credits a
 * bought SKU, and showPurchaseStatus draws the text matching purchaseState. purchaseState is
 * shared with the billing listeners, which move it to complete, failure or restore states. The
 * index fields point into productIds, and the SKU checks depend on its order.
 */
package unnamed;

import com.amazon.AmazonInApp;

import java.util.UUID;

public final class StoreBilling
{
	public BillingManager billing = null;
	int statusY;
	int hintY;
	
	int statusX;
	
	/**
	 * These indexes must match the positions of their SKUs in productIds; applyProduct and
	 * purchaseItem compare through them.
	 */
	final byte reviveIndex = 9;
	final byte energinGameIndex = 10;
	final byte levelSkipIndex = 11;
	final byte coinDoubleIndex = 12;
	/**
	 * Order matters: applyProduct matches SKUs by index, and the billing setup and restore query
	 * this whole list.
	 */
	String[] productIds = { "coins1",       //0
	                        "coins2",       //1
	                        "coins3",       //2
	                        "energin1",     //3
	                        "energin2",     //4
	                        "energin3",     //5
	                        "combo1",       //6
	                        "combo2",       //7
	                        "combo3",       //8
	                        "revive1",      //9
	                        "energin_game", //10
	                        "level_skip",   //11
	                        "coin_double"   //12
	                        };
	/**
	 * Status codes for showPurchaseStatus: 2 and 3 are processing, 4 is complete, -2 is not
	 * authorized, -3 is a network error, and the three restore codes below have their own texts.
	 * 0, 1 and any other value draw nothing.
	 */
	public byte purchaseState = 0;
	final byte restoreStartState = -20;
	final byte restoreErrorState = -21;
	final byte restoredState = -22;


	GameContext game;

	boolean pendingRestore;


	String pendingSku;

	AmazonInApp amazonInApp;

	public StoreBilling(GameContext game)
	{
		this.game = game;
		// The billing listeners reach the shop through the game as soon as the store answers.
		game.shopMenu = this;

		// Platform 0 uses Google Play billing, platform 2 uses Amazon in-app purchasing
		if (GameController.isPlatform(0))
		{
			// Only platform 0 creates a BillingManager, so billing stays null elsewhere and
			// pendingRestore below is false.
			billing = new BillingManager(game);
		}
		else if (GameController.isPlatform(2))
		{
			amazonInApp = new AmazonInApp(game.platform2.activity, game);
		}

		
		// The start asks Play billing to restore products bought but never credited; billing is not
		// ready yet, so the restore waits for it (InventoryListener).
		pendingRestore = billing != null;
		pendingSku = null;

		purchaseState = 1;
	}

	/**
	 * Credits the product whose SKU matches, scaling most pack amounts by the current sale
	 * multiplier. For example, coins1 with coinSale 1.5 adds 10000*1.5=15000 coins, and the int
	 * cast drops any fraction. An unknown SKU credits nothing but still sets state 4, bumps
	 * levelCounter, saves, plays the sound and posts the achievement.
	 */
	public void applyProduct(String sku)
	{
		if (productIds[0].equals(sku))
		{
			game.platform2.setCoinCount(game.platform2.coins + (int)(10000 * game.platform2.coinSale));
			game.platform2.shareWithImage("STORE- COINS 10K", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.coinSale);
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[1].equals(sku))
		{
			game.platform2.shareWithImage("STORE- COINS 30K", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.coinSale);
			game.platform2.setCoinCount(game.platform2.coins + (int)(30000 * game.platform2.coinSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[2].equals(sku))
		{
			game.platform2.shareWithImage("STORE- COINS 70K", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.coinSale);
			game.platform2.setCoinCount(game.platform2.coins + (int)(70000 * game.platform2.coinSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[3].equals(sku))
		{
			game.platform2.shareWithImage("STORE- ENERGIN 300", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.energinSale);
			game.platform2.setEnerginCount(game.platform2.energin + (int)(300 * game.platform2.energinSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[4].equals(sku))
		{
			game.platform2.shareWithImage("STORE- ENERGIN 1650", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.energinSale);
			game.platform2.setEnerginCount(game.platform2.energin + (int)(1650 * game.platform2.energinSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[5].equals(sku))
		{
			game.platform2.shareWithImage("STORE- ENERGIN 3500", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.energinSale);
			game.platform2.setEnerginCount(game.platform2.energin + (int)(3500 * game.platform2.energinSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[6].equals(sku))
		{
			game.platform2.shareWithImage("STORE- COMBOPACK Small", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.comboSale);
			// Combo packs add both energin and coins, each scaled by comboSale.
			game.platform2.setEnerginCount(game.platform2.energin + (int)(2200 * game.platform2.comboSale));
			game.platform2.setCoinCount(game.platform2.coins + (int)(80000 * game.platform2.comboSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[7].equals(sku))
		{
			game.platform2.shareWithImage("STORE- COMBOPACK Medium", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.comboSale);
			game.platform2.setEnerginCount(game.platform2.energin + (int)(4500 * game.platform2.comboSale));
			game.platform2.setCoinCount(game.platform2.coins + (int)(170000 * game.platform2.comboSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[8].equals(sku))
		{
			game.platform2.shareWithImage("STORE- COMBOPACK Large", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.comboSale);
			game.platform2.setEnerginCount(game.platform2.energin + (int)(9000 * game.platform2.comboSale));
			game.platform2.setCoinCount(game.platform2.coins + (int)(350000 * game.platform2.comboSale));
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[reviveIndex].equals(sku))
		{
			game.platform2.shareMessage("Game -Revive Purchased", "S=" + game.platform2.score, "L=" + game.game.stage);
			// Revives add a flat five, with no sale multiplier.
			game.reviveCount += 5;
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[energinGameIndex].equals(sku))
		{
			game.platform2.shareMessage("STORE- Energin 150", "S=" + game.platform2.score, "L=" + game.game.stage);
			// A flat 150 energin with no multiplier, followed by a status refresh.
			game.platform2.setEnerginCount(game.platform2.energin + 150);
			game.game.refreshStatus();
			game.platform2.purchaseInProgress = false;
		}
		else if (productIds[levelSkipIndex].equals(sku))
		{
			game.platform2.shareWithImage("Game -LevelSkip ", "S=" + game.platform2.score, "L=" + game.game.stage, "Sale" + game.platform2.gemSale);
			game.platform2.setCoinCount(game.platform2.coins + (int)(4000 * game.platform2.gemSale));
			// Besides the scaled coins, this advances the stage by one and sets storeState to -1.
			game.game.stage += 1;
			game.platform2.purchaseInProgress = false;
			game.storeState = -1;

		}
		else if (productIds[coinDoubleIndex].equals(sku))
		{

			game.platform2.shareMessage("STORE- COINDOUBLE ", "S=" +game.platform2.score, "L=" +game.game.stage);
			// Assigns rather than adds, so buying it again leaves the multiplier at 2.
			game.doubleCoins = 2;
			game.platform2.purchaseInProgress = false;

		}
		purchaseState = 4;

		game.levelCounter++;
		game.saveGame(0);

		game.play_sfx((byte) 22);

		game.platform2.postAchievement("CurrencyPurchase.", 100);
	}
	
	// Draw the status screen
	final void showPurchaseStatus(Painter g)
	{
		// statusX and statusY are set by purchaseItem for the chosen product, and by
		// BillingManager.restorePurchases for the restore's texts.
		if (purchaseState == 2 || purchaseState == 3)
			game.drawText(g, "Processing Your Purchase", statusX, statusY, 17);
		else if (purchaseState == 4)
			game.drawText(g, "Purchase Complete!", statusX, statusY, 17);
		else if (purchaseState == -2)
		{
			game.drawText(g, "This user is not authorized.", statusX, statusY, 17);
			// The hint line is drawn only in game state 98, at hintY, which only the generic
			// product branch of purchaseItem sets.
			if (game.gameState == 98)
				game.drawText(g, "Try free Energin or Coins.", statusX, hintY, 17);
		}
		else if (purchaseState == -3)
			game.drawText(g, "Network error. Please try again.", statusX, statusY, 17);
		else if (purchaseState == restoreStartState)
			game.drawText(g, "Restoring Previously Purchased Transactions", statusX, statusY, 17);
		else if (purchaseState == restoreErrorState)
			game.drawText(g, "Error Restoring Previously Purchased Transactions", statusX, statusY, 17);
		else if (purchaseState == restoredState)
			game.drawText(g, "Previously Purchased Transactions Restored", statusX, statusY, 17);
	}
	
	/**
	 * Starts a purchase of productIds[iIndex] and shows the processing text at a position chosen
	 * by product. On platform 0, a random UUID payload is saved under the SKU before the flow
	 * launches, and ConsumeListener credits only when the returned payload equals it. On platform
	 * 0 or 2, an out-of-range index throws before the state changes, and the exception is printed.
	 */
	final void purchaseItem(int iIndex)
	{
		try
		{
			if (GameController.isPlatform(0))
			{
				BillingManager billing = this.billing;
				String sku = productIds[iIndex];
				if (GameController.isPlatform(2))
				{
					billing.game.shopMenu.amazonInApp.PurchaseInApp(sku);
				}
				else
				{
					// Store the payload so the purchase can be verified when it is consumed
					billing.pendingSku = sku;
					billing.pendingPayload = UUID.randomUUID().toString();
					// Keyed by SKU, so each SKU holds only its latest payload until
					// ConsumeListener clears it after crediting.
					billing.game.platform2.setPrefString(sku, billing.pendingPayload);
					billing.billingHelper.launchPurchaseFlow(billing.game.platform2.activity, sku, 10001, billing.purchaseFinishedListener, billing.pendingPayload);
				}
			}
			else if (GameController.isPlatform(2))
			{
				game.shopMenu.amazonInApp.PurchaseInApp(productIds[iIndex]);
			}
			// Reached only when nothing above threw, so a failed launch leaves the previous status
			// showing.
			purchaseState = 2;
			statusX = game.screenWidth2 / 2;
			// Revive and level skip draw their status at 70 scaled units, and energin_game 10
			// scaled units above screenHeight2. Every other product draws at 10 units with its
			// hint at 25; for scaleY 2, that is 20 and 50 pixels.
			if (iIndex == reviveIndex || iIndex == levelSkipIndex)
				statusY = (int)(70 * game.scaleY);
			else if (iIndex == energinGameIndex)
				statusY = game.screenHeight2 - game.scaleHeight(10);
			else
			{
				statusY = (int)(10 * game.scaleY);
			
				hintY = (int)(25 * game.scaleY);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
