/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.model;

import java.util.HashMap;
import java.util.Map;

/** Fetched ads by impression id. */
public class AdCache {
    private static final AdCache instance = new AdCache();
    public final Map<String, AdModel> ads = new HashMap<String, AdModel>();

    public static AdCache getInstance() { return instance; }

    public synchronized void put(AdModel model) { ads.put(model.getImpressionId(), model); }

    public synchronized AdModel pop(String impressionId) { return ads.remove(impressionId); }
}
