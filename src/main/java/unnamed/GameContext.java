package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import torratra.petwars.R;

import pw.DialogCustom;
import pw.MissionsView;
import pw.PWMIDlet;

/**
 * The game itself: the loop GameLoop runs, the states it dispatches on, the catalog and the saves.
 * Created by PWMIDlet with itself.
 */
public class GameContext extends GameLoop {
   public Battle game;
   public GameController platform2;
   public StoreBilling shopMenu;
   public MissionsView missionsView;
   public DialogCustom messageDialog;
   public View gameView;
   public int gameState;
   public boolean stateFlag;
   public int storeState;

   // Screen and scale
   public int screenWidth2 = 320;
   /**
    * The defaults, 320 wide and 480 high, are replaced by the display size in the constructor.
    */
   public int screenHeight2 = 480;
   public float scaleX = 1f;
   public float scaleY = 1f;
   public float scale = 1f;
   /**
    * Static copies of scaleX and scaleY for loadImage. The last GameContext made sets them.
    */
   public static float uiScaleX = 1f;
   public static float uiScaleY = 1f;
   /**
    * Swings between 0.94 and 1.06 with pulseTime, as onUpdate computes it.
    */
   public float pulseScale = 1f;
   public int frameRate;

   // Player progress
   public int reviveCount;
   public int doubleCoins;
   public int levelCounter;
   public int levelDeaths;
   public int levelKills;
   public int consecutiveLosses;
   /**
    * Whole seconds left in the 12-hour period from bonusStartTime, never below 0.
    */
   public long bonusSecondsLeft;
   public long bonusStartTime;
   public short equippedWeaponIndex;
   /**
    * -1 marks an empty slot. Slot A starts with spell 1.
    */
   public int selectedSpellA = 1;
   public int selectedSpellB = -1;
   public int selectedSpellC = -1;
   public boolean upgradeTabSeen;
   public boolean magicTabSeen;
   public boolean weaponTabSeen;
   public int affordableUpgrades;
   public int affordableSpells;
   public int affordableStaffs;

   // Settings and flags
   public int musicSetting = 1;
   /**
    * Both settings are on only at 1. Any other value counts as off.
    */
   public int soundSetting = 1;
   public boolean cheatsEnabled;
   public boolean canPostFacebook;
   public boolean canPostTwitter;
   public boolean likedFacebook;
   public boolean scorePostPrimary;
   public boolean scorePostSecondary;
   public boolean showExtraButtons;

   // Menus and input
   public Panel[] buttons;
   public int menuStep;
   public int menuTimer;

   // Fonts
   public TextPaint fontSmall;
   public TextPaint fontRegular;

   // Images
   public Label backButtonImage;
   public Label coinIcon;
   public Label facebookImage;
   public Label glowImage;
   public Label panelImage;
   public Label menuButtonImage;
   public Label menuButtonImage2;
   public Label menuFooterImage;
   public Label menuTitleImage;
   public Label musicOffImage;
   public Label musicOnImage;
   public Label soundOffImage;
   public Label soundOnImage;
   public Label transitionImage;

   public GameContext(PWMIDlet midlet) {
      super(midlet);
      // The view made by BaseCanvas, the one GameBinder adds to the layout.
      gameView = view;
      // The layout is made for a 480x320 screen; the scale factors stretch it to this one.
      screenWidth = screenWidth2 = width;
      screenHeight = screenHeight2 = height;
      // For example, an 800x480 display gives scaleX 1.667 and scaleY 1.5.
      scaleX = width / 480f;
      scaleY = height / 320f;
      // Uniform sizes follow the height factor alone.
      scale = scaleY;
      uiScaleX = scaleX;
      uiScaleY = scaleY;
      // Made before anything that reads preferences, coins or energin, loadGame included.
      platform2 = new GameController(this);
      // Frame skipping, once the tutorial has turned it on, stays on.
      frameSkip = platform2.getPrefBoolean("useSkipFrame", false);
      new SoundManager(this, 2);
      soundPlayer = new SoundPlayer(this, 36);
      // Sound 0 is never loaded, and play_sfx refuses id 0 as well.
      for (int i = 1; i < SoundPlayer.soundNames.length; i++) {
         soundPlayer.loadSound(i);
      }
      fontSmall = TextPaint.create(0, 0, 8);
      fontRegular = TextPaint.create(0, 1, 0);
      loadImages();
      shopMenu = new StoreBilling(this);
      game = new Battle(this);
      // The catalog must exist before loadGame writes saved levels into its items.
      game.loadCatalog();
      // Runs before messageDialog and missionsView exist, so loading must not touch them.
      loadGame(0);
      // The in-game message; the bonus paid below shows in it.
      messageDialog = new DialogCustom(this);
      game.scheduleNotifications();
      missionsView = new MissionsView(AppContext.activity, AppContext.rootLayout, this);
      // Counts this launch and asks for a rating once there are enough of them.
      AppContext.activity.runOnUiThread(new RateDialogTask(AppContext.activity, false, screenWidth2 / 2));
      // A new player starts on the tutorial wave; a returning one between waves.
      setState(game.stage <= 1 ? 100 : 98);
   }

   /** Lets the loop run (GameLoop.run waits for startOrResume()) and resumes it after a pause. */
   public void start() {
      startOrResume();
   }

