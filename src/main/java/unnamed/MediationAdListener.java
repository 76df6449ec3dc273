package unnamed;

/**
 * Hears what becomes of an interstitial a mediation adapter requested.
 */
public interface MediationAdListener {
}
