package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.apptentive.android.sdk.Apptentive;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/**
 * Buying and restoring products, and the purchase screen's result handed back to the activity: the
 * shop of the running app against the Play store
 * stand-in, which refuses purchases unless a test sets it to pay. The test's
 * own key pair signs the stand-in's purchases and is handed to the helper, so crediting is tested
 * behind the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends RunningGame {
	private static final KeyPair KEYS = keyPair();
	private PetWarsActivity activity;
	private StoreBilling shop;
	/**
	 * This is the store object the app talks to: the test locks it and reads its requests.
	 */
	private final InAppBillingService store = InAppBillingService.asInterface(null);

	/** What the store was asked since the request numbered from. */
	private List<String> asked(int from) {
		return store.requests.subList(from, store.requests.size());
	}

	/**
	 * A fresh 1024-bit RSA pair on each call. KEYS signs by default; a second pair signs purchases
	 * that the helper's public key cannot verify.
	 */
	private static KeyPair keyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void startApp() throws Exception {
		GameController.platform = 0;
		// Each test starts against a refusing store signed by KEYS; tests that need payment switch
		// it on themselves.
		InAppBillingService.setPaying(false);
		InAppBillingService.setSigningKey(KEYS.getPrivate());
		startWithTestKey();
	}

	/**
	 * Starts the app and hands its billing helper the test's public key; holding the store meanwhile
	 * keeps billing's queries, and so the restore the start asks for, waiting until then. Returns
	 * once that restore has ended.
	 */
	private void startWithTestKey() throws Exception {
		synchronized (store) {
			controller = Robolectric.buildActivity(PetWarsActivity.class).setup();
			activity = controller.get();
			waitFor("the game", () -> {
				PWMIDlet m = (PWMIDlet) PetWarsActivity.getMidlet(activity);
				return m != null && m.game != null;
			});
			game = ((PWMIDlet) PetWarsActivity.getMidlet(activity)).game;
			shop = game.shopMenu;
			shop.billing.billingHelper.signatureBase64 = Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
		}
		// -22 and -21 are the restore's success and error states, checked by the restore tests
		// below.
		waitFor("the restore", () -> shop.purchaseState == -22 || shop.purchaseState == -21);
		waitFor("the game loop", () -> InputQueue.isEnabled() && game.frameRate > 0);
		assertTrue("billing set up", shop.billing.billingHelper.setupDone);
	}

	@After
	public void stopApp() throws Exception {
		stop();
		// what a test left owned in the store is consumed, so the next start finds it empty
		for (String json : store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
			store.consumePurchase(3, "", new JSONObject(json).getString("purchaseToken"));
		}
	}

	/** Opens product n as the game does and waits until the shop leaves "processing". */
	private void buy(int n) throws InterruptedException {
		// Reset first, so the assertion below proves purchaseItem itself set 2 and it is not left
		// over from an earlier purchase.
		shop.purchaseState = 0;
		shop.purchaseItem(n);
		assertEquals("Processing Your Purchase", 2, shop.purchaseState);
		waitFor("the store's answer", () -> shop.purchaseState != 2);
	}

	@Test
	public void shopRowIsRefusedUnpaidAndCreditedAndTrackedOncePaid() throws Exception {
		// a returning player starts between waves
		game.game.stage = 3;
		game.saveGame(0);
		stop();
		startWithTestKey();
		waitFor("state 98", () -> game.gameState == 98);
		// Key 63 opens the shop on tab 3, where key 70 buys the first row, coins1.
		press(63);
		waitFor("the shop tab", () -> game.shopTab == 3);
		nextFrames();
		int coins = game.platform2.coins, from = store.requests.size();
		press(70);
		// the shop leaves the restore's text for "processing", then the store's answer
		waitFor("the refusal", () -> shop.purchaseState != -22 && shop.purchaseState != 2);
		assertEquals("This user is not authorized.", -2, shop.purchaseState);
		assertEquals(coins, game.platform2.coins);
		// Even unpaid, the store sees both the buy intent and the purchase attempt.
		assertEquals(Arrays.asList("getBuyIntent coins1", "purchase coins1"), asked(from));

		InAppBillingService.setPaying(true);
		int sales = CommerceTracker.getInstance().records.size();
		press(70);
		// State 4 alone is not enough: the sale is recorded after the consume, so the wait also
		// needs a new record.
		waitFor("the purchase tracked", () -> shop.purchaseState == 4 && CommerceTracker.getInstance().records.size() > sales);
		// coins1 credits 10000 scaled by coinSale; with a coinSale of 1.5 that is 15000.
		assertEquals(coins + (int) (10000 * game.platform2.coinSale), game.platform2.coins);
		// the tracking that follows the consume reads the store's listing
		CommerceRecord sale = CommerceTracker.getInstance().records.get(sales);
		assertEquals("$0.99", sale.price);
		assertEquals("coins1", Apptentive.engaged.get(Apptentive.engaged.size() - 1));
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
		// Product 3 credits 300 energin, product 9 five revives, product 11 a stage plus 4000 ×
		// gemSale coins, and product 12 doubles coins.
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
		// Zeroed, so only the load can bring the credited values back.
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
		// Waits for the consume and for the helper to go idle: the purchase is consumed even
		// though the payload check credits nothing.
		waitFor("the consume", () -> asked(from).stream().anyMatch(r -> r.startsWith("consumePurchase")) && !shop.billing.billingHelper.asyncInProgress);
		nextFrames();
		assertEquals(coins, game.platform2.coins);
		// The shop stays in "processing" (2): a mismatched payload sets no message.
		assertEquals(2, shop.purchaseState);
	}

	/** A purchase the store owns whose result never reached the game; its payload was saved. */
	private void ownUnfinished(String sku) {
		// The payload is saved under the sku's name, as the game saves coins2's payload for
		// product 1.
		game.platform2.setPrefString(sku, "payload-" + sku);
		Bundle b = store.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "payload-" + sku);
		// The purchase screen is finished outside the shop, so the item is owned but never
		// credited.
		store.startPurchaseScreen(activity, 1, (Intent) b.getParcelable("BUY_INTENT"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNextStartRestoresEachOwnedItemOnceWithItsMessage() throws Exception {
		InAppBillingService.setPaying(true);
		ownUnfinished("revive1");
		ownUnfinished("energin1");
		int revives = game.reviveCount, energin = game.platform2.energin, sales = CommerceTracker.getInstance().records.size();
		stop();
		startWithTestKey();
		assertEquals("Previously Purchased Transactions Restored", -22, shop.purchaseState);
		assertEquals(revives + 5, game.reviveCount);
		assertEquals(energin + (int) (300 * game.platform2.energinSale), game.platform2.energin);
		// One sale is recorded for each restored item.
		assertEquals(sales + 2, CommerceTracker.getInstance().records.size());
		// title is private, so it is read by reflection.
		java.lang.reflect.Field title = game.messageDialog.getClass().getDeclaredField("title");
		title.setAccessible(true);
		assertEquals("Unfinished Purchase Completed", title.get(game.messageDialog));
		// both were consumed, so no later restore credits them again
		assertTrue(store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void purchasesAndOwnedItemsThatDoNotVerifyAreRefused() throws Exception {
		InAppBillingService.setPaying(true);
		// A new pair that does not match the helper's public key, so every signature fails.
		InAppBillingService.setSigningKey(keyPair().getPrivate());
		int revives = game.reviveCount;
		buy(9);
		assertEquals("This user is not authorized.", -2, shop.purchaseState);
		assertEquals(revives, game.reviveCount);

		// the store still owns it: the restore of the next start refuses it too
		stop();
		startWithTestKey();
		assertEquals("Error Restoring Previously Purchased Transactions", -21, shop.purchaseState);
		assertEquals(revives, game.reviveCount);
		// The refused item stays owned: nothing consumed it.
		assertEquals(Arrays.asList("revive1"), store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
	}
}
