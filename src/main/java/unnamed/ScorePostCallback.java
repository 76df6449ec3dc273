/*
 * Receives the result of a leaderboard score submission from AmazonGameService.postScore, and
 * keeps the score as text so that a successful response can be reported with it.
 */
package unnamed;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

final class ScorePostCallback implements AGResponseCallback {
    private final String score;
    final AmazonGameService outer;

    ScorePostCallback(AmazonGameService outer, String score) {
        this.outer = outer;
        this.score = score;
    }

    /**
     * The response comes as RequestResponse; the cast holds because postScore attaches this
     * callback to a submitScore request.
     */
    @Override
    public final void onComplete(final RequestResponse requestResponse) {
        // Cast it to the proper type
        final SubmitScoreResponse result = (SubmitScoreResponse) requestResponse;
        // Ensure that there was no error
        if (!result.isError()) {
            String msg = "score posted=" + this.score;
        };
    }
}
