// Plain stand-in for Amazon GameCircle (AGResponseCallback), not the real SDK.
package com.amazon.ags.api;

public interface AGResponseCallback {
    void onComplete(RequestResponse response);
}