   /**
    * 100 starts a wave (battle, pause menu and tutorial), 101 and 102 are the stage-cleared and
    * wave-lost screens over the paused battle, 98 is between waves, 3 pauses the loop (and with
    * it a wave, see onStateChange).
    */
   public void setState(int newState) {
      if (newState == 3) {
         // Pausing goes to the loop's state request and leaves gameState alone, so the screen
         // under the pause stays as it was.
         requestState(1);
         return;
      }

      gameState = newState;
      menuStep = 0;
      menuTimer = 0;
      // Each state builds its own buttons. While this is null, pollButton finds no hit.
      buttons = null;
      if (newState == 100) {
         game.paused = false;
         game.layoutViews();
         if (musicSetting == 1) {
            resumeMusic();
         }
      } else if (newState == 101 || newState == 102) {
         game.paused = true;
         game.resultStep = 0;
         game.overlayAlpha = 0;
         // The back-button image sets the size of the corner button, id 8.
         Label next = backButtonImage;
         // At scale 1 these are 120 and 40. Both grow with the screen.
         int w = scaleWidth(120);
         int h = scaleHeight(40);
         if (newState == 101) {
            consecutiveLosses = 0;
            signalWaveMissions();
            // Posting to either network is offered only after a won wave.
            canPostFacebook = scorePostPrimary = true;
            canPostTwitter = scorePostSecondary = true;
            buttons = new Panel[] {
               new Panel(screenWidth2 - next.getWidth(), screenHeight2 - next.getHeight(), next.getWidth(), next.getHeight(), (byte) 8),
               new Panel(scaleWidth(20), screenHeight2 - scaleHeight(100), scaleWidth(50), scaleHeight(40), (byte) 5),
               new Panel(scaleWidth(80), screenHeight2 - scaleHeight(100), scaleWidth(50), scaleHeight(40), (byte) 2),
               new Panel(scaleWidth(20), screenHeight2 - scaleHeight(50), scaleWidth(40), scaleHeight(40), (byte) 16),
               new Panel(scaleWidth(80), screenHeight2 - scaleHeight(50), scaleWidth(40), scaleHeight(40), (byte) 17)};
         } else {
            consecutiveLosses++;
            // A loss breaks the run of won waves that mission 27 counts.
            missionsView.resetConsecutiveWaves(27);
            // the buttons below wait, as the stage-cleared ones do, for the panel of missions completed in the wave
            missionsView.setState(1);
            buttons = new Panel[] {
               new Panel(screenWidth2 - next.getWidth(), screenHeight2 - next.getHeight(), next.getWidth(), next.getHeight(), (byte) 8),
               new Panel(screenWidth2 / 2 - w, screenHeight2 / 2, w * 2, h, (byte) 16),
               new Panel(screenWidth2 / 2 - w, screenHeight2 / 2 + h + scaleHeight(10), w * 2, h, (byte) 17)};
         }
         // Saved on both result screens, so quitting after the result keeps the wave's outcome.
         saveGame(0);
      } else if (newState == 98) {
         stopMusic();
         game.countUnlocked();
         layoutBetweenWaves();
         saveGame(0);
      }
   }

   /** Catalog names (Battle.loadCatalog) by the id of the mission that names them; a staff's name goes on with its level. */
   static final String[] MISSION_NAMES = {null, "Direct Hit", "Push Back", "Wall Push", "Wall Lava", "Multiple Shots", "Wall Health",
      null, null, "Cat Nip", "Nap Attack", null, null, null, null, "Super Cat Nip", "Sleep Attack", "Labrador Bark", "Magic Cat Nip",
      "Deep Sleep", "Boxer Bark", null, null, null, "Acedemic Staff", "Experts Staff", "Magic Staff"};

   /** Counts the offered missions whose catalog name this item has. */
   void signalNamedMissions(Perk item) {
      for (int id = 0; id < MISSION_NAMES.length; id++) {
         // A prefix match, so a name that continues past the catalog name still counts.
         if (MISSION_NAMES[id] != null && item.name.startsWith(MISSION_NAMES[id])) {
            missionsView.markMissionProgress(id);
         }
      }
   }

   /** The missions a won wave counts: in a row, wall health, full magic, the magic equipped and the staff. */
   private void signalWaveMissions() {
      missionsView.markMissionProgress(27);
      // Half health or more: for example 50 of 100 passes.
      if (game.baseHealth * 2 >= game.baseMaxHealth) {
         missionsView.markMissionProgress(29);
      }
      // Three quarters or more in integers: 75 of 100 passes (300 >= 300), 74 does not (296).
      if (game.baseHealth * 4 >= game.baseMaxHealth * 3) {
         missionsView.markMissionProgress(30);
      }
      if (game.currentMp >= game.maxMp) {
         missionsView.markMissionProgress(8);
      }
      if (equippedWeaponIndex != 0) {
         missionsView.markMissionProgress(12);
      }
      int[] spells = {selectedSpellA, selectedSpellB, selectedSpellC};
      for (int i = 0; i < spells.length; i++) {
         if (spells[i] >= 0) {
            signalNamedMissions(game.spells[spells[i]]);
         }
      }
      // Index 0 counts here too. Only mission 12 needs a staff other than the first.
      signalNamedMissions(game.achievements[equippedWeaponIndex]);
   }

