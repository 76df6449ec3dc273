// Plain stand-in for Google Play games services (sign-in, achievements, leaderboards), not the real SDK.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every request it is given. No Google account is signed in on this device, so
 * connecting fails with SIGN_IN_REQUIRED, every screen asked for is answered with the sign-in
 * screen, and achievements and scores are refused: nothing is unlocked or posted.
 */
public class GamesClient {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    /** What the service was asked, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public GamesClient(Context context) {
    }

    /** Returns SUCCESS or the connection error code. */
    public int connect() {
        // Real GamesClient.connect() returns nothing and answers through callbacks; this one
        // answers at once.
        requests.add("connect");
        return SIGN_IN_REQUIRED;
    }

    public void disconnect() {
        requests.add("disconnect");
    }

    /** Returns SUCCESS or the error code. */
    public int unlockAchievement(String achievementId) {
        requests.add("unlockAchievement " + achievementId);
        return SIGN_IN_REQUIRED;
    }

    /** Returns SUCCESS or the error code. */
    public int submitScore(String leaderboardId, long score) {
        requests.add("submitScore " + leaderboardId + " " + score);
        return SIGN_IN_REQUIRED;
    }

    public Intent getAchievementsIntent() {
        requests.add("showAchievements");
        return signInIntent();
    }

    public Intent getAllLeaderboardsIntent() {
        requests.add("showLeaderboards");
        return signInIntent();
    }

    private static Intent signInIntent() {
        return new Intent("com.google.android.gms.games.SIGN_IN");
    }
}
