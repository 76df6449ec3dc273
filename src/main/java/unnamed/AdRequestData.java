package unnamed;

/**
 * What an interstitial request asks the ad network for.
 */
public class AdRequestData {
}
