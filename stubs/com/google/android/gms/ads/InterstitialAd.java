// Plain stand-in for Google Mobile Ads (InterstitialAd), not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every request it is given. This device has no ad network to load from, so no ad is
 * ever loaded and show() displays nothing.
 */
public class InterstitialAd {
    /** What the ad was asked, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public InterstitialAd(Context context) {
    }

    /**
     * The real SDK needs an ad unit ID set before loading; none is needed here.
     */
    public void loadAd(AdRequest request) {
        requests.add("load testDevices=" + request.testDevices);
    }

    public void show() {
        requests.add("show");
    }
}
