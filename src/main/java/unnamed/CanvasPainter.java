package unnamed;

import android.graphics.Canvas;

public final class CanvasPainter implements PainterBackend {
    private static int[] rowBuffer;
    private static byte[] ditherPattern;

    @Override
    public final void fillRect(Painter painter, int i, int i2, int i3, int i4, int i5) {
        int i6 = i3;
        int i7 = i4;
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipWidth = painter.getClipWidth() + clipX;
        int clipHeight = painter.getClipHeight() + clipY;
        if (i < clipX) {
            i6 -= clipX - i;
        } else {
            clipX = i;
        }
        if (clipX + i6 > clipWidth) {
            i6 = clipWidth - clipX;
        }
        if (i6 <= 0) {
            return;
        }
        if (i2 < clipY) {
            i7 -= clipY - i2;
        } else {
            clipY = i2;
        }
        if (clipY + i7 > clipHeight) {
            i7 = clipHeight - clipY;
        }
        if (i7 <= 0) {
            return;
        }
        int angle = (painter.getColor() & 16777215) | (i5 << 24);
        int max = Math.max(i6, GameLoop.instance.getWidth());
        if (rowBuffer == null || rowBuffer.length < max) {
            rowBuffer = new int[max];
        }
        for (int i8 = 0; i8 < i6; i8++) {
            rowBuffer[i8] = angle;
        }
        int i9 = i7;
        while (true) {
            int i10 = i9;
            int i11 = i10 - 1;
            if (i10 > 0) {
                GameLoop.drawPixels(painter, rowBuffer, 0, rowBuffer.length, clipX, clipY, i6, 1, true);
                clipY++;
                i9 = i11;
            } else {
                return;
            }
        }
    }

    @Override
    public final void fillGradient(Painter painter, int i, int i2, int i3, int i4, int i5, int i6, boolean z) {
        int i7 = i3;
        int i8 = i4;
        int i9 = i2;
        int i10 = i;
        if (i7 <= 0 || i8 <= 0) {
            return;
        }
        if (ditherPattern == null) {
            // The packed dither table is not in the source: unpackBytes("") throws
            // StringIndexOutOfBoundsException, so every gradient drawn through here ends in it.
            ditherPattern = GameLoop.unpackBytes("");
        }
        int i11 = z ? i8 : i7;
        int i12 = z ? i7 : i8;
        int min = Math.min(4, i11);
        int[] iArr = new int[min * i12];
        int i13 = (i5 >> 16) & 255;
        int i14 = (i5 >> 8) & 255;
        int i15 = i5 & 255;
        int i16 = ((i6 >> 16) & 255) - i13;
        int i17 = ((i6 >> 8) & 255) - i14;
        int i18 = (i6 & 255) - i15;
        for (int i19 = 0; i19 < i12; i19++) {
            int max = Math.max(1, i12 - 1);
            int i20 = ((i16 * i19) / max) + i13;
            int i21 = ((i17 * i19) / max) + i14;
            int i22 = ((i18 * i19) / max) + i15;
            int i23 = i20;
            int i24 = i21;
            int i25 = i22;
            for (int i26 = 0; i26 < min; i26++) {
                int b = ditherPattern[z ? ((i19 & 7) + (i26 << 3)) : (((i19 & 7) << 3) + i26)];
                int i27 = i23 + (b < 0 ? 1 : 0);
                int i28 = i24 + (b < 0 ? 1 : 0);
                int i29 = i25 + (b < 0 ? 1 : 0);
                int i30 = z ? (i26 * i12) + i19 : (i19 * min) + i26;
                if (i27 > 255) {
                    i27 = 255;
                }
                int i31 = (i27 << 16) | 0xff000000;
                if (i28 > 255) {
                    i28 = 255;
                }
                int i32 = (i28 << 8) | i31;
                if (i29 > 255) {
                    i29 = 255;
                }
                iArr[i30] = i29 | i32;
            }
        }
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipWidth = painter.getClipWidth();
        int clipHeight = painter.getClipHeight();
        painter.setClip(i, i2, i3, i4);
        int i33 = i11;
        while (true) {
            int i34 = i33;
            if (i34 <= 0) {
                painter.restoreClip(clipX, clipY, clipWidth, clipHeight);
                DataArchive.warmUp();
                return;
            }
            if (z) {
                GameLoop.drawPixels(painter, iArr, 0, i12, i10, i9, i12, min, false);
            } else {
                GameLoop.drawPixels(painter, iArr, 0, min, i10, i9, min, i12, false);
            }
            i33 = i34 - min;
            if (z) {
                i9 += min;
                i10 = i;
            } else {
                i10 += min;
                i9 = i2;
            }
        }
    }

    @Override
    public final void transform(Painter painter, float f, float f2, float f3, float f4, float f5) {
        Canvas canvas = painter.getCanvas();
        canvas.translate(f, f2);
        canvas.scale(f4, f5);
        canvas.translate(-f, -f2);
        canvas.rotate(f3, f, f2);
    }
}
