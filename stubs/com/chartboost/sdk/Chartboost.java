// A plain stand-in for the Chartboost SDK, not the real SDK: it never shows an ad, so it never
// takes the back press.
package com.chartboost.sdk;

public final class Chartboost {
    /** Returns true when an ad on screen took the back press: none is ever on screen. */
    public static boolean onBackPressed() {
        return false;
    }
}
