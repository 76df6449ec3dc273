/*
 * Receives the result of an achievement progress update sent by AmazonGameService.postAchievement,
 * and keeps the achievement id so that a successful response can be reported by name.
 */
package unnamed;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;

final class AchievementPostCallback implements AGResponseCallback {
    private final String achievementId;
    final AmazonGameService outer;
    AchievementPostCallback(AmazonGameService outer, String achievementId) {
        this.outer = outer;
        this.achievementId = achievementId;
    }

    /**
     * The response arrives as the general RequestResponse type; the cast holds because
     * postAchievement attaches this callback to an updateProgress request.
     */
    @Override
    public final void onComplete(final RequestResponse requestResponse) {
        // Cast it to the proper type
        final UpdateProgressResponse result = (UpdateProgressResponse) requestResponse;
        // Ensure that there was no error
        if (!result.isError()) {
            String msg = "Achievement posted=" + this.achievementId;
        };
    }
}
