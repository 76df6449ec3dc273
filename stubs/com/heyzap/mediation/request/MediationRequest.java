/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation.request;

import com.heyzap.internal.Constants;
import com.heyzap.mediation.MediationManager;
import com.heyzap.mediation.session.Session;

public class MediationRequest {
    private final Constants.AdUnit adUnit;
    private final String tag;
    private final MediationManager manager;
    private final MediationFetcher fetcher;
    private final CompletionHandler completionHandler;

    public MediationRequest(Constants.AdUnit adUnit, String tag, MediationManager manager, MediationFetcher fetcher, CompletionHandler completionHandler) {
        this.adUnit = adUnit;
        this.tag = tag;
        this.manager = manager;
        this.fetcher = fetcher;
        this.completionHandler = completionHandler;
    }

    public Constants.AdUnit getAdUnit() { return adUnit; }

    public String getTag() { return tag; }

    public MediationManager getManager() { return manager; }

    public MediationFetcher getFetcher() { return fetcher; }

    public CompletionHandler getCompletionHandler() { return completionHandler; }

    public interface CompletionHandler {
        void onComplete(Session session, Throwable error);
    }
}
