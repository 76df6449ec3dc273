package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torratra.petwars.Receiver;

/**
 * The app's event tracker. Events fired before the attribution data (referrer, advertising id) is
 * collected are held back and sent after it; each event goes out with its own parameters and those
 * collected so far to the tracking service.
 */
public final class Tracker {
    static Tracker instance;

    final Application app;
    final String accountName;
    final String secret;
    final TrackerConfig config;
    final Platform platform;

    /**
     * Starts true: until it is cleared, every fired event waits in retainedEvents.
     */
    boolean retainEvents = true;
    List<TrackerEvent> retainedEvents = new ArrayList<TrackerEvent>();
    /**
     * LinkedHashMap keeps insertion order, so parameters go out in the order they were added.
     */
    final Map<String, String> parameters = new LinkedHashMap<String, String>();
    final Set<String> firedOnce = new HashSet<String>();

    Tracker(Application app, String accountName, String secret, TrackerConfig config) {
        this.app = app;
        this.accountName = accountName;
        this.secret = secret;
        this.config = config;
        this.platform = new Platform(app);
    }

    /** Collects the attribution data in the background and fires the open event. */
    void start() {
        new Thread(new AttributionTask(this, this), "Attribution").start();
        String appName = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        new OpenEventAction(this, appName).execute();
    }

    synchronized void addParameter(String prefix, String key, String value) {
        parameters.put(prefix + key, value);
    }

    synchronized void addParameter(String prefix, String key, Boolean value) {
        // A null value is stored as the string "null".
        parameters.put(prefix + key, String.valueOf(value));
    }

    void fireEvent(TrackerEvent event) {
        Map<String, String> sent;
        synchronized (this) {
            if (retainEvents) {
                retainedEvents.add(event);
                return;
            }
            // firedOnce is only checked here, after the retain check, so a retained event has not
            // yet been counted as fired.
            if (event.oneTimeOnly && !firedOnce.add(event.name)) {
                return;
            }
            // The parameters are copied under the lock, and the event's own parameters override
            // shared ones with the same key.
            sent = new LinkedHashMap<String, String>(parameters);
            sent.putAll(event.parameters);
        }
        // The send runs outside the lock, so a slow send does not block addParameter or other
        // events.
        TrackingService.send(accountName, secret, event.name, sent);
    }

    /** What the device tells the tracker. */
    static final class Platform {
        final Application app;

        Platform(Application app) {
            this.app = app;
        }

        /** The install referrer the Receiver saved. */
        String getReferrer() {
            return Receiver.getReferrer(app);
        }

        /** The advertising id comes from Google Play services, which this app does not bundle. */
        String getAdvertisingId() {
            return null;
        }

        /** Known only with the advertising id. */
        Boolean getLimitAdTracking() {
            return null;
        }
    }
}
