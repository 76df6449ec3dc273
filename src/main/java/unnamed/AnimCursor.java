package unnamed;

public final class AnimCursor extends SceneElement {
   private static AnimCursor[] pool;
   private static int poolUsed;
   public short spriteIndex = -1;
   public byte layer = -1;
   public SpriteModel model;
   public byte flipFlags;
   public short offsetX;
   public short offsetY;
   public short prevX;
   public short prevY;
   public short height;
   private SpriteBounds cachedBounds;
   private char frameCount;
   private char dataOffset;
   private char subTime;
   private short frameIndex;
   private short currentFrame;
   private short lastX;
   private short lastY;
   private byte loopCount;
   private byte stateFlag;

   @Override
   public final int measure(int index, int[] out, int tag) {
      return this.frameCount > '\u0000' ? this.model.collectPoints(this.getPartIndex(), 0, out, tag) : 0;
   }

   public final void setSprite(int sprite) {
      this.spriteIndex = (short)sprite;
      this.cachedBounds = null;
      // low 10 bits: frame count, bits 10..15: signed loop count, high 16 bits: first command
      int range = this.model.frameRanges[sprite];
      this.frameCount = (char)(range & 1023);
      this.dataOffset = (char)(range >>> 16);
      this.loopCount = (byte)(range << 16 >> 26);
      this.setFrame(0);
      this.lastX = 0;
      this.lastY = 0;
   }

   public final void setFrame(int frame) {
      int command = this.model.commands[this.dataOffset + frame];
      this.subTime = '\u0000';
      this.lastX = (short)(command << 10 >> 22);
      this.lastY = (short)(command << 20 >> 22);
      this.frameIndex = (short)frame;
      this.currentFrame = this.frameIndex;
      this.stateFlag = (byte)(this.model.commandBytes[this.dataOffset + this.currentFrame] >> 6 & 3);
   }

   public final boolean advance(int delta) {
      if (this.loopCount == 0) {
         this.prevX = this.offsetX;
         this.prevY = this.offsetY;
         return false;
      } else if (this.frameCount == '\u0000') {
         return false;
      } else {
         int elapsed = delta + this.subTime;
         short keyFrame = this.frameIndex;

         char duration;
         while (true) {
            duration = this.model.auxData[this.model.commandBytes[this.dataOffset + this.frameIndex] & 63];
            if (elapsed < duration) {
               break;
            }

            elapsed -= duration;
            ++this.frameIndex;
            if (this.frameIndex == this.frameCount) {
               if (this.loopCount > 0 && --this.loopCount == 0) {
                  --this.frameIndex;
                  elapsed = duration;
                  break;
               }

               // wrapping around: offsets are relative to the previous loop's end
               this.frameIndex = 0;
               int lastCommand = this.model.commands[this.dataOffset + (this.frameCount - 1)];
               this.lastX = (short)(this.lastX - (lastCommand << 10 >> 22));
               this.lastY = (short)(this.lastY - (lastCommand << 20 >> 22));
            }

            int priority = this.model.commandBytes[this.dataOffset + this.frameIndex] >> 6 & 3;
            if (this.stateFlag <= priority) {
               this.stateFlag = (byte)priority;
               keyFrame = this.frameIndex;
               if (priority == 3) {
                  break;
               }
            }
         }

         int command = this.model.commands[this.dataOffset + this.frameIndex];
         int x = command << 10 >> 22;
         int y = command << 20 >> 22;
         // interpolate towards the next frame's offset
         if ((command & 3) > 0 && this.loopCount != 0 && (this.frameIndex + 1 != this.frameCount || this.loopCount != 1)) {
            int baseY;
            int baseX;
            int nextFrame;
            if (this.frameIndex + 1 == this.frameCount) {
               baseY = y;
               baseX = x;
               nextFrame = 0;
            } else {
               nextFrame = this.frameIndex + 1;
               baseX = 0;
               baseY = 0;
            }

            int nextCommand = this.model.commands[nextFrame + this.dataOffset];
            int progress = (elapsed << 12) / duration;
            x += (baseX + (nextCommand << 10 >> 22) - x) * progress >> 12;
            y += progress * (baseY + (nextCommand << 20 >> 22) - y) >> 12;
         }

         int dx = x - this.lastX;
         int dy = y - this.lastY;
         this.subTime = (char)elapsed;
         this.lastX = (short)x;
         this.lastY = (short)y;
         this.currentFrame = keyFrame;
         this.prevX = this.offsetX;
         this.prevY = this.offsetY;
         if (this.flipFlags == 0) {
            this.offsetX += dx;
            this.offsetY += dy;
         } else if ((this.flipFlags & 4) == 0) {
            this.offsetX += (this.flipFlags & 2) != 0 ? (short)(-dx) : (short)dx;
            this.offsetY += (this.flipFlags & 1) != 0 ? (short)(-dy) : (short)dy;
         } else {
            this.offsetX += (this.flipFlags & 1) != 0 ? (short)(-dy) : (short)dy;
            this.offsetY += (this.flipFlags & 2) != 0 ? (short)(-dx) : (short)dx;
         }

         return this.loopCount != 0;
      }
   }

   @Override
   public final void draw(Painter painter) {
      if (this.model != null && this.frameCount != '\u0000') {
         int partIndex = this.model.commands[this.dataOffset + this.currentFrame] >>> 22;
         this.model.drawFrame(painter, partIndex, this.offsetX, this.offsetY, this.flipFlags);
         this.stateFlag = 0;
      }
   }

   @Override
   public final void drawAt(Painter painter, int x, int y, int flags) {
      this.offsetX += x;
      this.offsetY += y;
      this.flipFlags ^= flags;
      this.draw(painter);
      this.offsetX -= x;
      this.offsetY -= y;
      this.flipFlags ^= flags;
   }

   SpriteBounds getBounds() {
      if (this.cachedBounds == null) {
         this.cachedBounds = this.model.getFrameBounds(this.spriteIndex);
      }

      return this.cachedBounds;
   }

   public final int getWidth(int unused) {
      return this.getBounds().width;
   }

   public final int getHeight(int unused) {
      return this.getBounds().height;
   }

   private int getPartIndex() {
      return this.model.commands[this.dataOffset + this.currentFrame] >>> 22;
   }

   public final SpriteBounds getPartBounds() {
      return this.model.getPartBounds(this.getPartIndex());
   }

   private static void growPool(int size) {
      int filled = 0;
      if (pool != null) {
         filled = pool.length;
         AnimCursor[] grown = new AnimCursor[size];
         System.arraycopy(pool, 0, grown, 0, Math.min(pool.length, size));
         pool = grown;
      } else {
         pool = new AnimCursor[size];
      }

      poolUsed = Math.min(poolUsed, pool.length);

      for (; filled < size; ++filled) {
         pool[filled] = new AnimCursor();
      }
   }

   public static AnimCursor obtain() {
      if (pool == null) {
         growPool(10);
      } else if (poolUsed >= pool.length) {
         growPool(pool.length + 10);
      }

      AnimCursor cursor = pool[poolUsed];
      pool[poolUsed] = null;
      ++poolUsed;
      return cursor;
   }
}
