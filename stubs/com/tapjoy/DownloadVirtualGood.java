/* Plain stand-in for the Tapjoy offer-wall SDK, not the real SDK. */
package com.tapjoy;

import android.app.Activity;

/** Shows the download of one virtual good. */
public class DownloadVirtualGood extends Activity {
    /** The URL parameters it was started with. */
    public static String a(DownloadVirtualGood activity) {
        return activity.getIntent().getStringExtra("URL_PARAMS");
    }
}
