// Plain stand-in for Amazon GameCircle (AmazonGamesCallback), not the real SDK.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceNotReady(AmazonGamesStatus status);

    void onServiceReady(AmazonGamesClient client);
}
