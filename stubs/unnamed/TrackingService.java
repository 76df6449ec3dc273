// A plain stand-in for the event-tracking service's server, not the real service: it records each
// event it is sent.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TrackingService {
    /** One event as the service received it. */
    public static final class Received {
        public final String accountName;
        public final String eventName;
        public final Map<String, String> parameters;

        Received(String accountName, String eventName, Map<String, String> parameters) {
            this.accountName = accountName;
            this.eventName = eventName;
            this.parameters = parameters;
        }
    }

    public static final List<Received> received = new ArrayList<Received>();

    public static void send(String accountName, String secret, String eventName, Map<String, String> parameters) {
        synchronized (received) {
            received.add(new Received(accountName, eventName, parameters));
        }
    }
}