   public void destroy() {
      saveGame(0);
      // The save is written before the loop is told to stop.
      requestState(3);
   }

   /**
    * The loop has started (0): the touch queue the game reads is turned on. It has taken a pause
    * (1, from setState(3)): a wave stops under its pause menu. It has resumed (2): the music the
    * pause stopped plays again, as its setting says, except between waves, which have none.
    */
   @Override
   public void onStateChange(int newState) {
      super.onStateChange(newState);
      if (newState == 0) {
         InputQueue.setEnabled(true);
      } else if (newState == 1 && gameState == 100) {
         // Builds the battle's buttons, the pause menu among them.
         game.createButtons();
      } else if (newState == 2 && gameState != 98 && musicSetting == 1) {
         resumeMusic();
      }
   }

   public View getView() {
      return gameView;
   }

   @Override
   public void onUpdate() {
      // The keys pressed and released since the last frame become this frame's key flags.
      for (int i = 1; i < flags.length; i++) {
         // Index 0 is not copied. All bits but 64 are cleared after the copy, e.g. a saved 0x41
         // leaves 0x40 for the next frame.
         flags[i] = flagsSaved[i];
         flagsSaved[i] &= 64;
      }
      // The fixed target frame time stands in for elapsed time, so a slow frame still advances by
      // targetFrameMs.
      int delta = targetFrameMs;
      // For example, 40 ms gives 25 fps. A target of 0 gives 0 instead of dividing by zero.
      frameRate = delta > 0 ? 1000 / delta : 0;
      pulseTime += delta;
      // For example, a period started 11 hours ago has 3600 seconds left. Once the period has
      // passed, this is 0.
      bonusSecondsLeft = Math.max(0, (bonusStartTime + BONUS_PERIOD - System.currentTimeMillis()) / 1000);
      // One beat takes 2 x pi x 150 ms, about 942 ms.
      pulseScale = 1f + 0.06f * (float) Math.sin(pulseTime / 150.0);
      if (gameState == 100 || gameState == 101 || gameState == 102) {
         // The battle keeps updating on the result screens, where it is paused.
         game.update(delta);
      } else if (gameState == 98) {
         updateBetweenWaves();
      }
   }

   @Override
   public void onDraw(Painter g) {
      // Clip and transform are reset every frame, because earlier drawing may have changed them.
      g.setClip(0, 0, screenWidth2, screenHeight2);
      resetTransform(g);
      if (gameState == 98) {
         drawBetweenWaves(g);
         return;
      }

      // Forced opaque. The index wraps around the table, e.g. 7 picks entry 1.
      g.getCanvas().drawColor(0xff000000 | BACKGROUNDS[background % BACKGROUNDS.length]);
      for (int layer = 0; layer < game.layers.length; layer++) {
         IndexStack lane = game.layers[layer];
         // top is the last filled index, so the lane holds top + 1 items. Null lanes are skipped.
         for (int i = 0; lane != null && i < lane.top + 1; i++) {
            Sprite unit = lane.items[i];
            if (unit.backFrame != null) {
               unit.backFrame.draw(g);
            }
            unit.frontFrame.draw(g);
         }
      }

      g.setColor(0xffffff);
      game.draw(g);
      game.drawEffects(g);
      // The game's drawing may leave a transform and a clip behind, so both are reset before the
      // HUD.
      resetTransform(g);
      g.setClip(0, 0, screenWidth2, screenHeight2);
      if (gameState == 100) {
         drawHud(g, game);
      }
      g.setColor(0xffffff);
      // Drawn last, over the HUD.
      game.drawFrame(g);
   }

