package unnamed;

/**
 * An on-screen button or touch zone: its rectangle and the byte id GameContext.pollButton reports
 * when it is pressed.
 */
public final class Panel {
    /**
     * Fields are public and mutable, so a panel can be moved or resized in place.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public byte id;

    public Panel(int x, int y, int width, int height, byte id) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
    }
}
