package unnamed;

import java.util.Locale;

/**
 * Fires nothing when automatic open events are disabled in the config.
 */
final class OpenEventAction implements Callback {
    final Tracker owner;
    final String platform;

    OpenEventAction(Tracker instance, String platform) {
        this.owner = instance;
        this.platform = platform;
    }

    @Override
    public final void execute() {
        if (owner.config.fireAutomaticOpenEvent) {
            final String campaignId = owner.config.openEventName;
            if(campaignId != null)
                // a configured open event name replaces the default one
                owner.fireEvent(new PurchaseRecord(campaignId, false));
            else
                // default open event
                owner.fireEvent(new PurchaseRecord(String.format(Locale.US, "android-%s-open", platform), false));
        }
    }
}
