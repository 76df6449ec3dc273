package unnamed;

import android.app.Application;

/**
 * Starts the app's event tracker once per process.
 */
public final class SdkLauncher {
    /**
     * Because the method is synchronized, concurrent launches start one Tracker. Later calls
     * ignore their arguments.
     */
    public static synchronized void launch(Application app, String accountName, String secret, TrackerConfig config) {
        if (Tracker.instance == null) {
            Tracker.instance = new Tracker(app, accountName, secret, config);
            Tracker.instance.start();
        }
    }
}
