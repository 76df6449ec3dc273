// Plain stand-in for Google Mobile Ads (AdRequest), not the real SDK.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    /**
     * Public in this stub, unlike the Google Mobile Ads AdRequest, which exposes no test-device
     * set; InterstitialAd reads it.
     */
    public final Set<String> testDevices;

    AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
