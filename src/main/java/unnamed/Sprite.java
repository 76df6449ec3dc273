/*
 * A game sprite that holds drawing state and many per-sprite values. Both constructors fetch
 * models through GameContext.getModel and pass through init, which takes an AnimCursor from
 * AnimCursor.obtain, points it at the model and sprite index, and stores it as frontFrame. The
 * second constructor also keeps the front and back models in tileA and tileB and uses the front
 * one for the cursor.
 */
package unnamed;

public final class Sprite {
    int flags;
    int frame;
    int tick;
    int timer;
    int colorIndex;
    byte type;
    short health;
    short speed;
    public int x;
    public byte y;
    public byte z;
    byte state;
    boolean visible = false;
    short width;
    short height;
    short anchorX;
    short anchorY;
    short offsetX;
    short offsetY;
    SpriteModel tileA;
    SpriteModel tileB;
    byte group;
    byte layer;
    AnimCursor frontFrame;
    AnimCursor backFrame;
    boolean flipped;
    int cooldown;
    /**
     * Only offsetY reaches init as passed here; tag, extra and offsetX are ignored and the model
     * comes from game.getModel.
     */
    public Sprite(int tag, int offsetX, int offsetY, int extra, int spriteIndex, int modelX, int modelY, int frame, byte type, GameContext game) {
        this.init((short)0, (short)offsetX, (short)offsetY, (byte)0, spriteIndex, game.getModel(modelX, modelY), frame, type);
    }

    public Sprite(int tag, int offsetX, int offsetY, int extra, int spriteIndex, int frontX, int frontY, int backX, int backY, int frame, byte type, GameContext game) {
        this.tileA = game.getModel(frontX, frontY);
        this.tileB = game.getModel(backX, backY);
        SpriteModel front = this.tileA;
        this.init((short)0, (short)0, (short)offsetY, (byte)0, spriteIndex, front, frame, type);
    }

    Sprite[] children = null;
    Sprite parent;
    SpriteModel edgeTop;
    SpriteModel edgeBottom;
    SpriteModel edgeLeft;
    SpriteModel edgeRight;
    private void init(short flags, short offsetX, short offsetY, byte flipFlags, int spriteIndex, SpriteModel model, int frame, byte type) {
        AnimCursor cursor = AnimCursor.obtain();
        cursor.model = model;
        cursor.setSprite(spriteIndex);
        cursor.flipFlags = flipFlags;
        cursor.offsetX = offsetX;
        cursor.offsetY = offsetY;
        this.flags = flags;
        // x receives the sprite index narrowed to a byte, so indexes above 127 wrap; for example,
        // 200 becomes -56.
        this.x = (byte)spriteIndex;
        this.y = 0;
        this.frame = frame;
        this.type = type;
        // Only frontFrame is set here, and backFrame keeps its default of null.
        this.frontFrame = cursor;
    }
}
