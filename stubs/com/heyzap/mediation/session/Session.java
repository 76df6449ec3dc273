/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation.session;

import android.app.Activity;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.abstr.NetworkAdapter;
import com.heyzap.mediation.request.MediationRequest;

/** One fetch/show of one network; here no network answers, so it is never ready and has no error. */
public class Session {
    public static Long FETCH_POLL_TIME_MILLIS = Long.valueOf(1000);
    public final Object stateChangeWaiter = new Object();
    private final MediationRequest request;
    private final NetworkAdapter adapter;
    private final Activity activity;
    private boolean ready;
    private Throwable lastError;

    public Session(MediationRequest request, NetworkAdapter adapter, Activity activity) {
        this.request = request;
        this.adapter = adapter;
        this.activity = activity;
    }

    public MediationRequest getRequest() { return request; }

    public NetworkAdapter getAdapter() { return adapter; }

    public Activity getActivity() { return activity; }

    public boolean isReady() { return ready; }

    public Throwable getLastError() { return lastError; }

    public interface NetworkEventListenerInterface {
        void onShow();
        void onReady();
        void onIncentiveResult(Boolean completed);
        void onHide();
        void onFailToShow();
        void onFailToFetch(Constants.AdNetworkFetchFailureReason reason, Throwable error);
        void onClick();
        void isVideoIncomplete();
        void isVideoCompleted(Integer first, Integer second);
    }
}
