/*
 * Measures and looks up text for either a sprite-glyph font or a TextPaint fallback. When glyphs
 * is set, heights and widths come from glyph texture sizes, and getGlyph finds each character
 * through glyphMap first, then by a binary search over glyphs ordered by the code held in anchorX.
 * Otherwise the measurements come from the TextPaint, scaled by its own scale factor. copyChars
 * fills a static buffer that all instances share.
 */
package unnamed;

public final class BitmapFont {
    public TextPaint font = TextPaint.create(0, 0, 0);
    public int direction;

    public int getHeight() {
        int height = 0;
        if (this.glyphs != null) {
            // The first glyph's texture height stands for the line height, scaled by
            // GameContext.uiScaleY.
            height = (int)(this.glyphs[0].texHeight * GameContext.uiScaleY);
        } else if (this.font != null) {
            TextPaint textPaint = this.font;
            if (AppHolder.isFallbackMode()) {
                height = 17;
            } else {
                float textSize = textPaint.paint.getTextSize();
                height = Math.round(textSize * textPaint.scale());
            }
        }

        return height;
    }

    public int measure(char[] chars, int offset, int count) {
        int width = 0;
        int i;
        if (this.glyphs != null) {
            int end = offset + count;

            for(i = offset; i < end; ++i) {
                SpritePart glyph = this.getGlyph(chars[i]);
                // A character with no glyph is measured as the 's' glyph, or as glyphs[2] when 's'
                // is also missing.
                if (glyph == null) {
                    SpritePart fallback = this.getGlyph('s');
                    if (fallback == null) {
                        width += this.glyphs[2].texWidth;
                    } else {
                        width += fallback.texWidth;
                    }
                } else {
                    width += glyph.scaledTexWidth;
                }
            }
        } else if (count != 0 && this.font != null) {
            TextPaint textPaint = this.font;
            float measured = textPaint.paint.measureText(chars, offset, count);
            width = Math.round(measured * textPaint.scale());
        }

        return width;
    }

    static char[] buffer;

    public boolean useTextColor;
    public int textColor;
    public SpritePart[] glyphs;
    private IntHashMap glyphMap;
    private int unitScale = 1;

    public SpritePart getGlyph(char c) {
        SpritePart glyph = null;
        if (this.glyphs != null) {
            if (this.glyphMap != null) {
                glyph = (SpritePart)this.glyphMap.get(c);
            }

            if (glyph == null) {
                int low = 0;
                int high = this.glyphs.length - 1;

                // binary search over the glyphs sorted by character code
                while(low <= high) {
                    // low + high >> 1 parses as (low + high) >> 1 because + binds tighter than a
                    // shift; for example, low 0 and high 9 give mid 4.
                    int mid = low + high >> 1;
                    char code = (char)this.glyphs[mid].anchorX;
                    if (code < c) {
                        low = mid + 1;
                    } else {
                        // This branch is reached only when code >= c, so code <= c means an exact
                        // match.
                        if (code <= c) {
                            glyph = this.glyphs[mid];
                            break;
                        }

                        high = mid - 1;
                    }
                }
            }
        }

        return glyph;
    }

    public void copyChars(String text, int start, int length) {
        // The buffer is reallocated only when it is too short, so it can be longer than length and
        // still hold old chars past that point.
        if (buffer == null || buffer.length < length) {
            buffer = new char[length];
        }

        text.getChars(start, start + length, buffer, 0);
    }
}