   /**
    * The wave's HUD from Battle's fields, where its tutorial labels point: HP and MP bars, the
    * magic buttons, the MP refill button, the wall push zone and the counters along the top.
    */
   private void drawHud(Painter g, Battle b) {
      // Entry i of each array below belongs to badge i: left shows spell C, right spell B, back
      // spell A.
      Panel[] badges = {b.leftBadge, b.rightBadge, b.backBadge};
      boolean[] empty = {b.spellCEmpty, b.spellBEmpty, false};
      boolean[] lowMp = {b.attack0Locked, b.attack1Locked, b.attack2Locked};
      int[] cooldown = {b.attack0Cooldown, b.attack1Cooldown, b.attack2Cooldown};
      int[] spell = {selectedSpellC, selectedSpellB, selectedSpellA};
      int x = b.mpLabelX;
      // The bars run from the MP label to 10 scaled pixels short of the back badge.
      int width = badges[2].x - scaleWidth(10) - x;
      int height = b.mpLabelY - b.helpY - b.barY;
      drawBar(g, x, b.helpY, width, height, b.baseHealth, b.baseMaxHealth, 0xe02020, b.healthIcon, b.wallHealthText);
      drawBar(g, x, b.mpLabelY, width, height, b.currentMp, b.maxMp, 0x40a0ff, b.mpIcon, b.mpText);
      selectFont(fontSmall);
      for (int i = 0; i < 3; i++) {
         Panel p = badges[i];
         fillPanel(g, p.x, p.y, p.width, p.height, empty[i] ? 0x505050 : lowMp[i] ? 0x403050 : 0xb040e0, 255);
         if (cooldown[i] != 0 && !empty[i]) {
            // counts up from 1 to 4000 after a shot, -1 while the tutorial holds it: the dark part shrinks
            int left = cooldown[i] < 0 ? p.height : p.height * (4000 - cooldown[i]) / 4000;
            // For example, a cooldown of 1000 darkens the top three quarters of the badge.
            fillPanel(g, p.x, p.y, p.width, left, 0, 160);
         }
         g.setColor(b.targeting && b.attackIndex == i ? 0xffff40 : 0xffffff);
         g.drawRoundRect(p.x, p.y, p.width - 1, p.height - 1, 8, 8);
         // An empty slot is never looked up, since its index may be -1.
         String name = empty[i] ? "Empty" : game.spells[spell[i]].name;
         // Split at the last space into two lines, e.g. "Super Cat Nip" becomes "Super Cat" over
         // "Nip".
         int space = name.lastIndexOf(' ');
         drawText(g, space < 0 ? name : name.substring(0, space), p.x + p.width / 2, p.y + p.height / 2 - lineHeight(), 17);
         drawText(g, space < 0 ? "" : name.substring(space + 1), p.x + p.width / 2, p.y + p.height / 2, 17);
         if (lowMp[i] && !empty[i]) {
            drawText(g, "Low MP", p.x + p.width / 2, p.y + p.height, 33);
         }
      }
      Panel refill = b.dragZone;
      // A refill needs at least 10 energin and no special in progress.
      boolean canRefill = !b.specialActive && platform2.energin >= 10;
      fillPanel(g, refill.x, refill.y, refill.width, refill.height, b.specialLocked ? 0x806020 : canRefill ? 0x2060c0 : 0x303848, 255);
      g.setColor(0xffffff);
      g.drawImage(b.mpIcon, refill.x + refill.width / 2, refill.y + refill.height / 2, 33);
      drawText(g, b.specialLocked ? "Shop" : "Refill", refill.x + refill.width / 2, refill.y + refill.height - scaleHeight(3), 33);
      // The push zone appears only once upgrade 5 has a level.
      if (b.abilities[5].level > 0) {
         Panel push = b.bossZone;
         fillPanel(g, push.x, push.y, push.width, push.height, b.bonusLevel == 0 ? 0xe0a040 : 0x505050, 100);
         drawText(g, "Push", push.x + push.width / 2, push.y + push.height / 2 - lineHeight() / 2, 17);
      }
      if (b.targetConfirmed) {
         // the tutorial's colours: green where a release fires (the box top within maxDragLength)
         fillPanel(g, b.boxX, b.boxY, b.boxWidth, b.boxHeight, b.boxY > b.maxDragLength ? 0xff0000 : 0x90ee90, 100);
      }
      selectFont(fontRegular);
      g.drawImage(b.energinIcon, b.energinLabelX, b.energinLabelY, 24);
      g.drawImage(b.coinIcon, b.coinsLabelX, b.energinLabelY, 24);
      drawText(g, platform2.energinText, b.knobY, b.nameLabelY, 20);
      // The coin count sits at the same offset from its icon as the energin text from its own
      // icon.
      drawText(g, String.valueOf(platform2.coins), b.coinsLabelX + b.knobY - b.energinLabelX, b.nameLabelY, 20);
      drawText(g, b.enemiesLeftText, scaleWidth(130), b.nameLabelY, 20);
      drawText(g, "Wave " + b.stageText, screenWidth2 - scaleWidth(10), b.nameLabelY, 24);
   }

   /** A bar filled value / max of the way in colour, its icon at the left and its text at the right. */
   private void drawBar(Painter g, int x, int y, int w, int h, int value, int max, int colour, Label icon, String text) {
      fillPanel(g, x, y, w, h, 0x202020, 200);
      // value is clamped to 0..max, e.g. 30 of 120 over 200 pixels fills 50. A max of 0 fills
      // nothing.
      fillPanel(g, x, y, max > 0 ? w * Math.max(0, Math.min(value, max)) / max : 0, h, colour, 255);
      g.drawImage(icon, x, y + h / 2, 6);
      selectFont(fontSmall);
      g.setColor(0xffffff);
      // Right-aligned 4 scaled pixels inside the bar and centred in its height.
      drawText(g, text, x + w - scaleWidth(4), y + (h - lineHeight()) / 2, 24);
   }

   // Saves: every slot is the one record of the player's progress
   static final int SAVE_RECORD = 1;
   /**
    * 12 hours in milliseconds: 43,200,000.
    */
   static final long BONUS_PERIOD = 12L * 60 * 60 * 1000;

