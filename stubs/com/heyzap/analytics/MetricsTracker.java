/* Plain stand-in for the Heyzap ad SDK, not the real SDK. */
package com.heyzap.analytics;

import com.heyzap.house.model.AdModel;

import java.util.ArrayList;
import java.util.List;

/** Keeps committed events in memory; nothing is sent anywhere. */
public class MetricsTracker {
    public static final List<Event> committed = new ArrayList<Event>();

    public static Event getEvent(AdModel model) {
        return new Event(model);
    }

    public static class Event {
        public final AdModel model;
        public boolean clicked;
        public long clickedTime;

        Event(AdModel model) {
            this.model = model;
        }

        public Event adClicked(boolean clicked) {
            this.clicked = clicked;
            return this;
        }

        public Event adClickedTime(long time) {
            this.clickedTime = time;
            return this;
        }

        public void commit() {
            synchronized (committed) {
                committed.add(this);
            }
        }
    }
}
