package unnamed;

/**
 * Extra parameters an app hands to a mediation adapter.
 */
public interface AdditionalParameters {
}
