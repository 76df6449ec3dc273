/*
 * Adds platform data to a Tracker and then releases the events it held back. Under the lock's
 * monitor it turns off event retention and adds the referrer as a parameter. When the lock's
 * config asks for it, it also adds the advertising ID and the limit-ad-tracking flag. Only after
 * leaving the lock does it fire each retained event through the owner and drop the list, so those
 * events are sent after the parameters are added.
 */
package unnamed;

import android.util.Log;

final class AttributionTask implements Runnable {

	final Tracker owner;
	final Tracker lock;

	AttributionTask(Tracker owner, Tracker lock) {
		this.owner = owner;
		this.lock = lock;
	}

    @Override
    public final void run() {
        synchronized(lock) {
            owner.retainEvents = false;
            final String referrer = owner.platform.getReferrer();
            // Null or empty values are skipped, so no parameter is added for them.
            if(referrer != null && referrer.length() > 0) {
                owner.addParameter("", "android-referrer", referrer);
            }
            if(lock.config.collectAdvertisingId) {
                final String advertisingId = owner.platform.getAdvertisingId();
                if(advertisingId != null && advertisingId.length() > 0) {
                    owner.addParameter("", "hardware-android-advertising-id", advertisingId);
                } else {
                    Logging.log(Log.WARN, "Advertising ID could not be collected. Is Google Play Services installed?");
                }
                final Boolean limitAdTracking = owner.platform.getLimitAdTracking();
                if(limitAdTracking != null) {
                    owner.addParameter("", "android-limit-ad-tracking", limitAdTracking);
                }
            }
        }

        // send the events held back until now
        for(final TrackerEvent event : owner.retainedEvents) {
            owner.fireEvent(event);
        }
        owner.retainedEvents = null;
    }
}
