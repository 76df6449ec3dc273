package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * The game's font (J2ME Font.getFont): an android.graphics.Paint set up for the face, style and
 * size, and the scale its sizes are drawn and measured at (the UI y scale, 1 until it is set).
 */
public final class TextPaint {
   public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   private TextPaint() {
   }

   /**
    * face: 0 system, 32 monospace, 64 proportional; style bits: 1 bold, 2 italic, 4 underlined;
    * size: 0 medium, 8 small, 16 large.
    */
   public static TextPaint create(int face, int style, int size) {
      TextPaint font = new TextPaint();
      // Only monospace differs; the system and proportional faces both use sans-serif.
      Typeface family = face == 32 ? Typeface.MONOSPACE : Typeface.SANS_SERIF;
      // style & 3 keeps the bold and italic bits, which equal Typeface's NORMAL, BOLD, ITALIC and
      // BOLD_ITALIC. Underline is set separately.
      font.paint.setTypeface(Typeface.create(family, style & 3));
      font.paint.setUnderlineText((style & 4) != 0);
      // Any size other than small or large falls back to medium, 16.
      font.paint.setTextSize(size == 8 ? 12 : size == 16 ? 20 : 16);
      return font;
   }

   public float getScale() {
      float scale = GameContext.uiScaleY;
      return scale > 0 ? scale : 1;
   }

   public float scale() {
      return this.getScale();
   }
}
