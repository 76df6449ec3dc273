package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/**
 * J14 and J15 (and the billing part of J4): the shop of the running app against the Play store
 * stand-in, which refuses purchases unless a test sets it to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends RunningGame {
	private PetWarsActivity activity;
	private StoreBilling shop;
	private final InAppBillingService store = InAppBillingService.asInterface(null);

	interface Cond {
		boolean holds();
	}

	/** Runs the main looper and lets the billing threads run until cond holds (or 5 s pass). */
	private static void until(Cond cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the store was asked since the request numbered from. */
	private List<String> asked(int from) {
		return store.requests.subList(from, store.requests.size());
	}

	@Before
	public void startApp() throws Exception {
		GameController.platform = 0;
		InAppBillingService.setPaying(false);
		controller = Robolectric.buildActivity(PetWarsActivity.class).setup();
		activity = controller.get();
		until(() -> {
			PWMIDlet m = (PWMIDlet) PetWarsActivity.getMidlet(activity);
			return m != null && m.game != null && m.game.shopMenu != null && m.game.shopMenu.billing.inventory != null;
		});
		game = ((PWMIDlet) PetWarsActivity.getMidlet(activity)).game;
		shop = game.shopMenu;
		assertTrue("billing set up", shop.billing.billingHelper.setupDone);
	}

	/** Opens product n as the game does and waits until the shop leaves "processing". */
	private void buy(int n) throws InterruptedException {
		shop.purchaseState = 0;
		shop.purchaseItem(n);
		assertEquals("Processing Your Purchase", 2, shop.purchaseState);
		until(() -> shop.purchaseState != 2);
	}

	@Test
	public void unpaidPurchaseIsRefusedAndCreditsNothing() throws Exception {
		int coins = game.platform2.coins, revives = game.reviveCount, from = store.requests.size();
		buy(9);
		// PurchaseListener takes the refusal back to the idle state
		assertEquals(0, shop.purchaseState);
		assertEquals(revives, game.reviveCount);
		assertEquals(coins, game.platform2.coins);
		assertEquals(Arrays.asList("getBuyIntent revive1", "purchase revive1"), asked(from));
	}

	@Test
	public void paidPurchasesAreCreditedAndSaved() throws Exception {
		InAppBillingService.setPaying(true);
		GameController c = game.platform2;

		int coins = c.coins;
		buy(0);
		assertEquals("Purchase Complete!", 4, shop.purchaseState);
		assertEquals(coins + (int) (10000 * c.coinSale), c.coins);

		int energin = c.energin;
		buy(3);
		assertEquals(energin + (int) (300 * c.energinSale), c.energin);

		int revives = game.reviveCount;
		buy(9);
		assertEquals(revives + 5, game.reviveCount);

		int level = game.game.stage;
		coins = c.coins;
		buy(11);
		assertEquals(level + 1, game.game.stage);
		assertEquals(coins + (int) (4000 * c.gemSale), c.coins);
		assertEquals(-1, game.storeState);

		buy(12);
		assertEquals(2, game.doubleCoins);
		assertEquals(4, shop.purchaseState);

		// saved: a fresh load gives the credited values back
		int savedCoins = c.coins, savedRevives = game.reviveCount;
		c.coins = 0;
		game.reviveCount = 0;
		game.loadGame(0);
		assertEquals(savedCoins, c.coins);
		assertEquals(savedRevives, game.reviveCount);
		// every item was consumed, so each can be bought again
		assertTrue(store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void wrongPayloadCreditsNothing() throws Exception {
		InAppBillingService.setPaying(true);
		int coins = game.platform2.coins, from = store.requests.size();
		shop.purchaseItem(1);
		// the payload saved when the purchase began no longer matches the store's
		game.platform2.setPrefString("coins2", "another payload");
		until(() -> asked(from).stream().anyMatch(r -> r.startsWith("consumePurchase")) && !shop.billing.billingHelper.asyncInProgress);
		nextFrames();
		assertEquals(coins, game.platform2.coins);
		assertEquals(2, shop.purchaseState);
	}

	@Test
	public void restoreCreditsAnOwnedItemOnceWithItsMessage() throws Exception {
		InAppBillingService.setPaying(true);
		// a purchase whose result never reached the game: the store owns it, its payload is saved
		game.platform2.setPrefString("revive1", "payload-1");
		Bundle b = store.getBuyIntent(3, activity.getPackageName(), "revive1", "inapp", "payload-1");
		store.startPurchaseScreen(activity, 1, (Intent) b.getParcelable("BUY_INTENT"));
		shadowOf(Looper.getMainLooper()).idle();

		// the player closes the dialog the start may show (the free coins)
		if (game.messageDialog.current != null) {
			game.messageDialog.button.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		int revives = game.reviveCount;
		shop.billing.restorePurchases();
		until(() -> game.reviveCount != revives);
		assertEquals(revives + 5, game.reviveCount);
		java.lang.reflect.Field title = game.messageDialog.getClass().getDeclaredField("title");
		title.setAccessible(true);
		assertEquals("Unfinished Purchase Completed", title.get(game.messageDialog));

		int from = store.requests.size();
		shop.billing.restorePurchases();
		until(() -> asked(from).contains("getPurchases inapp") && !shop.billing.billingHelper.asyncInProgress);
		nextFrames();
		assertEquals(revives + 5, game.reviveCount);
	}
}
