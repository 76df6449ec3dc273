/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.handler;

import com.heyzap.house.model.AdModel;

import java.util.ArrayList;

/** Receives the outcome of an interstitial fetch and keeps it. */
public class InterstitialFetchHandler {
    public ArrayList<AdModel> ads;
    public Throwable failure;

    public void onSuccess(ArrayList<AdModel> ads) { this.ads = ads; }

    public void onFailure(Throwable failure) { this.failure = failure; }
}
