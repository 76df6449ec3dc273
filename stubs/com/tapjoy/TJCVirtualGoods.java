/* Plain stand-in for the Tapjoy offer-wall SDK, not the real SDK. */
package com.tapjoy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ServerMessageListener;

/** The virtual-goods store screen: a store list and a purchased list, each with a progress view,
 * a "more" button and an empty-list view. The short names are the SDK's own accessors. */
public class TJCVirtualGoods extends Activity {
    /** The store service; it is not reachable, so every call answers null. */
    public static final Client b = new Client();
    /** Items shown per page. */
    public static int c = 25;
    private static ServerMessageListener listener;
    private static View noStoreItems;
    private static View noPurchasedItems;

    private final List storeItems = new ArrayList();
    private final List purchasedItems = new ArrayList();
    private View storeProgress, moreStore, purchasedProgress, morePurchased;
    private ViewGroup purchasedLayout;
    private final Icons icons = new Icons();
    public int storeShownFrom = -1, purchasedShownFrom = -1, purchasedCount;
    public boolean morePurchasedAvailable, storeFailed;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = new LinearLayout(this);
        storeProgress = new View(this);
        moreStore = new View(this);
        purchasedProgress = new View(this);
        morePurchased = new View(this);
        purchasedLayout = new LinearLayout(this);
        noStoreItems = new View(this);
        noPurchasedItems = new View(this);
        root.addView(purchasedLayout);
        setContentView(root);
    }

    public static void a(ServerMessageListener l) { listener = l; }

    public static ServerMessageListener b() { return listener; }

    public static List a(TJCVirtualGoods g) { return g.storeItems; }

    public static void a(TJCVirtualGoods g, Boolean more) { g.morePurchasedAvailable = more.booleanValue(); }

    public static void a(TJCVirtualGoods g, int from, int perPage) { g.storeShownFrom = from; }

    public static View b(TJCVirtualGoods g) { return g.storeProgress; }

    public static void b(TJCVirtualGoods g, int from, int perPage) { g.purchasedShownFrom = from; }

    public static View c() { return noStoreItems; }

    public static int c(TJCVirtualGoods g) { return g.storeItems.size(); }

    public static void c(TJCVirtualGoods g, int count, int perPage) { g.purchasedCount = count; }

    public static View d() { return noPurchasedItems; }

    public static View d(TJCVirtualGoods g) { return g.moreStore; }

    public static void e(TJCVirtualGoods g) { g.storeFailed = true; }

    public static List f(TJCVirtualGoods g) { return g.purchasedItems; }

    public static View g(TJCVirtualGoods g) { return g.purchasedProgress; }

    public static int h(TJCVirtualGoods g) { return g.purchasedItems.size(); }

    public static View i(TJCVirtualGoods g) { return g.morePurchased; }

    public static ViewGroup j(TJCVirtualGoods g) { return g.purchasedLayout; }

    public static Icons k(TJCVirtualGoods g) { return g.icons; }

    public static void l(TJCVirtualGoods g) { g.purchasedShownFrom = -1; }

    /** Loaded icons by URL. */
    public static class Icons {
        public final Map<String, Object> b = new HashMap<String, Object>();
    }

    /** Records each call; with the service unreachable every answer is null. */
    public static class Client {
        public final List<String> calls = new ArrayList<String>();

        public synchronized String getStoreItems(int start, int max) {
            calls.add("store " + start + " " + max);
            return null;
        }

        public synchronized String getPurchasedItems(int start, int max) {
            calls.add("purchased " + start + " " + max);
            return null;
        }

        public synchronized String purchaseItem(String id) {
            calls.add("purchase " + id);
            return null;
        }
    }
}
