/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.house.model;

import android.content.Context;
import android.net.Uri;

import com.heyzap.house.request.FetchRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One house ad as the SDK hands it around; clicks are recorded, not sent. */
public class AdModel implements Serializable {
    public boolean sentClick = false;
    public String cachedPath;
    public String staticUrl;
    public final List<String> clickedUrls = new ArrayList<String>();
    private final String impressionId;
    private final String tag;
    private transient FetchRequest request;

    public AdModel(String impressionId, String tag, FetchRequest request) {
        this.impressionId = impressionId;
        this.tag = tag;
        this.request = request;
    }

    public String getImpressionId() { return impressionId; }

    public String getTag() { return tag; }

    public FetchRequest getAdRequest() { return request; }

    public String getCachedPath() { return cachedPath; }

    public Uri getStaticUri() { return Uri.parse(staticUrl); }

    /** Records the click; the caller goes on to the market. */
    public boolean onClick(Context context, String url) {
        clickedUrls.add(url);
        return true;
    }

    public String toString() { return "AdModel " + impressionId; }

    public interface ModelPostFetchCompleteListener {
        void onComplete(AdModel model, Throwable error);
    }
}
