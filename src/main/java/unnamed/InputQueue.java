/*
 * Filters pointer events into a fixed 20-slot ring that poll drains one at a time. pushEvent turns
 * raw coordinates into view-local ones and keeps them inside the clip area. It also patches state
 * sequences, so a hold entering the area begins as state 1 and one leaving it ends with state 3.
 * recordEvent stores each event and tracks per-pointer hold state. init must run first,
 * setEnabled(true) allocates the ring, and updateViewport refreshes the area and the view offset.
 */
package unnamed;

public final class InputQueue {
    /**
     * Absolute time in ms and pointer of the most recently polled event.
     */
    private static long nextTime;
    private static byte nextSource;
    private static boolean enabled;
    /**
     * Active area in view-local coordinates; events outside it are dropped or clamped to it.
     */
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    /**
     * A negative value means the matching clip extent follows the display size.
     */
    private static int requestedWidth;
    private static int requestedHeight;
    /**
     * Ring cursors over 20 slots; writeIndex names the last slot written.
     */
    private static int readIndex;
    private static int writeIndex;
    private static EventEntry[] events;
    /**
     * Per-pointer state from the last recorded event: whether the pointer is down, plus its
     * position and time.
     */
    private static boolean[] buttonDown;
    private static long[] downTime;
    private static int[] posXs;
    private static int[] posYs;
    private static long[] eventTimes;
    private static boolean[] heldFlags;
    /**
     * When false, only pointer 0 is accepted.
     */
    private static boolean dragAll;
    private static boolean paused;
    private static boolean locked;
    private static int viewX;
    private static int viewY;
    private static int count;
    private static int outX;
    private static int outY;
    private static byte outState;
    private static final long startTime;

