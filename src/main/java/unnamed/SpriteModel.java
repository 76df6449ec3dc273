/*
 * Loads a packed animation asset from an archive stream and answers bounds, point and drawing
 * queries on it. A frame names a run of commands. Each command packs a part-group index in bits
 * 22..31 and signed 10-bit x and y offsets in bits 12..21 and 2..11. A part group names a run of
 * pointIndex entries, each holding a SpritePart index, an offset and two flip bits, plus a run of
 * tagged points. load fills every array in one ordered pass; group and frame bounds are computed
 * on first request and cached, using the shared static reader and scratch array.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteModel {
   private static DataInputStream reader;
   private static int[] boundsScratch = new int[4];
   int id;
   SpritePart[] parts;
   int[] frameRanges;
   int[] frameAux;
   byte[] commandBytes;
   int[] commands;
   char[] pointStart;
   int[] pointRanges;
   int[] pointIndex;
   int[] pointData;
   char[] pointTags;
   char[] auxData;
   private SpriteBounds[] boundsCache;
   private SpriteBounds[] frameBoundsCache;

   SpriteModel() {
   }

   /**
    * Unions the cached bounds of each command's part group, shifted by that command's offset. For
    * example, a command with x offset 5 whose group spans minX -3 and width 10 covers 2..12 in x.
    */
   final SpriteBounds getFrameBounds(int frame) {
      if (this.frameBoundsCache == null) {
         this.frameBoundsCache = new SpriteBounds[this.frameRanges.length];
      }

      SpriteBounds bounds = this.frameBoundsCache[frame];
      if (bounds != null) {
         return bounds;
      } else {
         int[] scratch = boundsScratch;
         int count = this.frameRanges[frame] & 1023;
         int start = this.frameRanges[frame] >>> 16;
         // Drawn and measured as the part group of the frame's first command, as a cursor set to
         // this frame draws it (group 0 for an empty frame).
         int group = count > 0 ? this.commands[start] >>> 22 : 0;
         int minX = Integer.MAX_VALUE;
         int minY = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;

         int maxY;
         for (maxY = Integer.MIN_VALUE; count > 0; --count, ++start) {
            int command = this.commands[start];
            SpriteBounds part = this.getPartBounds(command >>> 22);
            int left = part.minX + (command << 10 >> 22);
            int top = part.minY + (command << 20 >> 22);
            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, left + part.width);
            maxY = Math.max(maxY, top + part.height);
         }

         scratch[0] = minX;
         scratch[1] = minY;
         // An empty command run leaves min and max at their sentinels, so the width becomes 0
         // instead of an overflowed difference.
         scratch[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
         scratch[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
         // The scratch values are copied by the constructor, so the shared array may be reused by
         // the next computation.
         bounds = new SpriteBounds(this, group, boundsScratch);
         this.frameBoundsCache[frame] = bounds;
         return bounds;
      }
   }

   /**
    * Builds the box of one part group from its pointIndex entries. Each entry's part sits at its
    * UI-scaled position plus the entry offset, and a flip mirrors that rectangle around the origin
    * before it joins the union.
    */
   public final SpriteBounds getPartBounds(int index) {
      if (this.boundsCache == null) {
         this.boundsCache = new SpriteBounds[this.pointRanges.length];
      }

      SpriteBounds bounds = this.boundsCache[index];
      if (bounds != null) {
         return bounds;
      } else {
         int[] scratch = boundsScratch;
         int range = this.pointRanges[index];
         int pos = range >>> 16;
         int end = pos + (range & 255);
         int minX = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int maxY = Integer.MIN_VALUE;
         int minY = Integer.MAX_VALUE;

         while (pos < end) {
            // high 10 bits: part, then signed x and y offsets, low 2 bits: flip
            int entry = this.pointIndex[pos++];
            int flip = entry & 3 ^ 0;
            SpritePart part = this.parts[entry >>> 22];
            int left = (int)(part.x * GameContext.uiScaleX) + (entry << 10 >> 22);
            int top = (entry << 20 >> 22) + (int)(part.y * GameContext.uiScaleY);
            if ((flip & 2) != 0) {
               // Mirroring keeps the rectangle's extent. For example, left 4 and width 6 (covering
               // 4..10) becomes left -10, covering -10..-4.
               left = -(left + part.width);
            }

            if ((flip & 1) != 0) {
               top = -(top + part.height);
            }

            minX = Math.min(minX, left);
            minY = Math.min(minY, top);
            maxX = Math.max(maxX, left + part.width);
            maxY = Math.max(maxY, top + part.height);
         }

         scratch[0] = minX;
         scratch[1] = minY;
         scratch[2] = minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE ? 0 : maxX - minX;
         scratch[3] = minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE ? 0 : maxY - minY;
         bounds = new SpriteBounds(this, index, boundsScratch);
         this.boundsCache[index] = bounds;
         return bounds;
      }
   }

   /**
    * Writes five shorts per accepted point into out, starting at index 0: x, y, width, height and
    * tag, each scaled by the UI scale. It stops early when fewer than five slots remain and
    * returns the number of accepted points. Flag bit 2 mirrors x and bit 1 mirrors y.
    */
   public final int collectPoints(int index, int flags, int[] out, int tag) {
      int start = this.pointStart[index];
      int end = start + (this.pointRanges[index] >> 8 & 255);
      int pos = 0;
      int count = 0;

      for (int point = start; point < end && pos + 4 < out.length; ++point) {
         int data = this.pointData[point];
         // x is the signed top 11 bits, y the signed 11 bits below them, and width the low 10
         // bits. Height sits above bit 6 of the tag value and the tag in its low 5 bits.
         int px = data >> 21;
         int py = data << 11 >> 21;
         int width = data & 1023;
         int tagData = this.pointTags[point];
         int height = tagData >> 6;
         int pointTag = tagData & 31;
         // a negative tag accepts every point
         if (tag < 0 || pointTag == tag) {
            ++count;
            if ((flags & 2) != 0) {
               px = -(px + width);
            }

            if ((flags & 1) != 0) {
               py = -(py + height);
            }

            out[pos++] = (short)(px * GameContext.uiScaleX);
            out[pos++] = (short)(py * GameContext.uiScaleY);
            out[pos++] = (short)(GameContext.uiScaleX * width);
            out[pos++] = (short)(GameContext.uiScaleY * height);
            out[pos++] = (short)pointTag;
         }
      }

      return count;
   }

   /**
    * Each part's position is shifted by the entry offset only while it is drawn and then restored,
    * so parts shared between groups keep their base position. Entry flip bits are XORed with the
    * caller's flags.
    */
   public final void drawFrame(Painter painter, int index, int x, int y, int flags) {
      int range = this.pointRanges[index];
      int pos = range >>> 16;

      for (int end = pos + (range & 255); pos < end; ++pos) {
         int entry = this.pointIndex[pos];
         int dx = entry << 10 >> 22;
         int dy = entry << 20 >> 22;
         SpritePart part = this.parts[entry >>> 22];
         part.x += dx;
         part.y += dy;
         part.drawAt(painter, x, y, entry & 3 ^ flags);
         part.x -= dx;
         part.y -= dy;
      }
   }

   public final SpritePart[] getParts() {
      return this.parts;
   }

   public final void setParts(SpritePart[] parts) {
      this.parts = parts;
   }

   /**
    * Fields are read in the exact order the stream stores them, so any change here must follow the
    * asset layout. An exception ends reading, and the model is returned with whatever arrays were
    * filled by then.
    */
   static SpriteModel load(int id) {
      SpriteModel model = new SpriteModel();

      try {
         reader = DataArchive.openStream(id);
         model.id = id;
         // the leading byte is skipped
         reader.read();
         int frameCount = reader.readChar();
         model.frameRanges = new int[frameCount];
         model.frameAux = new int[frameCount];
         // Each frame range becomes start<<16 | count, and the returned total sizes the command
         // arrays.
         int commandCount = readRangeStarts(model.frameRanges);

         for (int frame = 0; frame < frameCount; ++frame) {
            // The loop count goes into bits 10..15 as six bits, which AnimCursor reads back as
            // signed. For example, -1 is stored as 63 and read back as -1.
            model.frameRanges[frame] |= (readSignedCompactInt() & 63) << 10;
         }

         model.commandBytes = new byte[commandCount];
         model.commands = new int[commandCount];

         // The low byte feeds commandBytes: its low 6 bits index auxData for the frame duration,
         // and its top 2 bits are the frame priority. The remaining bits become the low bits of
         // the command.
         for (int command = 0; command < commandCount; ++command) {
            int value = readCompactInt();
            model.commandBytes[command] = (byte)value;
            model.commands[command] = value >> 8;
         }

         readHighBits(model.commands);
         char groupCount = reader.readChar();
         model.pointStart = new char[groupCount];
         model.pointRanges = new int[groupCount];
         // Each group's pointIndex entry count fills the low bits of its range, and the run start
         // goes in bits 16 and up.
         int entryCount = readRangeStarts(model.pointRanges);
         model.pointIndex = new int[entryCount];
         int packed = 0;
         int bitsLeft = 0;

         // flip bits are packed four to a value
         for (int entry = 0; entry < entryCount; ++entry) {
            if (bitsLeft == 0) {
               packed = readCompactInt();
               bitsLeft = 8;
            }

            // Pairs are taken from the high end first. A packed value of 210 (binary 11010010)
            // gives flips 3, 1, 0, 2.
            bitsLeft -= 2;
            model.pointIndex[entry] = packed >> bitsLeft & 3;
         }

         readHighBits(model.pointIndex);
         int pointCount = 0;

         // Each group's point count goes into bits 8..15 of its range, and pointStart records the
         // running offset into the point arrays.
         for (int group = 0; group < groupCount; ++group) {
            int size = readCompactInt();
            model.pointRanges[group] |= size << 8;
            model.pointStart[group] = (char)pointCount;
            pointCount += size;
         }

         model.pointData = new int[pointCount];
         model.pointTags = new char[pointCount];

         for (int point = 0; point < pointCount; ++point) {
            model.pointData[point] = readSignedCompactInt() << 21;
         }

         for (int point = 0; point < pointCount; ++point) {
            // The signed y is cut to 11 bits and placed in bits 10..20, below x.
            model.pointData[point] |= readSignedCompactInt() << 21 >>> 11;
         }

         for (int point = 0; point < pointCount; ++point) {
            model.pointData[point] |= readCompactInt();
         }

         for (int point = 0; point < pointCount; ++point) {
            // Height is placed above bit 6 here, and the next loop ORs the tag into the low bits.
            model.pointTags[point] = (char)(readCompactInt() << 6);
         }

         for (int point = 0; point < pointCount; ++point) {
            model.pointTags[point] |= (char)readCompactInt();
         }

         // Frame durations, indexed by the low 6 bits of a command byte.
         char auxCount = reader.readChar();
         model.auxData = new char[auxCount];

         for (int aux = 0; aux < auxCount; ++aux) {
            model.auxData[aux] = (char)readCompactInt();
         }
      } catch (Exception e) {
      }

      reader = null;
      return model;
   }

   // one unsigned byte, or 255 followed by a char
   private static int readCompactInt() throws IOException {
      int value = reader.read();
      if (value == 255) {
         value = reader.readChar();
      }

      return value;
   }

   // one signed byte, or -128 followed by a short
   private static int readSignedCompactInt() throws IOException {
      short value;
      if ((value = (short)reader.readByte()) == -128) {
         value = reader.readShort();
      }

      return value;
   }

   /**
    * Sizes 3 then 2 produce ranges 0<<16|3 and 3<<16|2 and a return value of 5.
    */
   private static int readRangeStarts(int[] ranges) throws IOException {
      int total = 0;

      for (int i = 0; i < ranges.length; ++i) {
         int size = readCompactInt();
         ranges[i] = total << 16 | size;
         total += size;
      }

      return total;
   }

   /**
    * Three passes over the array, in this order: an unsigned index into bits 22 and up, a signed
    * 10-bit x into bits 12..21, and a signed 10-bit y into bits 2..11. For example, x = -1
    * contributes 1023<<12.
    */
   private static void readHighBits(int[] values) throws IOException {
      int index = 0;
      int length = values.length;

      for (int i = 0; i < length; ++i) {
         values[i] |= readCompactInt() << 22;
      }

      for (int i = 0; i < length; ++i) {
         values[i] |= readSignedCompactInt() << 22 >>> 10;
      }

      while (index < length) {
         values[index] |= readSignedCompactInt() << 22 >>> 20;
         ++index;
      }
   }
}
