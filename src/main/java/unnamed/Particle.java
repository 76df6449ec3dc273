/*
 * A moving sprite particle. Each one owns an AnimCursor that is set to the given model and sprite
 * index and placed at the start coordinates, while position and velocity are kept as floats.
 */
package unnamed;

public final class Particle {
    public short gridX;
    public short gridY;

    AnimCursor frame = AnimCursor.obtain();

    public float velocityX;
    public float velocityY;
    public float posX;
    public float posY;

    boolean alive;
    public byte layer;

    public Particle(short x, short y, int spriteIndex, SpriteModel model, float velocityX, float velocityY) {
        AnimCursor cursor = this.frame;
        cursor.model = model;
        cursor.setSprite(spriteIndex);
        cursor.offsetX = x;
        cursor.offsetY = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.posX = x;
        this.posY = y;
        this.alive = false;
    }

    /**
     * This constructor leaves velocity, position and alive at their defaults of zero and false.
     */
    public Particle(short x, short y, int spriteIndex, SpriteModel model) {
        AnimCursor cursor = this.frame;
        cursor.model = model;
        cursor.setSprite(spriteIndex);
        cursor.offsetX = x;
        cursor.offsetY = y;
    }
}
