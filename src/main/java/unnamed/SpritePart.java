/*
 * A rectangle cut from a shared sprite sheet and placed relative to its group origin. setData
 * fills the geometry from ten shorts and scales the source offset and size by the UI scale.
 * setSheet points a whole part array at one loaded sheet. drawAt mirrors the part according to
 * flags and blits it, and measure reports the texture box as a single point.
 */
package unnamed;

public final class SpritePart extends SceneElement {
   private static int seed = 55524;
   public short x;
   public short y;
   public short width;
   public short height;
   public short anchorX;
   public short anchorY;
   public short texWidth;
   public short texHeight;
   public byte flipBits;
   short scaledOffsetX;
   short scaledOffsetY;
   Label sheet;
   public short scaledTexWidth;
   public short scaledX;
   public short scaledY;

   @Override
   public final int measure(int index, int[] out, int tag) {
      int count;
      // The count is 1 whenever both texture sizes are positive, even when out is too short to be
      // written. The tag argument is not used.
      if (this.texWidth > 0 && this.texHeight > 0) {
         count = 1;
      } else {
         count = 0;
      }

      if (count == 1 && out.length >= 5) {
         out[0] = this.x + this.anchorX;
         out[1] = this.y + this.anchorY;
         out[2] = this.texWidth;
         out[3] = this.texHeight;
         // Tag slot, matching the five-value layout of SpriteModel.collectPoints.
         out[4] = -1;
      }

      return count;
   }

   @Override
   public final void drawAt(Painter painter, int originX, int originY, int flags) {
      // Mirroring uses the scaled x plus the width. For example, x 10 at scale 1 with width 8
      // draws from -18 plus the origin.
      int drawX = (int)(((flags & 2) != 0
            ? -(this.x * GameContext.uiScaleX + this.width)
            : (int)(this.x * GameContext.uiScaleX)) + originX);
      int drawY = (int)(((flags & 1) != 0
            ? -(this.y * GameContext.uiScaleY + this.height)
            : (int)(this.y * GameContext.uiScaleY)) + originY);
      short w = this.width;
      short h = this.height;
      short srcX = this.scaledOffsetX;
      short srcY = this.scaledOffsetY;
      if (w > 0 && h > 0) {
         painter.drawRegion(this.sheet, srcX, srcY, w, h, flags, drawX, drawY, 20);
      }
   }

   static void setSheet(SpritePart[] parts, int id, byte[] buffer) {
      Label sheet = DataArchive.getSpriteInto(id, buffer);

      // Every part in the array gets the same sheet reference.
      for (int i = 0; i < parts.length; i++) {
         parts[i].sheet = sheet;
      }
   }

   /**
    * Needs at least ten values. Positions and anchors stay unscaled, while the source offset and
    * size are scaled here.
    */
   final void setData(short[] data) {
      this.x = data[0];
      this.y = data[1];
      this.scaledOffsetX = (short)(data[2] * GameContext.uiScaleX);
      this.scaledOffsetY = (short)(data[3] * GameContext.uiScaleY);
      this.width = (short)(data[4] * GameContext.uiScaleX);
      this.height = (short)(data[5] * GameContext.uiScaleY);
      this.anchorX = data[6];
      this.anchorY = data[7];
      // the top bit of the ninth value holds the flip flag
      this.texWidth = (short)(data[8] & 32767);
      this.texHeight = data[9];
      this.flipBits = (byte)(data[8] >>> 15);
      this.scaledX = (short)(this.x * GameContext.uiScaleX);
      this.scaledY = (short)(this.y * GameContext.uiScaleY);
      this.scaledTexWidth = (short)(this.texWidth * GameContext.uiScaleX);
   }

   SpritePart() {
   }
}
