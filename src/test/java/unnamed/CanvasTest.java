package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import torratra.petwars.PetWarsActivity;

/** Music and the game view's touch path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
   /**
    * The loop's view carries the touch test; the other tests only start and end the loop.
    */
   private IdleLoop loop;

   /** A loop that draws nothing; the tests use its view. */
   static final class IdleLoop extends GameLoop {
      volatile boolean started;
      volatile boolean paused;

      IdleLoop() {
         super(null);
      }

      @Override
      public void onStateChange(int newState) {
         super.onStateChange(newState);
         // Or-ed in, so a later state change can't clear a flag once its state has been seen.
         started |= newState == 0;
         paused |= newState == 1;
      }

      @Override
      public void onDraw(Painter g) {
      }

      @Override
      public void onUpdate() {
      }
   }

   @Before
   public void setUp() {
      // Each test gets a fresh activity, set before the loop is built.
      AppContext.activity = Robolectric.buildActivity(PetWarsActivity.class).get();
      loop = new IdleLoop();
   }

   /** Runs the loop and ends it, so no thread is left waiting for a later test's start. */
   @After
   public void tearDown() throws InterruptedException {
      // Starts the loop even when the test never did, so the stop request below reaches a running
      // loop. Each wait is bounded at 100 × 20 ms = 2 s and doesn't fail when it runs out.
      loop.startOrResume();
      for (int i = 0; i < 100 && !loop.started; i++) {
         Thread.sleep(20);
      }

      // The loop has ended once GameLoop.instance no longer refers to it.
      loop.requestState(3);
      for (int i = 0; i < 100 && GameLoop.instance == loop; i++) {
         Thread.sleep(20);
      }
   }

   @Test
   public void pausingTheRunningLoopNeedsNoSoundManager() throws InterruptedException {
      loop.startOrResume();
      // Up to 1000 × 20 ms = 20 s for the loop thread to reach state 0.
      for (int i = 0; i < 1000 && !loop.started; i++) {
         Thread.sleep(20);
      }
      loop.requestState(1);
      for (int i = 0; i < 1000 && !loop.paused; i++) {
         Thread.sleep(20);
      }
      assertTrue(loop.paused);
   }

   /** A unit's cursor, as Battle sets it up and swaps its model, measured through its bounds. */
   @Test
   public void cursorBoundsFollowItsSpriteAndMeasureItsFrame() {
      AppContext.instance = AppContext.activity;
      AnimCursor cursor = AnimCursor.obtain();
      cursor.model = DataArchive.loadModel(18433, 18432).model;
      cursor.setSprite(3);
      int[] out = new int[5];
      // the frame's one hit point has tag 0: asked for tag 1 there is none
      assertEquals(1, cursor.getBounds().measure(0, out, -1));
      assertEquals(1, cursor.getBounds().measure(0, out, 0));
      assertEquals(0, cursor.getBounds().measure(0, out, 1));
      // The cursor's own measure agrees with its bounds'.
      assertEquals(0, cursor.measure(0, out, 1));
      SpriteModel boss = DataArchive.loadModel(6145, 6144).model;
      cursor.model = boss;
      cursor.setSprite(0);
      // After the model swap and setSprite, the width follows the new model's frame 0.
      assertEquals(boss.getFrameBounds(0).width, cursor.getWidth(0));
   }

   @Test
   public void musicLoadsFromAssetsAndPlays() throws Exception {
      // the host's part: a device decodes the file, Robolectric's MediaPlayer is told it can
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
      AppContext.instance = AppContext.activity;
      SoundManager sounds = new SoundManager(loop, 2);
      // The second call plays the same sound on the same track, so the first clip is replaced.
      sounds.playSound(0, 30720, 0);
      sounds.restartTrack(0, 0);
      assertTrue(sounds.tracks[0].isPlaying());
      // started again, the music's new clip replaces the first, which lets its player go
      SoundClip first = sounds.tracks[0];
      sounds.playSound(0, 30720, 0);
      sounds.restartTrack(0, 0);
      assertTrue(sounds.tracks[0].isPlaying());
      // Reads the private field by name, so renaming it breaks this test.
      Field player = SoundClip.class.getDeclaredField("player");
      player.setAccessible(true);
      // END is the state a MediaPlayer enters once released.
      assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) player.get(first)).getState());
   }

   @Test
   public void touchesReachQueueAsPressDragRelease() {
      InputQueue.init();
      InputQueue.setEnabled(true);
      InputQueue.setLocked(false);
      InputQueue.setPaused(false);
      long now = SystemClock.uptimeMillis();
      int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
      for (int i = 0; i < 3; i++) {
         // x is 10, 15 and 20, so the last event read back has x 20.
         loop.view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10 + 5 * i, 20, 0));
      }
      // Runs the handlers the dispatch posted before the queue is polled.
      shadowOf(Looper.getMainLooper()).idle();
      int[] states = new int[3];
      for (int i = 0; i < 3; i++) {
         assertTrue(InputQueue.poll());
         states[i] = InputQueue.getOutState();
      }
      // 1, 2 and 3 are the press, drag and release states, in dispatch order.
      assertEquals("[1, 2, 3]", java.util.Arrays.toString(states));
      assertEquals(20, InputQueue.getOutX());
   }
}
