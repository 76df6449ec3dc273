package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * One tracker event: its name, whether it is sent only once per run, and its own parameters.
 */
public final class TrackerEvent {
    public final String name;
    public final boolean oneTimeOnly;
    /**
     * Defaults to an immutable empty map. Assign a new map to give parameters rather than adding
     * to this one.
     */
    public Map<String, String> parameters = Collections.emptyMap();

    public TrackerEvent(String name, boolean oneTimeOnly) {
        this.name = name;
        this.oneTimeOnly = oneTimeOnly;
    }
}
