package unnamed;

public final class InputQueue {
    private static long nextTime;
    private static byte nextSource;
    private static boolean enabled;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int requestedWidth;
    private static int requestedHeight;
    private static int readIndex;
    private static int writeIndex;
    private static EventEntry[] events;
    private static boolean[] buttonDown;
    private static long[] downTime;
    private static int[] posXs;
    private static int[] posYs;
    private static long[] eventTimes;
    private static boolean[] heldFlags;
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

    public static boolean setEnabled(boolean z) {
        if (enabled != z) {
            enabled = z;
            if (z) {
                events = new EventEntry[20];
                for (int length = events.length - 1; length >= 0; length--) {
                    events[length] = new EventEntry((byte) 0);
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
        if (requestedWidth < 0 || requestedHeight < 0) {
            int i = clipX;
            int i2 = clipY;
            int i3 = requestedWidth;
            int i4 = requestedHeight;
            requestedWidth = i3;
            requestedHeight = i4;
            clipX = i;
            clipY = i2;
            if (i3 < 0) {
                clipWidth = GameLoop.instance.getDisplayWidth();
            } else {
                clipWidth = i3;
            }
            if (i4 < 0) {
                clipHeight = GameLoop.instance.getHeight();
            } else {
                clipHeight = i4;
            }
        }
        int viewOffsetX = GameLoop.instance.getViewOffsetX();
        int viewOffsetY = GameLoop.instance.getViewOffsetY();
        viewX = viewOffsetX;
        viewY = viewOffsetY;
    }

    public static boolean poll() {
        boolean z = false;
        if (count <= 0 || paused || !enabled) {
        } else {
            EventEntry eventEntry = events[readIndex];
            outX = eventEntry.posX;
            outY = eventEntry.posY;
            outState = eventEntry.state;
            nextTime = eventEntry.timeOffset + startTime;
            nextSource = eventEntry.source;
            count--;
            readIndex = (readIndex + 1) % 20;
            z = true;
        }
        return z;
    }

    public static void reset() {
        count = 0;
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

    public static boolean isSupported(boolean z) {
        return true;
    }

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

    public static void pushEvent(byte b, int i, int i2, byte b2, long j) {
        if (!locked) {
            if (dragAll || b == 0) {
                int i3 = i - viewX;
                int i4 = i2 - viewY;
                byte b3 = (byte) ((i3 >= clipX && i4 >= clipY && i3 < clipX + clipWidth && i4 < clipY + clipHeight) ? (byte) 1 : 0);
                if (b3 == 0 && buttonDown[b]) {
                    if (i3 < clipX) {
                        i3 = clipX;
                    } else if (i3 >= clipX + clipWidth) {
                        i3 = (clipX + clipWidth) - 1;
                    }
                    if (i4 < clipY) {
                        i4 = clipY;
                    } else if (i4 >= clipY + clipHeight) {
                        i4 = (clipY + clipHeight) - 1;
                    }
                    b3 = 1;
                    b2 = 3;
                }
                if (b3 != 0) {
                    if (!buttonDown[b]) {
                        if (b2 == 3) {
                            return;
                        }
                        if (b2 == 2) {
                            b2 = 1;
                        }
                    }
                    if (b2 == 1 && buttonDown[b]) {
                        recordEvent(b, posXs[b], posYs[b], (byte) 3, eventTimes[b]);
                    }
                    recordEvent(b, i3, i4, b2, j);
                }
            }
        }
    }

    public static void setPaused(boolean z) {
        paused = z;
    }

    public static void flushHeld() {
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < buttonDown.length; i++) {
            if (buttonDown[i]) {
                recordEvent((byte) i, posXs[i], posYs[i], (byte) 3, currentTimeMillis);
            }
        }
    }

    public static void setLocked(boolean z) {
        locked = z;
    }

    private static void recordEvent(byte b, int i, int i2, byte b2, long j) {
        byte b3;
        if (enabled) {
            writeIndex = (writeIndex + 1) % 20;
            if (count > 0 && writeIndex == readIndex) {
                byte b4 = events[readIndex].state;
                byte b5 = 0;
                int i3 = readIndex;
                if (b4 == 3) {
                    b5 = 1;
                    i3 = (readIndex + 1) % 20;
                    b4 = events[i3].state;
                }
                if (b4 == 1) {
                    if (events[(i3 + 1) % 20].state == 3) {
                        b3 = 2;
                    } else {
                        swapEvents(i3, (i3 + 1) % 20);
                        b3 = 1;
                    }
                } else {
                    b3 = 1;
                }
                if (b5 != 0) {
                    if (b3 == 2) {
                        i3 = (i3 + 1) % 20;
                    }
                    swapEvents(readIndex, i3);
                }
                readIndex = (readIndex + b3) % 20;
                count -= b3;
            }
            count++;
            EventEntry eventEntry = events[writeIndex];
            eventEntry.posX = (short) i;
            eventEntry.posY = (short) i2;
            eventEntry.state = b2;
            eventEntry.source = b;
            eventEntry.timeOffset = (int) (j - startTime);
        }
        buttonDown[b] = b2 == 1 || b2 == 2;
        posXs[b] = i;
        posYs[b] = i2;
        eventTimes[b] = j;
    }

    private static void swapEvents(int i, int i2) {
        EventEntry eventEntry = events[i];
        events[i] = events[i2];
        events[i2] = eventEntry;
    }

    static {
        startTime = System.currentTimeMillis();
    }
}
