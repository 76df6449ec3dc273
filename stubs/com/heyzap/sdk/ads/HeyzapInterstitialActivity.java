/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** Shows a house interstitial; the events it hears are kept in order. */
public class HeyzapInterstitialActivity extends Activity {
    public AdWebView webview;
    public final List<String> events = new ArrayList<String>();

    public void onShow() { events.add("show"); }

    public void onHide() {
        events.add("hide");
        finish();
    }

    public void onClick() { events.add("click"); }

    public void onClick(String url, String extra) { events.add("click " + url); }

    public static class AdWebView extends WebView {
        public AdWebView(Context context) {
            super(context);
        }

        public void clear() {
            stopLoading();
            loadUrl("about:blank");
        }
    }
}
