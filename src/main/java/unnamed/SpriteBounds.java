/*
 * Holds a fixed box for one part group of a SpriteModel: its minimum corner plus width and height,
 * stored as shorts. Drawing and point measuring are passed to that model with the stored group
 * index, so the box can sit in a scene as an element.
 */
package unnamed;

public final class SpriteBounds extends SceneElement {
   private final SpriteModel owner;
   private final short partIndex;
   public final short minX;
   public final short minY;
   public final short width;
   public final short height;

   /**
    * Only the first four values are read, and they are copied into fields, so callers may pass a
    * shared scratch array.
    */
   SpriteBounds(SpriteModel owner, int partIndex, int[] values) {
      this.owner = owner;
      this.partIndex = (short)partIndex;
      this.minX = (short)values[0];
      this.minY = (short)values[1];
      this.width = (short)values[2];
      this.height = (short)values[3];
   }

   @Override
   public final void drawAt(Painter painter, int x, int y, int flags) {
      this.owner.drawFrame(painter, this.partIndex, x, y, flags);
   }

   @Override
   public final int measure(int index, int[] out, int tag) {
      return this.owner.collectPoints(this.partIndex, 0, out, tag);
   }
}
