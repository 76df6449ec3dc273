/*
 * One slot of InputQueue's ring: pointer, state, position, and ms since startTime.
 */
package unnamed;

final class EventEntry {
    byte source;
    byte state;
    short posX;
    short posY;
    int timeOffset;

    private EventEntry() {
    }

    EventEntry(byte unused) {
        this();
    }
}
