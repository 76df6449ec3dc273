package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * J2ME Canvas-style base of GameLoop. The game draws into backBuffer at width x height (the
 * display size when the canvas is made); flush() copies it to screenBuffer, which the Android
 * view (GameContext's gameView) shows scaled to its own size. The view turns touches into
 * onPointerDown/Dragged/Up(x, y, pointer id) in buffer coordinates and the keys it maps into
 * onKeyDown/onKeyUp with J2ME key codes.
 */
public abstract class BaseCanvas {
   /**
    * These are the buffer size. Touch coordinates are scaled to them.
    */
   public int width;
   public int height;
   public Painter screenBuffer;
   public Painter backBuffer;
   /** The view the canvas is seen through. */
   public final View view;
   /**
    * getTicks counts from here.
    */
   private final long startTime = System.currentTimeMillis();
   private final Rect source = new Rect();
   private final Rect target = new Rect();

   protected BaseCanvas() {
      Context context = AppContext.activity;
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Set once from the display metrics. Nothing in this class changes them afterwards.
      this.width = metrics.widthPixels;
      this.height = metrics.heightPixels;
      this.view = new CanvasView(context);
   }

   /** Milliseconds since the canvas was made. */
   public int getTicks() {
      // An int of milliseconds turns negative after 2^31 ms, about 24.8 days.
      return (int) (System.currentTimeMillis() - this.startTime);
   }

   /** Puts the back buffer on the view. */
   public void flush() {
      if (this.screenBuffer != null && this.backBuffer != null) {
         // Takes the same lock as drawScreen, so the view never draws a half-copied frame.
         synchronized (this) {
            this.screenBuffer.getCanvas().drawBitmap(this.backBuffer.bitmap, 0, 0, null);
         }

         // postInvalidate works from any thread, so flush can run on the game loop's thread.
         this.view.postInvalidate();
      }
   }

   /** Draws the last flushed frame. */
   public void paint(Painter g) {
      // Draws at buffer size without scaling, unlike onDraw, which stretches to the view.
      this.drawScreen(g.getCanvas(), this.width, this.height);
   }

   private void drawScreen(Canvas canvas, int toWidth, int toHeight) {
      synchronized (this) {
         if (this.screenBuffer != null) {
            Bitmap screen = this.screenBuffer.bitmap;
            // Stretches the whole screen buffer to toWidth x toHeight. For example, 480x320 into a
            // 960x640 view doubles each pixel.
            this.source.set(0, 0, screen.getWidth(), screen.getHeight());
            this.target.set(0, 0, toWidth, toHeight);
            canvas.drawBitmap(screen, this.source, this.target, null);
         }
      }
   }

   protected void onKeyDown(int keyCode) {
   }

   protected void onKeyUp(int keyCode) {
   }

   protected void onPointerDown(int x, int y, int id) {
   }

   protected void onPointerDragged(int x, int y, int id) {
   }

   protected void onPointerUp(int x, int y, int id) {
   }

   /** Called when the view leaves the window. */
   protected void onSurfaceLost() {
   }

   /** Called when the window the view is in is hidden (J2ME hideNotify). */
   public void onHide() {
   }

   /** J2ME key code for an Android key, or 0 for keys the game does not take. */
   static int gameKey(int keyCode) {
      switch (keyCode) {
         case KeyEvent.KEYCODE_DPAD_UP:
            // Directions and fire map to negative codes. Digits, '*' and '#' map to their
            // character codes.
            return -1;
         case KeyEvent.KEYCODE_DPAD_DOWN:
            return -2;
         case KeyEvent.KEYCODE_DPAD_LEFT:
            return -3;
         case KeyEvent.KEYCODE_DPAD_RIGHT:
            return -4;
         case KeyEvent.KEYCODE_DPAD_CENTER:
         case KeyEvent.KEYCODE_ENTER:
            return -5;
         case KeyEvent.KEYCODE_DEL:
            return -8;
         case KeyEvent.KEYCODE_STAR:
            return '*';
         case KeyEvent.KEYCODE_POUND:
            return '#';
         default:
            // For example, KEYCODE_7 gives '0' + 7 = 55, the code of '7'.
            return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ? '0' + keyCode - KeyEvent.KEYCODE_0 : 0;
      }
   }

   private final class CanvasView extends View {
      CanvasView(Context context) {
         super(context);
         // Focusable, so key events reach this view. GameBinder requests focus after adding it.
         this.setFocusable(true);
         this.setFocusableInTouchMode(true);
      }

      @Override
      protected void onDraw(Canvas canvas) {
         BaseCanvas.this.drawScreen(canvas, this.getWidth(), this.getHeight());
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         int action = event.getActionMasked();
         int index = event.getActionIndex();
         // Maps view pixels back to buffer pixels. For example, a 960-wide view over a 480-wide
         // buffer gives 0.5. Before layout, when the size is 0, the factor is 1.
         float toX = this.getWidth() > 0 ? (float) BaseCanvas.this.width / this.getWidth() : 1;
         float toY = this.getHeight() > 0 ? (float) BaseCanvas.this.height / this.getHeight() : 1;
         if (action == MotionEvent.ACTION_MOVE) {
            // A move event carries every pointer still down, so each one gets a drag.
            for (int i = 0; i < event.getPointerCount(); ++i) {
               BaseCanvas.this.onPointerDragged((int) (event.getX(i) * toX), (int) (event.getY(i) * toY), event.getPointerId(i));
            }
         } else {
            int x = (int) (event.getX(index) * toX);
            int y = (int) (event.getY(index) * toY);
            int id = event.getPointerId(index);
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
               BaseCanvas.this.onPointerDown(x, y, id);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                  || action == MotionEvent.ACTION_CANCEL) {
               // Up, pointer up and cancel all end the pointer, so a cancelled touch never stays
               // pressed in the game.
               BaseCanvas.this.onPointerUp(x, y, id);
            }
         }

         // Always consumed, so touches never pass to views behind this one.
         return true;
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
         int key = gameKey(keyCode);
         if (key == 0) {
            // Unmapped keys, BACK among them, go to the default handling.
            return super.onKeyDown(keyCode, event);
         }

         // Held keys auto-repeat. Only the first down reaches the game, so each down pairs with
         // one onKeyUp.
         if (event.getRepeatCount() == 0) {
            BaseCanvas.this.onKeyDown(key);
         }

         return true;
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
         int key = gameKey(keyCode);
         if (key == 0) {
            return super.onKeyUp(keyCode, event);
         }

         BaseCanvas.this.onKeyUp(key);
         return true;
      }

      @Override
      public void dispatchWindowVisibilityChanged(int visibility) {
         super.dispatchWindowVisibilityChanged(visibility);
         // INVISIBLE and GONE both count as hidden.
         if (visibility != View.VISIBLE) {
            BaseCanvas.this.onHide();
         }
      }

      @Override
      protected void onDetachedFromWindow() {
         super.onDetachedFromWindow();
         // Runs after the view has left its window, for example when it is removed from the
         // layout.
         BaseCanvas.this.onSurfaceLost();
      }
   }
}
