/*
 * Connects the game to Amazon GameCircle for achievements and leaderboards. initialize passes the
 * platform activity, a callback and the feature set to AmazonGamesClient.initialize, and when the
 * service is ready that callback stores the client in the client field. Until then client stays
 * null, so postScore, postAchievement and the two overlay methods do nothing. Once it is set, they
 * send requests whose results go to ScorePostCallback or AchievementPostCallback.
 */
package unnamed;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;

import java.util.EnumSet;

/**
 * A class for handling interaction with Amazon's GameCircle service.
 * */
public final class AmazonGameService {
    GameContext game;
    public AmazonGameService(GameContext game) {
        this.game = game;
    }

    EnumSet<AmazonGamesFeature> features = EnumSet.of(
            AmazonGamesFeature.Achievements,
            AmazonGamesFeature.Leaderboards
    );

    // AMAZON'S CALLBACK METHODS
    AmazonGamesCallback callback = new AmazonServiceCallback(this);

    AmazonGamesClient client;

    public void initialize() {
        AmazonGamesClient.initialize(game.platform2.activity, callback, features);
    }

    public void postScore(String leaderboardId, long score) {
        // A score posted before the service reports ready is dropped, not queued for later.
        if (client != null) {
            client.submitScore(leaderboardId, score).setCallback(new ScorePostCallback(this, String.valueOf(score)));
        }
    }

    public void postAchievement(String achievementId, float percentComplete) {
        if (client != null) {
            client.updateProgress(achievementId, percentComplete).setCallback(new AchievementPostCallback(this, achievementId));
        }
    }

    public void showAchievements() {
        if (client != null) {
            client.showAchievementsOverlay();
        }
    }

    public void showLeaderboards() {
        if (client != null) {
            client.showLeaderboardsOverlay();
        }
    }
}
