package unnamed;

/**
 * Settings of the app's event tracker, given to SdkLauncher.launch.
 */
public final class TrackerConfig {
    /** Ask the platform for the advertising id and the limit-ad-tracking setting. */
    public boolean collectAdvertisingId = true;
    /** Fire an open event when the tracker starts. */
    public boolean fireAutomaticOpenEvent = true;
    /** Name of that open event; null gives "android-<app>-open". */
    public String openEventName = null;
}
