/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation.request;

import android.content.Context;

import com.heyzap.mediation.MediationManager;
import com.heyzap.mediation.session.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The mediation server is not reachable: a fetch is recorded and fails. */
public class MediationFetcher {
    private final MediationManager manager;
    public final List<MediationRequest> requests = new ArrayList<MediationRequest>();

    public MediationFetcher(MediationManager manager) {
        this.manager = manager;
    }

    public MediationManager getManager() { return manager; }

    public void fetch(Context context, MediationRequest request) {
        synchronized (requests) {
            requests.add(request);
        }
        manager.getOnStatusListener(request.getAdUnit()).onFailedToFetch(request.getTag());
        if (request.getCompletionHandler() != null) {
            request.getCompletionHandler().onComplete(null, new IOException("mediation server not reachable"));
        }
    }

    /** A session for the first network the response lists; a response with none is an error. */
    public Session handleFetchResponse(Context context, MediationRequest request, JSONObject response) throws Exception {
        JSONArray networks = response.optJSONArray("networks");
        if (networks == null || networks.length() == 0) {
            throw new Exception("no ad network in the response");
        }
        return new Session(request, null, null);
    }
}
