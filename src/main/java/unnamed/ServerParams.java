package unnamed;

/**
 * Parameters the mediation server hands to an adapter.
 */
public interface ServerParams {
}
