/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation;

import android.os.Handler;
import android.os.Looper;

import com.heyzap.internal.Constants;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.EnumMap;
import java.util.Map;

/** Keeps the status listener per ad unit. No ad network is reachable,
 * so every fetch fails a moment later, as it does for a device with no network connection. */
public class MediationManager {
    private static final HeyzapAds.OnStatusListener NONE = new HeyzapAds.OnStatusListener() {
        public void onShow(String tag) {}
        public void onClick(String tag) {}
        public void onHide(String tag) {}
        public void onFailedToShow(String tag) {}
        public void onAvailable(String tag) {}
        public void onFailedToFetch(String tag) {}
        public void onAudioStarted() {}
        public void onAudioFinished() {}
    };

    private final Map<Constants.AdUnit, HeyzapAds.OnStatusListener> listeners = new EnumMap<Constants.AdUnit, HeyzapAds.OnStatusListener>(Constants.AdUnit.class);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setOnStatusListener(Constants.AdUnit unit, HeyzapAds.OnStatusListener listener) {
        listeners.put(unit, listener);
    }

    public HeyzapAds.OnStatusListener getOnStatusListener(Object unit) {
        HeyzapAds.OnStatusListener listener = listeners.get(unit);
        return listener == null ? NONE : listener;
    }

    public void fetch(Constants.AdUnit unit, String tag) {
        final HeyzapAds.OnStatusListener listener = getOnStatusListener(unit);
        final String failedTag = tag;
        handler.post(new Runnable() {
            public void run() {
                listener.onFailedToFetch(failedTag);
            }
        });
    }

    public boolean display(Constants.AdUnit unit, String tag) {
        getOnStatusListener(unit).onFailedToShow(tag);
        return false;
    }
}
