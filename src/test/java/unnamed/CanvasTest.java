package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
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

import torratra.petwars.PetWarsActivity;

/** The drawing layer, the data packs, music and the game view's touch path (issue 3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
   private IdleLoop loop;

   /** A loop that draws nothing; the tests use its view and text drawing. */
   static final class IdleLoop extends GameLoop {
      volatile boolean started;

      IdleLoop() {
         super(null);
      }

      @Override
      public void onStateChange(int newState) {
         super.onStateChange(newState);
         started |= newState == 0;
      }

      @Override
      public void onDraw(Painter g) {
      }

      @Override
      public void onUpdate() {
      }
   }

   @Before
   public void setUp() throws InterruptedException {
      // a game another test left running would read the shared touch queue: end it first
      GameLoop other = GameLoop.instance;
      if (other != null && !(other instanceof IdleLoop)) {
         other.requestState(3);
         for (int i = 0; i < 100 && GameLoop.instance == other; i++) {
            Thread.sleep(20);
         }
      }

      AppContext.activity = Robolectric.buildActivity(PetWarsActivity.class).get();
      GameContext.uiScaleX = GameContext.uiScaleY = 1;
      loop = new IdleLoop();
   }

   /** Runs the loop and ends it, so no thread is left waiting for a later test's start. */
   @After
   public void tearDown() throws InterruptedException {
      loop.stop();
      for (int i = 0; i < 100 && !loop.started; i++) {
         Thread.sleep(20);
      }

      loop.requestState(3);
      for (int i = 0; i < 100 && GameLoop.instance == loop; i++) {
         Thread.sleep(20);
      }
   }

   @Test
   public void drawsPackSpriteImageAndTextOntoBitmap() {
      Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
      Painter painter = new Painter(bitmap);
      // a unit's walk animation from pack 18: an orange oval, feet at the cursor offset
      AnimCursor cursor = AnimCursor.obtain();
      cursor.model = DataArchive.loadModel(18433, 18432).model;
      cursor.setSprite(0);
      cursor.offsetX = 30;
      cursor.offsetY = 60;
      cursor.draw(painter);
      assertEquals(0xFFFF8C00, bitmap.getPixel(30, 40));
      assertEquals(0, bitmap.getPixel(30, 62));
      // banner 31 of pack 23, anchored by its bottom right corner (8 | 32)
      painter.drawImage(DataArchive.getSprite(23583), 120, 50, 40);
      assertEquals(0xFF000000 | (31 * 37 % 256) << 16 | 0x4000 | 255 - 31 * 5, bitmap.getPixel(100, 40));
      // text in the TextPaint font, centred on x (anchor 1 | 16)
      painter.setColor(0xFFFFFF);
      loop.drawText(painter, "WWW", 150, 60, 17);
      int lit = 0;
      for (int x = 120; x < 180; x++) {
         for (int y = 60; y < 100; y++) {
            lit += bitmap.getPixel(x, y) == 0xFFFFFFFF ? 1 : 0;
         }
      }
      assertTrue(lit > 20);
      assertEquals(0, bitmap.getPixel(120, 70));
   }

   @Test
   public void readsRecordsThroughPackIndex() {
      Label first = DataArchive.getSprite(24 << 10);
      Label second = DataArchive.getSprite(24 << 10 | 1);
      assertEquals(40, first.getWidth());
      assertEquals(20, second.getHeight());
      assertEquals(0xFFFFD700, second.getBitmap().getPixel(10, 10));
      SpriteModel model = DataArchive.loadModel(1036, 1026).model;
      assertEquals(8, model.getParts().length);
      assertEquals(24, model.getPartBounds(7).width);
   }

   @Test
   public void musicLoadsFromAssetsAndPlays() {
      // the host's part: a device decodes the file, Robolectric's MediaPlayer is told it can
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
      AppContext.instance = AppContext.activity;
      SoundManager sounds = new SoundManager(loop, 2);
      sounds.playSound(0, 30720, 0);
      sounds.restartTrack(0, 0);
      assertTrue(sounds.tracks[0].isPlaying());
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
         loop.view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10 + 5 * i, 20, 0));
      }
      shadowOf(Looper.getMainLooper()).idle();
      int[] states = new int[3];
      for (int i = 0; i < 3; i++) {
         assertTrue(InputQueue.poll());
         states[i] = InputQueue.getOutState();
      }
      assertEquals("[1, 2, 3]", java.util.Arrays.toString(states));
      assertEquals(20, InputQueue.getOutX());
   }
}
