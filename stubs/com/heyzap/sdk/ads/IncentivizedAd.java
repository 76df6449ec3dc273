/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.ads;

import android.app.Activity;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.MediationManager;

/** Passes the tags it is asked to fetch and display to the manager. */
public class IncentivizedAd {
    public static void fetch(String tag, MediationManager manager) {
        if (manager != null) manager.fetch(Constants.AdUnit.INCENTIVIZED, tag);
    }

    public static void display(Activity activity, String tag, MediationManager manager) {
        if (manager != null) manager.display(Constants.AdUnit.INCENTIVIZED, tag);
    }
}
