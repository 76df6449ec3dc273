package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * J2ME Graphics-style drawing over an android.graphics.Canvas that draws into a Bitmap. Colours
 * are 0xRRGGBB and always opaque; anchors are the J2ME ones (HCENTER 1, VCENTER 2, LEFT 4,
 * RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64); the clip replaces the previous one, as in J2ME.
 */
public final class Painter {
   /** Off only while drawing must be skipped; GameLoop checks it before drawing and flushing. */
   public static boolean enabled = true;

   final Bitmap bitmap;
   private final Canvas canvas;
   private final Paint paint = new Paint();
   /**
    * The save level with no clip; setClip returns to it so a new clip replaces the old one instead
    * of intersecting it.
    */
   private final int baseSave;
   private int color;
   private TextPaint font;
   private int clipX;
   private int clipY;
   private int clipWidth;
   private int clipHeight;

   public Painter(Bitmap bitmap) {
      this.bitmap = bitmap;
      this.canvas = new Canvas(bitmap);
      this.baseSave = this.canvas.save();
      this.clipWidth = bitmap.getWidth();
      this.clipHeight = bitmap.getHeight();
      this.setColor(0);
   }

   public Canvas getCanvas() {
      return this.canvas;
   }

   public void setColor(int rgb) {
      // Alpha is dropped: setColor(0x80FF0000) keeps 0xFF0000 and draws it opaque.
      this.color = rgb & 0xFFFFFF;
      this.paint.setColor(0xFF000000 | this.color);
   }

   public void setColorRgb(int red, int green, int blue) {
      // Each channel is masked to 0..255, so a red of 256 becomes 0.
      this.setColor((red & 255) << 16 | (green & 255) << 8 | blue & 255);
   }

   public int getColor() {
      return this.color;
   }

   public void setFont(TextPaint font) {
      this.font = font;
   }

   public TextPaint getFont() {
      return this.font;
   }

   public int getClipX() {
      return this.clipX;
   }

   public int getClipY() {
      return this.clipY;
   }

   public int getClipWidth() {
      return this.clipWidth;
   }

   public int getClipHeight() {
      return this.clipHeight;
   }

   /** Replaces the clip in device coordinates and keeps the current transform. */
   public void setClip(int x, int y, int width, int height) {
      // The transform is taken first because restoreToCount also drops it; the clip is then set
      // untransformed and the transform put back.
      Matrix matrix = this.canvas.getMatrix();
      this.canvas.restoreToCount(this.baseSave);
      this.canvas.save();
      this.canvas.clipRect(x, y, x + width, y + height);
      this.canvas.setMatrix(matrix);
      this.clipX = x;
      this.clipY = y;
      this.clipWidth = width;
      this.clipHeight = height;
   }

