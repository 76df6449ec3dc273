package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Access to the data packs (classpath "/<pack>.", made by tools/packgen.py, which lists them).
 * A record id is pack << 10 | record. getSprite(id) gives an image (Label); loadModel(frames,
 * model).model gives a SpriteModel, e.g. for an AnimCursor: cursor.model = model;
 * cursor.setSprite(animation). Sprites (frames, model): player 1036/1026, effects 1033/1024,
 * 13315/13313, wall 3076/3073, tutorial hand 3077/3074, arm 22530/22528, units and bosses as
 * Battle names them; attack models 2049/2048, 2051/2050, 2053/2052 and bullets 2055/2054,
 * 2057/2056, 2059/2058 (pack 2). Images: weapon banners 23552..23591; interface images 24576 +
 * their index in packgen.py's UI list (backButtonImage 24576, coinIcon 24577, ...).
 */
public final class DataArchive {
    static boolean[] flagArray;

    static byte[] byteArray;

    static short[] shortArray;

    private static char tag;

    private static int offset;

    private static final PackReader cache;

    static {
        cache = new PackReader();
    }

    public static SpritePart[] loadFrames(int i) {
        return readFrames(i, null);
    }

    public static SpriteDef loadModel(int i, int i2) {
        SpriteModel load = SpriteModel.load(i2);
        SpriteDef spriteDef = new SpriteDef();
        spriteDef.originX = (short) i;
        spriteDef.parts = readFrames(i, null);
        spriteDef.originY = (short) tag;
        spriteDef.flags = (byte) ((flagArray[3] ? 2 : 0) | (flagArray[4] ? 1 : 0));
        spriteDef.model = load;
        load.setParts(spriteDef.parts);
        return spriteDef;
    }

    private static SpritePart[] readFrames(int i, byte[] bArr) {
        return parseFrames(i, bArr, openStream(i), null);
    }

    private static SpritePart[] parseFrames(int i, byte[] bArr, DataInputStream dataInputStream, DataInputStream dataInputStream2) {
        try {
            tag = (char) (dataInputStream.readChar() | ((char) (i & 64512)));
            dataInputStream.readByte();
            byte[] bArr2 = new byte[dataInputStream.readShort() - 4];
            char readChar = dataInputStream.readChar();
            char readChar2 = dataInputStream.readChar();
            dataInputStream.readFully(bArr2);
            if (flagArray == null) {
                flagArray = new boolean[20];
                byteArray = new byte[10];
                shortArray = new short[10];
            }
            int i5 = 32768;
            for (int i6 = 0; i6 < 4; i6++) {
                flagArray[i6 + 16] = (readChar2 & i5) != 0;
                i5 >>= 1;
            }
            int i7 = readChar2 & 4095;
            for (int i8 = 0; i8 < 16; i8++) {
                flagArray[i8] = ((readChar >> i8) & 1) == 0;
            }
            int i9 = 5;
            int i10 = 0;
            for (int i11 = 0; i11 < 3; i11++) {
                for (int i12 = 0; i12 < (i11 != 0 ? 4 : 2); i12++) {
                    byte[] bArr3 = byteArray;
                    int i13 = i10 + 1;
                    bArr3[i10] = (byte) (flagArray[i11] ? flagArray[i9] ? 2 : 1 : 0);
                    if (flagArray[i11]) {
                        i9++;
                    }
                    i10 = i13;
                }
            }
            SpritePart[] spritePartArr = new SpritePart[i7];
            for (int i14 = 0; i14 < i7; i14++) {
                spritePartArr[i14] = new SpritePart();
            }
            SpritePart.setSheet(spritePartArr, tag, bArr);
            for (int i15 = 0; i15 < i7; i15++) {
                int i16 = 0;
                for (int i17 = 0; i17 < shortArray.length; i17++) {
                    int i18 = 0;
                    int i19 = byteArray[i17] - 1;
                    if (i19 >= 0) {
                        int i20 = (i15 << i19) + i16;
                        if (i19 == 0) {
                            i18 = bArr2[i20];
                            if (i17 > 1 && i17 != 6 && i17 != 7) {
                                i18 &= 255;
                            }
                        } else {
                            i18 = ((bArr2[i20] & 255) << 8) | (bArr2[i20 + 1] & 255);
                        }
                        i16 = ((i7 - i15) << i19) + i20;
                    }
                    shortArray[i17] = (short) i18;
                }
                spritePartArr[i15].setData(shortArray);
            }
            return spritePartArr;
        } catch (Exception e) {
            return null;
        }
    }

    public static Label decodeSprite(byte[] bArr, int i, int i2) {
        try {
            return Label.fromBytes(bArr, i, i2);
        } catch (Exception e) {
            return null;
        }
    }

    public static void patchChunk(byte[] bArr, int i, byte[] bArr2) {
        if (bArr2 != null) {
            DataInputStream wrapStream = wrapStream(bArr, i, bArr.length - i);
            try {
                wrapStream.skipBytes(8);
                offset = 8;
                int i2 = 0;
                while (true) {
                    int readInt = wrapStream.readInt();
                    int readInt2 = wrapStream.readInt();
                    offset += 8;
                    if (1347179589 == readInt2) {
                        i2 = readInt;
                        break;
                    }
                    if (1229278788 == readInt2) {
                        i2 = -1;
                        break;
                    }
                    wrapStream.skipBytes(readInt + 4);
                    offset = offset + readInt + 4;
                    i2 = readInt;
                }
                if (i2 != -1) {
                    int length = bArr2.length;
                    int i3 = i + offset;
                    for (int i4 = 0; i4 < length; i4++) {
                        byte b = bArr[i3];
                        bArr[i3] = bArr2[i4];
                        bArr2[i4] = b;
                        i3++;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static DataInputStream openStream(int i) {
        DataInputStream openStream = cache.openStream(i);
        if (openStream.markSupported()) {
            openStream.mark(0);
        }
        return openStream;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static DataInputStream wrapStream(byte[] bArr, int i, int i2) {
        return new DataInputStream(new ByteArrayInputStream(bArr, i, i2));
    }

    public static void warmUp() {
    }

    public static Label getSprite(int i) {
        return getSpriteInto(i, null);
    }

    public static Label getSpriteInto(int i, byte[] bArr) {
        return cache.loadRecord(i, bArr);
    }
}
