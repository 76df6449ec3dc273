/*
 * Fires an app-open event when the owner's config enables automatic open events, using the
 * configured name or else one built from the app name.
 */
package unnamed;

import java.util.Locale;

final class OpenEventAction implements Callback {
    final Tracker owner;
    final String appName;

    OpenEventAction(Tracker instance, String appName) {
        this.owner = instance;
        this.appName = appName;
    }

    @Override
    public final void execute() {
        if (owner.config.fireAutomaticOpenEvent) {
            // A null name falls back to the default; e.g. appName "demo" gives
            // "android-demo-open", with Locale.US fixing the format.
            final String eventName = owner.config.openEventName;
            if(eventName != null)
                // a configured open event name replaces the default one
                owner.fireEvent(new TrackerEvent(eventName, false));
            else
                // default open event
                owner.fireEvent(new TrackerEvent(String.format(Locale.US, "android-%s-open", appName), false));
        }
    }
}
