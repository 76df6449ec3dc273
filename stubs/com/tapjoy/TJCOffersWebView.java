/* Plain stand-in for the Tapjoy offer-wall SDK, not the real SDK. */
package com.tapjoy;

import android.app.Activity;

/** The offer wall screen; the offer service is not reachable, so it shows nothing. */
public class TJCOffersWebView extends Activity {
}
