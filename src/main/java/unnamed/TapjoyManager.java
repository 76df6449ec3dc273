/*
 * Wraps TapjoyConnect behind static calls: init starts the connection and fills static fields with
 * the offers, points, currency and event managers. The offer and point calls read offersManager,
 * so init must run before them. showOffers starts the offers activity from the offers manager's
 * context. requestOffers and spendPoints store their listener in a static OffersManager field and
 * run the request on a new thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TJCVirtualGoods;

public final class TapjoyManager {
	private static TapjoyManager instance = null;
	private static OffersManager offersManager = null;
	private static PointsManager pointsManager = null;
	private static CurrencyManager currencyManager = null;
	private static EventManager eventManager = null;
	private VirtualGoodsManager virtualGoodsManager = null;
	
	private TapjoyManager(Context context, String appId, String secretKey) {
		TapjoyConnect.start(context, appId, secretKey);
	}
	
	public static void init(Context context, String appId, String secretKey) {
		// Calling init again replaces the instance and all four managers, and drops the earlier
		// ones.
		instance = new TapjoyManager(context, appId, secretKey);
		offersManager = new OffersManager(context);
		pointsManager = new PointsManager(context);
		currencyManager = new CurrencyManager(context);
		eventManager = new EventManager(context);
	}
	
	public static TapjoyManager getInstance() {
		return instance;
	}
	
	public static void setUserId(String userId) {
		TapjoyConnect.getInstance().setUserId(userId);
	}
	
	public static void showOffers() {
		OffersManager offers = offersManager;
		TapjoyLog.log("TapjoyOffers", "Showing offers with userID: " + TapjoyConnect.getUserId());
		Intent intent = new Intent(offers.context, TJCOffersWebView.class);
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("USER_ID", TapjoyConnect.getUserId());
		intent.putExtra("URL_PARAMS", TapjoyConnect.getUrlParams());
		offers.context.startActivity(intent);
	}
	
	public static void requestOffers(CoinRequestListener listener) {
		OffersManager offers = offersManager;
		// The listener sits in a static field, so a later call overwrites it.
		OffersManager.coinRequestListener = listener;
		new Thread(new OffersRequest(offers)).start();
	}
	
	public static void spendPoints(int amount, CurrencyListener listener) {
		OffersManager offers = offersManager;
		// Zero passes this check: only negative amounts are logged and rejected, and the listener
		// is not called for them.
		if (amount < 0) {
			TapjoyLog.error("TapjoyPoints", "spendTapPoints error: amount must be a positive number");
		} else {
			// The amount is stored as its decimal text on the shared offers manager before the
			// thread starts; for example, 25 becomes "25".
			offers.pointsToSpend = "" + amount;
			OffersManager.currencyListener = listener;
			new Thread(new PointsRequest(offers)).start();
		}
	}
        
        /**
         * This method is not static, so it is reached through getInstance(), which returns null
         * until init has run.
         */
        public final void requestVirtualGoods(ServerMessageListener listener) {
		virtualGoodsManager = new VirtualGoodsManager(offersManager.context, TapjoyConnect.getSecretKey());
		// While the virtual goods UI is open the call is skipped, but a new manager is still built.
		if (!VirtualGoodsManager.isUiOpen) {
			TJCVirtualGoods.a(listener);
			virtualGoodsManager.checkForVirtualGoods(offersManager.context, TapjoyConnect.getUrlParams(), TapjoyConnect.getSecretKey());
		}
	}
}
