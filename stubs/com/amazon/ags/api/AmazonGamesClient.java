// Plain stand-in for Amazon GameCircle (AmazonGamesClient), not the real SDK.
package com.amazon.ags.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Records every request it is given. The player is not signed in to GameCircle here, so the
 * client starts as a guest and every score or progress update is answered with an error: nothing
 * is posted or unlocked.
 */
public class AmazonGamesClient {
    /** What the client was asked, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static void initialize(Activity activity, final AmazonGamesCallback callback,
            EnumSet<AmazonGamesFeature> features) {
        requests.add("initialize " + features);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onServiceReady(new AmazonGamesClient());
            }
        });
    }

    public AGResponseHandle submitScore(String leaderboardId, long score) {
        requests.add("submitScore " + leaderboardId + " " + score);
        return new AGResponseHandle(new SubmitScoreResponse(true));
    }

    public AGResponseHandle updateProgress(String achievementId, float percentComplete) {
        requests.add("updateProgress " + achievementId + " " + percentComplete);
        return new AGResponseHandle(new UpdateProgressResponse(true));
    }

    public void showAchievementsOverlay() {
        requests.add("showAchievementsOverlay");
    }

    public void showLeaderboardsOverlay() {
        requests.add("showLeaderboardsOverlay");
    }
}
