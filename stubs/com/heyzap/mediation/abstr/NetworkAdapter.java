/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.mediation.abstr;

import android.app.Activity;

import com.heyzap.internal.Constants;

public abstract class NetworkAdapter {
    public abstract void fetch(Constants.AdUnit unit, Activity activity);

    public abstract boolean show(Constants.AdUnit unit, Activity activity);
}
