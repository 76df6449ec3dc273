/*
 * Draws solid rectangles, dithered two-color gradients and canvas transforms for a painter. Fills
 * and gradients become pixel arrays that go through GameLoop.drawPixels. Fills are drawn one
 * clipped row at a time. Gradients are built as a strip at most four pixels across, which is
 * stamped repeatedly over the rectangle under a temporary clip. The row buffer and the dither
 * table are static, so every call shares and reuses them.
 */
package unnamed;

import android.graphics.Canvas;

public final class CanvasPainter implements PainterBackend {
    /**
     * Shared row of fill pixels, grown when needed and kept between calls. Each call rewrites only
     * its first clippedWidth entries.
     */
    private static int[] rowBuffer;
    /**
     * Dither table, loaded on the first gradient and kept for later ones.
     */
    private static byte[] ditherPattern;

    @Override
    public final void fillRect(Painter painter, int x, int y, int width, int height, int alpha) {
        int clippedWidth = width;
        int clippedHeight = height;
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipRight = painter.getClipWidth() + clipX;
        int clipBottom = painter.getClipHeight() + clipY;
        // Clips the rectangle to the painter's clip, x first and then y, and returns as soon as
        // either extent is empty. Example: a clip spanning x 10..110 and a rectangle at x 0 with
        // width 50 give clipX 10 and width 40.
        if (x < clipX) {
            clippedWidth -= clipX - x;
        } else {
            clipX = x;
        }
        if (clipX + clippedWidth > clipRight) {
            clippedWidth = clipRight - clipX;
        }
        if (clippedWidth <= 0) {
            return;
        }
        if (y < clipY) {
            clippedHeight -= clipY - y;
        } else {
            clipY = y;
        }
        if (clipY + clippedHeight > clipBottom) {
            clippedHeight = clipBottom - clipY;
        }
        if (clippedHeight <= 0) {
            return;
        }
        // Keeps the painter's RGB and puts alpha in the top byte; only the low 8 bits of alpha
        // survive the shift.
        int argb = (painter.getColor() & 16777215) | (alpha << 24);
        // Sized to at least the screen width, so the buffer rarely needs to grow; the scanline
        // passed below is the buffer's full length.
        int max = Math.max(clippedWidth, GameLoop.instance.getWidth());
        if (rowBuffer == null || rowBuffer.length < max) {
            rowBuffer = new int[max];
        }
        for (int i = 0; i < clippedWidth; i++) {
            rowBuffer[i] = argb;
        }
        // Draws one row per call and moves down a row each time; every row reads the same buffer.
        int rowsLeft = clippedHeight;
        while (true) {
            int rows = rowsLeft;
            int rowsAfter = rows - 1;
            if (rows > 0) {
                GameLoop.drawPixels(painter, rowBuffer, 0, rowBuffer.length, clipX, clipY, clippedWidth, 1, true);
                clipY++;
                rowsLeft = rowsAfter;
            } else {
                return;
            }
        }
    }

    @Override
    public final void fillGradient(Painter painter, int x, int y, int width, int height, int fromColor, int toColor, boolean horizontal) {
        int drawY = y;
        int drawX = x;
        if (width <= 0 || height <= 0) {
            return;
        }
        if (ditherPattern == null) {
            // The packed dither table is an empty string: unpackBytes("") throws
            // StringIndexOutOfBoundsException, so every gradient drawn through here ends in it.
            ditherPattern = GameLoop.unpackBytes("");
        }
        // span is the extent across the gradient and length the extent along it. The strip covers
        // at most 4 pixels of span and is repeated until span is covered.
        int span = horizontal ? height : width;
        int length = horizontal ? width : height;
        int stripSize = Math.min(4, span);
        int[] strip = new int[stripSize * length];
        int fromRed = (fromColor >> 16) & 255;
        int fromGreen = (fromColor >> 8) & 255;
        int fromBlue = fromColor & 255;
        int redRange = ((toColor >> 16) & 255) - fromRed;
        int greenRange = ((toColor >> 8) & 255) - fromGreen;
        int blueRange = (toColor & 255) - fromBlue;
        for (int step = 0; step < length; step++) {
            // Dividing by length - 1 makes the last step land exactly on toColor, and max(1, ...)
            // keeps a one-pixel gradient from dividing by zero. Example: 0 to 255 over 256 pixels
            // gives 128 at step 128.
            int max = Math.max(1, length - 1);
            int red = ((redRange * step) / max) + fromRed;
            int green = ((greenRange * step) / max) + fromGreen;
            int blue = ((blueRange * step) / max) + fromBlue;
            for (int across = 0; across < stripSize; across++) {
                // Picks a cell from step modulo 8 and the position across the strip. A negative
                // table byte lifts every channel by one, and each channel is then capped at 255.
                int dither = ditherPattern[horizontal ? ((step & 7) + (across << 3)) : (((step & 7) << 3) + across)];
                int ditheredRed = red + (dither < 0 ? 1 : 0);
                int ditheredGreen = green + (dither < 0 ? 1 : 0);
                int ditheredBlue = blue + (dither < 0 ? 1 : 0);
                // Both layouts are stored row by row. Horizontal strips use rows of length and
                // vertical strips use rows of stripSize, matching the scanlines given to
                // drawPixels.
                int index = horizontal ? (across * length) + step : (step * stripSize) + across;
                if (ditheredRed > 255) {
                    ditheredRed = 255;
                }
                int redPixel = (ditheredRed << 16) | 0xff000000;
                if (ditheredGreen > 255) {
                    ditheredGreen = 255;
                }
                int redGreenPixel = (ditheredGreen << 8) | redPixel;
                if (ditheredBlue > 255) {
                    ditheredBlue = 255;
                }
                strip[index] = ditheredBlue | redGreenPixel;
            }
        }
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipWidth = painter.getClipWidth();
        int clipHeight = painter.getClipHeight();
        // Replaces the clip with the gradient rectangle so that the last strip, which can
        // overshoot span, is cut off. For example, a height of 10 with strips of 4 is drawn at
        // offsets 0, 4 and 8, and the last two rows are clipped. The saved clip is restored at the
        // end.
        painter.setClip(x, y, width, height);
        int spanLeft = span;
        while (true) {
            int remaining = spanLeft;
            if (remaining <= 0) {
                painter.restoreClip(clipX, clipY, clipWidth, clipHeight);
                DataArchive.warmUp();
                return;
            }
            if (horizontal) {
                GameLoop.drawPixels(painter, strip, 0, length, drawX, drawY, length, stripSize, false);
            } else {
                GameLoop.drawPixels(painter, strip, 0, stripSize, drawX, drawY, stripSize, length, false);
            }
            spanLeft = remaining - stripSize;
            if (horizontal) {
                drawY += stripSize;
                drawX = x;
            } else {
                drawX += stripSize;
                drawY = y;
            }
        }
    }

    @Override
    public final void transform(Painter painter, float x, float y, float angle, float scaleX, float scaleY) {
        // Scales about (x, y) by translating there and back, then rotates angle degrees about the
        // same point. Canvas composes these so that points are rotated first and scaled second.
        // Nothing is saved, so the change stays on the canvas for all later drawing.
        Canvas canvas = painter.getCanvas();
        canvas.translate(x, y);
        canvas.scale(scaleX, scaleY);
        canvas.translate(-x, -y);
        canvas.rotate(angle, x, y);
    }
}
