package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * How often each key has been seen.
 */
final class IdentityHelper {
	/**
	 * Starts empty; a key never seen has no entry rather than a zero.
	 */
	final Map<Object, Integer> counts = new HashMap<Object, Integer>();
}
