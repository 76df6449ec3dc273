// Plain stand-in for Amazon GameCircle (AmazonGamesFeature), not the real SDK.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements, Leaderboards
}
