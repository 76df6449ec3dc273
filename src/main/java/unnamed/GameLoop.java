/*
 * Runs a game on a dedicated thread and supplies the services its subclasses use each frame. The
 * thread waits for startOrResume(), then loops: it settles pause or resume requests posted through
 * requestState, paces the frame from the time since the last one, calls onUpdate, and draws
 * through onDraw into a back buffer created on first use. Key callbacks set per-slot bit fields in
 * flagsSaved, pointer callbacks push events to InputQueue, and the static volatile state (3
 * running, 4 ended) decides when everything stops. Static helpers decode packed byte text, write
 * decimal ints, cache byte arrays in record stores and forward fills to a shared painter backend.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Base game loop that runs on its own thread: it waits for startOrResume() to allow the start,
 * applies pending pause or resume requests, paces frames, then calls onUpdate and onDraw until the
 * static state reaches 4.
 */
public abstract class GameLoop extends BaseCanvas implements Runnable {
   /**
    * Loop lifecycle: 0 after construction, 3 once run() starts looping, 4 after shutdown. It is
    * volatile because requestState and the loop thread both read it.
    */
   private static volatile byte state = 0;
   public static GameLoop instance;
   /**
    * The low six bits of a slot byte hold the press count, and isKeyDown tests against this mask.
    */
   private static byte flagMask = 63;
   private static int speed = 1;
   private static int[] ignoredIds;
   /**
    * Started in the constructor and set to null on shutdown.
    */
   static Thread thread;
   /**
    * Set by startOrResume; run() polls it before doing anything else.
    */
   private static volatile boolean startRequested = false;
   public static int screenHeight = 480;
   public static int screenWidth = 320;
   public static boolean frameSkip = false;
   // Painter Backend Instance
   private static PainterBackend painter = null;
   // Key codes mapped to input slots
   private static final int[] keyIndex;

   /**
    * Creates the CanvasPainter on first use and reuses it for every later painting call.
    */
   private static PainterBackend getBackend() {
      return painter == null?(painter = new CanvasPainter()):painter;
   }

   // Helper methods
   public static byte[] unpackBytes(String packed) {
      // The first char is the byte count. The next count chars give each byte's low eight bits,
      // and each later char supplies the high bit for up to seven following bytes, bit 0 first.
      // Example: with header 3 and three byte chars, a further char 5 (binary 101) sets the high
      // bit of bytes 0 and 2; target then reaches 3 and decoding stops.
      int target = 0;
      byte[] result = new byte[packed.charAt(0)];

      for (int pos = 1; pos < packed.length(); ++pos) {
         int value = packed.charAt(pos);
         if (pos <= result.length) {
            result[pos - 1] = (byte)value;
         } else {
            // Characters past the header add the high bit to the next seven bytes
            for (int shift = 7; shift > 0; ++target) {
               // target carries over between chars, so each extra char continues where the
               // previous one stopped. Once every byte has had its high bit pass, the rest of the
               // text is ignored.
               if (target >= result.length) {
                  return result;
               }

               // value << shift & 128 moves bit (7 - shift) of the char into bit 7: shift 7 takes
               // bit 0, shift 1 takes bit 6.
               result[target] |= (byte)(value << shift & 128);
               --shift;
            }
         }
      }

      return result;
   }

