package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import pw.PWMIDlet;
import torratra.petwars.PetWarsActivity;

/** Tests that start the app through its activity and play it while its game loop runs. */
public abstract class RunningGame {
   protected ActivityController<PetWarsActivity> controller;
   protected GameContext game;

   /** Starts the app and waits for the game loop to take touches. */
   protected GameContext start() {
      // the host's part: its media player decodes the game's sound files, as a device's does (an
      // hour long: the shadow doubles a looping track's events each loop, see Launcher)
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
      controller = Robolectric.buildActivity(PetWarsActivity.class).setup();
      // Ready only once the view has a width and the loop reports a frame rate, so touches land on
      // a laid-out view.
      waitFor("the game", () -> {
         AppContext midlet = PetWarsActivity.getMidlet(controller.get());
         return midlet != null && ((PWMIDlet) midlet).game != null && InputQueue.isEnabled()
               && ((PWMIDlet) midlet).game.gameView.getWidth() > 0 && ((PWMIDlet) midlet).game.frameRate > 0;
      });
      game = ((PWMIDlet) PetWarsActivity.getMidlet(controller.get())).game;
      return game;
   }

   /** Stops the activity and its game loop. */
   protected void stop() throws InterruptedException {
      // Cleared first, so tearDown doesn't stop again when ending fails.
      game = null;
      end(controller);
   }

   /** Pauses (if resumed), stops and destroys the activity, and waits for its game loop to end. */
   public static void end(ActivityController<PetWarsActivity> c) throws InterruptedException {
      // Read before the activity ends, so the join waits on this run's loop thread.
      Thread loop = GameLoop.thread;
      // stop needs the activity paused; an activity that is already paused isn't paused again.
      if (c.get().isResumed()) {
         c.pause();
      }
      c.stop().destroy();
      if (loop != null) {
         // Up to 10 s for the loop thread to finish.
         loop.join(10000);
         assertTrue("the game loop has ended", !loop.isAlive());
      }
   }

   @After
   public void tearDown() throws InterruptedException {
      if (game != null) {
         stop();
      }
   }

   protected void waitFor(String what, BooleanSupplier condition) {
      long end = System.currentTimeMillis() + 60000;
      // A condition that already holds returns at once, without idling.
      while (!condition.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         // Each round advances the main looper's clock 16 ms and sleeps 16 ms of real time, so the
         // loop thread can run. The whole wait fails after 60 s.
         shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
         try {
            Thread.sleep(16);
         } catch (InterruptedException e) {
            throw new RuntimeException(e);
         }
      }
   }

   /** Waits until two frames have begun, so the one that read what was handed in before has ended. */
   protected void nextFrames() {
      for (int i = 0; i < 2; i++) {
         // The first change of pulseTime may mark a frame already under way; the second marks one
         // begun after the input.
         long t = game.pulseTime;
         waitFor("a frame", () -> game.pulseTime != t);
      }
   }

   protected void touch(int action, int x, int y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
      controller.get().dispatchTouchEvent(e);
      // The event is recycled once dispatched; the idle then runs anything the dispatch posted.
      e.recycle();
      shadowOf(Looper.getMainLooper()).idle();
   }

   protected void tap(int x, int y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      touch(MotionEvent.ACTION_UP, x, y);
   }

   /** Taps the middle of the game button with this id, once the game shows it. */
   protected void press(int id) {
      // An array, so the lambda can hand the found button out.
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
}