    /**
     * Enabling allocates 20 fresh slots and empties the queue, and disabling discards queued
     * events. A call matching the current state does nothing, and the result is always true.
     */
    public static boolean setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                events = new EventEntry[20];
                for (int i = events.length - 1; i >= 0; i--) {
                    events[i] = new EventEntry((byte) 0);
                }
                reset();
            } else {
                events = null;
                count = 0;
            }
        }
        return true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void updateViewport() {
        // The clip sizes are refreshed from the display only when a requested size is negative;
        // the view offset is reread on every call.
        if (requestedWidth < 0 || requestedHeight < 0) {
            int x = clipX;
            int y = clipY;
            int width = requestedWidth;
            int height = requestedHeight;
            requestedWidth = width;
            requestedHeight = height;
            clipX = x;
            clipY = y;
            if (width < 0) {
                clipWidth = GameLoop.instance.getDisplayWidth();
            } else {
                clipWidth = width;
            }
            if (height < 0) {
                clipHeight = GameLoop.instance.getHeight();
            } else {
                clipHeight = height;
            }
        }
        viewX = GameLoop.instance.getViewOffsetX();
        viewY = GameLoop.instance.getViewOffsetY();
    }

    public static boolean poll() {
        boolean polled = false;
        // Nothing is returned while the queue is empty, paused or disabled; a paused queue keeps
        // its events.
        if (count <= 0 || paused || !enabled) {
        } else {
            EventEntry eventEntry = events[readIndex];
            outX = eventEntry.posX;
            outY = eventEntry.posY;
            outState = eventEntry.state;
            // Stored offsets are relative to startTime, so adding it back gives absolute ms.
            nextTime = eventEntry.timeOffset + startTime;
            nextSource = eventEntry.source;
            count--;
            readIndex = (readIndex + 1) % 20;
            polled = true;
        }
        return polled;
    }

    public static void reset() {
        count = 0;
        // Starts one slot before slot 0, so the first recordEvent writes slot 0, the read
        // position.
        writeIndex = 19;
        readIndex = 0;
        outX = 0;
        outY = 0;
        outState = 0;
        nextTime = -1;
    }

    public static int getOutX() {
        return outX;
    }

    public static int getOutY() {
        return outY;
    }

    public static byte getOutState() {
        return outState;
    }

    /**
     * Ignores its argument and reports true.
     */
    public static boolean isSupported(boolean supported) {
        return true;
    }

    /**
     * Must run before pushEvent or flushHeld, which index these per-pointer arrays; the arrays
     * hold one pointer.
     */
    public static void init() {
        requestedWidth = -1;
        requestedHeight = -1;
        clipWidth = GameLoop.instance.getDisplayWidth();
        clipHeight = GameLoop.instance.getHeight();
        downTime = new long[1];
        posXs = new int[1];
        posYs = new int[1];
        eventTimes = new long[1];
        heldFlags = new boolean[1];
        buttonDown = new boolean[1];
    }

    public static void pushEvent(byte pointer, int x, int y, byte state, long time) {
        if (!locked) {
            if (dragAll || pointer == 0) {
                // Raw coordinates are shifted by the view offset before the inside test.
                int localX = x - viewX;
                int localY = y - viewY;
                byte inside = (localX >= clipX && localY >= clipY && localX < clipX + clipWidth && localY < clipY + clipHeight) ? (byte) 1 : 0;
                // A held pointer that leaves the area is clamped to the nearest edge pixel and
                // turned into a state-3 event, which ends the hold. Example: with a clip 100 wide
                // at x 0, x 130 while down becomes x 99 with state 3.
                if (inside == 0 && buttonDown[pointer]) {
                    if (localX < clipX) {
                        localX = clipX;
                    } else if (localX >= clipX + clipWidth) {
                        localX = (clipX + clipWidth) - 1;
                    }
                    if (localY < clipY) {
                        localY = clipY;
                    } else if (localY >= clipY + clipHeight) {
                        localY = (clipY + clipHeight) - 1;
                    }
                    inside = 1;
                    state = 3;
                }
                if (inside != 0) {
                    // With no hold in progress, a state-3 event is dropped and a state-2 event
                    // starts a hold as state 1.
                    if (!buttonDown[pointer]) {
                        if (state == 3) {
                            return;
                        }
                        if (state == 2) {
                            state = 1;
                        }
                    }
                    // A new state 1 during a hold first closes the old hold with a state-3 event
                    // at its last position and time.
                    if (state == 1 && buttonDown[pointer]) {
                        recordEvent(pointer, posXs[pointer], posYs[pointer], (byte) 3, eventTimes[pointer]);
                    }
                    recordEvent(pointer, localX, localY, state, time);
                }
            }
        }
    }

    public static void setPaused(boolean pause) {
        paused = pause;
    }

    public static void flushHeld() {
        // Ends each held pointer with a state-3 event at its last position, stamped now;
        // recordEvent then clears the hold.
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < buttonDown.length; i++) {
            if (buttonDown[i]) {
                recordEvent((byte) i, posXs[i], posYs[i], (byte) 3, currentTimeMillis);
            }
        }
    }

    public static void setLocked(boolean lock) {
        locked = lock;
    }

    private static void recordEvent(byte pointer, int x, int y, byte state, long time) {
        byte dropped;
        if (enabled) {
            writeIndex = (writeIndex + 1) % 20;
            // When the advanced write slot reaches the read slot, the ring holds 20 events, and
            // the oldest entries are dropped to make room.
            if (count > 0 && writeIndex == readIndex) {
                byte oldestState = events[readIndex].state;
                byte skippedUp = 0;
                int oldest = readIndex;
                // A leading state-3 entry is kept, and the entry after it is examined instead.
                if (oldestState == 3) {
                    skippedUp = 1;
                    oldest = (readIndex + 1) % 20;
                    oldestState = events[oldest].state;
                }
                // A state-1 entry followed by a state 3 is dropped together with it. Otherwise the
                // state-1 entry swaps forward over the entry after it, so that entry is dropped
                // and the hold start survives.
                if (oldestState == 1) {
                    if (events[(oldest + 1) % 20].state == 3) {
                        dropped = 2;
                    } else {
                        swapEvents(oldest, (oldest + 1) % 20);
                        dropped = 1;
                    }
                } else {
                    dropped = 1;
                }
                // Moves the kept state-3 entry into the new head slot, past the dropped entries.
                // Example: slots r:3, r+1:2 become r:2, r+1:3, and reading resumes at r+1.
                if (skippedUp != 0) {
                    if (dropped == 2) {
                        oldest = (oldest + 1) % 20;
                    }
                    swapEvents(readIndex, oldest);
                }
                readIndex = (readIndex + dropped) % 20;
                count -= dropped;
            }
            // The new event goes into the write slot, which after a drop is one of the freed
            // slots.
            count++;
            EventEntry eventEntry = events[writeIndex];
            eventEntry.posX = (short) x;
            eventEntry.posY = (short) y;
            eventEntry.state = state;
            eventEntry.source = pointer;
            eventEntry.timeOffset = (int) (time - startTime);
        }
        // Hold state and last position are tracked even while the queue is disabled; states 1 and
        // 2 count as down.
        buttonDown[pointer] = state == 1 || state == 2;
        posXs[pointer] = x;
        posYs[pointer] = y;
        eventTimes[pointer] = time;
    }

    private static void swapEvents(int first, int second) {
        EventEntry eventEntry = events[first];
        events[first] = events[second];
        events[second] = eventEntry;
    }

    static {
        // Event times are stored as int offsets from this moment.
        startTime = System.currentTimeMillis();
    }
}
