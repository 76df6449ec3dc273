/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.MediationManager;

import java.util.ArrayList;
import java.util.List;

/** Records the tags it is asked to fetch and display and passes them to the manager. */
public class InterstitialAd {
    public static final List<String> fetchedTags = new ArrayList<String>();
    public static final List<String> displayedTags = new ArrayList<String>();

    public static void fetch(String tag, MediationManager manager) {
        synchronized (fetchedTags) {
            fetchedTags.add(tag);
        }
        if (manager != null) manager.fetch(Constants.AdUnit.INTERSTITIAL, tag);
    }

    public static void display(Activity activity, String tag, MediationManager manager) {
        synchronized (displayedTags) {
            displayedTags.add(tag);
        }
        if (manager != null) manager.display(Constants.AdUnit.INTERSTITIAL, tag);
    }
}