   public void saveGame(int slot) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // The field order here must match loadGame exactly, or older saves read into the wrong
         // fields.
         out.writeInt(game.stage);
         out.writeInt(platform2.coins);
         out.writeInt(platform2.energin);
         out.writeInt(platform2.gems);
         out.writeInt(reviveCount);
         out.writeInt(doubleCoins);
         out.writeInt(levelCounter);
         out.writeInt(musicSetting);
         out.writeInt(soundSetting);
         out.writeLong(bonusStartTime);
         // Written as a 2-byte short, unlike the ints around it.
         out.writeShort(equippedWeaponIndex);
         out.writeInt(selectedSpellA);
         out.writeInt(selectedSpellB);
         out.writeInt(selectedSpellC);
         Perk[][] lists = {game.abilities, game.spells, game.achievements};
         for (int l = 0; l < lists.length; l++) {
            // Each list is preceded by its length, so loadGame knows how many items follow.
            out.writeInt(lists[l].length);
            for (int i = 0; i < lists[l].length; i++) {
               Perk item = lists[l][i];
               out.writeInt(item.level);
               out.writeInt(item.percent);
               out.writeInt(item.mana);
               out.writeBoolean(item.owned);
               out.writeBoolean(item.unlocked);
            }
         }
         out.close();
         cacheBytes(SAVE_RECORD, bytes.toByteArray());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void loadGame(int slot) {
      byte[] data = readCachedBytes(SAVE_RECORD);
      // With no save, every field keeps its default.
      if (data == null) {
         return;
      }

      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         game.stage = in.readInt();
         platform2.coins = in.readInt();
         // Energin goes through its setter, unlike coins and gems.
         platform2.setEnerginCount(in.readInt());
         platform2.gems = in.readInt();
         reviveCount = in.readInt();
         doubleCoins = in.readInt();
         levelCounter = in.readInt();
         musicSetting = in.readInt();
         soundSetting = in.readInt();
         bonusStartTime = in.readLong();
         equippedWeaponIndex = in.readShort();
         selectedSpellA = in.readInt();
         selectedSpellB = in.readInt();
         selectedSpellC = in.readInt();
         Perk[][] lists = {game.abilities, game.spells, game.achievements};
         for (int l = 0; l < lists.length; l++) {
            int count = in.readInt();
            // The saved count must not exceed the list's length. With fewer saved items, the rest
            // keep their catalog values.
            for (int i = 0; i < count; i++) {
               Perk item = lists[l][i];
               item.level = in.readInt();
               item.percent = in.readInt();
               item.mana = in.readInt();
               item.owned = in.readBoolean();
               item.unlocked = in.readBoolean();
            }
         }
         // Item texts are rebuilt from the loaded levels.
         for (short i = 0; i < game.abilities.length; i++) {
            game.describePerk(i);
         }
         for (short i = 0; i < game.spells.length; i++) {
            game.updateUpgradeText(i);
         }
      } catch (IOException e) {
         // A short or broken save stops part way, and the fields read so far keep their new
         // values.
         e.printStackTrace();
      }
   }

   // Scaling
   public int scaleHeight(int value) {
      // Truncates toward zero: at scale 1.5, 40 gives 60 and 33 gives 49.
      return (int) (value * scaleY);
   }

   public short scaleWidth(int value) {
      // Returns a short, so results must stay within 32767.
      return (short) (value * scaleX);
   }

   /** Seconds as h:mm:ss. */
   public static String formatDuration(long seconds) {
      // For example, 3725 seconds gives 1:02:05. Hours are neither padded nor capped.
      long minutes = seconds / 60 % 60;
      long secs = seconds % 60;
      return (seconds / 3600) + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
   }

   // Sprites and images
   private final HashMap<Integer, SpriteModel> models = new HashMap<Integer, SpriteModel>();

   /** A cursor on the model of frames record frontId and model record backId, at sprite frame. */
   public AnimCursor createSprite(int frontId, int backId, int frame) {
      AnimCursor cursor = AnimCursor.obtain();
      cursor.model = getModel(frontId, backId);
      cursor.setSprite(frame);
      return cursor;
   }

   /** The sprite model of frames record framesId and model record modelId, loaded once. */
   public SpriteModel getModel(int framesId, int modelId) {
      // framesId goes in the high 16 bits, e.g. (2, 5) gives 0x20005. modelId must fit in 16 bits
      // to keep keys apart.
      Integer key = Integer.valueOf(framesId << 16 ^ modelId);
      SpriteModel model = models.get(key);
      if (model == null) {
         // Loaded on first use and kept until unloadLevelImages(true).
         model = DataArchive.loadModel(framesId, modelId).model;
         models.put(key, model);
      }

      return model;
   }

   /** Background colours of the field, by the boss kind the wave brings. */
   static final int[] BACKGROUNDS = {0x406830, 0x406830, 0x406830, 0x406830, 0x603830, 0x303860};
   byte background;

   public void switchBackground(byte background) {
      this.background = background;
   }

   public void unloadLevelImages(boolean all) {
      // The background goes back to entry 0 whether or not the models are dropped.
      background = 0;
      if (all) {
         models.clear();
      }
   }

   /** Loads a drawable at width x height, or at its own size times the UI scale when width is -1. */
   private Label loadImage(int id, int width, int height) {
      Bitmap bitmap = BitmapFactory.decodeResource(AppContext.activity.getResources(), id);
      if (width == -1) {
         // For example, a 100x40 image at scale 1.5 becomes 150x60.
         width = Math.round(bitmap.getWidth() * uiScaleX);
         height = Math.round(bitmap.getHeight() * uiScaleY);
      }
      // At least 1x1, because createScaledBitmap rejects sizes of 0 or less.
      return new Label(Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true));
   }

   private Label loadImage(int id) {
      return loadImage(id, -1, -1);
   }

   private void loadImages() {
      backButtonImage = loadImage(R.drawable.game_back_button);
      coinIcon = loadImage(R.drawable.game_coin);
      facebookImage = loadImage(R.drawable.game_facebook);
      glowImage = loadImage(R.drawable.game_glow);
      panelImage = loadImage(R.drawable.game_panel);
      menuButtonImage = loadImage(R.drawable.game_menu_button);
      menuButtonImage2 = loadImage(R.drawable.game_menu_button2);
      menuFooterImage = loadImage(R.drawable.game_menu_footer);
      menuTitleImage = loadImage(R.drawable.game_menu_title);
      musicOnImage = loadImage(R.drawable.game_music_on);
      musicOffImage = loadImage(R.drawable.game_music_off);
      soundOnImage = loadImage(R.drawable.game_sound_on);
      soundOffImage = loadImage(R.drawable.game_sound_off);
      // The transition covers the whole screen, whatever its own size.
      transitionImage = loadImage(R.drawable.game_transition, screenWidth2, screenHeight2);
   }

   // Drawing helpers
   /** The paint of the plain fills, which only the game loop draws with. */
   private static final Paint fillPaint = new Paint();

   public static void fillShade(Painter g, int x, int y, int w, int h, int alpha) {
      // White at the given alpha, e.g. 128 is half-transparent white.
      fillPaint.setColor(alpha << 24 | 0xffffff);
      g.getCanvas().drawRect(x, y, x + w, y + h, fillPaint);
   }

   public static void fillGradient(Painter g, int x, int y, int w, int h, int topColor, int bottomColor) {
      // A new Paint on every call, since it holds a shader and fillPaint must stay plain.
      Paint paint = new Paint();
      paint.setShader(new LinearGradient(x, y, x, y + h, 0xff000000 | topColor, 0xff000000 | bottomColor, Shader.TileMode.CLAMP));
      g.getCanvas().drawRect(x, y, x + w, y + h, paint);
   }

   /** Rotates (angle in degrees, as Battle keeps the aim after firing) and scales what is drawn next about (x, y). */
   public static void rotateAndScale(Painter g, short x, short y, float angle, float scaleX, float scaleY) {
      Canvas canvas = g.getCanvas();
      // Translate, scale, rotate, translate back, so the pivot (x, y) stays put. Nothing undoes
      // this here; resetTransform clears it.
      canvas.translate(x, y);
      canvas.scale(scaleX, scaleY);
      canvas.rotate(angle);
      canvas.translate(-x, -y);
   }

   public static void resetTransform(Painter g) {
      clearMatrix(g);
   }

   public void fillPanel(Painter g, int x, int y, int w, int h, int color, int alpha) {
      // The colour's own alpha is replaced by the one given, which must be in 0..255.
      fillPaint.setColor(alpha << 24 | color & 0xffffff);
      g.getCanvas().drawRect(x, y, x + w, y + h, fillPaint);
   }

   /** What is drawn until endPulse beats in size about (x, y). */
   public void beginPulse(Painter g, int x, int y) {
      Canvas canvas = g.getCanvas();
      // Every beginPulse must be paired with endPulse, which restores this save.
      canvas.save();
      canvas.scale(pulseScale, pulseScale, x, y);
   }

   public static void endPulse(Painter g) {
      g.getCanvas().restore();
   }

   /** Texts drawn next are in this font. */
   public void useFont(Painter g, TextPaint font) {
      selectFont(font);
      g.setFont(font);
   }

   public void selectFont(TextPaint font) {
      getTextState().font = font;
   }

   public int lineHeight() {
      return getTextHeight();
   }

   // Input helpers
   /** The id of the first button pressed since the last call (later touches wait), or -1. */
   public byte pollButton() {
      // Non-press events and presses that hit no button are used up. Only the events after a hit
      // stay queued.
      while (InputQueue.poll()) {
         if (InputQueue.getOutState() == 1 && buttons != null) {
            int x = InputQueue.getOutX();
            int y = InputQueue.getOutY();
            for (int i = 0; i < buttons.length; i++) {
               Panel b = buttons[i];
               // The right and bottom edges are outside. Where buttons overlap, the first one
               // listed wins.
               if (b != null && x >= b.x && y >= b.y && x < b.x + b.width && y < b.y + b.height) {
                  return b.id;
               }
            }
         }
      }

      return -1;
   }

   int scrollOffset;

   /** Moves the menu scroll a step towards target; true once it is there. */
   public boolean scrollTowards(int target) {
      // Halves the gap on each call, e.g. 0 towards 100 goes 50, 75, 87, 93, 96, 98, 99, 100.
      int step = (target - scrollOffset) / 2;
      scrollOffset = step == 0 ? target : scrollOffset + step;
      return scrollOffset == target;
   }

   public void decayScroll() {
      // For example, 100 goes to 75, then 56, then 42. Integer division brings it to 0 at the end.
      scrollOffset = scrollOffset * 3 / 4;
   }

   private final Random random = new Random();
   /** Grows by each frame's time in onUpdate; tests read it from their thread to wait for frames. */
   volatile long pulseTime;

   /** A random number from 0 to bound - 1 (0 when bound is not positive). */
   public int randomInt(int bound) {
      return bound > 0 ? random.nextInt(bound) : 0;
   }

   // Sound
   SoundPlayer soundPlayer;

   public void play_sfx(int id) {
      // Id 0 and ids past the table are ignored, and so is everything while sound is off.
      if (soundSetting == 1 && id > 0 && id < SoundPlayer.soundNames.length) {
         soundPlayer.playSound(id);
      }
   }

   /** The sound the sound toggle plays when it is turned on. */
   public void playSound() {
      play_sfx(19);
   }

   public void resumeMusic() {
      // Music plays on channel 0, the channel stopMusic stops.
      soundManager.playSound(0, 30720, -1);
      soundManager.restartTrack(0, 0);
   }

   public void stopMusic() {
      soundManager.stopChannel(0);
   }

   // Between waves (state 98): the stage, the money, the catalog, the product shop, the next wave
   static final int ROWS = 6;
   static final String[] TABS = {"Upgrades", "Magic", "Staffs", "Shop"};
   int shopTab;
   int shopPage;

   /** The catalog list of a tab: 0 upgrades, 1 magic, 2 staffs. */
   Perk[] catalog(int tab) {
      return tab == 0 ? game.abilities : tab == 1 ? game.spells : game.achievements;
   }

   /** Indices of the entries a tab shows (the catalog leaves some magic slots unused). */
   int[] tabEntries(int tab) {
      // The product tab lists every product id in order.
      if (tab == 3) {
         int[] all = new int[shopMenu.productIds.length];
         for (int i = 0; i < all.length; i++) {
            all[i] = i;
         }
         return all;
      }

      Perk[] list = catalog(tab);
      int count = 0;
      int[] shown = new int[list.length];
      for (int i = 0; i < list.length; i++) {
         // Slots without a name are left out, so a row number is not a catalog index.
         if (list[i].name != null) {
            shown[count++] = i;
         }
      }
      int[] result = new int[count];
      System.arraycopy(shown, 0, result, 0, count);
      return result;
   }

   private void layoutBetweenWaves() {
      int[] entries = tabEntries(shopTab);
      // Rows on this page, e.g. 14 entries at page index 2 leave 2 rows.
      int rows = Math.min(ROWS, entries.length - shopPage * ROWS);
      // The four tabs come first, then ids 64 to 66 at indices 4 to 6, then the rows from index 7.
      buttons = new Panel[TABS.length + 3 + rows];
      for (int t = 0; t < TABS.length; t++) {
         // Tab t gets id 60 + t, so Shop is 63.
         buttons[t] = new Panel(scaleWidth(10 + t * 115), scaleHeight(30), scaleWidth(110), scaleHeight(30), (byte) (60 + t));
      }
      buttons[4] = new Panel(scaleWidth(10), scaleHeight(282), scaleWidth(50), scaleHeight(34), (byte) 64);
      buttons[5] = new Panel(scaleWidth(70), scaleHeight(282), scaleWidth(50), scaleHeight(34), (byte) 65);
      buttons[6] = new Panel(scaleWidth(330), scaleHeight(282), scaleWidth(140), scaleHeight(34), (byte) 66);
      for (int r = 0; r < rows; r++) {
         // Row r gets id 70 + r and shows entries[shopPage * ROWS + r].
         buttons[7 + r] = new Panel(scaleWidth(10), scaleHeight(68 + r * 35), scaleWidth(460), scaleHeight(32), (byte) (70 + r));
      }
   }

   void updateBetweenWaves() {
      byte pressed = pollButton();
      if (pressed == -1) {
         return;
      }

      int[] entries = tabEntries(shopTab);
      if (pressed >= 60 && pressed < 60 + TABS.length) {
         // Switching tab goes back to the first page.
         shopTab = pressed - 60;
         shopPage = 0;
      } else if (pressed == 64) {
         shopPage = Math.max(0, shopPage - 1);
      } else if (pressed == 65) {
         // Moves on only when a later page has entries. For example, 12 entries stop at page index
         // 1.
         if ((shopPage + 1) * ROWS < entries.length) {
            shopPage++;
         }
      } else if (pressed == 66) {
         // setState(100) lays out the battle, so this returns before the shop layout below.
         setState(100);
         return;
      } else if (pressed >= 70) {
         // The row id maps back through the page to the catalog index.
         int index = entries[shopPage * ROWS + pressed - 70];
         if (shopTab == 3) {
            shopMenu.purchaseItem(index);
         } else {
            selectItem(shopTab, index);
         }
      }

      // Laid out again after every press, since tab, page or entries may have changed.
      layoutBetweenWaves();
   }

   /** The spell family (A bark, B nap, C cat nip) a magic slot belongs to, or -1. */
   static int spellFamily(int index) {
      // For example, 5 gives A (5 % 4 = 1), 7 gives B and 6 gives C. Multiples of 4 give -1.
      return index == 0 ? -1 : index % 4 == 1 ? 0 : index % 4 == 3 ? 1 : index % 4 == 2 ? 2 : -1;
   }

   boolean isEquipped(int tab, int index) {
      if (tab == 2) {
         return equippedWeaponIndex == index;
      }
      int family = tab == 1 ? spellFamily(index) : -1;
      // Upgrades, and magic slots outside any family, are never equipped.
      return family == 0 ? selectedSpellA == index : family == 1 ? selectedSpellB == index : family == 2 && selectedSpellC == index;
   }

   private void equipSpell(int index) {
      int family = spellFamily(index);
      if (family == 0) {
         selectedSpellA = index;
      } else if (family == 1) {
         selectedSpellB = index;
      } else if (family == 2) {
         selectedSpellC = index;
      }
   }

   /** Prerequisite rows are (index, level) of the same list; a staff's row 0 holds the stage it needs and its other rows name upgrades. */
   boolean meetsPrerequisites(int tab, Perk item) {
      if (!item.requiresUnlock || item.prerequisites == null) {
         return true;
      }

      for (int r = 0; r < item.prerequisites.length; r++) {
         short[] row = item.prerequisites[r];
         // Row 0 of a staff compares the stage, not a level.
         if (tab == 2 && r == 0) {
            if (game.stage < row[0]) {
               return false;
            }
         } else if ((tab == 2 ? game.abilities : catalog(tab))[row[0]].level < row[1]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Equips a bought spell that is not equipped; otherwise buys the item's next level (a staff is
    * equipped when bought) with coins, or gems for premium items. Returns whether anything changed.
    */
   public boolean selectItem(int tab, int index) {
      Perk item = catalog(tab)[index];
      // Choosing a bought, unequipped spell only equips it, and nothing is paid.
      if (tab == 1 && item.level > 0 && spellFamily(index) >= 0 && !isEquipped(tab, index)) {
         equipSpell(index);
         saveGame(0);
         return true;
      }

      game.countUnlocked();
      if (!item.available || !meetsPrerequisites(tab, item)) {
         return false;
      }

      if (item.premium) {
         // Gems change directly, while coins go through setCoinCount.
         platform2.gems -= item.price;
      } else {
         platform2.setCoinCount(platform2.coins - item.price);
      }

      if (tab == 0) {
         // For example, from level 0 a buy gives level 1 at 10%, then 20% up to 100%. The next buy
         // gives level 2 at 20%.
         if (index == 7) {
            // Multiple Shots: the next shot comes in at 10% strength and grows by 10% to 100%.
            if (item.level == 0 || item.percent >= 100) {
               item.level++;
               item.percent = item.level == 1 ? 10 : 20;
            } else {
               item.percent += 10;
            }
         } else {
            item.level++;
            if (index == 3) {
               // Upgrade 3 also gains 4 percent per level.
               item.percent += 4;
            }
         }
         game.describePerk((short) index);
         signalNamedMissions(item);
      } else if (tab == 1) {
         item.level++;
         if (index == 0) {
            // Magic 0 gains 20 mana per level.
            item.mana += 20;
         }
         // A spell is equipped when it is first bought.
         if (item.level == 1) {
            equipSpell(index);
         }
         game.updateUpgradeText((short) index);
      } else {
         equippedWeaponIndex = (short) index;
      }

      // A staff is owned once bought. Other items are owned once they reach maxLevel, when one is
      // set.
      if (tab == 2 || item.maxLevel > 0 && item.level >= item.maxLevel) {
         item.owned = true;
      }

      game.countUnlocked();
      play_sfx(22);
      saveGame(0);
      return true;
   }

   void drawBetweenWaves(Painter g) {
      Canvas canvas = g.getCanvas();
      canvas.drawColor(0xff202838);
      selectFont(fontRegular);
      g.setColor(0xffffff);
      // the shop's status (StoreBilling.showPurchaseStatus) takes the top line: the stage and the
      // money go in the bottom row, between the page buttons and Next Wave
      int top = scaleHeight(299) - lineHeight();
      drawText(g, "Stage " + game.stage + "   Coins " + platform2.coins, scaleWidth(225), top, 17);
      drawText(g, "Energin " + platform2.energin + "   Revives " + reviveCount, scaleWidth(225), top + lineHeight(), 17);
      Paint paint = new Paint();
      int[] entries = tabEntries(shopTab);
      for (int i = 0; buttons != null && i < buttons.length; i++) {
         Panel b = buttons[i];
         int id = b.id;
         int color;
         String text;
         String right = "";
         if (id >= 60 && id < 64) {
            // The current tab is highlighted.
            color = id - 60 == shopTab ? 0xff3070c0 : 0xff404860;
            text = TABS[id - 60];
         } else if (id == 64 || id == 65) {
            color = 0xff404860;
            text = id == 64 ? "<" : ">";
         } else if (id == 66) {
            color = 0xff30a040;
            text = "Next Wave " + game.stage;
         } else {
            int index = entries[shopPage * ROWS + id - 70];
            if (shopTab == 3) {
               color = 0xff806020;
               text = shopMenu.productIds[index];
               right = "Buy";
            } else {
               Perk item = catalog(shopTab)[index];
               boolean equipped = isEquipped(shopTab, index);
               boolean open = meetsPrerequisites(shopTab, item);
               // Colours by priority: equipped, owned, locked, then available or not.
               color = equipped ? 0xff3070c0 : item.owned ? 0xff305080 : !open ? 0xff505050 : item.available ? 0xff308030 : 0xff803030;
               text = item.name + (shopTab == 2 ? "" : "  Lv " + item.level);
               right = equipped ? "Equipped" : item.owned ? "Owned" : !open ? "Locked" : item.price + (item.premium ? " gems" : " coins");
            }
         }
         paint.setColor(color);
         canvas.drawRect(b.x, b.y, b.x + b.width, b.y + b.height, paint);
         drawText(g, text, b.x + scaleWidth(6), b.y + (b.height - lineHeight()) / 2, 20);
         if (right.length() > 0) {
            drawText(g, right, b.x + b.width - scaleWidth(6), b.y + (b.height - lineHeight()) / 2, 24);
         }
      }
      // Drawn last, so the shop status sits over the rows.
      shopMenu.showPurchaseStatus(g);
   }
}
