package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/** The game jobs, played through the activity's window while the game loop runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GameTest {
   private ActivityController<PetWarsActivity> controller;
   private GameContext game;

   /** Starts the app and waits for the game loop to take touches. */
   private GameContext start() {
      controller = Robolectric.buildActivity(PetWarsActivity.class).setup();
      waitFor("the game", () -> {
         AppContext midlet = PetWarsActivity.getMidlet(controller.get());
         return midlet != null && ((PWMIDlet) midlet).game != null && InputQueue.isEnabled();
      });
      game = ((PWMIDlet) PetWarsActivity.getMidlet(controller.get())).game;
      return game;
   }

   /** Stops the activity and its game loop. */
   private void stop() throws InterruptedException {
      Thread loop = GameLoop.thread;
      controller.pause().stop().destroy();
      if (loop != null) {
         loop.join(5000);
      }
      game = null;
   }

   @After
   public void tearDown() throws InterruptedException {
      if (game != null) {
         stop();
      }
   }

   /** A player who has saved at the given stage and coins starts again (between waves, state 98). */
   private GameContext startAt(int stage, int coins) throws InterruptedException {
      start();
      game.game.stage = stage;
      game.platform2.coins = coins;
      game.saveGame(0);
      stop();
      start();
      waitFor("state 98", () -> game.gameState == 98);
      return game;
   }

   private void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
         SystemClock.sleep(0);
         try {
            Thread.sleep(16);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   private void touch(int action, int x, int y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
      controller.get().dispatchTouchEvent(e);
      e.recycle();
      shadowOf(Looper.getMainLooper()).idle();
   }

   private void tap(int x, int y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      touch(MotionEvent.ACTION_UP, x, y);
   }

   /** Taps the middle of the game button with this id, once the game shows it. */
   private void press(int id) {
      Panel[] found = new Panel[1];
      waitFor("button " + id, () -> {
         Panel[] buttons = game.buttons;
         for (int i = 0; buttons != null && i < buttons.length; i++) {
            if (buttons[i] != null && buttons[i].id == id) {
               found[0] = buttons[i];
               return true;
            }
         }
         return false;
      });
      tap(found[0].x + found[0].width / 2, found[0].y + found[0].height / 2);
   }

   private void key(int code) {
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      waitFor("a frame", () -> true);
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void firstWaveIsTheTutorial() {
      start();
      assertEquals(100, game.gameState);
      assertEquals(1, game.game.stage);
      waitFor("tutorial step 1", () -> game.game.tutorialStep == 1);
      press(8);
      waitFor("tutorial step 2", () -> game.game.tutorialStep == 2);
   }
}
