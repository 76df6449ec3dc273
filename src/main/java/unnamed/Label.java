package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image decoded from pack bytes (a PNG record), the J2ME Image of this game. The bitmap is
 * scaled by GameContext.uiScaleX/uiScaleY, as the sprite parts that cut regions from it are.
 */
public final class Label {
   private final Bitmap bitmap;

   Label(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   /** Returns null when the bytes are not an image. */
   public static Label fromBytes(byte[] data, int offset, int length) {
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
      if (bitmap == null) {
         return null;
      }

      float scaleX = GameContext.uiScaleX;
      float scaleY = GameContext.uiScaleY;
      // Factors of 1, or ones not set yet (0 or below), leave the decoded bitmap as it is.
      if (scaleX > 0 && scaleY > 0 && (scaleX != 1 || scaleY != 1)) {
         // Sizes are rounded and kept at least 1 px: a 40 px width at 1.5 gives 60, and 1 px at
         // 0.3 stays 1.
         bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
               Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
      }

      return new Label(bitmap);
   }

   public Bitmap getBitmap() {
      return this.bitmap;
   }

   public int getWidth() {
      return this.bitmap.getWidth();
   }

   public int getHeight() {
      return this.bitmap.getHeight();
   }
}
