/*
 * Plays the game end to end through its activity under Robolectric, driving it only with taps,
 * drags and keys and reading the live GameContext. Most tests first write a save at a chosen stage
 * and coin count, then restart, so the game's own load path sets up the between-waves state (98).
 * Input helpers built on RunningGame keep a touch or key down across a frame, so the game loop,
 * which reads input once per frame, sees both the press and the release. Each step then polls with
 * waitFor until the loop reaches the expected state, field or saved record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.flurry.android.FlurryAgent;

/** The game jobs, played through the activity's window while the game loop runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends RunningGame {
   /** A player who has saved at the given stage and coins starts again (between waves, state 98). */
   private GameContext startAt(int stage, int coins) throws InterruptedException {
      // The save is written from a running game and read back by a fresh start, so the test begins
      // from loaded state rather than from fields set by hand.
      start();
      game.game.stage = stage;
      game.platform2.coins = coins;
      game.saveGame(0);
      stop();
      // A player with a save comes back between waves (98), not in the first wave (100) that a
      // fresh start opens on.
      start();
      waitFor("state 98", () -> game.gameState == 98);
      return game;
   }

   private void key(int code) {
      // The nextFrames call between down and up lets at least one frame see the key held;
      // otherwise both events could reach the loop in the same frame.
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      nextFrames();
      controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      // Runs the main looper so the key-up is dispatched before the caller goes on.
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void firstWaveIsTheTutorial() {
      start();
      assertEquals(100, game.gameState);
      assertEquals(1, game.game.stage);
      waitFor("tutorial step 1", () -> game.game.tutorialStep == 1);
      // Button 8 moves the tutorial on at each step where the test waits for it.
      press(8);
      waitFor("tutorial step 2", () -> game.game.tutorialStep == 2);
      Battle b = game.game;
      press(8);
      // One shot can miss, so shootNearest runs again on every poll until the tutorial reaches
      // step 4.
      waitFor("the first cat shot", () -> {
         shootNearest();
         return b.tutorialStep == 4;
      });
      press(8);
      // the Magic button dragged to the cat's feet (the box's top within maxDragLength), the cat at the wall
      waitFor("tutorial step 6", () -> b.tutorialStep == 6 && b.tutorialUnits[0].frontFrame.offsetX <= b.unitTypes[0].reach);
      castMagic(b.tutorialUnits[0].frontFrame.offsetX, b.tutorialUnits[0].frontFrame.offsetY - b.boxHeight / 3);
      waitFor("the cat sent flying", () -> b.tutorialStep == 7);
      press(8);
      // The cast needs the spell off cooldown and both cats inside the reach of unit type 0, or
      // one of them would not be hit.
      waitFor("two cats at the wall, the magic ready", () -> b.attack2Cooldown == 0 && b.tutorialUnits[1] != null && b.tutorialUnits[0].frontFrame.offsetX <= b.unitTypes[0].reach
            && b.tutorialUnits[1].frontFrame.offsetX <= b.unitTypes[0].reach);
      // Aiming at the mean of the two cats' heights puts a single cast between them, so both are
      // hit.
      castMagic(b.tutorialUnits[0].frontFrame.offsetX, (b.tutorialUnits[0].frontFrame.offsetY + b.tutorialUnits[1].frontFrame.offsetY) / 2);
      waitFor("two cats sent flying", () -> b.tutorialStep == 8);
      press(8);
      waitFor("the free Energin", () -> b.tutorialStep == 9 && game.platform2.energin == 10);
      press(8);
      waitFor("tutorial step 10", () -> b.tutorialStep == 10 && !b.paused);
      // The refill is paid from the 10 Energin handed out at step 9.
      tapPanel(b.dragZone);
      waitFor("MP refilled", () -> b.tutorialStep == 11);
      assertEquals(b.maxMp, b.currentMp);
      press(8);
      // Clearing the tutorial wave ends the tutorial (step 0), shows the cleared state (101) and
      // already moves the stage to 2.
      waitFor("the tutorial wave cleared", () -> b.tutorialStep == 0 && game.gameState == 101);
      assertEquals(2, b.stage);
   }

   /** Leaves state 98 for the next wave through its button. */
   private void nextWave() {
      press(66);
      // State 100 alone is not enough; the wall's health must also be above zero before the caller
      // reads the wave.
      waitFor("the wave", () -> game.gameState == 100 && game.game.baseHealth > 0);
   }

   /** Taps the row of a catalog entry on the current tab of the between-waves screen. */
   private void pressRow(int index) {
      // Row r of the current tab is button 70 + r; tabEntries gives the catalog index on each row.
      // For example, with entries {2, 3}, index 3 is on row 1 and is tapped as button 71.
      int[] entries = game.tabEntries(game.shopTab);
      for (int r = 0; r < entries.length; r++) {
         if (entries[r] == index) {
            press(70 + r);
            return;
         }
      }
      // Fails the test when the entry is not on the shown tab, rather than tapping a wrong row.
      throw new AssertionError("no row for " + index);
   }

   @Test
   public void boughtUpgradeChangesTheNextWaveAndLockedOnesStayLocked() throws Exception {
      startAt(3, 5000);
      // A locked entry is tapped first; nextFrames gives the loop time to refuse it before its
      // level is checked.
      pressRow(3);
      nextFrames();
      assertEquals("Direct Hit needs Strength 3", 0, game.game.abilities[3].level);
      pressRow(2);
      waitFor("Wall Health bought", () -> game.game.abilities[2].level == 1);
      // 5000 - 4000 shows that the first Wall Health level cost 1000 coins.
      assertEquals(4000, game.platform2.coins);
      nextWave();
      // Starting the wave keeps the saved stage; only clearing a wave raises it.
      assertEquals(3, game.game.stage);
      assertEquals(110, game.game.baseHealth);
   }

   @Test
   public void progressAndSettingsSurviveARestart() throws Exception {
      startAt(4, 2000);
      // Button 61 switches to tab 1, whose rows are the spells.
      press(61);
      waitFor("the magic tab", () -> game.shopTab == 1);
      pressRow(3);
      waitFor("Nap bought", () -> game.game.spells[3].level == 1);
      // These two are set directly; after the restart they must come back from the save.
      game.reviveCount = 2;
      game.musicSetting = 0;
      nextWave();
      stop();
      start();
      assertEquals(98, game.gameState);
      assertEquals(4, game.game.stage);
      assertEquals(2000 - game.game.spells[3].price, game.platform2.coins);
      assertEquals(1, game.game.spells[3].level);
      // Buying the spell also makes it the selected B spell, and that choice is saved as well.
      assertEquals(3, game.selectedSpellB);
      assertEquals(2, game.reviveCount);
      assertEquals(0, game.musicSetting);
   }

   @Test
   public void pauseMenuStopsTheWaveAndResumes() throws Exception {
      startAt(2, 0);
      nextWave();
      // A tap at the top-left corner during a wave opens the seven-button pause menu.
      tap(10, 10);
      waitFor("the pause menu", () -> game.game.paused && game.buttons != null && game.buttons.length == 7);
      press(37);
      waitFor("sound off", () -> game.soundSetting == 0);
      press(15);
      waitFor("the wave again", () -> !game.game.paused);
      assertEquals(100, game.gameState);
   }

   @Test
   public void lostWaveOffersReviveAndLeaveGoesBetweenWaves() throws Exception {
      startAt(2, 0);
      // With one revive and no shots fired, the wall falls and the wave is lost (102).
      game.reviveCount = 1;
      nextWave();
      waitFor("the wave lost", () -> game.gameState == 102);
      assertTrue(game.game.paused);
      press(16);
      waitFor("the revived wave", () -> game.gameState == 100 && !game.game.paused);
      // The revive uses up the only one left, so the second loss can only be left with button 8.
      assertEquals(0, game.reviveCount);
      assertTrue(game.game.baseHealth > 0);
      waitFor("the wave lost again", () -> game.gameState == 102);
      press(8);
      waitFor("state 98", () -> game.gameState == 98);
      // Leaving a lost wave keeps the stage, so the player meets the same wave again.
      assertEquals(2, game.game.stage);
   }

   @Test
   public void cheatKeysChangeTheStageOnlyWhenEnabled() throws Exception {
      startAt(5, 0);
      nextWave();
      // With cheats off the arrow key is ignored, and nextFrames gives the loop time to handle it
      // first.
      key(KeyEvent.KEYCODE_DPAD_RIGHT);
      nextFrames();
      assertEquals(5, game.game.stage);
      game.cheatsEnabled = true;
      key(KeyEvent.KEYCODE_DPAD_RIGHT);
      // With cheats on, right raises the stage by one and left lowers it by one.
      waitFor("stage 6", () -> game.game.stage == 6);
      key(KeyEvent.KEYCODE_DPAD_LEFT);
      waitFor("stage 5", () -> game.game.stage == 5);
   }

   /** Holds a touch at (x, y) for a few frames, as a player aims the wand, then lets go. */
   private void hold(int x, int y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      // The touch stays down across a frame so the loop sees the aim before the release.
      nextFrames();
      touch(MotionEvent.ACTION_UP, x, y);
   }

   /** Aims at the enemy nearest the wall (the middle of the field when none has come in). */
   private void shootNearest() {
      // Starts at the middle of the field (400, 160), so a shot still goes somewhere when no enemy
      // has come in.
      int x = 400;
      int y = 160;
      for (IndexStack lane : game.game.layers) {
         // A lane can be null, and only the slots up to top and inside the array are read.
         for (int i = 0; lane != null && i <= lane.top && i < lane.items.length; i++) {
            Sprite unit = lane.items[i];
            // Keeps the unit with the smallest x above 60, the one nearest the wall, and skips
            // units at 60 or below.
            if (unit != null && unit.frontFrame.offsetX > 60 && unit.frontFrame.offsetX < x) {
               x = unit.frontFrame.offsetX;
               // Aims 10 above the unit's offset.
               y = unit.frontFrame.offsetY - 10;
            }
         }
      }
      // The height is kept within 45..250; for example, a unit at y 20 is shot at y 45.
      hold(x, Math.max(45, Math.min(y, 250)));
   }

   /** Shoots until the wave is won. */
   private void winWave() {
      waitFor("the stage cleared", () -> {
         shootNearest();
         return game.gameState == 101;
      });
   }

   private void tapPanel(Panel p) {
      // Taps the middle of the panel.
      tap(p.x + p.width / 2, p.y + p.height / 2);
   }

   @Test
   public void wandShotsKillEnemiesAndCountCoins() throws Exception {
      startAt(2, 0);
      nextWave();
      waitFor("a kill", () -> {
         shootNearest();
         // dispatchedCount counts kills; coins start at 0, so any coins prove a kill paid out.
         return game.game.dispatchedCount > 0;
      });
      assertTrue(game.platform2.coins > 0);
   }

   @Test
   public void clearedStageShowsResultsThenContinueLeadsToTheNextWave() throws Exception {
      startAt(2, 0);
      // Level 40 in abilities 0 and 2 (the latter Wall Health) lets repeated shots clear the wave
      // and keeps the wall standing.
      game.game.abilities[0].level = 40;
      game.game.abilities[2].level = 40;
      nextWave();
      winWave();
      assertTrue(game.game.paused);
      // The stage is already 3 while the results show, so the next wave after Continue stays at 3.
      assertEquals(3, game.game.stage);
      waitFor("the results", () -> game.game.resultStep == 3);
      press(8);
      waitFor("state 98", () -> game.gameState == 98);
      nextWave();
      assertEquals(3, game.game.stage);
   }

   @Test
   public void magicAttackSpendsMpAndRefillCostsEnergin() throws Exception {
      startAt(2, 0);
      // 15 Energin pays for one refill of 10, leaving 5, which is too little for a second.
      game.platform2.energin = 15;
      nextWave();
      int mp = game.game.currentMp;
      // Tapping the Magic button and then the field casts a spell and spends MP.
      tapPanel(game.game.backBadge);
      nextFrames();
      tap(300, 150);
      waitFor("MP spent", () -> game.game.currentMp < mp);
      tapPanel(game.game.dragZone);
      waitFor("MP refilled", () -> game.platform2.energin == 5);
      assertEquals(game.game.maxMp, game.game.currentMp);
      tapPanel(game.game.dragZone);
      nextFrames();
      // With 5 Energin left, the second tap on the refill zone changes nothing.
      assertEquals("a refill needs 10 Energin", 5, game.platform2.energin);
   }

   @Test
   public void wallPushStartsOnlyOnceBought() throws Exception {
      startAt(2, 0);
      nextWave();
      // Without abilities[5] a tap on the boss zone does not start the push, and bonusLevel stays
      // 0.
      tapPanel(game.game.bossZone);
      nextFrames();
      assertEquals(0, game.game.bonusLevel);
      game.game.abilities[5].level = 1;
      tapPanel(game.game.bossZone);
      waitFor("the wall push", () -> game.game.bonusLevel > 0);
   }

   @Test
   public void boughtUpgradeAndAStrongWallCompleteTheirMissions() throws Exception {
      startAt(2, 5000);
      // Mission ids are read from and written to preferences, slot by slot, as "<slot>missID" and
      // "<slot>target".
      assertEquals("the panel offers Upgrade Wall Health.", 6, game.platform2.getPrefInt("2missID", 0));
      // the saved panel offers "Complete a wave with 75% or more wall health." in its second place
      game.platform2.savePreference("1missID", 30);
      game.platform2.savePreference("1target", 0);
      // The restart makes the missions panel load the edited slots from the save.
      stop();
      start();
      waitFor("state 98", () -> game.gameState == 98);
      pressRow(2);
      waitFor("Upgrade Wall Health. done", () -> game.platform2.getPrefBoolean("2complete", false));
      assertTrue(game.missionsView.anyComplete);
      assertFalse(game.platform2.getPrefBoolean("1complete", false));
      game.game.abilities[0].level = 40;
      game.game.abilities[2].level = 40;
      nextWave();
      winWave();
      // Checks at least 75% wall health without division; for example, 90 of 120 gives 360 >= 360.
      assertTrue(game.game.baseHealth * 4 >= game.game.baseMaxHealth * 3);
      assertTrue(game.platform2.getPrefBoolean("1complete", false));
      // A completed mission brings up the missions panel in state 1, attached to a parent view.
      waitFor("the missions panel counting the stars", () -> game.missionsView.state == 1 && game.missionsView.getParent() != null);
   }

   /** Waits for n frames of the game loop (the pulse of its buttons moves every frame). */
   private void frames(int n) {
      // One-element arrays hold the counters because the lambda can only capture effectively final
      // locals.
      float[] last = {game.pulseScale};
      int[] seen = {0};
      waitFor(n + " frames", () -> {
         // Each change of pulseScale counts as one frame; frames that pass between two polls count
         // once, so at least n frames have passed when it returns.
         if (game.pulseScale != last[0]) {
            last[0] = game.pulseScale;
            seen[0]++;
         }
         return seen[0] >= n;
      });
   }

   @Test
   public void pausingTheAppHoldsTheWaveUnderThePauseMenu() throws Exception {
      startAt(2, 0);
      // Between waves, an app pause and resume leaves the buttons as they were, with Next wave
      // (66) still seventh.
      controller.pause().resume();
      frames(30);
      assertEquals("a pause between waves changes nothing", 66, game.buttons[6].id);
      nextWave();
      waitFor("the battle's clock", () -> game.game.clock > 0);
      // An app pause during a wave opens the in-game pause menu.
      controller.pause();
      waitFor("the pause menu", () -> game.game.paused && game.buttons != null && game.buttons.length == 7);
      int clock = game.game.clock;
      frames(30);
      // The battle clock stays still while the menu is open, even though frames keep running.
      assertEquals(clock, game.game.clock);
      controller.resume();
      // The activity is resumed first; the wave continues only after button 15 in the menu.
      press(15);
      waitFor("the wave again", () -> game.game.clock > clock);
   }

   @Test
   public void musicPlaysInTheWaveAndThePauseMenuTurnsItOffAndOn() throws Exception {
      startAt(2, 0);
      nextWave();
      SoundManager music = game.soundManager;
      waitFor("the music", () -> music.tracks[0] != null && music.tracks[0].isPlaying());
      tap(10, 10);
      // Button 39 in the pause menu toggles the music, and each change is also written to the save
      // record.
      press(39);
      waitFor("the music off and saved", () -> !music.tracks[0].isPlaying() && savedMusicSetting() == 0);
      press(39);
      waitFor("the music on and saved", () -> music.tracks[0].isPlaying() && savedMusicSetting() == 1);
   }

   /** musicSetting as saveGame writes it, the save record's eighth int (-1 while rewritten). */
   private static int savedMusicSetting() {
      // The read may come while the record is being rewritten, so a missing or short record gives
      // -1 rather than failing.
      byte[] save = GameLoop.readCachedBytes(GameContext.SAVE_RECORD);
      // The eighth int starts at byte 28 (7 × 4), so at least 32 bytes are needed; ByteBuffer
      // reads it big-endian.
      return save == null || save.length < 32 ? -1 : ByteBuffer.wrap(save).getInt(28);
   }

   @Test
   public void eventLoggedInTheWaveReachesAnalyticsWithItsParameters() {
      // The shared event list is cleared and read only under its own lock.
      synchronized (FlurryAgent.events) {
         FlurryAgent.events.clear();
      }
      start();
      waitFor("tutorial step 1", () -> game.game.tutorialStep == 1);
      press(8);
      waitFor("the event at Flurry", () -> {
         synchronized (FlurryAgent.events) {
            // The event reaches Flurry as its name followed by the parameter map's text.
            return FlurryAgent.events.contains("Tutorial {tutID=1}");
         }
      });
      waitFor("the event at the tracker", () -> {
         synchronized (TrackingService.received) {
            for (TrackingService.Received r : TrackingService.received) {
               // The tracker receives the tutorial id as the string "1".
               if (r.eventName.equals("Tutorial") && "1".equals(r.parameters.get("tutID"))) return true;
            }
            return false;
         }
      });
   }

   /** Presses the Magic button, drags to (x, y) and lets go there. */
   private void castMagic(int x, int y) {
      Panel badge = game.game.backBadge;
      // The press starts at the middle of the Magic button, and the release happens at the target
      // after at least one frame.
      touch(MotionEvent.ACTION_DOWN, badge.x + badge.width / 2, badge.y + badge.height / 2);
      touch(MotionEvent.ACTION_MOVE, x, y);
      nextFrames();
      touch(MotionEvent.ACTION_UP, x, y);
   }
}