   private static void sleepFor(int millis) {
      // Zero or negative durations return at once. Waits of 50 ms or more yield first, and an
      // interrupt just ends the sleep early.
      if (millis > 0) {
         if (millis >= 50) {
            Thread.yield();
         }

         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   public static void appendInt(StringBuffer buffer, int value) {
      // Appends value in decimal after the buffer's existing text. Each digit is inserted at the
      // same position, so digits produced lowest first end up in reading order: for 123, '3' then
      // '2' then '1' give "123".
      int digits = 0;
      int pos = buffer.length();
      if (value < 0) {
         buffer.insert(pos, '-');
         pos++;
         value = -value;
      }

      // Values below 65536 are divided by ten with a multiply and shift
      if (value < 65536) {
         int quotient;
         do {
            // Multiplying by 52429 and shifting right 19 equals division by ten for every value
            // below 65536. The >>> keeps the product unsigned, since 65535 * 52429 exceeds the int
            // range. Example: 123 * 52429 = 6448767, and >>> 19 gives 12.
            quotient = value * 52429 >>> 19;
            // (q << 3) + (q << 1) is q * 10, so the char is the remainder digit; for 123 that is
            // 123 - 120 = 3.
            buffer.insert(pos, (char)(value - ((quotient << 3) + (quotient << 1)) + '0'));
            digits--;
            value = quotient;
         } while (quotient != 0);

         while (digits > 0) {
            digits--;
            buffer.insert(pos, '0');
         }
      } else {
         // Larger values use StringBuffer's own int conversion at the same insertion point.
         buffer.insert(pos, value);
      }
   }

   /**
    * Opens the store named by the id's decimal text without creating it and reads record id. If
    * open returns null or anything throws, the result stays null. The store is closed either way.
    */
   public static byte[] readCachedBytes(int id) {
      String name = String.valueOf(id);
      MidletUtil store = null;
      byte[] data = null;

      try {
         if ((store = MidletUtil.open(name, false)) != null) {
            data = store.readRecord(id);
         }
      } catch (Throwable e) {
         ;
      }

      if (store != null) {
         try {
            store.close();
         } catch (Throwable e) {
            ;
         }
      }

      return data;
   }

   /**
    * A null array deletes record id. Otherwise any existing store for the id is deleted, and a new
    * one is opened with creation allowed before the bytes are written. Returns false if any of
    * these steps throws; a failing close is only logged and keeps true.
    */
   public static boolean cacheBytes(int id, byte[] data) {
      String name = String.valueOf(id);
      MidletUtil store = null;
      boolean success = true;

      try {
         if (data != null) {
            if (MidletUtil.exists(id)) {
               MidletUtil.delete(name);
            }

            store = MidletUtil.open(name, true);
            MidletUtil.writeRecord(id, data, 0, data.length);
         } else {
            MidletUtil.deleteRecord(id);
         }
      } catch (Throwable e) {
         e.printStackTrace();
         success = false;
      }

      if (store != null) {
         try {
            store.close();
         } catch (Throwable e) {
            e.printStackTrace();
         }
      }

      return success;
   }

   // Painting Helper Methods (Delegates to the painter backend)
   public static void drawLayer(Painter g, int x, int y, int width, int height, int fromColor, int toColor) {
      // Like the other two fill helpers, this does nothing while Painter.enabled is false. The
      // final false is the backend's gradient orientation flag, which drawLayerFlipped sets.
      if (Painter.enabled) {
         getBackend().fillGradient(g, x, y, width, height, fromColor, toColor, false);
      }
   }

   /**
    * Always fills 4 wide with the gradient running horizontally. The width argument is ignored.
    */
   public static void drawLayerFlipped(Painter g, int x, int y, int width, int height, int fromColor, int toColor) {
      if (Painter.enabled) {
         getBackend().fillGradient(g, x, y, 4, height, fromColor, toColor, true);
      }
   }

   public static void drawLayerSimple(Painter g, int x, int y, int width, int height, int alpha) {
      if (Painter.enabled) {
         getBackend().fillRect(g, x, y, width, height, alpha);
      }
   }

   public static void drawScaled(Painter g, float x, float y, float scaleX, float scaleY, float angle) {
      // The argument order changes here: the backend takes the angle before the two scale factors.
      getBackend().transform(g, x, y, angle, scaleX, scaleY);
   }

   public static void clearMatrix(Painter g) {
      // A null matrix resets the Android canvas to the identity transform, undoing any transform
      // set on it.
      g.getCanvas().setMatrix(null);
   }

   public static void drawPixels(Painter g, int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean alpha) {
      g.drawRGB(rgb, 0, scanLength, x, y, width, height, alpha);
   }

   // Text Rendering State
   public final BitmapFont getTextState() {
      // Every text method below goes through this, so they all share one font and glyph set.
      if (this.textState == null) {
         this.textState = new BitmapFont();
      }

      return this.textState;
   }

   // Input State
   public byte[] flags = new byte[64];
   /**
    * Each slot byte in flags and flagsSaved packs a press count in bits 0-5, a held bit (64) and a
    * released bit (128). Key callbacks write flagsSaved while the query methods read flags, and
    * checkFlag and the key callbacks skip slot 0.
    */
   public byte[] flagsSaved = new byte[64];
   public int stepA = 1;
   public int stepB = 1;
   public int stepC = 1;
   /**
    * The frame length settled on each pass: minFrameMs on the first frame, otherwise the measured
    * time capped at maxFrameMs.
    */
   public int targetFrameMs = 10;

   public final void shiftGlyphs(SpritePart[] glyphs) {
      // A value of 255 in glyphs[3].texHeight marks a set not yet converted, and zeroing it makes
      // the conversion run once per array, which needs at least four entries. Each glyph's x (high
      // byte) and y (low byte) form a step added to a running offset kept in anchorX as a short,
      // and the old anchors move into x and y. Example: steps x=0,y=10 then x=1,y=4 give offsets
      // 10 and 270.
      BitmapFont bitmapFont = this.getTextState();
      bitmapFont.glyphs = glyphs;
      if (bitmapFont.glyphs != null && glyphs[3].texHeight == 255) {
         glyphs[3].texHeight = 0;
         int offset = 0;

         for (int index = 0; index < glyphs.length; ++index) {
            SpritePart glyph = glyphs[index];
            offset += (glyph.x << 8) + (glyph.y & 255);
            glyph.x = glyph.anchorX;
            glyph.y = glyph.anchorY;
            glyph.anchorX = (short) offset;
         }

      }
   }

   public final int getTextHeight() {
      return this.getTextState().getHeight();
   }

   public final int measureText(String text) {
      // The text is copied into the font's shared static buffer first, because measure reads from
      // that buffer and not from the string.
      int length = text.length();
      BitmapFont bitmapFont = this.getTextState();
      bitmapFont.copyChars(text, 0, length);
      return bitmapFont.measure(BitmapFont.buffer, 0, length);
   }

   /**
    * Draws text with the font's glyph sprites when it has them, otherwise with its Android font.
    * Anchor bit 64 offsets by the ascent (glyphs[1].texHeight, or the font's scaled ascent) and
    * bit 32 by the full height. Bit 1 centres and bit 8 right-aligns on the measured width.
    */
   public final void drawText(Painter g, String text, int x, int y, int anchor) {
      // This is an exact match, so 36 combined with any other anchor bit skips the 5-pixel
      // correction.
      if (AppHolder.hasBaselineOffset() && anchor == 36) {
         y += 5;
      }

      BitmapFont bitmapFont = this.getTextState();
      int length = text.length();
      bitmapFont.copyChars(text, 0, length);
      char[] chars = BitmapFont.buffer;
      int direction;
      if (bitmapFont.glyphs == null) {
         direction = 0;
      } else {
         direction = bitmapFont.direction;
      }

      // Directions 3 and 6 advance the pen leftwards, so alignment shifts and glyph advances are
      // mirrored for them.
      boolean reversed = direction == 3 || direction == 6;
      int offset = 0;
      if ((anchor & 64) != 0) {
         offset = 0;
         if (bitmapFont.glyphs != null) {
            offset = bitmapFont.glyphs[1].texHeight;
         } else if (bitmapFont.font != null) {
            float ascent = -bitmapFont.font.paint.ascent();
            offset = Math.round(bitmapFont.font.getScale() * ascent);
         }
      } else if ((anchor & 32) != 0) {
         offset = bitmapFont.getHeight();
      }

      // The vertical offset follows the text direction: 3 moves down, 5 right, 6 left, any other
      // value up.
      if (direction == 3) {
         y += offset;
      } else if (direction == 5) {
         x += offset;
      } else if (direction == 6) {
         x -= offset;
      } else {
         y -= offset;
      }

      if ((anchor & 9) != 0) {
         short firstX = 0;
         // A first glyph with negative x starts left of the pen, so its overhang is added to the
         // width below.
         if (bitmapFont.glyphs != null && 0 < chars.length) {
            SpritePart first = bitmapFont.getGlyph(chars[0]);
            if (first != null) {
               firstX = first.x;
            }
         }

         int textWidth;
         // A nonzero glyphs[6].texHeight selects the font's own measure. Otherwise the width runs
         // to the right edge of the last glyph found, not to the pen position, and is scaled by
         // GameContext.uiScaleX.
         if ((bitmapFont.glyphs != null ? bitmapFont.glyphs[6].texHeight : (short) 0) != 0) {
            textWidth = bitmapFont.measure(chars, 0, length);
         } else {
            if (bitmapFont.glyphs != null) {
               int right = 0;
               int pen = 0;
               for (int index = 0; index < length; index++) {
                  SpritePart glyph = bitmapFont.getGlyph(chars[index]);
                  if (glyph != null) {
                     right = glyph.x + glyph.width + pen;
                     pen += glyph.texWidth;
                  } else {
                     // Missing glyphs advance like 's', else like glyph 2
                     SpritePart space = bitmapFont.getGlyph('s');
                     if (space != null) {
                        pen += space.texWidth;
                     } else {
                        pen += bitmapFont.glyphs[2].texWidth;
                     }
                  }
               }

               textWidth = (int) ((firstX < 0 ? right - firstX : right) * GameContext.uiScaleX);
            } else {
               textWidth = bitmapFont.measure(chars, 0, length);
            }
         }

         // Bit 1 halves the width; bit 8 alone uses all of it. For reversed text the remainder of
         // an odd width is added back: width 41 centred moves x left by 20, or right by 21 when
         // reversed.
         int shift = textWidth >> (anchor & 1);
         x -= reversed ? -(shift + (textWidth & (anchor & 1))) : shift;
      }

      if (bitmapFont.glyphs != null) {
         // Found glyphs advance by their scaled width. Missing ones use the same fallback as the
         // measuring loop above.
         for (int index = 0; index < length; index++) {
            SpritePart glyph = bitmapFont.getGlyph(chars[index]);
            int advance;
            if (glyph != null) {
               glyph.drawAt(g, x, y, direction);
               advance = glyph.scaledTexWidth;
            } else {
               SpritePart space = bitmapFont.getGlyph('s');
               if (space != null) {
                  advance = space.texWidth;
               } else {
                  advance = bitmapFont.glyphs[2].texWidth;
               }
            }

            if (reversed) {
               advance = -advance;
            }

            x += advance;
         }
         // Glyph fonts end here, so the Android font path below is skipped.
         return;
      }

      // With no glyphs and no Android font, or with empty text, nothing is drawn.
      if (length != 0 && bitmapFont.font != null) {
         // The font is set only when it differs, and it stays set on g afterwards.
         if (g.getFont() != bitmapFont.font) {
            g.setFont(bitmapFont.font);
         }

         int previousColor = 0;
         // In font mode the text colour (RGB) is used only when useTextColor is set. The caller's
         // colour is restored after drawing.
         if (bitmapFont.useTextColor) {
            previousColor = g.getColor() & 16777215;
            if (previousColor != bitmapFont.textColor) {
               g.setColor(bitmapFont.textColor);
            }
         }

         // x and y already include every anchor adjustment above, so the text is drawn with the
         // fixed anchor 20.
         g.drawChars(chars, 0, length, x, y, 20);
         if (bitmapFont.useTextColor && previousColor != bitmapFont.textColor) {
            g.setColor(previousColor);
         }
      }

   }

   // Input Handling
   public final boolean isKeyDown(byte key) {
      // With flagMask at 63, this is true when the slot's press count is nonzero.
      return this.checkFlag(key, flagMask);
   }

   public final boolean isKeyPressed(byte key) {
      // Tests only the held bit (64).
      return this.checkFlag(key, (byte)64);
   }

   private boolean checkFlag(byte key, byte mask) {
      // Slot 0, negative keys and keys of 64 or more read as an empty byte, so they report false.
      int slot = key;
      boolean result = false;
      if (slot != 0 && slot < 64 && slot >= 0) {
         if (slot < 0) {
            slot = 63 - slot;
         }
      } else {
         slot = -1;
      }

      return ((slot >= 0 ? this.flags[slot] : (byte) 0) & mask) != 0 ? true : result;
   }


   @Override
   protected final void onKeyDown(int keyCode) {
      setKeyState(keyCode, true);
   }

   @Override
   protected final void onKeyUp(int keyCode) {
      setKeyState(keyCode, false);
   }

   private void setKeyState(int keyCode, boolean isDown) {
      // Key code 0 is ignored entirely, which also keeps the zero entries of keyIndex from
      // matching. A press not listed in ignoredIds requests a redraw even if no slot maps the key.
      if (keyCode != 0) {
         if (isDown) {
            boolean ignored = false;
            if (ignoredIds != null) {
               int index = ignoredIds.length - 1;

               while(true) {
                  if (index < 0) {
                     ignored = false;
                     break;
                  }

                  if (keyCode == ignoredIds[index]) {
                     ignored = true;
                     break;
                  }

                  --index;
               }
            }

            if (!ignored) {
               this.redrawNeeded = true;
            }
         }

         // Every slot mapped to the key is updated. A press counts only when the slot isn't
         // already held, so repeats while held leave the count alone, and the count stops at 63.
         // Releasing a held slot keeps the count and swaps the held bit for the released bit: 0x41
         // (one press, held) becomes 0x81.
         for(int slot = 1; slot < 64; ++slot) {
            if (keyIndex[slot] == keyCode && (!isDown || (this.flagsSaved[slot] & 64) == 0)) {
               byte count = (byte)(this.flagsSaved[slot] & 63);
               if (isDown) {
                  if (count < 63) {
                     ++count;
                  }

                  this.flagsSaved[slot] = (byte)(count | 64);
                  this.redrawNeeded = true;
               } else if ((this.flagsSaved[slot] & 64) != 0) {
                  this.flagsSaved[slot] = (byte)(count | 128);
               }
            }
         }
      }
   }

   public boolean hasFlags;
   private long lastFrameTime;
   private boolean paused;

   public void updateFlags(boolean unused, int slot, int bits, int pressMask, int holdMask, int releaseMask) {
      // A press sets the count to 1 only if it was zero and marks hasFlags. A release sets bit 128
      // and clears the held bit, and a hold sets bit 64. Hold is applied after release, so from 0,
      // press plus hold gives 0x41 and release plus hold gives 0xC0.
      byte value = this.flags[slot];
      if ((bits & pressMask) != 0) {
         if ((value & 63) <= 0) {
            value = (byte)(value | 1);
         }

         this.hasFlags = true;
      }

      if ((bits & releaseMask) != 0) {
         value = (byte)((value | 128) & ~64);
      }

      if ((bits & holdMask) != 0) {
         value = (byte)(value | 64);
      }

      this.flags[slot] = value;
   }

   private BitmapFont textState;
   private boolean firstFrame;
   private int lagBudget;
   private boolean lagged;
   private boolean profiling;
   private int[] profileTimes;

   @Override
   protected final void onPointerDown(int x, int y, int id) {
      // Each pointer event is queued with its id, position, kind (1 down, 2 drag, 3 up) and time 0
      // before the base handler sees it.
      if (InputQueue.isEnabled()) {
         InputQueue.pushEvent((byte) id, x, y, (byte) 1, 0L);
      }
      super.onPointerDown(x, y, id);
   }

   @Override
   protected final void onPointerDragged(int x, int y, int id) {
      if (InputQueue.isEnabled()) {
         InputQueue.pushEvent((byte) id, x, y, (byte) 2, 0L);
      }
      super.onPointerDragged(x, y, id);
   }

   @Override
   protected final void onPointerUp(int x, int y, int id) {
      if (InputQueue.isEnabled()) {
         InputQueue.pushEvent((byte) id, x, y, (byte) 3, 0L);
      }
      super.onPointerUp(x, y, id);
   }

   @Override
   public final void paint(Painter g) {
      super.paint(g);
   }

   private int baseWidth;
   private int baseHeight;
   private int viewOffsetX;
   private int viewOffsetY;
   /**
    * Set by viewport resets, surface loss, state changes and a missing back buffer.
    */
   private volatile boolean redrawPending;
   /**
    * The time of the latest pause or resume request; a resume waits until 750 ms past it.
    */
   private volatile long pendingSince;

   private void resetViewport(int width, int height) {
      // The current width and height become the layout base. Adding 1 to a negative offset before
      // halving rounds it toward zero (-5 gives -2); with both offsets set to 0 they stay 0.
      this.viewReady = true;
      this.redrawPending = true;
      int logicalWidth = this.width;  // Logical width for layout
      int logicalHeight = this.height; // Logical height for layout

      this.baseWidth = logicalWidth;
      this.baseHeight = logicalHeight;

      this.viewOffsetX = 0;
      this.viewOffsetY = 0;
      if (this.viewOffsetX < 0) {
         this.viewOffsetX += 1;
      }

      if (this.viewOffsetY < 0) {
         this.viewOffsetY += 1;
      }

      this.viewOffsetX >>= 1;
      this.viewOffsetY >>= 1;

      InputQueue.reset();
   }

   public final int getWidth() {
      return this.width;
   }

   public final int getDisplayWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int getViewOffsetX() {
      return this.viewOffsetX;
   }

   public final int getViewOffsetY() {
      return this.viewOffsetY;
   }

   @Override
   protected final void onSurfaceLost() {
      // Only flags are set here; nothing is drawn or released.
      redrawPending = true;
      paused = true;
   }

   public void onStateChange(int newState) {
      // State 3 shuts down only once, because later calls see state 4 and return. States 0, 1 and
      // 2 reset input and timing: a slot held at that moment becomes -128 in flagsSaved, the
      // released bit alone, so its key reports a release. All flags and step counters start over,
      // and frameTime restarts from getTicks().
      if (newState == 3) {
         if (state == 4) {
            return;
         }

         state = 4;
         thread = null;
         DataArchive.clearCache();
         if (this.soundManager != null) {
            this.soundManager.release();
         }

         AppHolder.shutdown();
      }

      if (newState == 0 || newState == 1 || newState == 2) {
         this.redrawPending = true;
         this.firstFrame = true;

         for(int i = 1; i < 64; ++i) {
            if ((this.flags[i] & 64) != 0) {
               this.flagsSaved[i] = -128;
            } else {
               this.flagsSaved[i] = 0;
            }

            this.flags[i] = 0;
         }

         this.redrawNeeded = false;
         this.hasFlags = false;
         this.stepA = 1;
         this.stepB = 1;
         this.stepC = 1;
         this.frameTime = this.getTicks();
      }
   }

   @Override
   public final void onHide() {
      requestState(1);
   }

   public final void startOrResume() {
      // Before run() reaches state 3 the resume request is dropped, so on first start this only
      // ends run()'s wait. Later calls queue a resume.
      requestState(2);
      startRequested = true;
   }

   public final void requestState(int newState) {
      // Does nothing once state is 4. Pause (1) and resume (2) are queued only while the loop runs
      // (state 3), and a later request replaces an earlier one. A pause also locks input and stops
      // sound channels 0 and 1 at once. State 3 and all other values go straight to onStateChange
      // on the caller's thread.
      if (state != 4) {
         if (newState == 3) {
            onStateChange(newState);
         } else if (newState == 1 || newState == 2) {
            if (state == 3) {
               if (newState == 1) {
                  InputQueue.setLocked(true);
                  if (this.soundManager != null) {
                     soundManager.stopChannel(0);
                     soundManager.stopChannel(1);
                  }
               }

               pendingState = newState;
               pendingSince = System.currentTimeMillis();
            }
         } else {
            onStateChange(newState);
         }
      }
   }

   @Override
   public final void run() {
      // The loop does not start until startOrResume() sets startRequested, checking every 50 ms.
      while(!startRequested) {
         sleepFor(50);
      }

      InputQueue.init();
      // The constructor clears viewReady after its own reset, so the viewport is normally measured
      // again here.
      if (!this.viewReady) {
         this.resetViewport(-1, -1);
      }

      this.paused = false;
      // From here on, requestState queues pause and resume requests.
      state = 3;
      this.onStateChange(0);

      while(state != 4) {
         // A pending request first takes the loop to the paused state (1) if it isn't already
         // there, pausing and flushing input and calling onStateChange(1). A pause request is then
         // cleared. A resume polls every 250 ms until 750 ms after the latest request and is
         // applied only if no pause replaced it; a newer request restarts the wait. Example: a
         // resume requested at 1000 ms and seen at 1100 sleeps to 1350, 1600 and 1850, then
         // resumes.
         while(this.pendingState != -1) {
            if (this.currentState != 1) {
               if (this.soundManager != null) {
                  this.soundManager.stopChannel(-1);
               }

               InputQueue.setPaused(true);
               InputQueue.flushHeld();
               InputQueue.setLocked(false);
               this.onStateChange(1);
               this.currentState = 1;
            }

            if (this.pendingState == 1) {
               this.pendingState = -1;
            }

            if (this.pendingState == 2) {
               while(this.pendingState == 2) {
                  if ((int)(System.currentTimeMillis() - this.pendingSince) < 750) {
                     sleepFor(250);
                  } else {
                     if (this.pendingState == 2) {
                        this.pendingState = -1;
                        if (this.soundManager != null) {
                           this.soundManager.stopChannel(-1);
                        }

                        // State 5 is reported only after input is unlocked and currentState is
                        // back to 2.
                        this.onStateChange(2);
                        InputQueue.setLocked(false);
                        InputQueue.setPaused(false);
                        this.currentState = 2;
                        this.onStateChange(5);
                     }
                  }
               }
            }
         }

         long now = System.currentTimeMillis();
         int sinceLastFrame;

         // The first frame after start or a state change uses minFrameMs with an empty lag budget,
         // so time spent paused is not counted.
         if (this.firstFrame) {
            this.firstFrame = false;
            this.targetFrameMs = this.minFrameMs;
            this.lagBudget = 0;
            if (this.profiling) {
               this.lagged = true;
            }
         } else {
            // frameMs is the frame length, at least minFrameMs. delta is the part of minFrameMs
            // the frame did not use: with minFrameMs 10, a 4 ms frame gives 6 and a 15 ms frame
            // gives 0. It accrues in lagBudget, kept within ±500.
            int elapsed = (int)(now - this.lastFrameTime);
            int frameMs = elapsed < this.minFrameMs ? this.minFrameMs : elapsed;
            if (this.profiling) {
               this.profileTimes[1] = elapsed;
            }

            // Sleep to smooth framerate based on lag budget
            elapsed = elapsed < 0 ? 0 : elapsed;
            int delta = frameMs - elapsed;
            if (delta > 250) {
               delta = 250;
            } else if (delta < -250) {
               delta = -250;
            }

            // Clamp overall lag budget
            this.lagBudget += delta;
            if (this.lagBudget > 500) {
               this.lagBudget = 500;
            } else if (this.lagBudget < -500) {
               this.lagBudget = -500;
            }

            // Past 40 ms of budget, the loop adds this frame's elapsed time, sleeps an eighth of
            // the budget, then subtracts the real time since the last frame, sleep included.
            // Example: budget 38 plus delta 6 is 44, adding elapsed 4 gives 48, the loop sleeps 6
            // ms, and about 10 ms since the last frame leaves 38.
            if (this.lagBudget > 40) {
               this.lagBudget -= -elapsed;
               sleepFor(this.lagBudget / 8);
               now = System.currentTimeMillis();
               sinceLastFrame = Math.max((int)(now - this.lastFrameTime), 0);
               // Profile slots hold: 1 raw elapsed time, 2 effective sleep, 3 how far short of the
               // expected time the wake-up came, 4 how far past it, and 5 the target frame length.
               // Expected time is slot 1 plus the planned sleep, and a shortfall is also taken off
               // slot 2.
               if (this.profiling) {
                  int sleptMs = this.lagBudget / 8;
                  int targetWithSleep = this.profileTimes[1] + sleptMs;
                  if (sinceLastFrame >= targetWithSleep) {
                     this.profileTimes[4] = sinceLastFrame - targetWithSleep;
                     this.profileTimes[3] = 0;
                  } else {
                     this.profileTimes[4] = 0;
                     this.profileTimes[3] = targetWithSleep - sinceLastFrame;
                     sleptMs -= targetWithSleep - sinceLastFrame;
                  }

                  this.profileTimes[2] = sleptMs;
               }

               this.lagBudget += -sinceLastFrame;
            } else if (this.profiling) {
               this.profileTimes[2] = 0;
               this.profileTimes[4] = 0;
               this.profileTimes[3] = 0;
            }

            // A 250 ms frame with maxFrameMs 100 reports 100.
            if (frameMs > this.maxFrameMs) {
               this.targetFrameMs = this.maxFrameMs;
            } else {
               this.targetFrameMs = frameMs;
            }

            if (this.profiling) {
               this.profileTimes[5] = this.targetFrameMs;
            }
         }

         // now was re-read after any sleep, so the next frame's elapsed time excludes this frame's
         // sleep.
         this.lastFrameTime = now;
         this.onUpdate();
         // onUpdate may shut the loop down: then the loop ends before drawing, and the input
         // cleanup below still runs.
         if (state == 4) {
            break;
         }

         // Draw only every other frame when frame skipping is on
         if (!frameSkip || (this.skipToggle = !this.skipToggle)) {
            // Initialize drawing buffers lazily
            if (this.screenBuffer == null) {
               // Because of short-circuit evaluation, skipToggle flips only while frameSkip is on.
               // Each buffer is created when null, at the current width and height.
               Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
               this.screenBuffer = new Painter(bitmap);
            }

            if (this.backBuffer == null) {
               Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
               this.backBuffer = new Painter(bitmap);
            }

            // onDraw renders into the back buffer; flush runs only while Painter.enabled is true.
            Painter target = this.backBuffer;
            if (target == null) {
               this.redrawPending = true;
            } else {
               this.onDraw(target);
            }

            if (Painter.enabled) {
               flush();
            }
         }

         // Lets other threads run between frames even when no sleep was needed.
         Thread.yield();
      }

      if (state == 4) {
         // Runs on the loop thread after its last frame, leaving InputQueue disabled, unpaused and
         // unlocked.
         InputQueue.isSupported(false);
         InputQueue.setEnabled(false);
         InputQueue.reset();
         InputQueue.setPaused(false);
         InputQueue.setLocked(false);
         instance = null;
      }

   }

   /**
    * Starts the loop thread straight away. That thread stays in its start wait until
    * startOrResume() is called, so the frame limits set after start() are in place first.
    */
   public GameLoop(AppHolder platform) {
      // The newest loop takes over the static instance, state and start flag.
      instance = this;
      this.platform = platform;
      state = 0;
      startRequested = false;
      thread = new Thread(this);
      thread.start();
      // Field initializers have already run, so the defaults are 10 and 100 here. minFrameMs
      // becomes the smaller default, at least 0, and maxFrameMs the larger, at least 1; defaults
      // of 120 and 30 would give 30 and 120.
      this.minFrameMs = Math.min(this.minFrameDefault, this.maxFrameDefault);
      this.minFrameMs = Math.max(this.minFrameMs, 0);
      this.maxFrameMs = Math.max(this.minFrameDefault, this.maxFrameDefault);
      this.maxFrameMs = Math.max(this.maxFrameMs, 1);
      // The viewport is sized now, then marked not ready so that run() sizes it again when the
      // loop starts.
      this.resetViewport(-1, -1);
      this.viewReady = false;
   }

   /**
    * Called on the loop thread with the back buffer, at most once per frame, and every other frame
    * under frameSkip.
    */
   public abstract void onDraw(Painter g);

   /**
    * Called on the loop thread once per frame, before any drawing.
    */
   public abstract void onUpdate();

   boolean skipToggle;
   /**
    * Set by the SoundManager constructor and released on shutdown.
    */
   SoundManager soundManager;
   /**
    * Set by key presses and cleared by state changes 0, 1 and 2.
    */
   public boolean redrawNeeded;

   /**
    * The tick count taken when input and timing reset.
    */
   public int frameTime;

   static {
      // Slots without an entry keep key code 0, which setKeyState never matches, so only these
      // seven slots respond to keys.
      flagMask = 63;
      speed = 1;
      keyIndex = new int[64];
      keyIndex[1] = -1;
      keyIndex[2] = -3;
      keyIndex[5] = -4;
      keyIndex[6] = -2;
      keyIndex[8] = -5;
      keyIndex[15] = -8;
      keyIndex[35] = -103;
   }

   private int minFrameMs = 10;
   private int maxFrameMs = 100;
   /**
    * Copies of the initial limits; the constructor reads them to order and bound minFrameMs and
    * maxFrameMs.
    */
   private int minFrameDefault = this.minFrameMs;
   private int maxFrameDefault = this.maxFrameMs;
   /**
    * -1 means no request; otherwise 1 (pause) or 2 (resume), set by requestState and cleared by
    * the loop thread.
    */
   private volatile int pendingState = -1;
   /**
    * 1 while paused, 2 while running. It starts at 2, so the first pending request pauses the
    * loop.
    */
   private int currentState = 2;
   protected AppHolder platform;
   private long startTime = System.currentTimeMillis();
   private boolean viewReady;
}