   public void restoreClip(int x, int y, int width, int height) {
      this.setClip(x, y, width, height);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      this.paint.setStyle(Paint.Style.STROKE);
      // The half-pixel shift puts the 1 px stroke on pixel centres, so the line covers whole
      // pixels as in J2ME.
      this.canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, this.paint);
   }

   /** Outline of a rounded rectangle, as J2ME drawRoundRect. */
   public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      this.paint.setStyle(Paint.Style.STROKE);
      // J2ME arcs are full diameters and Android takes radii: an arcWidth of 10 gives a radius of
      // 5.
      this.canvas.drawRoundRect(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), arcWidth / 2f, arcHeight / 2f, this.paint);
   }

   /** Draws ARGB pixels; without processAlpha they are drawn opaque. */
   public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
      if (width <= 0 || height <= 0) {
         return;
      }

      int[] pixels = rgb;
      if (!processAlpha) {
         // A packed copy with the alpha forced on: 0x00123456 becomes 0xFF123456.
         pixels = new int[width * height];
         for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
               pixels[row * width + col] = rgb[offset + row * scanLength + col] | 0xFF000000;
            }
         }
         // The copy is packed, so it starts at 0 and its rows are width long.
         offset = 0;
         scanLength = width;
      }

      // With processAlpha the caller's array is used directly, with its own offset and scan
      // length.
      Bitmap part = Bitmap.createBitmap(pixels, offset, scanLength, width, height, Bitmap.Config.ARGB_8888);
      this.canvas.drawBitmap(part, x, y, null);
      // Frees the temporary bitmap's pixels at once rather than waiting for collection.
      part.recycle();
   }

   /** Draws text in the current font (TextPaint), scaled by the font's scale. */
   public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
      // A copy, so the font's own paint keeps its size and colour.
      Paint textPaint = new Paint(this.font != null ? this.font.paint : this.paint);
      float scale = this.font != null ? this.font.getScale() : 1f;
      textPaint.setTextSize(textPaint.getTextSize() * scale);
      textPaint.setColor(0xFF000000 | this.color);
      textPaint.setStyle(Paint.Style.FILL);
      float width = textPaint.measureText(chars, offset, length);
      Paint.FontMetrics metrics = textPaint.getFontMetrics();
      // RIGHT wins over HCENTER: with width 40 at x 100, HCENTER starts the text at 80.
      float left = (anchor & 8) != 0 ? x - width : (anchor & 1) != 0 ? x - width / 2 : x;
      // Android's ascent is negative: with ascent -12 and descent 4, TOP at y 0 puts the baseline
      // at 12 and VCENTER puts it at 4.
      float baseline = (anchor & 64) != 0 ? y : (anchor & 32) != 0 ? y - metrics.descent
            : (anchor & 2) != 0 ? y - (metrics.ascent + metrics.descent) / 2 : y - metrics.ascent;
      this.canvas.drawText(chars, offset, length, left, baseline, textPaint);
   }

   public void drawImage(Label image, int x, int y, int anchor) {
      if (image != null) {
         this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
      }
   }

   public void drawLabel(Label image, int x, int y, int anchor) {
      this.drawImage(image, x, y, anchor);
   }

   /**
    * Draws a region of the image with a J2ME transform: 0 none, 1 mirrored top to bottom, 2
    * mirrored left to right, 3 turned 180 degrees, 4 to 7 the same with x and y swapped (turned by
    * 90 or 270 degrees). The anchor places the transformed region.
    */
   public void drawRegion(Label image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      if (image == null || width <= 0 || height <= 0) {
         return;
      }

      boolean swap = (transform & 4) != 0;
      // Transforms 4 to 7 swap the output size: a 30x10 region is drawn 10x30.
      int outWidth = swap ? height : width;
      int outHeight = swap ? width : height;
      if ((anchor & 8) != 0) {
         x -= outWidth;
      } else if ((anchor & 1) != 0) {
         // Integer halving: an odd width of 31 moves x by 15.
         x -= outWidth / 2;
      }

      if ((anchor & 32) != 0) {
         y -= outHeight;
      } else if ((anchor & 2) != 0) {
         y -= outHeight / 2;
      }

      Matrix matrix = new Matrix();
      // The region is moved to the origin first so mirroring and swapping act on it alone.
      matrix.setTranslate(-srcX, -srcY);
      if (swap) {
         // x and y trade places: the region's rows become columns
         float[] values = {0, 1, 0, 1, 0, 0, 0, 0, 1};
         Matrix swapXY = new Matrix();
         swapXY.setValues(values);
         matrix.postConcat(swapXY);
      }

      if ((transform & 2) != 0) {
         matrix.postScale(-1, 1);
         // After mirroring the region lies in -outWidth..0; this moves it back to 0..outWidth.
         matrix.postTranslate(outWidth, 0);
      }

      if ((transform & 1) != 0) {
         matrix.postScale(1, -1);
         matrix.postTranslate(0, outHeight);
      }

      matrix.postTranslate(x, y);
      this.canvas.save();
      // The clip hides the rest of the bitmap; save and restore keep this clip and matrix from
      // outlasting the call.
      this.canvas.clipRect(x, y, x + outWidth, y + outHeight);
      this.canvas.concat(matrix);
      this.canvas.drawBitmap(image.getBitmap(), 0, 0, null);
      this.canvas.restore();
   }
}
