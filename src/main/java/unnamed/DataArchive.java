/*
 * Reads records out of data packs through one shared PackReader and turns them into sprite frames,
 * models and images. parseFrames turns a frame table into a SpritePart array using static scratch
 * arrays, which keep the last header's flags and tag; loadModel reads these right after parsing.
 * Images go through PackReader.loadRecord, which calls patchChunk to swap bytes into the record,
 * decodes it with decodeSprite, then swaps the bytes back. Because this state is static, the order
 * of calls matters and each result depends on the most recent parse.
 */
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
    /**
     * Flags from the last parsed table. Entries 0..15 are the inverted bits of its field word, so
     * a clear bit reads true, and 16..19 are the top four bits of its count word. Allocated on the
     * first parse and shared afterwards.
     */
    static boolean[] flagArray;

    /**
     * Byte width of each of the 10 part fields: 0 when absent, otherwise 1 or 2. Recomputed on
     * every parse.
     */
    static byte[] byteArray;

    /**
     * One part's 10 field values; refilled for each part and handed to setData each time.
     */
    static short[] shortArray;

    /**
     * Header char of the last parsed table, with bits 10..15 of the record id OR'd in.
     */
    private static char tag;

    /**
     * Position relative to start reached by patchChunk's walk over chunks.
     */
    private static int offset;

    /**
     * Single shared reader; it holds one pack at a time and reloads whenever a record from another
     * pack is asked for.
     */
    private static final PackReader cache;

    static {
        cache = new PackReader();
    }

    public static SpritePart[] loadFrames(int id) {
        return readFrames(id, null);
    }

    public static SpriteDef loadModel(int framesId, int modelId) {
        SpriteModel model = SpriteModel.load(modelId);
        SpriteDef spriteDef = new SpriteDef();
        spriteDef.originX = (short) framesId;
        spriteDef.parts = readFrames(framesId, null);
        // Depends on readFrames having just run, because tag and flagArray still hold that parse's
        // header. flags packs flag 3 as bit 1 and flag 4 as bit 0.
        spriteDef.originY = (short) tag;
        spriteDef.flags = (byte) ((flagArray[3] ? 2 : 0) | (flagArray[4] ? 1 : 0));
        spriteDef.model = model;
        model.setParts(spriteDef.parts);
        return spriteDef;
    }

    private static SpritePart[] readFrames(int id, byte[] buffer) {
        return parseFrames(id, buffer, openStream(id), null);
    }

    private static SpritePart[] parseFrames(int id, byte[] buffer, DataInputStream in, DataInputStream unused) {
        try {
            // Header layout: a char, one skipped byte, a short total length whose value minus 4 is
            // the data size, a field-bits char, and a char with four flags in its top bits and the
            // part count in its low 12 bits (up to 4095).
            tag = (char) (in.readChar() | ((char) (id & 64512)));
            in.readByte();
            byte[] data = new byte[in.readShort() - 4];
            char fieldBits = in.readChar();
            char countAndFlags = in.readChar();
            in.readFully(data);
            if (flagArray == null) {
                flagArray = new boolean[20];
                byteArray = new byte[10];
                shortArray = new short[10];
            }
            int mask = 32768;
            for (int flag = 0; flag < 4; flag++) {
                flagArray[flag + 16] = (countAndFlags & mask) != 0;
                mask >>= 1;
            }
            int partCount = countAndFlags & 4095;
            for (int bit = 0; bit < 16; bit++) {
                flagArray[bit] = ((fieldBits >> bit) & 1) == 0;
            }
            int wideFlag = 5;
            int slot = 0;
            // Fields come in one group of 2 followed by two groups of 4, 10 in all. A group's
            // fields exist when its flag (0, 1 or 2) is set. Each existing field then takes the
            // next flag from 5 upward to choose 2 bytes instead of 1, so flags 5..14 at most are
            // used.
            for (int group = 0; group < 3; group++) {
                for (int member = 0; member < (group != 0 ? 4 : 2); member++) {
                    byte[] widths = byteArray;
                    int nextSlot = slot + 1;
                    widths[slot] = (byte) (flagArray[group] ? flagArray[wideFlag] ? 2 : 1 : 0);
                    if (flagArray[group]) {
                        wideFlag++;
                    }
                    slot = nextSlot;
                }
            }
            SpritePart[] parts = new SpritePart[partCount];
            for (int index = 0; index < partCount; index++) {
                parts[index] = new SpritePart();
            }
            SpritePart.setSheet(parts, tag, buffer);
            // Data is column-major: each field stores the values of all parts back to back. pos
            // lies part times width past the column start, and column then jumps one whole column
            // ahead. Example: with 3 parts, a one-byte field 0 and a two-byte field 1, field 0
            // uses bytes 0..2, field 1 uses bytes 3..8, and part 1's field 1 is at byte 5.
            for (int part = 0; part < partCount; part++) {
                int column = 0;
                for (int field = 0; field < shortArray.length; field++) {
                    int value = 0;
                    int shift = byteArray[field] - 1;
                    if (shift >= 0) {
                        int pos = (part << shift) + column;
                        if (shift == 0) {
                            value = data[pos];
                            // One-byte fields 0, 1, 6 and 7 stay signed (-128..127); the other
                            // one-byte fields read 0..255.
                            if (field > 1 && field != 6 && field != 7) {
                                value &= 255;
                            }
                        } else {
                            // Two-byte fields are big-endian and wrap to a signed short when
                            // stored; absent fields stay 0.
                            value = ((data[pos] & 255) << 8) | (data[pos + 1] & 255);
                        }
                        column = ((partCount - part) << shift) + pos;
                    }
                    shortArray[field] = (short) value;
                }
                parts[part].setData(shortArray);
            }
            return parts;
        } catch (Exception e) {
            return null;
        }
    }

    public static Label decodeSprite(byte[] data, int start, int length) {
        try {
            // Any decoding exception comes back as null.
            return Label.fromBytes(data, start, length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Swaps the bytes of swap with those at the start of the chosen chunk's data and leaves the
     * old bytes in swap. A second identical call therefore restores both arrays, which is how
     * loadRecord uses it around decoding. A null swap does nothing.
     */
    public static void patchChunk(byte[] data, int start, byte[] swap) {
        if (swap != null) {
            DataInputStream in = wrapStream(data, start, data.length - start);
            try {
                // Skips an 8-byte header, then reads chunks as a 4-byte length and a 4-byte type,
                // followed by length data bytes and 4 more bytes. Running off the end stops the
                // walk without an error.
                in.skipBytes(8);
                offset = 8;
                int paletteLength = 0;
                while (true) {
                    int chunkLength = in.readInt();
                    int chunkType = in.readInt();
                    // After a chunk's 8-byte header, offset points at that chunk's data. Example:
                    // a first chunk of length 13 moves offset to 16, then 33; a match in the
                    // second chunk leaves it at 41.
                    offset += 8;
                    if (1347179589 == chunkType) {
                        paletteLength = chunkLength;
                        break;
                    }
                    // This type code ends the walk without any swap.
                    if (1229278788 == chunkType) {
                        paletteLength = -1;
                        break;
                    }
                    in.skipBytes(chunkLength + 4);
                    offset = offset + chunkLength + 4;
                    paletteLength = chunkLength;
                }
                if (paletteLength != -1) {
                    int count = swap.length;
                    int pos = start + offset;
                    for (int i = 0; i < count; i++) {
                        byte swapped = data[pos];
                        data[pos] = swap[i];
                        swap[i] = swapped;
                        pos++;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static DataInputStream openStream(int id) {
        // PackReader builds these streams over a byte array, so mark is supported and reset()
        // returns to the start of the record.
        DataInputStream stream = cache.openStream(id);
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static void clearCache() {
        // Forgets the loaded pack, so the next access reads its index again.
        cache.clear();
    }

    public static DataInputStream wrapStream(byte[] data, int start, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, start, length));
    }

    /**
     * Empty; calls to it have no effect.
     */
    public static void warmUp() {
    }

    public static Label getSprite(int id) {
        return getSpriteInto(id, null);
    }

    /**
     * buffer holds the bytes swapped into the record while it is decoded, or null for none.
     */
    public static Label getSpriteInto(int id, byte[] buffer) {
        return cache.loadRecord(id, buffer);
    }
}
