/*
 * Adds nothing to its base handler, so responses get the inherited handling.
 */
package unnamed;

import com.heyzap.http.JsonHttpResponseHandler;

public final class NoOpJsonResponseHandler extends JsonHttpResponseHandler {
}
