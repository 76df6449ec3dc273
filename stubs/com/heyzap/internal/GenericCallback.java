/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.internal;

public interface GenericCallback {
    void onCallback(Object result, Throwable error);
}
