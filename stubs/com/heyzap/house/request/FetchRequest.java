/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.request;

import com.heyzap.house.model.AdModel;
import com.heyzap.sdk.ads.HeyzapAds;

import java.util.List;

public class FetchRequest {
    private final HeyzapAds.OnStatusListener listener;

    public FetchRequest(HeyzapAds.OnStatusListener listener) {
        this.listener = listener;
    }

    public HeyzapAds.OnStatusListener getOnStatusListener() { return listener; }

    public interface OnFetchResponse {
        void onModelsReceived(List<AdModel> models);

        void onFetchResponse(List<AdModel> models, FetchRequest request, Throwable error);
    }
}
