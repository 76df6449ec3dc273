package unnamed;

import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;

final class AmazonServiceCallback implements AmazonGamesCallback {
    final AmazonGameService outer;

    AmazonServiceCallback(AmazonGameService outer) {
        this.outer = outer;
    }

    /**
     * If the service is not ready, client is left null and nothing is retried.
     */
    @Override
    public final void onServiceNotReady(final AmazonGamesStatus status) {
    }

    // THIS CALLBACK WILL BE CALLED WHEN THE AMAZONGAMESCLIENT OBJECT IS READY TO USE.
    @Override
    public final void onServiceReady(final AmazonGamesClient
                                                    amazonGamesClient) {
        // Store the client for later use
        outer.client = amazonGamesClient;
    }
}
