package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.ags.api.AmazonGamesClient;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.GamesClient;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pw.MissionsView;

/** Achievements, leaderboards, sharing and interstitials, as the running game calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ServicesTest extends RunningGame {
   private static final String BOSS_ACHIEVEMENT = "d130897d-794c-4f59-9bcd-8aa9812a8db6";

   @Before
   public void clearRecords() {
      // These records are static and kept across tests.
      GamesClient.requests.clear();
      AmazonGamesClient.requests.clear();
      InterstitialAd.requests.clear();
      ShareDialog.shown.clear();
   }

   @After
   public void resetPlatform() {
      // The platform is static; left at 2 it would carry into later tests.
      GameController.platform = 0;
   }

   @Override
   protected GameContext start() {
      super.start();
      // The services start with the activity's onStart, which the first launch gives before the
      // MIDlet exists: the activity is stopped and started again.
      controller.pause().stop().restart().start().resume();
      // The loop takes that pause (in a wave it opens the pause menu) and the resume before the test changes the game.
      waitFor("the game again", () -> {
         try {
            // pendingState is read by reflection; -1 once the loop has taken the requested pause
            // and resume.
            Field pending = GameLoop.class.getDeclaredField("pendingState");
            pending.setAccessible(true);
            return InputQueue.isEnabled() && pending.getInt(game) == -1;
         } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
         }
      });
      return game;
   }

   /** The stage-cleared screen after the given stage (not a boss stage), reached by the game itself, its buttons live. */
   private void stageCleared(int stage) throws Exception {
      // no mission completes here, so no missions panel holds the result screen's buttons
      Field missions = MissionsView.class.getDeclaredField("missions");
      missions.setAccessible(true);
      // Every mission is marked finished so the wave completes none.
      for (MissionState m : (MissionState[]) missions.get(game.missionsView)) {
         m.finished = true;
      }
      game.missionsView.anyComplete = false;
      // Clearing a wave moves the stage up by one, so stage - 1 here shows stage on the result
      // screen.
      game.game.stage = stage - 1;
      game.game.tutorialStep = 0;
      game.game.enemiesLeft = 0;
      game.game.paused = false;
      // Result step 3 is the first with the buttons live.
      waitFor("the buttons", () -> game.gameState == 101 && game.game.resultStep >= 3);
   }

   @Test
   public void achievementsAndLeaderboardReachGooglePlayGames() throws Exception {
      start();
      // the player is signed out: the sign-in at start fails and says why
      assertTrue(GamesClient.requests.contains("connect"));
      // The failure's text names the reason the sign-in failed.
      assertTrue(game.platform2.gameHelper.failure.toString().contains("SIGN_IN_REQUIRED"));

      // in wave 10 the last enemy is gone: the next frame unlocks the boss achievement
      assertEquals(100, game.gameState);
      game.game.stage = 10;
      game.game.tutorialStep = 0;
      game.game.enemiesLeft = 0;
      game.game.paused = false;
      waitFor("the boss achievement", () -> GamesClient.requests.contains("unlockAchievement " + BOSS_ACHIEVEMENT));

      stageCleared(12);
      press(5);
      waitFor("the leaderboards", () -> GamesClient.requests.contains("showLeaderboards"));
      // The submitted score is the cleared stage, 12.
      assertTrue(GamesClient.requests.contains("submitScore " + GameController.LEADERBOARD_ID + " 12"));
      press(2);
      waitFor("the achievements", () -> GamesClient.requests.contains("showAchievements"));
      // the screens asked for are the sign-in screen, opened for the helper's result
      assertEquals(GameHelper.REQUEST_GAMES, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
   }

   @Test
   public void amazonServiceStartsAndTakesTheScoreOnPlatform2() throws Exception {
      GameController.platform = 2;
      start();
      waitFor("the Amazon client", () -> game.platform2.amazonService.client != null);
      assertEquals("initialize [Achievements, Leaderboards]", AmazonGamesClient.requests.get(0));
      // On platform 2 no Google Play Games sign-in is attempted.
      assertFalse(GamesClient.requests.contains("connect"));

      stageCleared(7);
      press(5);
      // Waits for the post's callback, so the requests recorded before it are complete.
      waitFor("the score's answer", () -> AmazonGamesClient.requests.contains("answered ScorePostCallback error=true"));
      assertTrue(AmazonGamesClient.requests.contains("submitScore " + GameController.LEADERBOARD_ID + " 7"));
      assertTrue(AmazonGamesClient.requests.contains("showLeaderboardsOverlay"));
   }

   @Test
   public void aFacebookShareIsPaidOnce() throws Exception {
      start();
      stageCleared(5);
      int coins = game.platform2.coins;
      press(16);
      waitFor("the share dialog", () -> ShareDialog.shown.size() == 1);
      assertTrue(ShareDialog.shown.get(0).text.contains("wave 5"));
      // 0 before the post: opening the dialog alone pays nothing.
      assertEquals(0, game.platform2.facebookState);

      ShareDialog.shown.get(0).post();
      waitFor("the reward", () -> game.platform2.facebookState == 2);
      // stages below 10 pay 100 coins a share
      assertEquals(coins + 100, game.platform2.coins);
      assertFalse(game.canPostFacebook);
      // Two more frames with no second payment.
      nextFrames();
      assertEquals(coins + 100, game.platform2.coins);
   }

   @Test
   public void interstitialIsShownLeavingStage53() throws Exception {
      start();
      // The first ad request names the emulator as a test device.
      assertTrue(InterstitialAd.requests.get(0).contains(EmulatorConstants.EMULATOR_DEVICE_ID));
      // Stage 53: leaving its result screen shows the interstitial.
      stageCleared(53);
      press(8);
      waitFor("between waves", () -> game.gameState == 98);
      waitFor("the interstitial", () -> InterstitialAd.requests.contains("show"));
   }
}
