/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.internal;

public class Constants {
    public static final String DEFAULT_TAG = "default";

    public enum AdUnit { INTERSTITIAL, INCENTIVIZED, VIDEO, NATIVE, UNKNOWN }

    public enum AdNetworkFetchFailureReason { NO_FILL, NETWORK_ERROR, UNKNOWN }
}
