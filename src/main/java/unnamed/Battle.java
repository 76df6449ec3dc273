/*
 * Runs one defence stage. layoutViews turns the screen size into scaled positions and builds the
 * six unit templates, and initLevel turns spell and ability levels into costs and damage and
 * queues a timed spawn schedule in units. Each frame, update handles input, bullets, the queue,
 * the seven lane stacks in layers and the magic effects. Queued units wait until spawnDue moves
 * them into the lane stack named by their state field; updateLanes then runs each one as a state
 * machine on its y field and removes finished units by swapping the last stack entry into their
 * slot. loadCatalog must fill abilities, spells and achievements before initLevel reads their
 * levels, and layoutViews must run before initLevel because it creates player, bodySprite and
 * unitTypes. Paused frames go to the stage-cleared, game-over, tutorial or pause-menu logic, which
 * drawFrame renders to match game.gameState and tutorialStep.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;
import com.apptentive.android.sdk.Apptentive;
import java.util.Calendar;

/**
 * Battlefield state: seven lanes of units and their per-frame update.
 * Per-stage combat state: player, enemy units, three aimed attacks with upgrade-driven particle
 * patterns, the special and power abilities, the tutorial steps, and the stage-cleared and
 * game-over overlays, all advanced from update.
 */
public final class Battle {
  /**
   * Hit points a bullet takes from a unit. initLevel sets it to ability 0 level plus bonus plus 3,
   * so level 2 with no bonus gives 5. A hit that carries bonusDamagePercent deals baseDamage times
   * that percent over 100 instead.
   */
  int baseDamage;
  /**
   * Spawn queue in due-time order. spawnUnit writes entry score, and initLevel only ever queues
   * times that stay equal or rise. spawnDue moves each entry whose flags time has come into its
   * lane stack and nulls the slot.
   */
  Sprite[] units;
  short topMargin;
  short bottomMargin;
  /**
   * Value handed to every bullet Particle in fireVolley. initLevel picks it from
   * equippedWeaponIndex modulo 3, with index 0 giving 0 and index 1 giving 1 as exceptions to
   * their families.
   */
  int bulletDamage;
  /**
   * initLevel sets it to 0. On a restart, handleButton unloads the level images only when it is
   * above 0.
   */
  byte mode;
  byte fadeMode;
  boolean gravity;
  boolean frozen;
  boolean breakOnCollision;
  boolean paused;
  /**
   * Set by checkBase the first time wall health falls below a quarter of its maximum, so the
   * breach animation, shake and sound start once.
   */
  boolean bossActive;
  boolean waveCleared;
  /**
   * Hit box per unit type, one row of five ints per type: x offset, y offset, width and height
   * relative to the unit's frontFrame position, read by checkHit. Rows come from the measured
   * sprite sheets except row 3, which layoutViews sets by hand.
   */
  int[][] gridCells;
  int hitCount;
  /**
   * Boss difficulty from spawnWave: 0 on stage 10, 1 up to stage 30, 2 after that. A type 4 boss
   * hops difficulty * 2 + 2 scaled pixels per frame and changes difficulty + 1 lanes at a time.
   */
  byte difficulty;
  SpriteModel bulletTypeB;
  SpriteModel bulletTypeC;
  /**
   * Impact model swapped onto type 6 and 7 projectiles when they reach landingX. updateLanes
   * removes the projectile once this clip ends.
   */
  SpriteModel bulletPoolB;
  /**
   * Model of every player bullet created by fireVolley.
   */
  SpriteModel bulletPoolC;
  /**
   * Aim angle. update computes it in radians for fireVolley, clamped to plus or minus 1.05, then
   * overwrites it in degrees to pick the player frame. draw passes that degree value to
   * rotateAndScale.
   */
  float angle;
  float rotationAngle;
  short gameSpeed;
  short cooldownRate;
  int spawnGap;
  /**
   * Enemies not yet dispatched. initLevel sets it to the number of queued units, each boss spawn
   * adds one, dispatchUnit takes one away, and zero ends the wave in update. Change it only
   * through setEnemiesLeft so enemiesLeftText follows.
   */
  int enemiesLeft;
  /**
   * Wall health at the start of the level. The stage-cleared screen divides by it to show the
   * health percentage.
   */
  int startWallHealth;
  /**
   * The player sprite near the left edge. Its frontFrame position is the origin of bullets and
   * magic effects and the centre of the aim angle.
   */
  Sprite player;
  int stateKey;
  Label iconFrame;
  Label buttonFrame;
  Label arrowFrame;
  Label barFrame;
  Label headerBox;
  Label footerBox;
  Label coinFrame;
  Label heartFrame;
  Label starFrame;
  Label lockFrame;
  Label pauseFrame;
  Label playFrame;
  Label menuFrame;
  Label shopFrame;
  Label helpFrame;
  Label soundFrame;
  Label musicFrame;
  public Label leftArrowFrame;
  public Label rightArrowFrame;
  short waveIndex;
  byte projectileSpeed;
  boolean bossPhase;
  int panelMargin;
  int panelX;
  float scrollX;
  float scrollY;
  int dragStartX;
  int dragStartY;
  boolean dragging;
  boolean scrolling;
  int bonusB;
  int bonusC;
  int countC;
  int damageB;
  /**
   * Bullet origin x. fireVolley recomputes it as the staff tip: staffX plus cos(angle) times
   * staffLength.
   */
  short muzzleX;
  short cursorLeft;
  short cursorRight;
  int damageC;
  /**
   * Current wall health. It is assigned only in setWallHealth, so wallHealthText follows, and
   * checkBase lowers it on each enemy strike.
   */
  int baseHealth;
  /**
   * Wall health cap for the level, copied from baseHealth after initLevel's setWallHealth call.
   * checkBase compares against a quarter and a half of it, and a revive restores the wall to it.
   */
  int baseMaxHealth;
  /**
   * Current magic points. It is assigned only in setMp, which also refreshes mpText, the three
   * attack locks and the refill flags.
   */
  int currentMp;
  /**
   * Staff pivot x, 5 scaled pixels right of the player's x. draw rotates around it and fireVolley
   * measures the muzzle from it.
   */
  short staffX;
  int baseY;
  /**
   * Index of the first units entry that may still be waiting. spawnDue starts scanning here, so
   * entries already moved are not scanned again.
   */
  int firstPending;
  int attackDelay;
  int bestStage;
  short bannerHeight;
  /**
   * Largest box top y, in pixels, at which releasing an aimed magic still fires (200 * scaleY).
   * Releasing with the box top further down cancels the aim without spending MP.
   */
  short maxDragLength;
  byte menuIndex;
  short menuOffset;
  boolean menuOpen;
  short menuTop;
  short mpLabelX;
  short mpLabelY;
  short dialogWidth;
  short dialogHeight;
  short footerY;
  short footerX;
  short scoreWidth;
  short scoreHeight;
  /**
   * Position of the Health Points label in the tutorial overlay. helpY is derived from mpLabelY in
   * layoutViews.
   */
  short helpX;
  short helpY;
  int rowUnit;
  int listWidth;
  boolean showHelp;
  boolean showScore;
  short scoreOffset;
  Label backFrame;
  Label nextFrame;
  Label retryFrame;
  Label homeFrame;
  Label dialogFrame;
  Label titleFrame;
  Label scoreFrame;
  Label levelFrame;
  Label timerFrame;
  Label energyFrame;
  Label manaFrame;
  Label healthFrame;
  Label shieldFrame;
  Label bombFrame;
  Label bonusFrame;
  Label badgeFrame;
  Label cursorFrame;
  Label glowFrame;
  /**
   * Gap reserved at the bottom of the screen, screenHeight2 / 26. layoutViews leaves it out when
   * dividing the play area into seven lanes.
   */
  int rowGap;
  int listTop;
  int listBottom;
  int listScroll;
  int listIndex;
  int listCount;
  /**
   * Distance from staffX to the staff tip where bullets appear, 29 scaled pixels.
   */
  short staffLength;
  /**
   * Rounded, translucent panel that the pause menu draws behind its header and buttons.
   */
  RectF roundRect;
  Paint roundPaint;
  int flashTimer;
  int comboCount;
  int comboTimer;
  int shakeTimer;
  int shakeX;
  int shakeY;
  int blinkTimer;
  int blinkCount;
  short barX;
  short barY;
  short energinLabelX;
  short knobY;
  short energinLabelY;
  short coinsLabelX;
  short sliderEndY;
  short nameLabelY;
  short sliderLength;
  short sliderWidth;
  short sliderInset;
  short sliderValue;
  short sliderMin;
  short sliderMax;
  /**
   * x of the weapon banner drawn beside the player, 28 scaled pixels right of the player's x.
   */
  short iconOffsetX;
  /**
   * Offset at which draw paints part 7 of the player model. It moves with the screen shake.
   */
  short labelOffsetX;
  short labelOffsetY;
  int energyValue;
  byte backgroundMode;
  Sprite[] enemies;
  int spawnX;
  int spawnY;
  byte spawnSide;
  /**
   * A bullet whose x passes this, screenWidth2 plus a fifteenth of it, is removed by
   * updateBullets.
   */
  short bulletMaxX;
  /**
   * Lava sprite at the wall. It animates while ability 6 is owned, its height scales with the lava
   * level, and its right edge bounds the zone where updateLanes applies lavaDamage.
   */
  AnimCursor bodySprite;
  /**
   * Breach animation started by checkBase. update advances it while breached is true, and the
   * advance call returning false clears breached.
   */
  AnimCursor armSprite;
  short scrollOffset;
  short scrollLimit;
  SpriteModel bulletTypeA;
  SpriteModel bulletPoolA;
  boolean visible;
  boolean touchDown;
  float zoom;
  int timeout;
  /**
   * Phase timer for the stage-start drop and the boss intro. It is 1500 while the wobble runs and
   * counts down once updateWobble has settled. It is 1 while bosses are being spawned, and -1 when
   * the boss phase may end.
   */
  int countdown;
  short muzzleY;
  short cursorHeight;
  /**
   * Magic buttons along the bottom right: leftBadge fires attack 0 (spell slot C), rightBadge
   * attack 1 (slot B) and backBadge attack 2 (slot A).
   */
  Panel leftBadge;
  Panel rightBadge;
  Panel backBadge;
  /**
   * dragZone is the bottom-left MP refill button. update compares only touchX against bossZone's
   * width, so any touch in that left strip starts the wall push.
   */
  Panel dragZone;
  Panel bossZone;
  /**
   * Live bullets. Entries 0 to top are in use, fireVolley appends while there is room, and
   * removeBulletAt fills a freed slot with the last entry.
   */
  RenderQueue pool = new RenderQueue(700);
  boolean initialized = false;
  int lives = 3;
  /**
   * Number of units queued into units, which is also the next free queue index. Despite the name
   * it holds no points.
   */
  public int score = 0;
  final byte kindZero;
  final byte kindTwo;
  final byte kindThree;
  final byte kindFour;
  final byte kindFive;
  final byte kindSix;
  final byte kindSeven;
  final byte kindEight;
  final byte kindNine;
  final byte kindTen;
  final byte kindEleven;
  final byte kindTwelve;
  final byte kindThirteen;
  final byte kindFourteen;
  final byte kindFifteen;
  final short timeoutMillis;
  final byte stateIdle;
  final byte initialLevel;
  final byte stateDone;
  /**
   * Phase of each magic effect, 0 while idle. A belongs to attack 0 (bottomEffects) and B to
   * attack 1 (fallingItems). C belongs to attack 2 (activeEffects) and also passes 2 (lifting), 3
   * (falling) and 4 (landed), which updateLanes reads and sets.
   */
  byte attackStartedA;
  byte attackStartedB;
  byte attackStartedC;
  final short maxHeight;

  /**
   * Main Menu Enum Options
   */
  final byte optionZero;
  final byte optionOne;
  final byte optionTwo;
  final byte optionThree;
  final byte optionFour;
  final byte optionFive;
  final byte optionSix;
  final byte optionSeven;

  /**
   * Move enum types
   */
  final byte moveZero;
  final byte moveOne;
  final byte moveTwo;
  final byte moveThree;
  final byte moveFour;
  byte moveFive;
  final byte moveSeven;

  /*
   *   ABILITIES
   * */
  Perk[] abilities;

  final byte screenIdWaveEnd;
  final byte screenIdGameOver;
  final byte screenIdShop;
  final byte screenIdPause;
  final byte screenIdOptions;
  final byte screenIdHelp;
  final byte tileSix;
  final byte screenIdTitle;

  /*
   *   SPELLS
   * */
  Perk[] spells;

  /**
   * Item enum definitions
   */
  final byte itemZero;
  final byte itemOne;
  final byte itemTwo;
  final byte itemThree;
  final byte itemFive;
  final byte itemSix;
  final byte itemSeven;
  final byte itemNine;
  final byte itemTen;
  final byte itemEleven;

  /*
  *   ACHIEVEMENTS
  * */
  Perk[] achievements;

  /**
   * Cell type definitions
   */
  final byte cellZero;
  final byte cellOne;
  final byte cellTwo;
  final byte cellThree;
  final byte cellFour;
  final byte cellFive;
  final byte cellSix;
  final byte cellSeven;
  final byte cellEight;
  final byte cellNine;
  final byte cellTen;
  final byte cellEleven;
  final byte cellTwelve;
  final byte cellThirteen;
  final byte cellFourteen;
  final byte cellFifteen;
  final byte cellSixteen;
  final byte cellSeventeen;
  final byte cellEighteen;
  final byte cellNineteen;
  final byte cellTwenty;
  final byte cellTwentyOne;
  final byte cellTwentyTwo;
  final byte cellTwentyThree;
  final byte cellTwentyFour;
  final byte cellTwentyFive;
  final byte cellTwentySix;
  final byte cellTwentySeven;
  final byte cellTwentyEight;
  final byte cellTwentyNine;
  final byte cellThirty;
  final byte cellThirtyOne;
  final byte cellThirtyTwo;
  /**
   * Fill of the wall-push bar in scaled pixels. updateBonus adds 20 * scaleX per frame up to 61 *
   * scaleX, releases the push, then drains 2 * scaleX per frame.
   */
  short bonusTimer;
  String titleText;
  String subtitleText;
  String messageText;
  String hintText;
  int slotCount;
  /**
   * Current stage number; set it through setStage so stageText matches. Stage 1 runs the tutorial,
   * and every tenth stage ends with a boss phase.
   */
  public int stage;
  final float fadeStep;
  short flashCount;
  int storeCursor;
  GameContext game;
    /**
     * Running due time in ms for the next unit initLevel queues; spawnDue compares it with clock.
     * Boss spawns copy its current value into their own flags.
     */
    int spawnTime;
    /**
     * Spawn cost points left. Each spawn subtracts its type's unitType cost, and regular kinds are
     * refused once it is 0 or below.
     */
    int spawnBudget;
    boolean hasShield;
    /**
     * True when spell slot C or B has nothing equipped (selected id -1). The matching magic button
     * then cannot arm.
     */
    boolean spellCEmpty;
    boolean spellBEmpty;
    int itemIndex;
    /**
     * Stun multiplier from ability 4. A unit that survives a bullet is held for maxHealth times
     * its type level times this value, in ms.
     */
    float attackRate;
    /**
     * Ability 5 level plus bonus as a fraction of its maximum level. It scales the wall-push hold
     * time and pushDamage.
     */
    float pushRatio;
    short pushDamage;
    /**
     * Bullets per volley: ability 7 level plus one, plus one more once the partial-shot percent
     * reaches 100.
     */
    short shotCount;
    /**
     * Damage percent that the last bullet of a multi-shot volley passes on through
     * bonusDamagePercent.
     */
    short extraShotPercent;
    /**
     * Per-attack cooldown. 0 means ready, and firing sets 1; updateEffects then adds frame time
     * until it reaches 4000 and resets it to 0. The tutorial sets -1, which neither counts up nor
     * equals 0, so attack 2 stays off.
     */
    int attack2Cooldown;
    int attack1Cooldown;
    int attack0Cooldown;
    /**
     * Minimum ms between volleys. fireTimer must reach it before fireVolley shoots.
     */
    short fireInterval;
    /**
     * Bounce values for the stage-start and boss-intro animation. updateWobble swings amplitude
     * around bounceFactor + 1, then bounceVelocity and bounceOffset ease out.
     */
    float bounceFactor;
    int bounceVelocity;
    int bounceOffset;
    boolean pointerDown;
    /**
     * MP cap for the level: 100 plus 20 per level of spell 0.
     */
    int maxMp;
    /**
     * MP cost of each magic attack, derived from the equipped spell in initLevel. setMp locks an
     * attack whose cost is above current MP.
     */
    short attack2Cost;
    short attack1Cost;
    short attack0Cost;
    short tickDelta;
    /**
     * Position of the last touch event polled in update. isInside, the aim angle and the target
     * box all read it.
     */
    int touchX;
    int touchY;
    /**
     * Coins earned this stage, shown on the stage-cleared screen. initLevel resets it to 0.
     */
    int bonusA;
    int gridWidth;
    short elapsedTicks;
    /**
     * Equipped weapon index whose banner is loaded. initLevel reloads the banner only when this
     * differs, and layoutViews sets -1 to force a reload.
     */
    short lastLevelId;
    /**
     * Tutorial progress on stage 1. 0 means no tutorial; 1 to 11 are the overlay steps that update
     * and drawFrame walk through.
     */
    byte tutorialStep;
    /**
     * Magic attacks resolved this level, counted by triggerAttack.
     */
    int attackCount;
    /**
     * Lava strikes a unit every lavaInterval ms for lavaDamage; both come from the effective
     * ability 6 level in initLevel.
     */
    short lavaInterval;
    short lavaDamage;
    boolean stopped;
    /**
     * Exclusive bound for the random unit kind in initLevel: 1 allows only kind 0, and 4 allows
     * kinds 0 to 3.
     */
    int difficultyTier = 3;
    /**
     * Indexed by group size modulo 26. True lets initLevel choose the lane-pattern formation for a
     * group of that size.
     */
    boolean[] enabledFlags;
    /**
     * Seven rows of lane numbers for the pattern formation. Each row spawns at one shared time,
     * and the rows widen 1, 3, 5, 7, 5, 3, 1.
     */
    byte[][] lanePatterns;
    byte[] laneOrder;
    /**
     * Weapon image drawn beside the player, chosen in initLevel from the equipped weapon.
     */
    Label banner;
    /**
     * Screen shake offset added to the player drawing. It is re-rolled each frame while
     * shakeFrames counts down.
     */
    short shakeOffsetX;
    short shakeOffsetY;
    final byte screenIdScores, screenIdMissions, screenIdLoading;
    /**
     * dispatchedCount and dispatchedCoins total the units finished and the coins earned this stage
     * for the result screens. marginRight offsets the buttons drawn on those screens.
     */
    int marginRight, dispatchedCount, dispatchedCoins;
    Label iconNext, mpIcon, backgroundImage, resumeBox, healthIcon, iconStop, goldIcon, backIcon, magicIcon, extraIcon;
    /**
     * Set while the tutorial's magic steps 4 and 5 are drawn; cleared at step 8.
     */
    boolean magicTutorialActive;
    Paint fadePaint;
    short menuBoxX, menuBoxWidth, menuBoxHeight, menuArcWidth, menuArcHeight;
    /**
     * Energin and coin bonuses for remaining wall health. The stage-cleared screen shows them and
     * adds them into its totals.
     */
    int healthEnerginBonus;
    int healthCoinBonus;
    int[][] waveGrid;
    /**
     * Effect particles of the three magic attacks: bottomEffects for attack 0, fallingItems for
     * attack 1, activeEffects for attack 2. Each is null while its attack is idle and holds 2, 5
     * or 40 entries depending on the equipped spell.
     */
    Particle[] fallingItems, activeEffects, bottomEffects;
    public Label coinIcon, energinIcon;
    /**
     * wandUnlocked shows the new-wand banner on the stage-cleared screen. breached is true while
     * armSprite's breach animation plays.
     */
    boolean wandUnlocked, breached;
    /**
     * Which attack, 0 to 2, is being aimed. It indexes targetX and targetY.
     */
    byte attackIndex;
    SpriteModel attack2Model;
    SpriteModel attack0Model;
    SpriteModel attack1Model;
    short shotDelay;
    short shotTimer;
    /**
     * True while a finger is held down and no magic is armed. update fires volleys toward the
     * touch while it is set.
     */
    boolean aiming;
    float amplitude;
    /**
     * Fade level of the result overlays, 0 to 255. The stage-cleared screen raises it to 150 and
     * the game-over screen to 255.
     */
    short overlayAlpha;
    /**
     * True while MP is above two thirds of its cap. The refill button does nothing while it is
     * set.
     */
    boolean specialActive;
    /**
     * True when Energin is below 10 past stage 1. The refill button then opens shop item 10
     * instead.
     */
    boolean specialLocked;
    /**
     * ms since the last MP regeneration point.
     */
    short elapsed;
    /**
     * Number of stage-cleared tally rows revealed. It rises by one every 500 ms up to 3, and the
     * buttons respond only after that.
     */
    int resultStep;
    int scrollTarget;
    int tutorialScore;
    int handOffsetX;
    int handOffsetY;
    /**
     * Box top y of the aimed magic. It is checked against maxDragLength when the finger lifts.
     */
    int dragLength;
    /**
     * Frames of screen shake left. Impacts overwrite it with 4, 9 or 14 rather than adding to it.
     */
    short shakeFrames;
    AnimCursor tutorialHand;
    /**
     * Units the tutorial watches: entry 0 in the single-unit steps, entries 0 and 1 in the
     * two-enemy step.
     */
    Sprite[] tutorialUnits;
    int specialUses;
    short sideMargin;
    SpriteModel primaryModel;
    SpriteModel secondaryModel;
    boolean ready;
    /**
     * Magic aiming flags. targeting is set when an attack button arms and keeps the world still.
     * targetReady lets drag and release events steer and fire the attack. targetConfirmed is set
     * whenever updateBox moves the box.
     */
    boolean targeting;
    boolean targetReady;
    boolean targetConfirmed;
    /**
     * ms counter that an MP refill sets to 2000; update lowers it by frame time.
     */
    short freeze;
    /**
     * Highest frame rate seen when tutorial step 3 ends. Below 17, the tutorial turns frame
     * skipping on.
     */
    int bestFrameRate;
    short handOffset;
    /**
     * Target point of each attack, saved when its aim is released and read by triggerAttack.
     */
    short[] targetX;
    short[] targetY;
    /**
     * Running ms total advanced by spawnDue. A queued unit spawns once the due time in its flags
     * field is at or below this.
     */
    int clock;
    Sprite target;
    short highScore;
    short bestTime;
    short wave;
    short waveTotal;
    /**
     * Current wall-push tier from currentTier, 0 while no push is running. A push acts on the
     * first bonusLevel * 2 lanes, up to all seven.
     */
    byte bonusLevel;
    /**
     * True while the push bar fills, false while it drains.
     */
    boolean bonusRising;
    AnimCursor bulletSprite;
    /**
     * Magic target box in pixels. updateBox recomputes it from the touch and triggerAttack from
     * the saved target.
     */
    int boxWidth;
    int boxHeight;
    int boxX;
    int boxY;
    short baseSize;
   /**
    * Templates for unit types 0 to 5, built in layoutViews. Types 4 and 5 are bosses, and
    * computeStat replaces each template's health every level.
    */
   UnitStats[] unitTypes;
   /**
    * 50 scaled pixels from the left edge. Projectiles move toward smaller x and land when they
    * reach it.
    */
   int landingX; // x at which falling type 6/7 units land
   /**
    * Besides the damage every 3000 ms, it sets the sleep length to 10000 + 2000 * sleepDamage ms
    * and the first hit to 2 * sleepDamage + 5.
    */
   int sleepDamage; // damage per tick while in state 5
   /**
    * It also sets the bark hold to 5000 + 2000 * attackDamage ms and the first hit to 3 *
    * attackDamage + 8.
    */
   int attackDamage; // damage per tick while in state 6
   /**
    * triggerAttack sets it from the level of the spell in slot C each time that attack lands.
    */
   int advanceStep; // per-frame x step of a unit walking in state 4
   short rate;
   /**
    * Percent of baseDamage that the next bullet hit deals instead of the full amount. checkHit
    * sets it from extraShotPercent, and the hit that uses it clears it.
    */
   short bonusDamagePercent;
   int headerHeight; // y of lane 0
   /**
    * Equals (screenHeight2 - headerHeight - rowGap) / 7, set in layoutViews.
    */
   int bodyHeight; // height of one lane
   short resetTimer;
   /**
    * Seven lane stacks of live units. Each unit sits in the stack of its current lane and moves to
    * another stack when it changes lane.
    */
   IndexStack[] layers = new IndexStack[7];
    /**
     * State of a unit playing its death clip. updateLanes removes and dispatches the unit when the
     * clip ends.
     */
    static final int STATE_DYING = 3;
    /**
     * setMp sets each lock while current MP is below the cost of the matching attack.
     */
    boolean attack0Locked;
    boolean attack1Locked;
    /**
     * ms since the last volley. It only grows while below fireInterval.
     */
    short fireTimer;
    short anchorY;
    AnimCursor mainSprite;
    AnimCursor extraSprite;
    /**
     * Cached strings of wall health, MP, stage and enemies left. Only their setters rewrite them.
     */
    String wallHealthText;
    String mpText;
    String stageText;
    String enemiesLeftText;
    /**
     * Count of bullets removed after leaving the screen.
     */
    int bulletsRemoved;
    boolean attack2Locked;


  /**
   * Fills the constant fields and builds the formation tables enabledFlags, lanePatterns and
   * laneOrder. It also loads the interface images and the magic and projectile models. The unit
   * templates and all scaled layout wait for layoutViews.
   */
  Battle(GameContext g) {
    kindZero = 0;
    kindTwo = 2;
    kindThree = 3;
    kindFour = 4;
    kindFive = 5;
    kindSix = 6;
    kindSeven = 7;
    kindEight = 8;
    kindNine = 9;
    kindTen = 10;
    kindEleven = 11;
    kindTwelve = 12;
    kindThirteen = 13;
    kindFourteen = 14;
    kindFifteen = 15;
    timeoutMillis = 3000;
    targeting = false;
    targetReady = false;
    targetConfirmed = false;
    stateIdle = 0;
    initialLevel = 1;
    stateDone = 2;
    attackStartedA = 0;
    attackStartedB = 0;
    attackStartedC = 0;
    maxHeight = 4000;
    optionZero = 0;
    optionOne = 1;
    optionTwo = 2;
    optionThree = 3;
    optionFour = 4;
    optionFive = 5;
    optionSix = 6;
    optionSeven = 7;
    moveZero = 0;
    moveOne = 1;
    moveTwo = 2;
    moveThree = 3;
    moveFour = 4;
    moveFive = 5;
    moveSeven = 7;
    abilities = new Perk[8];
    screenIdWaveEnd = 0;
    screenIdGameOver = 1;
    screenIdShop = 2;
    screenIdPause = 3;
    screenIdOptions = 4;
    screenIdHelp = 5;
    tileSix = 6;
    screenIdTitle = 7;
    screenIdScores = 8;
    screenIdMissions = 9;
    screenIdLoading = 10;
    spells = new Perk[12];
    itemZero = 0;
    itemOne = 1;
    itemTwo = 2;
    itemThree = 3;
    itemFive = 5;
    itemSix = 6;
    itemSeven = 7;
    itemNine = 9;
    itemTen = 10;
    itemEleven = 11;
    achievements = new Perk[33];
    cellZero = 0;
    cellOne = 1;
    cellTwo = 2;
    cellThree = 3;
    cellFour = 4;
    cellFive = 5;
    cellSix = 6;
    cellSeven = 7;
    cellEight = 8;
    cellNine = 9;
    cellTen = 10;
    cellEleven = 11;
    cellTwelve = 12;
    cellThirteen = 13;
    cellFourteen = 14;
    cellFifteen = 15;
    cellSixteen = 16;
    cellSeventeen = 17;
    cellEighteen = 18;
    cellNineteen = 19;
    cellTwenty = 20;
    cellTwentyOne = 21;
    cellTwentyTwo = 22;
    cellTwentyThree = 23;
    cellTwentyFour = 24;
    cellTwentyFive = 25;
    cellTwentySix = 26;
    cellTwentySeven = 27;
    cellTwentyEight = 28;
    cellTwentyNine = 29;
    cellThirty = 30;
    cellThirtyOne = 31;
    cellThirtyTwo = 32;
    bonusTimer = 0;
    titleText = "";
    subtitleText = "";
    messageText = "";
    hintText = "";
    slotCount = 4;
    stage = 1;
    fadeStep = 0.05F;
    flashCount = 0;
    storeCursor = 0;
    fadePaint = new Paint();
    // Group sizes (mod 26) that allow the pattern formation: 0, 1, 3, 4, 6, 8, 9, 11, 13, 15, 16,
    // 18, 20, 21, 23 and 25. A group of 6 allows it and a group of 5 does not.
    boolean[] mask = new boolean[26];
    mask[0] = true;
    mask[1] = true;
    mask[3] = true;
    mask[4] = true;
    mask[6] = true;
    mask[8] = true;
    mask[9] = true;
    mask[11] = true;
    mask[13] = true;
    mask[15] = true;
    mask[16] = true;
    mask[18] = true;
    mask[20] = true;
    mask[21] = true;
    mask[23] = true;
    mask[25] = true;
    enabledFlags = mask;
    // The rows hold 1, 3, 5, 7, 5, 3 and 1 lanes, 25 places in all, so a pattern group of up to 25
    // units fits before the rows run out.
    byte[][] pattern = new byte[7][];
    pattern[0] = new byte[]{3};
    pattern[1] = new byte[]{2, 4, 3};
    pattern[2] = new byte[]{1, 5, 2, 4, 3};
    // Entry 0 keeps its default, so row 3 reads 0, 6, 1, 5, 2, 4, 3 and covers all seven lanes.
    byte[] middleRow = new byte[7];
    middleRow[1] = 6;
    middleRow[2] = 1;
    middleRow[3] = 5;
    middleRow[4] = 2;
    middleRow[5] = 4;
    middleRow[6] = 3;
    pattern[3] = middleRow;
    pattern[4] = new byte[]{1, 5, 2, 4, 3};
    pattern[5] = new byte[]{2, 4, 3};
    pattern[6] = new byte[]{3};
    lanePatterns = pattern;
    // Index 5 is never assigned and keeps the default 0, so laneOrder reads 3, 2, 4, 1, 5, 0, 6.
    byte[] order = new byte[7];
    order[0] = 3;
    order[1] = 2;
    order[2] = 4;
    order[3] = 1;
    order[4] = 5;
    order[6] = 6;
    laneOrder = order;
    // Unscaled hand offset, which the tutorial scales into handOffsetX and handOffsetY.
    handOffset = 130;
    // targetX and targetY have three entries, while slotCount starts at 4, so the two must not be
    // treated as the same bound without checking.
    targetX = new short[3];
    targetY = new short[3];
    game = g;
    // The images and models that layoutViews, draw and drawFrame read and nothing else loads:
    // interface images of pack 24 and the effect and bullet models of pack 2 (tools/packgen.py).
    headerBox = DataArchive.getSprite(24 << 10 | 22);
    footerBox = DataArchive.getSprite(24 << 10 | 21);
    dialogFrame = DataArchive.getSprite(24 << 10 | 36);
    scoreFrame = DataArchive.getSprite(24 << 10 | 53);
    iconNext = DataArchive.getSprite(24 << 10 | 14);
    mpIcon = DataArchive.getSprite(24 << 10 | 15);
    backgroundImage = DataArchive.getSprite(24 << 10 | 16);
    resumeBox = DataArchive.getSprite(24 << 10 | 17);
    healthIcon = DataArchive.getSprite(24 << 10 | 18);
    iconStop = DataArchive.getSprite(24 << 10 | 19);
    goldIcon = DataArchive.getSprite(24 << 10 | 20);
    backIcon = DataArchive.getSprite(24 << 10 | 23);
    magicIcon = DataArchive.getSprite(24 << 10 | 24);
    extraIcon = DataArchive.getSprite(24 << 10 | 25);
    coinIcon = DataArchive.getSprite(24 << 10 | 1);
    energinIcon = DataArchive.getSprite(24 << 10 | 26);
    leftArrowFrame = DataArchive.getSprite(24 << 10 | 60);
    rightArrowFrame = DataArchive.getSprite(24 << 10 | 61);
    // Effect models for the three attacks, then the projectile impact model (bulletPoolB) and the
    // player bullet model (bulletPoolC).
    attack0Model = g.getModel(2 << 10 | 1, 2 << 10);
    attack1Model = g.getModel(2 << 10 | 3, 2 << 10 | 2);
    attack2Model = g.getModel(2 << 10 | 5, 2 << 10 | 4);
    bulletPoolB = g.getModel(2 << 10 | 9, 2 << 10 | 8);
    bulletPoolC = g.getModel(2 << 10 | 11, 2 << 10 | 10);
  }


  /**
   * Computes every scaled position from game.scaleX and scaleY. It creates the player, lava,
   * breach and tutorial sprites, the six unit templates with their hit boxes, and the touch
   * panels, then calls initLevel. Call it after loadCatalog, because initLevel reads the perk
   * levels.
   */
  final void layoutViews()
  {
    /*
     *   RESET THE LEVEL'S DEATH COUNT
     * */

    game.levelKills = 0;
    // -1 matches no weapon index, so the next initLevel reloads the banner.
    lastLevelId = -1;

    labelOffsetX = (short) ((3 * game.scaleX));
    labelOffsetY = (short) ((150 * game.scaleY));

    barX = (short) ((game.screenHeight2 - 18 * game.scaleY));
    barY = (short) (3 * game.scaleX);
    armSprite = game.createSprite(22530, 22528, 0);
    sliderWidth = (short) (258 * game.scaleY);
    sliderInset = (short) (5 * game.scaleX);
    energinLabelX = (short) (game.screenWidth2 / 2
       - 5 * game.scaleX);
    knobY = (short) (game.screenWidth2 / 2
       - 10 * game.scaleX);
    energinLabelY = (short) (-7 * game.scaleY);
    nameLabelY = (short) (5 * game.scaleY);
    sliderLength = (short) (game.screenWidth2 - 20);
    coinsLabelX = (short) (game.screenWidth2 / 2
       + 80 * game.scaleX);
    sliderEndY = (short) (game.screenWidth2 / 2
       + 75 * game.scaleX);

    // 200 scaled pixels. With scaleY 1.5, a target box whose top is at y 300 or less still fires
    // on release.
    maxDragLength = (short) (200 * game.scaleY);

    rowUnit = (int) (11 * game.scaleX);
    listWidth = (int) (310 * game.scaleY);
    mpLabelX = (short) (55 * game.scaleX);
    mpLabelY = (short) (291 * game.scaleY);
    // The dialog and score sizes come from images the constructor already loaded.
    dialogWidth = (short) dialogFrame.getWidth();
    dialogHeight = (short) dialogFrame.getHeight();
    helpX = (short) (55 * game.scaleX);
    footerY = (short)
    (62 * game.scaleX + 1);
    footerX = (short) (game.screenHeight2 - 15 * game.scaleY);
    scoreWidth = (short) scoreFrame.getWidth();
    scoreHeight = (short) scoreFrame.getHeight();

    /**
     * Adjust dimensions if device is not large scale
     */
    if (!game.platform2.largeScreen) {
      // Smaller screens replace the scaled values with fixed pixel ones.
      listWidth = 308;
      mpLabelX = 57;
      mpLabelY = 285;
      footerX = (short) (game.screenHeight2 - 17);
    }
    // The HP label's text is drawn below its y: it sits a line above the MP label, on screen.
    helpY = (short) (mpLabelY - 20 * game.scaleY);
    /*
     Set scaled dimension values
     */
    topMargin = (short) (25 * game.scaleX);
    bottomMargin = (short) (3 * game.scaleY);
    // Lane 0 starts 75 scaled pixels below the top.
    headerHeight = (short) (75 * game.scaleY);

    // Example with screenHeight2 480 and scaleY 1: headerHeight 75, rowGap 18, bodyHeight (480 -
    // 75 - 18) / 7 = 55, so lane 6 sits at y 75 + 330 = 405.
    rowGap = game.screenHeight2 / 26;
    bodyHeight = (game.screenHeight2 - headerHeight - rowGap) / 7;

    // Bullet step in pixels per frame. fireVolley multiplies it by the cosine and sine of each
    // shot's angle.
    if (game.platform2.largeScreen) {
      projectileSpeed = 12;
    } else {
      projectileSpeed = 6;
    }
    // Lava sprite. initLevel scales its height by the lava level.
    bodySprite = game.createSprite(3076, 3073, 0);

    /**
     * The tutorial hand is only loaded up to the first stage
     */
    if (stage <= 1) {
      tutorialHand = game.createSprite(3077, 3074, 1);
    }

    // The player stands a 26th of the width in from the left edge, halfway down the screen.
    int movementX = game.screenWidth2 / 26;
    int movementY = game.screenHeight2 / 2;
    player = new Sprite(
       0, movementX, movementY, 0, 3, 1036, 1026, 100, (byte) -128, game);

    // iconOffsetX, staffX and muzzleY read player.frontFrame, so they must stay after the
    // player is created.
    iconOffsetX = (short) (player.frontFrame.offsetX + 28
       * game.scaleX);
    staffX = (short) (player.frontFrame.offsetX
       + game.scaleWidth(5));

    staffLength = (short) (29 * game.scaleX);
    // Bullets may run a fifteenth of the width past the right edge before updateBullets drops
    // them.
    bulletMaxX = (short) (game.screenWidth2 + game.screenWidth2 / 15);
    muzzleY = (player.frontFrame.offsetY);

    // Type 6 and 7 projectiles strike the wall 50 scaled pixels from the left.
    landingX = (int) (50 * game.scaleX);

    // gridCells has six rows of five ints. Rows 0 to 2, 4 and 5 are filled by the measuring loop
    // below, and row 3 is set by hand.
    gridCells = new int[6][5];

    /*
     Define entity parameters
      */
    UnitStats unit0 = new UnitStats(
       10, 10000, 1, 5, 10, 3, 3000, 18433, 18432, 19457, 19456);
    // Template fields read elsewhere: cost, reward and spriteMode go to createSprite, and unitType
    // is the budget cost. delay spaces the rows of a formation, reach, spawnX and maxHealth define
    // the walk path, range is the damage dealt, and cooldown the strike interval. facing pays
    // coins, stance picks the strike sound, team the death sound, and level multiplies the stun
    // time.
    unitTypes = new UnitStats[6];
    unitTypes[0] = unit0;
    unitTypes[0].idleFrame = 6;
    unitTypes[0].moveFrameFirst = 2;
    unitTypes[0].moveFrameSecond = 3;
    unitTypes[0].moveFrameThird = 4;
    unitTypes[0].altFrame = 11;
    unitTypes[0].startFrame = 0;
    unitTypes[0].actionFrameFirst = 7;
    unitTypes[0].actionFrameSecond = 8;
    unitTypes[0].actionFrameThird = 9;
    unitTypes[0].delay = 1000;
    // Final x of the walk, where the unit strikes the wall.
    unitTypes[0].reach = (int) (110 * game.scaleX);
    // moveAlongPath places a unit at reach + spawnX * tick / maxHealth, so with tick at maxHealth
    // it stands 90 scaled pixels past the right edge. Example: width 800, scale 1 gives reach 110,
    // spawnX 780 and a start x of 890.
    unitTypes[0].spawnX = (int) (game.screenWidth2
       - unitTypes[0].reach + 90 * game.scaleX);
    // facing is the coins paid when this type is dispatched, stance the sound played as it
    // strikes, and team the sound played when it dies.
    unitTypes[0].facing = 6;
    unitTypes[0].stance = 10;
    unitTypes[0].team = 8;

    unitTypes[1] = new UnitStats(
       8, 7000, 3, 1, 0, 3, 2500, 17409, 17408, 17409, 17408);
    unitTypes[1].idleFrame = 2;
    unitTypes[1].moveFrameFirst = 6;
    unitTypes[1].moveFrameSecond = 5;
    unitTypes[1].moveFrameThird = 7;
    unitTypes[1].altFrame = 4;
    unitTypes[1].startFrame = 8;
    unitTypes[1].actionFrameFirst = 9;
    unitTypes[1].actionFrameSecond = 10;
    unitTypes[1].actionFrameThird = 11;
    unitTypes[1].delay = 700;
    unitTypes[1].reach = (int) (84 * game.scaleX);
    unitTypes[1].spawnX = (int) (game.screenWidth2
       - unitTypes[1].reach + 60 * game.scaleX);
    unitTypes[1].facing = 5;
    unitTypes[1].stance = 10;
    unitTypes[1].team = 6;

    unitTypes[2] = new UnitStats(
       14, 13000, 1, 5, 10, 3, 3000, 20481, 20480, 21505, 21504);
    unitTypes[2].idleFrame = 6;
    unitTypes[2].moveFrameFirst = 2;
    unitTypes[2].moveFrameSecond = 3;
    unitTypes[2].moveFrameThird = 4;
    unitTypes[2].altFrame = 11;
    unitTypes[2].startFrame = 0;
    unitTypes[2].actionFrameFirst = 7;
    unitTypes[2].actionFrameSecond = 8;
    unitTypes[2].actionFrameThird = 9;
    unitTypes[2].delay = 1200;
    unitTypes[2].reach = (int) (107 * game.scaleX);
    unitTypes[2].spawnX = (int) (game.screenWidth2
       - unitTypes[2].reach + 70 * game.scaleX);
    unitTypes[2].facing = 7;
    unitTypes[2].stance = 9;
    unitTypes[2].team = 7;

    unitTypes[3] = new UnitStats(
       14, 6000, 4, 7, 5, 3, 2500, 15361, 15360, 16385, 16384);
    unitTypes[3].idleFrame = 8;
    unitTypes[3].moveFrameFirst = 0;
    unitTypes[3].moveFrameSecond = 1;
    unitTypes[3].moveFrameThird = 2;
    unitTypes[3].altFrame = 6;
    unitTypes[3].startFrame = 3;
    unitTypes[3].actionFrameFirst = 9;
    unitTypes[3].actionFrameSecond = 10;
    unitTypes[3].actionFrameThird = 11;
    unitTypes[3].delay = 1200;
    // Type 3 stops a third of the width short of the right edge, at 534 for width 800, and from
    // there throws type 7 projectiles at the wall.
    unitTypes[3].reach = game.screenWidth2 - game.screenWidth2 / 3;
    unitTypes[3].spawnX = (int) (game.screenWidth2
       - unitTypes[3].reach + 100 * game.scaleX);
    unitTypes[3].facing = 5;
    unitTypes[3].stance = 4;
    unitTypes[3].team = 5;
    // The stun a bullet gives is maxHealth * level * attackRate, so this type's level 2 enters
    // that product.
    unitTypes[3].level = 2;

    // Type 4 is the hopping boss. spawnBoss attaches its edge models.
    unitTypes[4] = new UnitStats(
       0, 10000, 0, 0, 0, 10, 3000, 6145, 6144, 7170, 7168);
    unitTypes[4].idleFrame = 1;
    unitTypes[4].altFrame = 2;
    unitTypes[4].delay = 1000;
    unitTypes[4].reach = (int) (130 * game.scaleX);
    unitTypes[4].spawnX = (int) (game.screenWidth2
       - unitTypes[4].reach + 130 * game.scaleX);
    unitTypes[4].facing = 10;

    // Row 3 is set by hand: a box 27 scaled pixels wide and 56 tall, starting 9 left of and 56
    // above the unit's position.
    gridCells[3] = new int[5];
    gridCells[3][0] = (int) (-9 * game.scaleX);
    gridCells[3][1] = (int) (-56 * game.scaleY);
    gridCells[3][2] = (int) (27 * game.scaleX);
    gridCells[3][3] = (int) (56 * game.scaleY);
    gridCells[3][4] = 0;

    // Type 5 is the lane-jumping boss.
    unitTypes[5] = new UnitStats(
       0, 10000, 0, 0, 0, 10, 3000, 14337, 14336, 11265, 11264);
    unitTypes[5].delay = 1000;
    unitTypes[5].idleFrame = 6;
    unitTypes[5].altFrame = 11;
    unitTypes[5].reach = game.screenWidth2 / 5;
    unitTypes[5].spawnX = (int) (game.screenWidth2
       - unitTypes[5].reach + 130 * game.scaleX);
    unitTypes[5].facing = 10;

    // Measure the bounds of the unit sheets into their grid rows; row 3 is set by hand above
    for (int slot = 0; slot < 6; slot += (slot == 2) ? 2 : 1) {
      // Each type's sheet is loaded as a sprite just to take its bounds. Its gridCells row is
      // passed to measure for checkHit.
      SpriteBounds sheetSprite = game.createSprite(
         unitTypes[slot].cost, unitTypes[slot].reward, unitTypes[slot].spriteMode).getBounds();
      sheetSprite.measure(0, gridCells[slot], 0);
    }
    panelX = game.screenWidth2 - panelMargin + 20;


    // Magic buttons are three squares of 60 scaled pixels in a row from the bottom-right corner,
    // with 10-pixel gaps. With width 800, height 480 and scale 1: leftBadge x 730, rightBadge 660,
    // backBadge 590, all at y 420.
    int size = (int) (60 * game.scaleX);
    int buttonY = game.screenHeight2 - size;
    int gap = (int) (10 * game.scaleX);
    int rightX = game.screenWidth2 - gap - size;
    leftBadge = new Panel(rightX, buttonY, size, size, (byte) 17);
    int middleX = rightX - gap - size;
    rightBadge = new Panel(middleX, buttonY, size, size, (byte) 18);
    int backX = middleX - gap - size;
    backBadge = new Panel(backX, buttonY, size, size, (byte) 19);
    int zoneSize = (int) (61 * game.scaleX);
    // The magic target box (updateBox, triggerAttack) in unscaled units: an enemy's feet fit in
    // it, those in two neighbouring lanes too, while its top stays within maxDragLength (where a
    // release fires) for the tutorial's cat in lane 5.
    baseSize = 60;
    // the box the tutorial shows at its demo hand before any magic was aimed
    boxWidth = (int) (baseSize * game.scaleX);
    boxHeight = (int) (baseSize * game.scaleY);
    int zoneY = game.screenHeight2 / 2 - zoneSize / 2;
    // bossZone is a square at the left edge, centred vertically, and dragZone the bottom-left
    // square used as the MP refill button.
    bossZone = new Panel(0, zoneY, zoneSize, zoneSize, (byte) 19);
    dragZone = new Panel(0, game.screenHeight2 - zoneSize, zoneSize, zoneSize, (byte) 19);
    // Pause panel: from 5 scaled pixels below the top to below the header and footer images, and
    // from 65 scaled pixels in to 50 short of the right edge.
    int roundTop = game.scaleHeight(5);
    int side1 = game.scaleWidth(50);
    float roundLeft = side1 + game.scaleWidth(15);
    float roundRight = game.screenWidth2 - side1;
    float roundBottom = roundTop + headerBox.getHeight() + footerBox.getHeight() + game.scaleHeight(15);
    roundRect = new RectF(roundLeft, roundTop, roundRight, roundBottom);
    roundPaint = new Paint();
    // ARGB colour: black at about half opacity.
    roundPaint.setColor(0x88000000);
    roundPaint.setAntiAlias(true);
    // The per-level state depends on everything set above, so initLevel runs last.
    initLevel();

  }
    /**
     * Resets the level. It derives costs and damage from the equipped spells and owned abilities,
     * clears bullets and effects, sizes the spawn queue and lane stacks, and rolls the spawn
     * schedule. Stage 1 instead queues one unit and starts the tutorial.
     */
    final void initLevel()
    {
        bonusA = 0;
        // Reload the banner only when the equipped weapon has changed.
        if (lastLevelId != game.equippedWeaponIndex)
        {
            // Weapons come in families by index modulo 3, with index / 3 as the level. Example
            // index 7: 7 % 3 = 1, so bulletDamage is 0 and the banner id is 23552 + 2 - 1 = 23553.
            if (game.equippedWeaponIndex % 3 == 0)
            {
                bulletDamage = 2;
                if (game.equippedWeaponIndex == 0)
                    bulletDamage = 0;
                banner = game.equippedWeaponIndex == 0 ? DataArchive.getSprite(23582) : DataArchive.getSprite(23562 + (game.equippedWeaponIndex / 3) - 1);
            }
            else if (game.equippedWeaponIndex % 3 == 1)
            {
                bulletDamage = 0;
                if (game.equippedWeaponIndex == 1)
                    bulletDamage = 1;
                banner = game.equippedWeaponIndex == 1 ? DataArchive.getSprite(23583) : DataArchive.getSprite(23552 + (game.equippedWeaponIndex / 3) - 1);
            }
            else if (game.equippedWeaponIndex % 3 == 2)
            {
                bulletDamage = 1;
                banner = game.equippedWeaponIndex == 2 ? DataArchive.getSprite(23584) : DataArchive.getSprite(23572 + (game.equippedWeaponIndex / 3) - 1);
            }
            DataArchive.clearCache();
        }
        lastLevelId = game.equippedWeaponIndex;

        // Flags for empty spell slots.
        spellCEmpty = (game.selectedSpellC == -1) ? true : false;
        spellBEmpty = (game.selectedSpellB == -1) ? true : false;

        // Example: spell 2 at level 3 of 10 costs 70 - 90 / 10 = 61 MP.
        if (game.selectedSpellC == 2)
        {
            // For the first half of the levels the MP cost shrinks with level. Above half it stays
            // at the half-level cost: 70 - 15 = 55.
            if (spells[2].level <= (spells[2].maxLevel / 2))
                attack0Cost = (short)(70 - (spells[2].level * 30 / spells[2].maxLevel));
            else
                attack0Cost = 55;
        }
        else if (game.selectedSpellC == 6)
        {
            if (spells[6].level <= (spells[6].maxLevel / 2))
                attack0Cost = (short)(100 - (spells[6].level * 30 / spells[6].maxLevel));
            else
                attack0Cost = 85;
        }
        else if (game.selectedSpellC == 10)
        {
            if (spells[10].level <= (spells[10].maxLevel / 2))
                attack0Cost = (short)(125 - (spells[10].level * 30 / spells[10].maxLevel));
            else
                attack0Cost = 110;
        }
        // Spell B sets both attack1Cost and sleepDamage. With spell 7 at level 4, sleepDamage =
        // 3 + 8 = 11.
        if (game.selectedSpellB == 3)
        {
            if (spells[3].level <= (spells[3].maxLevel / 2))
                attack1Cost = (short)(45 - (spells[3].level * 20 / spells[3].maxLevel));
            else
                attack1Cost = 35;
            // Spell 3 uses its own level as sleepDamage; spell 11 at level 2 gives 6 + 6 = 12.
            sleepDamage = spells[3].level;
        }
        else if (game.selectedSpellB == 7)
        {
            if (spells[7].level <= (spells[7].maxLevel / 2))
                attack1Cost = (short)(85 - (spells[7].level * 20 / spells[7].maxLevel));
            else
                attack1Cost = 75;
            sleepDamage = 3 + (spells[7].level * 2);
        }
        else if (game.selectedSpellB == 11)
        {
            if (spells[11].level <= (spells[11].maxLevel / 2))
                attack1Cost = (short)(110 - (spells[11].level * 30 / spells[11].maxLevel));
            else
                attack1Cost = 95;
            sleepDamage = 6 + (spells[11].level * 3);
        }
        if (game.selectedSpellA == 1)
        {
            if (spells[1].level <= (spells[1].maxLevel / 2))
                attack2Cost = (short)(38 - (spells[1].level * 20 / spells[1].maxLevel));
            else
                attack2Cost = 28;
            // Bark damage values: spell 1 at level 3 gives 3 (3.9 truncated), spell 5 at level 2
            // gives 7, spell 9 at level 2 gives 12.
            attackDamage = (int)(spells[1].level * 1.3f);
        }
        else if (game.selectedSpellA == 5)
        {
            if (spells[5].level <= (spells[5].maxLevel / 2))
                attack2Cost = (short)(73 - (spells[5].level * 20 / spells[5].maxLevel));
            else
                attack2Cost = 63;
            attackDamage = (int)(spells[5].level * 1.5) + 4;
        }
        else if (game.selectedSpellA == 9)
        {
            if (spells[9].level <= (spells[9].maxLevel / 2))
                attack2Cost = (short)(100 - (spells[9].level * 30 / spells[9].maxLevel));
            else
                attack2Cost = 85;
            attackDamage = (int)(spells[9].level * 2.5) + 7;
        }
        attackCount = hitCount = 0;
        // The per-level setup below depends on stage, so setStage runs first with the current
        // stage.
        setStage(stage);

        freeze = 0;

        elapsedTicks = 0;

        // Empty the pool.
        pool.top = -1;
        // The slots are nulled as well as top reset, so no bullet object from the previous level
        // stays referenced.
        for (int i = 0; i < pool.particles.length; i++)
            pool.particles[i] = null;

        stopped = breached = false;

        // This pass uses the MP values of the previous level; setMp below runs it again with the
        // new ones.
        refreshStatus();

        mode = 0;
        bonusLevel = 0;
        scrollX = 0;
        scrollY = 0;
        // Starts at 0 and is set to the number of queued units once the schedule is built.
        setEnemiesLeft(0);
        touchX = touchY = 0;
        pointerDown = bossPhase = false;
        hasShield = false;
        // The effective level is level plus bonus, capped at maxLevel. With level 6 and bonus 2 it
        // is 8, so lavaDamage = 8 / 4 + 5 = 7.
        int i = abilities[6].level + abilities[6].bonusLevel;
        if (i > abilities[6].maxLevel)  i = abilities[6].maxLevel;
        lavaDamage = (short)((i / 4) + 5);
        // At the capped maximum level the height is 61 * scale and the interval is 2000 - 1500 =
        // 500.
        bodySprite.height = (short)(61.0F * game.scale * i / abilities[6].maxLevel);
        // Example at effective level 25 of 50: lavaInterval 2000 - 750 = 1250 ms, lavaDamage 25 /
        // 4 + 5 = 11, and the lava half of 61 scaled pixels tall.
        lavaInterval = (short)(2000 - (1500 * i / abilities[6].maxLevel));

        // Example: ability 4 at level 5 of 50 with no bonus gives 5 / 65 = 0.077, plus 0.02 makes
        // about 0.097. At level 0 it stays 0, so a bullet gives no stun time.
        attackRate = (float)((abilities[4].level + abilities[4].bonusLevel) / (abilities[4].maxLevel * 1.3));
        if (attackRate > 0)
            attackRate = (float)(attackRate + 0.02);
        pushRatio = (abilities[5].level + abilities[5].bonusLevel) / (float)abilities[5].maxLevel;
        // currentTier() is read here, before difficultyTier is recomputed below. With pushRatio
        // 0.5 and tier 3: 20 + 35 * 0.5 * 2 = 55.
        pushDamage = (short)(20 + (35 * pushRatio * (5 - currentTier())));

        shotCount = (short)(abilities[7].level + 1);
        // Ability 7's percent is the strength of the partial extra shot, raised 10 per bonus
        // level.
        extraShotPercent = (short)(abilities[7].percent + (abilities[7].bonusLevel * 10));
        // A percent of 100 or more becomes one extra whole shot with no partial strength. Percent
        // 90 with bonus 1 gives 100, so extraShotPercent becomes 0 and shotCount grows by one.
        if (extraShotPercent >= 100)
        {
            extraShotPercent = 0;
            shotCount++;
        }
        // All cooldowns and effect lists restart idle, so no attack from the previous level
        // carries over.
        attack0Cooldown = attack1Cooldown = attack2Cooldown = 0;
        attackStartedB = 0;
        fallingItems = null;
        attackStartedA = 0;
        bottomEffects = null;
        attackStartedC = 0;
        activeEffects = null;

        // Stages 1 and 2 roll only kind 0, stages 3 and 4 kinds 0 and 1, stages 5 to 31 kinds 0 to
        // 2, and stage 32 on adds kind 3.
        if (stage < 3)  difficultyTier = 1;
        else if (stage < 5) difficultyTier = 2;
        else if (stage < 32) difficultyTier = 3;
        else if (stage >= 32)  difficultyTier = 4;
        targeting = false;
        targetConfirmed = false;

        // Wall health is 100 plus 10 per ability 2 level, so level 3 gives 130.
        setWallHealth(100 + (abilities[2].level * 10));
        // baseHealth is expected to be set by setWallHealth, so it is copied only after that call.
        baseMaxHealth = baseHealth;
        // setMp refreshes the attack locks against the costs computed above, so those costs must
        // be set first.
        setMp(100 + (spells[0].level * 20));
        maxMp = currentMp;
        // Base gap between groups. Stage 10 gives 2300, so computeSpawnOffset adds the delay plus
        // 1150 plus up to 1149 ms.
        spawnGap = 2000 + (stage * 30);
        i = abilities[1].level + abilities[1].bonusLevel;
        // Lower fireInterval for higher effective levels, in three slopes. i = 3 gives 610, i = 4
        // gives 580, i = 5 gives 560, i = 9 gives 480, i = 10 gives 468.
        if (i == 1) fireInterval = 850;
        else if (i == 2) fireInterval = 700;
        else if (i < 5) fireInterval = (short)(700 - (i * 30));
        else if (i < 10)
        {
            i -= 4;
            fireInterval = (short)(580 - (i * 20));
        }
        else
        {
            i -= 9;
            fireInterval = (short)(480 - (i * 12));
        }
        baseDamage = abilities[0].level + abilities[0].bonusLevel + 3;
        // Hit points per type for this stage, from computeStat.
        unitTypes[0].health = computeStat(0);
        unitTypes[1].health = computeStat(1);
        unitTypes[2].health = computeStat(2);
        unitTypes[3].health = computeStat(3);
        unitTypes[4].health = computeStat(4);
        unitTypes[5].health = computeStat(5);
        itemIndex = 0;

        // Spawn budget for this level.
        spawnBudget = (stage == 1) ? 10 : ((stage * 22) + 80);
        // score counts queued units from 0 again, since spawnUnit uses it as the next queue index.
        score = 0;

        // Queue size is the budget divided by type 1's cost, plus 30 spare. Every tenth stage adds
        // 3, and from stage 300 one more per hundred stages above 200; stage 400 adds 3 + 2 = 5.
        i = (spawnBudget / unitTypes[1].unitType) + 30;
        if (stage % 10 == 0)
        {
            i += 3;
            if (stage >= 300)
                i += ((stage - 200) / 100);
        }
        units = null;
        // Each lane stack holds three times the queue size, leaving room for units that spawnChild
        // adds directly.
        units = new Sprite[i];
        for (int f = 0; f < layers.length; f++)
        {
            layers[f] = null;
            layers[f] = new IndexStack(i * 3);
        }

        aiming = false;

        player.frontFrame.setSprite(player.x);
        angle = 0;
        startWallHealth = baseHealth;

        spawnTime = firstPending = 0;
        gridWidth = game.screenWidth2;
        if (stage == 1)
        {
            // Tutorial level: a single unit and a back button.
            spawnUnit((byte)0, spawnTime, 5);
            game.buttons = new Panel[1];
            // A single back button at the right edge, halfway up, advances the tutorial overlays.
            game.buttons[0] = new Panel(game.screenWidth2 - game.backButtonImage.getWidth(), game.screenHeight2 / 2 - game.backButtonImage.getHeight(), game.backButtonImage.getWidth(), game.backButtonImage.getHeight(), (byte)8);
            game.pulseScale = 1.0f;
            tutorialStep = 1;
            // The tutorial opens paused on its first overlay, and update's paused branch runs the
            // steps.
            paused = true;
            tutorialUnits = new Sprite[2];
            // The tutorial watches the one queued unit, which stays in units until spawnDue moves
            // it into lane 5.
            tutorialUnits[0] = units[0];
        }
        else
        {
            // Spawning stops when the budget runs out or a group can no longer be afforded.
            // spawnTime is the running spawn time, advanced after each group.
            while (spawnBudget > 0)
            {
                // Kind from 0 to difficultyTier - 1.
                byte kind = (byte)game.randomInt(difficultyTier);
                // Upper bound of the group size grows with the stage.
                int maxCount;
                // Example: stage 25 falls to the last case and gets groups of up to 12.
                if (stage == 2)  maxCount = 2;
                else if (stage < 4)  maxCount = 3;
                else if (stage < 6)  maxCount = 4;
                else if (stage < 8)  maxCount = 5;
                else if (stage < 10)  maxCount = 6;
                else if (stage < 13)  maxCount = 7;
                else if (stage < 15)  maxCount = 8;
                else if (stage < 18)  maxCount = 9;
                else  maxCount = stage / 2;

                // Group size from 1 to maxCount.
                int count = game.randomInt(maxCount) + 1;

                // Later stages favour larger groups.
                if (stage > 100)
                {
                    // Example at stage 120 with maxCount 60: a roll above 30 becomes 45 plus up to
                    // 15, so large groups land between 45 and 60.
                    if (count > (maxCount / 2))
                    {
                        count = maxCount * 3 / 4;
                        count += game.randomInt((maxCount / 4) + 1);
                    }
                }

                // Do not exceed the remaining budget.
                if (spawnBudget - (unitTypes[kind].unitType * count) < 0)
                {
                    // Only as many as the budget still buys, and kind 3 groups are halved again.
                    count = (spawnBudget / unitTypes[kind].unitType);
                    if (kind == 3) count /= 2;
                }
                // A count of zero ends the schedule even when a cheaper kind could still be
                // afforded.
                if (count <= 0)  break;
                // A single unit takes a random lane and is followed by the full group gap.
                if (count == 1)
                {
                    spawnUnit(kind, spawnTime, -1);
                    spawnTime += computeSpawnOffset(kind);
                    continue;
                }

                // Collect the formations allowed for this group size.
                boolean[] flags = new boolean[moveFive];
                // The row formation 1 is always allowed, the column 0 only for groups under 15,
                // the pattern 2 by enabledFlags, and one mirrored formation by divisibility; k
                // counts the allowed ones. The roll below k steps forward to the next allowed
                // flag. Example group of 12: flags 0, 1 and 4, k is 3, and a roll of 2 moves on to
                // formation 4.
                flags[1] = true;
                int k = 1;
                if (count < 15)
                {
                    flags[0] = true;
                    k = 2;
                }
                if (enabledFlags[count % 26])
                {
                    k++;
                    flags[2] = true;
                }
                if (count > 8 && count % 4 == 0)
                {
                    k++;
                    flags[4] = true;
                }
                else if (count % 2 == 0 && count > 3)
                {
                    k++;
                    flags[3] = true;
                }
                // Pick a random allowed formation.
                int retr = game.randomInt(k);
                while (! flags[retr % 7])  retr++;

                // Occasionally mix unit kinds within one row formation.
                boolean ra = false;
                if (stage > 30)
                {
                    byte g = (byte)game.randomInt(10);
                    if (g == 9)  ra = true;
                }

                if (retr == 0) // single column in the middle lane
                {
                    for (int j = 0; j < count; j++)
                    {
                        // Each unit in the column spawns one delay after the previous one.
                        spawnUnit(kind, spawnTime, 3);
                        spawnTime += unitTypes[kind].delay;
                    }
                }
                else if (retr == 1) // rows across the lanes
                {
                    int lanes = 7;
                    if (count < 7)  lanes = count;
                    // With mixed kinds, each of the first seven lanes keeps its kind in every row,
                    // because types is indexed by j % 7.
                    byte[] types = new byte[lanes];
                    if (ra)
                    {
                        for (int j = 0; j < types.length; j++)
                            types[j] = (byte)game.randomInt(difficultyTier);
                    }
                    for (int j = 0; j < count; j++)
                    {
                        if (ra)  kind = types[j % 7];
                        // Every seventh unit starts a new row one spacing further on. Units in the
                        // same row share spawnTime.
                        if (j != 0 && j % 7 == 0)  spawnTime += unitTypes[kind].delay;
                        // Example group of 10: seven units share one time in lanes 3, 2, 4, 1, 5,
                        // 0, 6, then one delay later three more go to lanes 3, 2 and 4.
                        spawnUnit(kind, spawnTime, laneOrder[j % 7]);
                    }
                }
                else if (retr == 2) // predefined lane patterns
                {
                    // Example group of 6: lane 3 at time t, lanes 2, 4 and 3 at t plus one delay,
                    // lanes 1 and 5 at t plus two. The clock still advances past the partial last
                    // row.
                    int laneMax = 0;
                    for (int f = 0; f < lanePatterns.length; f++)
                    {
                        if (laneMax >= count) break;
                        for (int p = 0; p < lanePatterns[f].length; p++)
                        {
                            if (laneMax >= count)  break;
                            spawnUnit(kind, spawnTime, lanePatterns[f][p]);
                            laneMax++;
                        }
                        spawnTime += unitTypes[kind].delay;
                    }
                }
                else if (retr == 3) // two mirrored lanes
                {
                    int laneMin, laneMax;
                    // Each lane pair sums to 6, so the two lanes mirror around the middle lane 3.
                    // Each step places two of the count units at the same position.
                    int f = game.randomInt(3);
                    if (f == 0)
                    {
                        laneMax = 6;
                        laneMin = 0;
                    }
                    else if (f == 1)
                    {
                        laneMax = 5;
                        laneMin = 1;
                    }
                    else if (f == 2)
                    {
                        laneMax = 4;
                        laneMin = 2;
                    }
                    else
                    {
                        laneMax = laneMin = 0;
                    }
                    // An odd count drops its last unit because only count / 2 pairs are placed, so
                    // 7 places 6.
                    for (int j = 0; j < count / 2; j++)
                    {
                        spawnUnit(kind, spawnTime, laneMin);
                        spawnUnit(kind, spawnTime, laneMax);
                        spawnTime += unitTypes[kind].delay;
                    }
                }
                else if (retr == 4) // outer lanes plus a mirrored pair
                {
                    // Only groups above 8 that divide by 4 reach this formation, so count / 4
                    // steps place every unit.
                    int laneMax, laneMin;
                    int f = game.randomInt(2);
                    if (f == 0)
                    {
                        laneMin = 1;
                        laneMax = 5;
                    }
                    else if (f == 1)
                    {
                        laneMin = 2;
                        laneMax = 4;
                    }
                    else
                        laneMax = laneMin = 0;
                    // Each step places four of the count units: both outer lanes plus a mirrored
                    // inner pair.
                    for (int j = 0; j < count / 4; j++)
                    {
                        spawnUnit(kind, spawnTime, 0);
                        spawnUnit(kind, spawnTime, laneMin);
                        spawnUnit(kind, spawnTime, laneMax);
                        spawnUnit(kind, spawnTime, 6);
                        spawnTime += unitTypes[kind].delay;
                    }
                }
                // Gap after each group: the kind's delay, plus half spawnGap, plus a random part
                // below half spawnGap.
                spawnTime += computeSpawnOffset(kind);
            }
        }
        // Every queued unit counts as an enemy left.
        setEnemiesLeft(score);
        // Starts the stage-start drop animation with the same values prepareBoss uses.
        countdown = 1500;
        amplitude = 0.01f;
        bounceFactor = 0.5f;
        bounceVelocity = game.screenHeight2;
        bounceOffset = game.screenHeight2 / 2;
    }

    /**
     * Recounts the purchasable abilities, spells and weapons and
     * updates the availability flag of each one.
     */
    final void countUnlocked()
    {
        // The local score holds the equipped weapon index and hides the score field inside this
        // method.
        int i, score;
        score = game.equippedWeaponIndex;

        // The three counters are rebuilt from zero on each call.
        game.affordableUpgrades = 0;
        game.affordableSpells = 0;
        game.affordableStaffs = 0;

        for (i = 0; i < abilities.length; i++)
        {
            if (updateAvailability(abilities[i], false)) game.affordableUpgrades++;
        }

        for (i = 0; i < spells.length; i++)
        {
            if (updateAvailability(spells[i], false)) game.affordableSpells++;
        }

        // Weapons up to the equipped one are never offered.
        for (i = 0; i < (score + 1); i++)
            achievements[i].available = false;
        // Weapons past the equipped one skip the owned and free checks; only disabled and the
        // price against gems or coins decide.
        for (i = (score + 1); i < achievements.length; i++)
        {
            if (updateAvailability(achievements[i], true)) game.affordableStaffs++;
        }
    }

    // Marks the item available if it can be bought with the current funds.
    private boolean updateAvailability(Perk ability, boolean isWeapon)
    {
        ability.available = false;
        // Other perks must be unowned and have a non-zero price. Premium items are priced in gems,
        // the rest in coins.
        if (!ability.disabled && (isWeapon || (!ability.owned && (ability.price != 0))))
        {
            if (ability.premium)
            {
                if (ability.price <= game.platform2.gems)
                    ability.available = true;
            }
            else
            {
                if (ability.price <= game.platform2.coins)
                    ability.available = true;
            }
        }
        return ability.available;
    }

    /** Spawns the bosses for the current stage. */
    private void spawnWave()
    {
        int i = 0;
        // difficulty is 0 on stage 10, 1 on the other stages up to 30, and 2 after that.
        difficulty = 2;
        if (stage <= 30)
        {
            difficulty = (stage == 10) ? (byte)0 : (byte)1;
            if (stage == 20)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
            }
        }
        else
        {
            // Past stage 30, the boss kind and background switch every fifty stages and the count
            // rises by one each hundred. Stage 80 brings two type 4 bosses, stage 150 three, stage
            // 990 eleven.
            if (stage == 40)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage == 50)
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
            }
            else if (stage <= 70)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage <= 90)
            {
                game.switchBackground((byte)4);
                spawnBoss((byte)4);
                spawnBoss((byte)4);
            }
            else if (stage <= 140)
            {
                game.switchBackground((byte)5);
                spawnBoss((byte)5);
                spawnBoss((byte)5);
            }
            else if (stage <= 190)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 3; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 240)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 3; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 290)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 4; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 340)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 4; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 390)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 5; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 440)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 5; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 490)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 6; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 540)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 6; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 590)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 7; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 640)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 7; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 690)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 8; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 740)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 8; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 790)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 9; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 840)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 9; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 890)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 10; i++)
                    spawnBoss((byte)4);
            }
            else if (stage <= 940)
            {
                game.switchBackground((byte)5);
                for (i = 0; i < 10; i++)
                    spawnBoss((byte)5);
            }
            else if (stage <= 990)
            {
                game.switchBackground((byte)4);
                for (i = 0; i < 11; i++)
                    spawnBoss((byte)4);
            }
            else if (stage > 990)
            {
                game.switchBackground((byte)5);
                // The bound is re-rolled on every iteration.
                for (i = 0; i < game.randomInt((stage - 999) / 10) + 12; i++)
                    spawnBoss((byte)5);
            }
        }
    }

    // Spawns one boss of the given kind and sets its timers.
    private void spawnBoss(byte kind)
    {
        if (kind == 4)
        {
            // Bosses skip the queue: spawnChild puts them straight into lane 3 (type 4) or lane 4
            // (type 5) and raises enemiesLeft.
            Sprite u = spawnChild((byte)4, null, 3);
            // Extra models read by the play helpers: edgeTop for attacks and edgeBottom for casts.
            // Type 5 also gets edgeLeft for playDie and edgeRight for the stun that triggerAttack
            // applies.
            u.edgeTop = game.getModel(4097, 4096);
            u.edgeBottom = game.getModel(5121, 5120);
        }
        else if (kind == 5)
        {
            Sprite u = spawnChild((byte)5, null, 4);
            u.edgeTop = game.getModel(8193, 8192);
            u.edgeBottom = game.getModel(10241, 10240);
            u.edgeLeft = game.getModel(9217, 9216);
            u.edgeRight = game.getModel(12289, 12288);
        }
    }

    /** Sets the title and description of the next upgrade of an ability. */
    final void describePerk(short listIndex)
    {
        // Each hint names level + 1, the level after the next purchase.
        if (listIndex == 3)
        {
            abilities[listIndex].hintLine1 = "Increase Chance To";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append(abilities[listIndex].percent + 4).append("% and Lvl To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 5)
        {
            abilities[listIndex].hintLine1 = "Increase Push";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Distance To Level ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 4)
        {
            abilities[listIndex].hintLine1 = "Increase Push";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Back To Level ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 0)
        {
            abilities[listIndex].hintLine1 = "Increase Strength";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 1)
        {
            abilities[listIndex].hintLine1 = "Increase Speed";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 2)
        {
            abilities[listIndex].hintLine1 = "Increase Health";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
        else if (listIndex == 7)
        {
            // Multiple Shots: the first line names the shot after the current ones. The second
            // shows the partial shot's next strength, or 20 percent once it has reached 100.
            if (abilities[listIndex].level < 2 && abilities[listIndex].percent != 100) abilities[listIndex].hintLine1 = "A 2nd Shot";
            else if (abilities[listIndex].level < 3 && (abilities[listIndex].percent != 100 || abilities[listIndex].level == 1)) abilities[listIndex].hintLine1 = "A 3rd Shot";
            else if (abilities[listIndex].percent == 100) abilities[listIndex].hintLine1 = (new StringBuilder()).append("A ").append(abilities[listIndex].level + 2).append("th Shot").toString();
            else
                abilities[listIndex].hintLine1 = (new StringBuilder()).append("A ").append(abilities[listIndex].level + 1).append("th Shot").toString();
            abilities[listIndex].hintLine2 = (abilities[listIndex].percent < 100) ? (new StringBuilder()).append("At ").append(abilities[listIndex].percent + 10).append("% Strength").toString() : "At 20% Strength";
        }
        else if (listIndex == 6)
        {
            abilities[listIndex].hintLine1 = "Upgrade Lava";
            abilities[listIndex].hintLine2 = (new StringBuilder()).append("Level To ").append(abilities[listIndex].level + 1).toString();
        }
    }

	/**
	 * Loads the upgrade, magic spell and weapon presets.
	 */
	final void loadCatalog() {
		// A fresh catalog: every tab marked seen, only spell 1 equipped in slot A, slots B and C
		// empty, and weapon 0 equipped.
		game.upgradeTabSeen = true;
		game.magicTabSeen = true;
		game.weaponTabSeen = true;
		game.selectedSpellB = -1;
		game.selectedSpellA = 1;
		game.selectedSpellC = -1;
		game.equippedWeaponIndex = 0;

		/*
		 * ------------
		 * | UPGRADES |
		 * ------------
		 */

		for (int i = 0; i < abilities.length; i++) {
			// New Perk objects replace any earlier ones, so previous levels and ownership are not
			// kept.
			abilities[i] = new Perk();
		}
		for (int i = 0; i < spells.length; i++) {
			spells[i] = new Perk();
		}
		for (int i = 0; i < achievements.length; i++) {
			achievements[i] = new Perk();
		}

		abilities[0].kind = 1;
		abilities[0].name = "Strength";
		abilities[0].description = "Increase your attack damage.";
		abilities[0].price = 150;
		abilities[1].kind = 1;
		abilities[1].name = "Speed";
		abilities[1].description = "Increase shooting speed.";
		abilities[1].price = 150;
		abilities[1].maxLevel = 50;
		abilities[2].kind = 1;
		abilities[2].name = "Wall Health";
		abilities[2].description = "Upgrade your health points.";
		abilities[2].price = 1000;
		abilities[3].kind = 0;
		abilities[3].name = "Direct Hit";
		abilities[3].description = "Upgrade your chance of double damage.";
		abilities[3].price = 1500;
		abilities[3].prerequisites = new short[1][2];
		abilities[3].prerequisites[0][0] = 0;
		abilities[3].prerequisites[0][1] = 3;
		abilities[3].requiresUnlock = true;
		abilities[3].maxLevel = 100;
		abilities[4].kind = 0;
		abilities[4].name = "Push Back";
		abilities[4].description = "A hit pushes an enemy back.";
		abilities[4].price = 1700;
		abilities[4].prerequisites = new short[1][2];
		abilities[4].prerequisites[0][0] = 1;
		abilities[4].prerequisites[0][1] = 3;
		abilities[4].requiresUnlock = true;
		abilities[4].maxLevel = 50;
		abilities[5].kind = 0;
		abilities[5].name = "Wall Push";
		abilities[5].description = "Touch the wall to activate Wall Push ability.";
		abilities[5].price = 4000;
		abilities[5].prerequisites = new short[1][2];
		abilities[5].prerequisites[0][0] = 2;
		abilities[5].prerequisites[0][1] = 4;
		abilities[5].requiresUnlock = true;
		abilities[5].maxLevel = 50;
		abilities[6].kind = 0;
		abilities[6].name = "Wall Lava";
		abilities[6].description = "Lava attacks enemies near the wall.";
		abilities[6].price = 4000;
		abilities[6].prerequisites = new short[1][2];
		abilities[6].prerequisites[0][0] = 5;
		abilities[6].prerequisites[0][1] = 3;
		abilities[6].requiresUnlock = true;
		abilities[6].maxLevel = 50;
		abilities[7].kind = 0;
		abilities[7].name = "Multiple Shots";
		abilities[7].description = "Shoot multiple bullets.";
		abilities[7].price = 4000;
		abilities[7].maxCount = 20;
		abilities[7].prerequisites = new short[2][2];
		abilities[7].prerequisites[0][0] = 3;
		abilities[7].prerequisites[0][1] = 6;
		abilities[7].prerequisites[1][0] = 6;
		abilities[7].prerequisites[1][1] = 5;
		abilities[7].requiresUnlock = true;
		// The ability hint lines are set once all abilities exist.
		for (int i = 0; i < abilities.length; i++) {
			describePerk((short) i);
		}

		/*
		 * ------------
		 * |  MAGIC   |
		 * ------------
		 */

		spells[0].kind = 1;
		spells[0].name = "Magic Points";
		spells[0].description = "Increase your maximum magic points.";
		spells[0].price = 80;
		spells[0].maxCount = 100;
		spells[0].selectable = false;
		spells[1].kind = 1;
		spells[1].name = "Yorkshire Bark";
		spells[1].description = "Starter Bark Spell. Magic bark blows enemy away.";
		spells[1].price = 65;
		spells[1].selectable = false;
		// The starter bark is equipped from the start (selectedSpellA = 1), so it is owned at level 1:
		// attackDamage 1 makes its hit 11, which sends the tutorial's 9 HP cats flying.
		spells[1].level = 1;
		spells[5].kind = 0;
		spells[5].name = "Labrador Bark";
		spells[5].description = "Strong Bark Spell. Magic bark blows enemy away.";
		spells[5].price = 100;
		spells[5].requiresUnlock = true;
		spells[5].prerequisites = new short[2][2];
		spells[5].prerequisites[0][0] = 1;
		spells[5].prerequisites[0][1] = 3;
		spells[5].prerequisites[1][0] = 0;
		spells[5].prerequisites[1][1] = 3;
		spells[5].selectable = false;
		spells[9].kind = 0;
		spells[9].name = "Boxer Bark";
		spells[9].description = "Expert Bark Spell. Magic bark blows enemy away.";
		spells[9].price = 150;
		spells[9].requiresUnlock = true;
		spells[9].prerequisites = new short[2][2];
		spells[9].prerequisites[0][0] = 5;
		spells[9].prerequisites[0][1] = 3;
		spells[9].prerequisites[1][0] = 0;
		spells[9].prerequisites[1][1] = 6;
		spells[9].selectable = false;
		spells[3].kind = 0;
		spells[3].name = "Nap Attack";
		spells[3].description = "Lite Nap Spell. Stop the cats in their tracks.";
		spells[3].price = 55;
		spells[3].selectable = false;
		spells[7].kind = 0;
		spells[7].name = "Sleep Attack";
		spells[7].description = "Strong Nap Spell. Stop the cats in their tracks.";
		spells[7].price = 100;
		spells[7].requiresUnlock = true;
		spells[7].prerequisites = new short[2][2];
		spells[7].prerequisites[0][0] = 3;
		spells[7].prerequisites[0][1] = 3;
		spells[7].prerequisites[1][0] = 0;
		spells[7].prerequisites[1][1] = 3;
		spells[7].selectable = false;
		spells[11].kind = 0;
		spells[11].name = "Deep Sleep";
		spells[11].description = "Expert Nap Spell. Stop the cats in their tracks.";
		spells[11].price = 150;
		spells[11].requiresUnlock = true;
		spells[11].prerequisites = new short[2][2];
		spells[11].prerequisites[0][0] = 7;
		spells[11].prerequisites[0][1] = 3;
		spells[11].prerequisites[1][0] = 0;
		spells[11].prerequisites[1][1] = 6;
		spells[11].selectable = false;
		spells[2].kind = 0;
		spells[2].name = "Cat Nip";
		spells[2].description = "Cat Nip Spell. Cats fight for dogs?";
		spells[2].price = 75;
		spells[2].selectable = false;
		spells[6].kind = 0;
		spells[6].name = "Super Cat Nip";
		spells[6].description = "Super Cat Nip Spell. Cats fight for dogs?";
		spells[6].price = 120;
		spells[6].requiresUnlock = true;
		spells[6].prerequisites = new short[2][2];
		spells[6].prerequisites[0][0] = 2;
		spells[6].prerequisites[0][1] = 3;
		spells[6].prerequisites[1][0] = 0;
		spells[6].prerequisites[1][1] = 3;
		spells[6].selectable = false;
		spells[10].kind = 0;
		spells[10].name = "Magic Cat Nip";
		spells[10].description = "Magic Cat Nip Spell. Cats fight for dogs?";
		spells[10].price = 200;
		spells[10].requiresUnlock = true;
		spells[10].prerequisites = new short[2][2];
		spells[10].prerequisites[0][0] = 6;
		spells[10].prerequisites[0][1] = 3;
		spells[10].prerequisites[1][0] = 0;
		spells[10].prerequisites[1][1] = 6;
		spells[10].selectable = false;
		for (int i = 0; i < spells.length; i++) {
			// Spells 1 to 11 cap at level 10; spell 0 keeps its default cap.
			if (i > 0) {
				spells[i].maxLevel = 10;
			}
			updateUpgradeText((short) i);
		}

		/*
		 * ------------
		 * | WEAPONS  |
		 * ------------
		 */

		achievements[0].name = "Starter Staff";
		achievements[0].description = "Beginners weapon. Weapons unlock as you play.";
		achievements[0].price = 0;
		achievements[0].unlocked = true;
		achievements[1].name = "Super Staff";
		achievements[1].description = "Super Staff auto upgrades as you play.";
		achievements[1].price = 2000;
		achievements[1].selectable = false;
		achievements[2].name = "Master Staff";
		achievements[2].description = " Master Staff auto upgrades as you play..";
		achievements[2].price = 3000;
		achievements[2].selectable = false;
		achievements[3].prerequisites = new short[2][2];
		achievements[3].prerequisites[1][0] = 0;
		achievements[3].prerequisites[1][1] = 1;
		achievements[6].prerequisites = new short[2][2];
		achievements[6].prerequisites[1][0] = 0;
		achievements[6].prerequisites[1][1] = 2;
		achievements[9].prerequisites = new short[3][2];
		achievements[9].prerequisites[1][0] = 0;
		achievements[9].prerequisites[1][1] = 2;
		achievements[9].prerequisites[2][0] = 1;
		achievements[9].prerequisites[2][1] = 1;
		achievements[12].prerequisites = new short[3][2];
		achievements[12].prerequisites[1][0] = 0;
		achievements[12].prerequisites[1][1] = 3;
		achievements[12].prerequisites[2][0] = 1;
		achievements[12].prerequisites[2][1] = 1;
		achievements[15].prerequisites = new short[4][2];
		achievements[15].prerequisites[1][0] = 0;
		achievements[15].prerequisites[1][1] = 3;
		achievements[15].prerequisites[2][0] = 1;
		achievements[15].prerequisites[2][1] = 1;
		achievements[15].prerequisites[3][0] = 4;
		achievements[15].prerequisites[3][1] = 1;
		achievements[18].prerequisites = new short[4][2];
		achievements[18].prerequisites[1][0] = 0;
		achievements[18].prerequisites[1][1] = 4;
		achievements[18].prerequisites[2][0] = 1;
		achievements[18].prerequisites[2][1] = 1;
		achievements[18].prerequisites[3][0] = 4;
		achievements[18].prerequisites[3][1] = 1;
		achievements[21].prerequisites = new short[4][2];
		achievements[21].prerequisites[1][0] = 0;
		achievements[21].prerequisites[1][1] = 4;
		achievements[21].prerequisites[2][0] = 1;
		achievements[21].prerequisites[2][1] = 2;
		achievements[21].prerequisites[3][0] = 4;
		achievements[21].prerequisites[3][1] = 1;
		achievements[24].prerequisites = new short[4][2];
		achievements[24].prerequisites[1][0] = 0;
		achievements[24].prerequisites[1][1] = 4;
		achievements[24].prerequisites[2][0] = 1;
		achievements[24].prerequisites[2][1] = 2;
		achievements[24].prerequisites[3][0] = 4;
		achievements[24].prerequisites[3][1] = 2;
		achievements[27].prerequisites = new short[4][2];
		achievements[27].prerequisites[1][0] = 0;
		achievements[27].prerequisites[1][1] = 4;
		achievements[27].prerequisites[2][0] = 1;
		achievements[27].prerequisites[2][1] = 3;
		achievements[27].prerequisites[3][0] = 4;
		achievements[27].prerequisites[3][1] = 2;
		achievements[30].prerequisites = new short[4][2];
		achievements[30].prerequisites[1][0] = 0;
		achievements[30].prerequisites[1][1] = 5;
		achievements[30].prerequisites[2][0] = 1;
		achievements[30].prerequisites[2][1] = 3;
		achievements[30].prerequisites[3][0] = 4;
		achievements[30].prerequisites[3][1] = 2;
		achievements[4].prerequisites = new short[3][2];
		achievements[4].prerequisites[1][0] = 0;
		achievements[4].prerequisites[1][1] = 1;
		achievements[4].prerequisites[2][0] = 1;
		achievements[4].prerequisites[2][1] = 1;
		achievements[7].prerequisites = new short[4][2];
		achievements[7].prerequisites[1][0] = 0;
		achievements[7].prerequisites[1][1] = 2;
		achievements[7].prerequisites[2][0] = 1;
		achievements[7].prerequisites[2][1] = 1;
		achievements[7].prerequisites[3][0] = 4;
		achievements[7].prerequisites[3][1] = 1;
		achievements[10].prerequisites = new short[4][2];
		achievements[10].prerequisites[1][0] = 0;
		achievements[10].prerequisites[1][1] = 3;
		achievements[10].prerequisites[2][0] = 1;
		achievements[10].prerequisites[2][1] = 2;
		achievements[10].prerequisites[3][0] = 4;
		achievements[10].prerequisites[3][1] = 1;
		achievements[13].prerequisites = new short[4][2];
		achievements[13].prerequisites[1][0] = 0;
		achievements[13].prerequisites[1][1] = 3;
		achievements[13].prerequisites[2][0] = 1;
		achievements[13].prerequisites[2][1] = 3;
		achievements[13].prerequisites[3][0] = 4;
		achievements[13].prerequisites[3][1] = 2;
		achievements[16].prerequisites = new short[5][2];
		achievements[16].prerequisites[1][0] = 0;
		achievements[16].prerequisites[1][1] = 4;
		achievements[16].prerequisites[2][0] = 1;
		achievements[16].prerequisites[2][1] = 3;
		achievements[16].prerequisites[3][0] = 6;
		achievements[16].prerequisites[3][1] = 2;
		achievements[16].prerequisites[4][0] = 4;
		achievements[16].prerequisites[4][1] = 1;
		achievements[19].prerequisites = new short[5][2];
		achievements[19].prerequisites[1][0] = 0;
		achievements[19].prerequisites[1][1] = 5;
		achievements[19].prerequisites[2][0] = 1;
		achievements[19].prerequisites[2][1] = 4;
		achievements[19].prerequisites[3][0] = 6;
		achievements[19].prerequisites[3][1] = 2;
		achievements[19].prerequisites[4][0] = 4;
		achievements[19].prerequisites[4][1] = 1;
		achievements[22].prerequisites = new short[5][2];
		achievements[22].prerequisites[1][0] = 0;
		achievements[22].prerequisites[1][1] = 6;
		achievements[22].prerequisites[2][0] = 1;
		achievements[22].prerequisites[2][1] = 4;
		achievements[22].prerequisites[3][0] = 6;
		achievements[22].prerequisites[3][1] = 2;
		achievements[22].prerequisites[4][0] = 4;
		achievements[22].prerequisites[4][1] = 2;
		achievements[25].prerequisites = new short[5][2];
		achievements[25].prerequisites[1][0] = 0;
		achievements[25].prerequisites[1][1] = 7;
		achievements[25].prerequisites[2][0] = 1;
		achievements[25].prerequisites[2][1] = 5;
		achievements[25].prerequisites[3][0] = 6;
		achievements[25].prerequisites[3][1] = 2;
		achievements[25].prerequisites[4][0] = 4;
		achievements[25].prerequisites[4][1] = 2;
		achievements[28].prerequisites = new short[5][2];
		achievements[28].prerequisites[1][0] = 0;
		achievements[28].prerequisites[1][1] = 8;
		achievements[28].prerequisites[2][0] = 1;
		achievements[28].prerequisites[2][1] = 6;
		achievements[28].prerequisites[3][0] = 6;
		achievements[28].prerequisites[3][1] = 2;
		achievements[28].prerequisites[4][0] = 4;
		achievements[28].prerequisites[4][1] = 2;
		achievements[31].prerequisites = new short[5][2];
		achievements[31].prerequisites[1][0] = 0;
		achievements[31].prerequisites[1][1] = 9;
		achievements[31].prerequisites[2][0] = 1;
		achievements[31].prerequisites[2][1] = 6;
		achievements[31].prerequisites[3][0] = 6;
		achievements[31].prerequisites[3][1] = 3;
		achievements[31].prerequisites[4][0] = 4;
		achievements[31].prerequisites[4][1] = 2;
		achievements[5].prerequisites = new short[3][2];
		achievements[5].prerequisites[1][0] = 0;
		achievements[5].prerequisites[1][1] = 1;
		achievements[5].prerequisites[2][0] = 1;
		achievements[5].prerequisites[2][1] = 2;
		achievements[8].prerequisites = new short[4][2];
		achievements[8].prerequisites[1][0] = 0;
		achievements[8].prerequisites[1][1] = 2;
		achievements[8].prerequisites[2][0] = 1;
		achievements[8].prerequisites[2][1] = 3;
		achievements[8].prerequisites[3][0] = 6;
		achievements[8].prerequisites[3][1] = 1;
		achievements[11].prerequisites = new short[5][2];
		achievements[11].prerequisites[1][0] = 0;
		achievements[11].prerequisites[1][1] = 3;
		achievements[11].prerequisites[2][0] = 1;
		achievements[11].prerequisites[2][1] = 3;
		achievements[11].prerequisites[3][0] = 6;
		achievements[11].prerequisites[3][1] = 2;
		achievements[11].prerequisites[4][0] = 4;
		achievements[11].prerequisites[4][1] = 1;
		achievements[14].prerequisites = new short[5][2];
		achievements[14].prerequisites[1][0] = 0;
		achievements[14].prerequisites[1][1] = 4;
		achievements[14].prerequisites[2][0] = 1;
		achievements[14].prerequisites[2][1] = 4;
		achievements[14].prerequisites[3][0] = 6;
		achievements[14].prerequisites[3][1] = 2;
		achievements[14].prerequisites[4][0] = 4;
		achievements[14].prerequisites[4][1] = 2;
		achievements[17].prerequisites = new short[6][2];
		achievements[17].prerequisites[1][0] = 0;
		achievements[17].prerequisites[1][1] = 5;
		achievements[17].prerequisites[2][0] = 1;
		achievements[17].prerequisites[2][1] = 5;
		achievements[17].prerequisites[3][0] = 6;
		achievements[17].prerequisites[3][1] = 2;
		achievements[17].prerequisites[4][0] = 4;
		achievements[17].prerequisites[4][1] = 2;
		achievements[17].prerequisites[5][0] = 5;
		achievements[17].prerequisites[5][1] = 1;
		achievements[20].prerequisites = new short[6][2];
		achievements[20].prerequisites[1][0] = 0;
		achievements[20].prerequisites[1][1] = 6;
		achievements[20].prerequisites[2][0] = 1;
		achievements[20].prerequisites[2][1] = 6;
		achievements[20].prerequisites[3][0] = 6;
		achievements[20].prerequisites[3][1] = 2;
		achievements[20].prerequisites[4][0] = 4;
		achievements[20].prerequisites[4][1] = 2;
		achievements[20].prerequisites[5][0] = 5;
		achievements[20].prerequisites[5][1] = 2;
		achievements[23].prerequisites = new short[7][2];
		achievements[23].prerequisites[1][0] = 0;
		achievements[23].prerequisites[1][1] = 7;
		achievements[23].prerequisites[2][0] = 1;
		achievements[23].prerequisites[2][1] = 7;
		achievements[23].prerequisites[3][0] = 6;
		achievements[23].prerequisites[3][1] = 2;
		achievements[23].prerequisites[4][0] = 4;
		achievements[23].prerequisites[4][1] = 2;
		achievements[23].prerequisites[5][0] = 5;
		achievements[23].prerequisites[5][1] = 2;
		achievements[23].prerequisites[6][0] = 7;
		achievements[23].prerequisites[6][1] = 1;
		achievements[26].prerequisites = new short[7][2];
		achievements[26].prerequisites[1][0] = 0;
		achievements[26].prerequisites[1][1] = 8;
		achievements[26].prerequisites[2][0] = 1;
		achievements[26].prerequisites[2][1] = 8;
		achievements[26].prerequisites[3][0] = 6;
		achievements[26].prerequisites[3][1] = 3;
		achievements[26].prerequisites[4][0] = 4;
		achievements[26].prerequisites[4][1] = 2;
		achievements[26].prerequisites[5][0] = 5;
		achievements[26].prerequisites[5][1] = 2;
		achievements[26].prerequisites[6][0] = 7;
		achievements[26].prerequisites[6][1] = 2;
		achievements[29].prerequisites = new short[7][2];
		achievements[29].prerequisites[1][0] = 0;
		achievements[29].prerequisites[1][1] = 9;
		achievements[29].prerequisites[2][0] = 1;
		achievements[29].prerequisites[2][1] = 9;
		achievements[29].prerequisites[3][0] = 6;
		achievements[29].prerequisites[3][1] = 3;
		achievements[29].prerequisites[4][0] = 4;
		achievements[29].prerequisites[4][1] = 3;
		achievements[29].prerequisites[5][0] = 5;
		achievements[29].prerequisites[5][1] = 3;
		achievements[29].prerequisites[6][0] = 7;
		achievements[29].prerequisites[6][1] = 2;
		achievements[32].prerequisites = new short[7][2];
		achievements[32].prerequisites[1][0] = 0;
		achievements[32].prerequisites[1][1] = 10;
		achievements[32].prerequisites[2][0] = 1;
		achievements[32].prerequisites[2][1] = 10;
		achievements[32].prerequisites[3][0] = 6;
		achievements[32].prerequisites[3][1] = 4;
		achievements[32].prerequisites[4][0] = 4;
		achievements[32].prerequisites[4][1] = 5;
		achievements[32].prerequisites[5][0] = 5;
		achievements[32].prerequisites[5][1] = 3;
		achievements[32].prerequisites[6][0] = 7;
		achievements[32].prerequisites[6][1] = 3;
		// Staffs from index 3 come in three families of ten levels; row 0 of each prerequisite table is set here.
		for (int i = 0; i < 10; i++) {
			// Staff families for i from 0 to 9: index 3 + 3i is Acedemic, 4 + 3i Experts and 5 +
			// 3i Magic, so indexes 3 to 32 are all filled.
			achievements[(i * 3) + 3].name = "Acedemic Staff L." + (i + 1);
			achievements[(i * 3) + 3].description = "The acedemy's rewarded staff for greatness.";
			// Only row 0 of each table is set here. The earlier statements created these tables,
			// so this loop must run after them.
			achievements[(i * 3) + 3].prerequisites[0][0] = (short) ((i * 40) + 10);
			achievements[(i * 3) + 3].unlocked = true;
			achievements[(i * 3) + 4].name = "Experts Staff L." + (i + 1);
			achievements[(i * 3) + 4].description = "This weapon keeps you one step ahead.";
			// Expert price grows with i squared: L.1 costs 500, L.2 2500, L.3 8500.
			achievements[(i * 3) + 4].price = (i * 2000 * i) + 500;
			achievements[(i * 3) + 4].prerequisites[0][0] = (short) ((i * 40) + 20);
			achievements[(i * 3) + 5].name = "Magic Staff L." + (i + 1);
			achievements[(i * 3) + 5].description = "This staff has magical powers.";
			// Magic price: L.1 40, L.2 76, L.3 144.
			achievements[(i * 3) + 5].price = ((i * 16) + 20) * i + 40;
			achievements[(i * 3) + 5].prerequisites[0][0] = (short) ((i * 40) + 30);
			achievements[(i * 3) + 5].selectable = false;
			achievements[(i * 3) + 3].requiresUnlock = true;
			achievements[(i * 3) + 4].requiresUnlock = true;
			achievements[(i * 3) + 5].requiresUnlock = true;
		}
		// Staffs 1 and 2 take the tables of staffs 4 and 5 with the second column doubled. This
		// must follow the loop, which fills row 0 of those tables.
		cloneItemLevels((byte) 1, (byte) 4);
		cloneItemLevels((byte) 2, (byte) 5);
	}

    // Copies the level table of the source entry into the target, doubling the second column.
    final void cloneItemLevels(byte target, byte source) {
        // The target gets a new array the length of the source's, so the two do not share rows.
        Perk perk = this.achievements[target];
        perk.prerequisites = new short[this.achievements[source].prerequisites.length][2];
        for (int index = 0; index < this.achievements[target].prerequisites.length; ++index) {
            this.achievements[target].prerequisites[index][0] = this.achievements[source].prerequisites[index][0];
            this.achievements[target].prerequisites[index][1] = (short)(this.achievements[source].prerequisites[index][1] * 2);
        }
    }

    final void updateUpgradeText(final short slot) {
        // Slot 0 is the MP upgrade, and an unbought spell shows its caption. The others are
        // grouped by slot % 4: 1 for the barks, 2 for cat nip, 3 for the naps.
        if (slot == 0) {
            this.spells[slot].hintLine1 = "Upgrade Level to " + (1 + this.spells[slot].level);
            this.spells[slot].hintLine2 = "and MP to " + (20 + this.spells[slot].mana);
        }
        else if (this.spells[slot].level == 0) {
            this.spells[slot].hintLine1 = "Purchase to equip";
            this.spells[slot].hintLine2 = this.spells[slot].caption;
        }
        else if (slot % 4 == 1) {
            this.spells[slot].hintLine1 = "Upgrade Damage";
            this.spells[slot].hintLine2 = "and Level to " + (1 + this.spells[slot].level);
        }
        else if (slot % 4 == 3) {
            this.spells[slot].hintLine1 = "Upgrade Damage,";
            this.spells[slot].hintLine2 = "Time and Level to " + (1 + this.spells[slot].level);
        }
        else if (slot % 4 == 2) {
            this.spells[slot].hintLine1 = "Upgrade Damage";
            this.spells[slot].hintLine2 = "and Level to " + (1 + this.spells[slot].level);
        }
    }

    /**
     * Hit points per unit type at the current stage. At stage 10: type 0 16, type 1 10, type 2 27,
     * type 3 10, type 4 470, type 5 360.
     */
    private int computeStat(final int unitId) {
        int value = 0;
        if (unitId == 0) {
            value = (int)(9.0f + 0.75f * this.stage);
        }
        else if (unitId == 1) {
            value = (int)(7.0f + 0.35f * this.stage);
        }
        else if (unitId == 2) {
            value = (int)(18.0f + 0.95f * this.stage);
        }
        else if (unitId == 3) {
            value = 7 + this.stage * 2 / 6;
        }
        else if (unitId == 4) {
            value = 70 + this.stage * 40;
        }
        else if (unitId == 5) {
            value = 70 + this.stage * 55;
            // Type 5 uses the gentler curve before stage 130: stage 129 gives 4168 and stage 130
            // jumps to 7220.
            if (this.stage < 130) {
                value = 40 + this.stage * 32;
            }
        }
        return value;
    }

    private int computeSpawnOffset(final int unitId) {
        // Example: delay 1000 and spawnGap 2300 give 1000 + 1150 + randomInt(1150), between 2150
        // and 3299 ms.
        return this.unitTypes[unitId].delay + this.spawnGap / 2 + this.game.randomInt(this.spawnGap / 2);
    }

    /**
     * Queues one unit at units[score] for spawnDue, off screen to the right in the given lane, and
     * returns it. A regular kind gets null once the budget is spent.
     */
    private Sprite spawnUnit(final byte unitType, final int dueTime, final int lane) {
        Sprite sprite = null;
        // Types 4 and 5 spawn even when spawnBudget is spent, so the counter can go negative
        // after the cost is subtracted.
        if (spawnBudget > 0 || unitType == 4 || unitType == 5) {
            int row = lane;
            // A lane of -1 picks a random row from randomInt(7), matching the seven entries of
            // layers.
            if (row == -1) {
                row = this.game.randomInt(7);
            }
            // Lane y: headerHeight plus one bodyHeight per lane.
            final int posY = this.headerHeight + this.bodyHeight * row;
            this.units[this.score] = new Sprite(0, 0, posY, 0, this.unitTypes[unitType].idleFrame, this.unitTypes[unitType].cost, this.unitTypes[unitType].reward, this.unitTypes[unitType].sightRange, this.unitTypes[unitType].regen, this.unitTypes[unitType].health, unitType, this.game);
            // Starts half its width past the right edge, out of view.
            this.units[this.score].frontFrame.offsetX = (short)(this.game.screenWidth2 + this.units[this.score].frontFrame.getWidth(0) / 2);
            // tick is the path progress that moveAlongPath counts down; it starts at the type's
            // maxHealth.
            this.units[this.score].tick = this.unitTypes[unitType].maxHealth;
            // flags holds the due time that spawnDue compares with clock.
            this.units[this.score].flags = dueTime;
            // state holds the lane that spawnDue uses to pick the stack.
            this.units[this.score].state = (byte)row;
            // Boss types are queued even with nothing left, so the budget can end up negative.
            this.spawnBudget -= this.unitTypes[unitType].unitType;
            ++this.score;
            sprite = this.units[this.score - 1];
        }
        return sprite;
    }

    // Types 7 and 6 spawn effects relative to the parent; any other type spawns a regular unit.
    private Sprite spawnChild(final byte unitType, final Sprite parent, final int lane) {
        // Creates a unit directly in the lane stacks, bypassing the queue. Type 7 is one
        // projectile at the parent's left edge, 71 percent of its height up. Type 6 is two
        // projectiles at the parent's x. Other types are bosses placed off screen to the right.
        Sprite sprite = null;
        if (unitType == 7) {
            sprite = new Sprite(0, parent.frontFrame.offsetX - parent.frontFrame.getWidth(0) / 2, (int)(parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) * 0.71), 0, 1, 1034, 1025, 0, (byte)7, this.game);
            this.layers[lane].add(sprite);
        }
        else if (unitType == 6) {
            // The first type 6 projectile sits half the parent's height up in the parent's own
            // lane (its state), the second a third of its height up in the given lane.
            Sprite base = new Sprite(0, parent.frontFrame.offsetX, parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) / 2, 0, 0, 13314, 13312, 0, (byte)6, this.game);
            this.layers[parent.state].add(base);
            sprite = new Sprite(0, parent.frontFrame.offsetX, parent.frontFrame.offsetY - parent.frontFrame.getHeight(0) / 3, 0, 0, 13314, 13312, 0, (byte)6, this.game);
            this.layers[lane].add(sprite);
        }
        else {
            int row = lane;
            if (row == -1) {
                row = this.game.randomInt(7);
            }
            final int posY = this.headerHeight + this.bodyHeight * row;
            sprite = new Sprite(0, 0, posY, 0, this.unitTypes[unitType].idleFrame, this.unitTypes[unitType].cost, this.unitTypes[unitType].reward, this.unitTypes[unitType].sightRange, this.unitTypes[unitType].regen, this.unitTypes[unitType].health, unitType, this.game);
            sprite.frontFrame.offsetX = (short)(this.game.screenWidth2 + sprite.frontFrame.getWidth(0) / 2);
            // Starting 1000 beyond maxHealth puts the boss further right than a queued unit, so it
            // takes longer to arrive.
            sprite.tick = this.unitTypes[unitType].maxHealth + 1000;
            // flags takes spawnTime, but the boss is not in units, so spawnDue does not read it.
            sprite.flags = this.spawnTime;
            sprite.state = (byte)row;
            this.spawnBudget -= this.unitTypes[unitType].unitType;
            // Every regular child spawn calls setEnemiesLeft with enemiesLeft + 1.
            this.setEnemiesLeft(this.enemiesLeft + 1);
            this.layers[row].add(sprite);
        }
        return sprite;
    }

    /**
     * Shaded fill inset one pixel inside a rounded outline with 10-pixel corners.
     */
    final void drawFrame(final Painter g, final int frameX, final int frameY, final int frameW, final int frameH, final int color) {
        GameContext.fillShade(g, frameX + 1, frameY + 1, frameW - 1, frameH - 1, color);
        g.drawRoundRect(frameX, frameY, frameW, frameH, 10, 10);
    }

    /**
     * Paints the player part, the rotated player and weapon banner, then every live bullet.
     * rotateAndScale turns around the staff pivot by angle, which update leaves in degrees, and
     * resetTransform must come before the bullets are drawn.
     */
    final void draw(final Painter g) {
        // Part 7 of the player's model is drawn before the rotation, so it does not turn with the
        // aim.
        final SpritePart partOffsets = this.player.frontFrame.model.getParts()[7];
        final int drawX = this.shakeOffsetX - this.labelOffsetX;
        final int drawY = this.labelOffsetY + this.shakeOffsetY;
        partOffsets.drawAt(g, drawX, drawY, 0);
        GameContext.rotateAndScale(g, this.staffX, this.player.frontFrame.offsetY, this.angle, 1.0f, 1.0f);
        this.player.frontFrame.drawAt(g, this.shakeOffsetX, this.shakeOffsetY, 0);
        g.drawLabel(this.banner, this.shakeOffsetX + this.iconOffsetX, this.shakeOffsetY + this.player.frontFrame.offsetY, 6);
        GameContext.resetTransform(g);
        // Only slots 0 to top hold live bullets.
        for (int index = 0; index < this.pool.top + 1; ++index) {
            this.pool.particles[index].frame.draw(g);
        }
    }


    /**
     * Draws the overlay for the current screen. While playing it draws only the pause button;
     * otherwise the game-over screen (state 102), the stage-cleared screen (101), the tutorial
     * step, or the pause menu.
     */
    final void drawFrame(Painter p) {

        // While not paused, only backgroundImage, the pause button in the top-left corner, is
        // drawn. The game state is not checked.
        if(!paused){
            p.drawImage(backgroundImage,10, 5, 20);
        }else{

        // Game over: a fading gold icon, this stage's tallies counting up with overlayAlpha, a
        // hint, the revive offer on buttons[1] and the coin skip offer on buttons[2].
        if(game.gameState == 102) {

            p.setColor(0);

                // The band starts 103 scaled pixels down and is 80 tall, with a 40-pixel footer
                // band below it.
                int boxTop = (int) (103.0f*game.scaleY);
                int boxBottom = (int) (80.0f*game.scaleY);
                int footerHeight= (int) (40.0f*game.scaleY);
                int screenHeight=game.screenHeight2;

                p.drawImage(game.transitionImage,0,0,20);
                p.drawImage(game.transitionImage,0,0,20);

                // overlayAlpha acts as an alpha value from 0 to 255. It fades in the gold icon and
                // scales up the counters below.
                fadePaint.setAlpha(overlayAlpha);
                p.getCanvas().drawBitmap(goldIcon.getBitmap(),game.screenWidth2/2- goldIcon.getWidth()/2,(game.screenHeight2/4)-goldIcon.getHeight(), fadePaint);

               int labelY=(int)(-30.0f*game.scaleY);
                // The tally band is hidden while the missions view is completing or shown.
                if(!game.missionsView.anyComplete && !game.missionsView.isShown()) {

                     // The clip grows out from the vertical centre as overlayAlpha goes from 0 to
                     // 255. At overlayAlpha 0 the height is 0; at 255 it covers the whole
                     // screenHeight span.
                     p.setClip(0,screenHeight/2-screenHeight/2*overlayAlpha/255,game.screenWidth2,screenHeight*overlayAlpha/255);

                    GameContext.fillGradient(p, 0,boxTop, game.screenWidth2, boxBottom, 404060, 0);

                    // Five one-pixel lines above the band, each higher line bluer than the one
                    // below.
                    for (int i = 0; i < 5; i++) {
                        p.setColorRgb(10, 10, ((0 + i) * 30) + 80);
                        p.drawLine( 0, boxTop-i, game.screenWidth2, boxTop-i);
                    }

                    GameContext.fillGradient(p, 0,boxTop+boxBottom,game.screenWidth2, footerHeight, 0, 202030);

                    for (int i = 0; i < 5; i++) {
                        p.setColorRgb(10, 10, ((0 + i) * 30) + 80);
                        p.drawLine( 0, boxTop+boxBottom+footerHeight-i, game.screenWidth2, boxTop+boxBottom+footerHeight-i);
                    }

                game.useFont(p,game.fontSmall);
                int columnLeft =(int) (game.screenWidth2/2-120*game.scaleX);
                int columnMid =(int) (game.screenWidth2/2+60*game.scaleX);

                p.drawImage(healthIcon,columnLeft, screenHeight/2+labelY,36);
                // Multiplying by overlayAlpha before dividing by 255 makes the number count up with
                // the fade. For example, 300 coins at overlayAlpha 128 shows 150. Dividing first would
                // truncate to 0 for any value below 255.
                game.drawText(p,String.valueOf(dispatchedCount*overlayAlpha/255),columnMid, screenHeight/2+labelY,36);

                labelY = (int) (20*game.scaleY) + labelY;
                p.drawImage(healthIcon,columnLeft, screenHeight/2+labelY,36);
                p.drawImage(magicIcon,columnLeft+healthIcon.getWidth(), screenHeight/2+labelY,36);

                p.drawImage(coinIcon,columnMid, (int) (7*game.scaleY) + screenHeight/2+labelY,40);
                game.drawText(p,String.valueOf(dispatchedCoins*overlayAlpha/255),columnMid, screenHeight/2+labelY,36);

                labelY+=38*game.scaleY;
                p.drawImage(mpIcon,columnLeft, screenHeight/2+labelY,36);
                p.drawImage(healthIcon,columnLeft+mpIcon.getWidth(), screenHeight/2+labelY,36);
                game.drawText(p,String.valueOf(game.levelKills*overlayAlpha/255),columnMid, screenHeight/2+labelY,36);

                game.useFont(p, game.fontRegular);

                    labelY+=20*game.scaleY;

               // The ad hint shows past stage 50 for free players with likedFacebook set;
               // otherwise the hint depends on MP and Energin.
               if( stage>50 && game.platform2.free && game.likedFacebook){

                   game.drawText(p,"HINT: Want to remove Ads? ", game.screenWidth2 / 2, screenHeight/2+labelY, 33);
                   game.drawText(p, "Making any real money purchase removes ads.", game.screenWidth2 / 2, labelY+screenHeight/2+game.lineHeight(), 33);
               }else{

                    // MP above a third suggests using magic, low MP with under 10 Energin explains
                    // the refill price, and low MP with Energin points to the refill button.
                    if( currentMp>maxMp/3){
                    game.drawText(p,"HINT: When things get tricky use Magic often.", game.screenWidth2 / 2, screenHeight/2+labelY, 33);
                }else if( game.platform2.energin<10){

                     game.drawText(p,"HINT: Magic Refill costs 10 Energin.", game.screenWidth2 / 2, screenHeight/2+labelY, 33);
                    game.drawText(p, "You can purchase or earn Free Energin at the Shop.", game.screenWidth2 / 2, labelY+screenHeight/2+game.lineHeight(), 33);
                }else{
                    game.drawText(p,"HINT: When your MP is low use the Magic Refill Button.", game.screenWidth2 / 2, screenHeight/2+labelY, 33);
                }
                    }

                    // The clip returns to the full screen before the buttons are drawn.
                    p.setClip(0, 0, game.screenWidth2, screenHeight);

                    p.drawImage(game.backButtonImage,game.screenWidth2+marginRight,screenHeight+marginRight,40);

                }

                    game.useFont(p,game.fontRegular);

                    // The revive row is centred on buttons[1], four margins below its middle.
                    int top=game.buttons[1].y + game.buttons[1].height / 2 + marginRight * 4;
                    final int labelX = game.buttons[1].x;
                    game.beginPulse(p,game.screenWidth2/2,top);
                    p.drawImage(game.panelImage, game.buttons[1].x, top - game.panelImage.getHeight() / 2+marginRight, 20);
                    p.drawImage(game.menuFooterImage, labelX, game.buttons[1].y + marginRight * 4, 17);
                    int labelMid=labelX+game.menuFooterImage.getWidth();
                    game.drawText(p,"x " + game.reviveCount + " Revives Left", labelMid - game.scaleWidth(5), top + game.scaleHeight(4), 17);
                    int buttonTextX=labelMid+game.scaleWidth(12);
                    // With revives left, the button uses one; otherwise it offers five for
                    // purchase.
                    if(game.reviveCount>0){
                        game.drawText(p,"USE A REVIVE", buttonTextX, top, 33);
                    }else{
                        game.drawText(p,"BUY "+5+" REVIVES: $0.99", game.buttons[1].x+ game.buttons[1].width-game.scaleWidth(9), top, 40);
                    }

                    GameContext.endPulse(p);
                    int resumeGap=(int)(1.0f*game.scaleY);
                    // This uses fadePaint, which still carries the overlayAlpha set above, so the
                    // resume box fades in together with the banner.
                    p.getCanvas().drawBitmap(resumeBox.getBitmap(), game.screenWidth2 / 2 - resumeBox.getWidth() / 2, resumeGap + (boxTop + boxBottom + footerHeight), fadePaint);
                   int skipX=game.buttons[2].x + game.buttons[2].width / 2;
                   int skipY=game.buttons[2].y + game.buttons[2].height / 2-game.lineHeight();
                   p.drawImage(game.panelImage, game.buttons[2].x, game.buttons[2].y, 20);
                   game.drawText(p,"Skip Wave " + stage + " and Get", skipX, skipY, 17);
                   // Skip reward: 4000 coins times the sale multiplier, so a gemSale of 2 shows
                   // 8000.
                   game.drawText(p,String.valueOf((int) (4000f * game.platform2.gemSale)), skipX, skipY+game.lineHeight(), 20);

                   p.drawImage(game.coinIcon,skipX, skipY+game.lineHeight()/2, 24);

                   if (game.platform2.gemSale > 1)// during a sale show value
                        {

                       // During a sale the original 4000 is drawn left of the coin icon and struck
                       // through by three one-pixel red lines.
                       int strikeRight = skipX - game.coinIcon.getWidth();
                       int strikeY = skipY+game.lineHeight()/2 + game.coinIcon.getHeight() / 2;

                       int saleLabelY=skipY+game.lineHeight();
                       game.drawText(p,"Sale - 100% More Coins ",skipX+game.scaleWidth(5), game.buttons[2].y+game.scaleHeight(5), 33);
                       game.drawText(p,"4000", strikeRight, saleLabelY, 24);
                       p.setColor(16711680);
                       // strike through "4000"
                       p.drawLine(strikeRight - game.scaleWidth(2), strikeY - 1, strikeRight - game.measureText("4000") - game.scaleWidth(5), strikeY - 1);
                       p.drawLine(strikeRight - game.scaleWidth(2), strikeY, strikeRight - game.measureText("4000") - game.scaleWidth(5), strikeY);
                       p.drawLine(strikeRight - game.scaleWidth(2), strikeY + 1, strikeRight - game.measureText("4000") - game.scaleWidth(5), strikeY + 1);

                   }

                // A purchase in progress draws its status over the screen.
                if (game.shopMenu.purchaseState != 0) {
                      game.shopMenu.showPurchaseStatus(p);
                }

        }

        else if(game.gameState == 101) {

                // Stage cleared: a framed box with tally rows revealed by resultStep, the bottom
                // buttons, and the share panel.
                int totalsShift=0,lift=0;

                // borderLines is the border thickness in lines. It is 5 once an ad has been shown
                // and 3 otherwise. In the no-ad case, lift raises the layout by 15 scaled pixels.
                int borderLines=5;
                if(!game.platform2.adShown){

                    // totalsShift moves the totals 3 pixels down in the no-ad layout.
                    totalsShift=3;lift=15;
                    borderLines=3;
                }

                final int screenHeight=game.screenHeight2;

                // With scale 1 and an ad shown: the title box is at y 22 and 62 tall, and the
                // tally box starts at y 105, is 125 tall plus a 40-pixel footer. Both are inset
                // 100 pixels from each side.
                int boxTop = (int) ((105-lift)*game.scaleY);
                int boxBottom = (int) (125*game.scaleY);
                int footerHeight=(int) (40*game.scaleY);
                int boxX=(int) (100*game.scaleX);
                int boxWidth=game.screenWidth2-(boxX*2);
                int titleY=(int) (22*game.scaleY);
                int titleHeight= (int) (62*game.scaleY);

                p.setColor(0);
                p.drawImage(game.transitionImage,0,0,20);

                if(!game.missionsView.anyComplete && !game.missionsView.isShown()) {

                GameContext.fillGradient(p,boxX, titleY, boxWidth, titleHeight, 13711673, 16377344);

                // Each border is borderLines one-pixel lines, each inner line less red than the
                // one outside it.
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + i, titleY, boxX + i, titleY + titleHeight);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + boxWidth - i, titleY, boxX + boxWidth - i, titleY + titleHeight);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, titleY + i, boxX + boxWidth, titleY + i);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, titleY + titleHeight - i, boxX + boxWidth, titleY + titleHeight - i);
                }

                GameContext.fillGradient(p,boxX, boxTop, boxWidth, boxBottom, 16377344, 14918944);
                GameContext.fillGradient(p,boxX, boxTop+boxBottom, boxWidth,footerHeight, 14918944, 14122801);

                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + i, boxTop, boxX + i, boxTop + boxBottom + footerHeight);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX + boxWidth - i, boxTop, boxX + boxWidth - i, boxTop + boxBottom + footerHeight);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, boxTop + i, boxX + boxWidth, boxTop + i);
                }
                for (int i = 0; i < borderLines; i++) {
                    p.setColorRgb(255 - (i * 11), 90, 40);
                    p.drawLine(boxX, boxTop + boxBottom + footerHeight - i, boxX + boxWidth, boxTop + boxBottom + footerHeight - i);
                }

                p.drawImage(backIcon, game.screenWidth2/2, game.screenHeight2/4,33);

                game.useFont(p,game.fontSmall);
                int labelY=(int) ((-8-lift)*game.scaleY);
                int columnLeft =(int) (game.screenWidth2/2-120*game.scaleX);
                int columnMid =(int) (game.screenWidth2/2+25*game.scaleX);
                int columnAlt =(int) (game.screenWidth2/2+100*game.scaleX);
                int columnMagic =(int) (game.screenWidth2/2+45*game.scaleX);
                int labelV=(int) (-17*game.scaleY);

                 for (int i = 0; i < borderLines; i++) {

                       p.setColorRgb(200-(i*20), 170-(i*20), 20);

                       p.drawLine(columnLeft,screenHeight/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),screenHeight/2+labelY+labelV+i);
                }

                 labelY=(int) (-lift*game.scaleY);
                p.drawImage(energinIcon, (int)(columnMagic+7*game.scaleX),screenHeight/2+labelY+labelV, 33);//ENERGIN

                p.drawImage(healthIcon, columnLeft, screenHeight/2+labelY,36);

                labelY=(int) ((2-lift)*game.scaleY);
                p.drawImage(coinIcon, (int)(columnAlt+7*game.scaleX),screenHeight/2+labelY+labelV, 33);
                labelY+=2*game.scaleY;
                 game.drawText(p,String.valueOf(dispatchedCount), columnMid, screenHeight/2+labelY, 40);
                 game.drawText(p,String.valueOf(bonusB), columnMagic, screenHeight/2+labelY, 36);//ENERGIN

                // With doubleCoins above 1, the coins read as the multiplier and the base amount,
                // such as 2x 150 for a bonusA of 300, right-aligned to the same column.
                if(game.doubleCoins<=1)game.drawText(p,String.valueOf(bonusA), columnAlt, screenHeight/2+labelY, 36);//COINS
                else  game.drawText(p,game.doubleCoins+"x "+(bonusA/2),columnAlt-game.measureText(game.doubleCoins+"x "), screenHeight/2+labelY, 36);//COINS
                // Each extra row is drawn only when resultStep reaches its level: above 0 for the
                // health row, above 1 for the totals and kills.
                if(resultStep>0){

                    labelY+=30*game.scaleY;

                    p.drawImage(extraIcon, columnLeft, screenHeight/2+labelY,36);
                    labelY+=2*game.scaleY;
                    // This shows the health percentage. It divides by startWallHealth, so
                    // startWallHealth must be non-zero whenever resultStep is above 0.
                    game.drawText(p,(baseHealth*100/startWallHealth)+"%", columnMid, screenHeight/2+labelY, 40);
                    game.drawText(p,String.valueOf(healthEnerginBonus), columnMagic, screenHeight/2+labelY, 36);//ENERGIN

                    if(game.doubleCoins<=1) game.drawText(p,String.valueOf(healthCoinBonus), columnAlt, screenHeight/2+labelY, 36);//COINS
                    else  game.drawText(p,game.doubleCoins+"x "+(healthCoinBonus/2),columnAlt-game.measureText(game.doubleCoins+"x "), screenHeight/2+labelY, 36);//COINS

                }

                if(resultStep>1){

                    labelY+=5*game.scaleY;

                    p.setColor(11119017);

                    for (int i = 0; i < borderLines; i++) {

                       p.setColorRgb(200-(i*20), 170-(i*20), 20);

                       p.drawLine(columnLeft,screenHeight/2+labelY+i,(int)(columnAlt+30*game.scaleX),screenHeight/2+labelY+i);
                }

                    labelY+=25*game.scaleY;
                    p.drawImage(mpIcon, columnLeft, screenHeight/2+labelY,36);
                    p.drawImage(magicIcon,columnLeft+mpIcon.getWidth(), screenHeight/2+labelY,36);

                     // Totals: Energin plus its health bonus, and coins plus its health bonus.
                     game.drawText(p,String.valueOf(bonusB+healthEnerginBonus), columnMagic, screenHeight/2+labelY+totalsShift, 36);//ENERGIN
                     game.drawText(p,String.valueOf(bonusA+healthCoinBonus), columnAlt, screenHeight/2+labelY+totalsShift, 36);//COINS

                    labelY+=30*game.scaleY;

                    if(game.platform2.adShown){

                        for (int i = 0; i < borderLines; i++) {

                        p.setColorRgb(0xDC,150-(i*30), 150-(i*30));

                        p.drawLine(columnLeft,screenHeight/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),screenHeight/2+labelY+labelV+i);
                    }
                    }
                    labelY+=8*game.scaleY;
                    p.drawImage(mpIcon, columnLeft, screenHeight/2+labelY,36);
                    p.drawImage(healthIcon,columnLeft+mpIcon.getWidth(), screenHeight/2+labelY,36);
                    // Kill count from game.levelKills, which layoutViews resets.
                    game.drawText(p,String.valueOf(game.levelKills), columnMid, screenHeight/2+labelY+totalsShift, 36);

                    labelY+=18*game.scaleY;
                    if(game.platform2.adShown) for (int i = 0; i < borderLines; i++) {

                        p.setColorRgb(0xDC,150-(i*30), 150-(i*30));
                        p.drawLine(columnLeft,screenHeight/2+labelY+labelV+i,(int)(columnAlt+30*game.scaleX),screenHeight/2+labelY+labelV+i);
                    }

                }

                  p.drawImage(game.backButtonImage,game.screenWidth2+marginRight,screenHeight+marginRight,40);
                  p.drawImage(game.menuTitleImage,game.buttons[1].x- marginRight, game.buttons[1].y, 20);
                  p.drawImage(game.facebookImage, game.buttons[2].x- marginRight, game.buttons[2].y, 20);

                }

                // A pulsing banner at the bottom while a new wand is unlocked.
                if(wandUnlocked){

                         game.fillPanel(p, game.screenWidth2 / 2 - game.scaleWidth(120), game.screenHeight2 - game.scaleHeight(32), game.scaleWidth(240), game.scaleHeight(24), 0, 180);

                       game.beginPulse(p, game.screenWidth2 / 2, (int)(game.screenHeight2 - 8*game.scaleY));
                        game.drawText(p," NEW WAND UNLOCKED",  game.screenWidth2 / 2, (int)(game.screenHeight2 - 8*game.scaleY), 33);
                        GameContext.endPulse(p);

                    }

               if (game.scorePostPrimary || game.scorePostSecondary) {

                   game.selectFont(game.fontRegular);
                   int h=game.scaleHeight(50);
                   int panelY = game.buttons[3].y - h;
                   // The post reward is 100 coins before stage 10, then 1 to 3 Energin; the panel
                   // colour and icon follow the currency.
                   int postReward = shareReward();
                   int panelColor = postReward < 10 ? 0xFF : 0xFFFF00;
                   game.fillPanel(p, game.buttons[3].x+ (marginRight * 2)-game.scaleWidth(2), panelY, game.screenWidth2 - game.buttons[3].x-game.scaleWidth(1),game.buttons[3].height+h,panelColor,60);

                    if (game.scorePostPrimary) {
                        p.drawImage(game.menuButtonImage2, game.buttons[3].x+ (marginRight * 2), game.buttons[3].y + game.buttons[3].height / 2, 6);
                    }

                    panelY += game.scaleHeight(3);

                    game.drawText(p, "Post Your Score",game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY, 17);
                    if(postReward<10){
                       p.drawImage(energinIcon,game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()/2, 17);
                       game.drawText(p, "Get " + (postReward) + " Energin ", game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()+energinIcon.getHeight(), 33);

                    }else{
                    p.drawImage(coinIcon,game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()/2, 17);
                   game.drawText(p, "Get " + postReward + " Coins ",  game.buttons[3].x+game.buttons[3].width+(marginRight * 2), panelY+game.lineHeight()+energinIcon.getHeight(), 33);
                    }

                    if (game.scorePostSecondary) {
                        p.drawImage(game.menuButtonImage, game.buttons[4].x+ (marginRight * 2)-game.scaleWidth(1), game.buttons[4].y + game.buttons[4].height / 2, 6);
                    }
                }

            }
        else if(tutorialStep>0) {

                // The tutorial overlay is drawn only in the play state 100.
                if(game.gameState == 100){

                    p.setColor(0);
                    GameContext.fillShade(p,0,0,game.screenWidth2,game.screenHeight2,100);

                    int top=(int) (115*game.scaleY);
                     game.selectFont(game.fontRegular);

                    // HUD labels appear as the steps progress: HP up to step 7, MP and the top
                    // counters from step 3, the refill button from step 8.
                    if(tutorialStep>1){

                    if(tutorialStep<8)        game.drawText(p,"Health Points (HP)", helpX, helpY, 20);

                    if(tutorialStep>7){
                          game.drawText(p,"MP Refill",(int)(15*game.scaleX), mpLabelY-(game.lineHeight()*2), 20);
                          game.drawText(p,"Button", (int)(20*game.scaleX), mpLabelY-(game.lineHeight()*1), 20);
                      }
                    if(tutorialStep>2){
                          game.drawText(p,"Magic Points (MP)", mpLabelX, mpLabelY, 20);
                          if(tutorialStep>3 && tutorialStep<7) game.drawText(p,"Magic Button", backBadge.x+backBadge.width/2,  game.screenHeight2, 33);

                           game.drawText(p, "Enemies ", (int)(130*game.scaleX), nameLabelY*5, 20);
                           game.drawText(p, "Energin ", energinLabelX, nameLabelY*5, 24);
                           game.drawText(p, "Coins", coinsLabelX, nameLabelY*5, 24);

                }
                    }

                    // Step 1 labels the player.
                    if(tutorialStep==1) game.drawText(p,"You",(int)(15*game.scaleX), player.frontFrame.offsetY, 36);

                    game.selectFont(game.fontSmall);
                    int boxX=game.scaleWidth(8);
                    int boxY=game.scaleHeight(50);
                    p.setColor( 0 );
                    // Text panel inset 8 scaled pixels at the sides and 50 at the top.
                    drawFrame(p, boxX,boxY, game.screenWidth2-(boxX*2), (int) (game.screenHeight2-(boxY*2.5)),100);

                    if(tutorialStep==1){
                          game.drawText(p,"On a distant planet, cats and dogs have evolved",game.screenWidth2/2, (top-game.lineHeight()*3), 17);
                          game.drawText(p,"first. The Howling Wizards and the evil  ",game.screenWidth2/2, (top-game.lineHeight()*2), 17);
                          game.drawText(p,"Ferocious Felines are at war. It's up to ",game.screenWidth2/2, (top-game.lineHeight()), 17);
                          game.drawText(p,"you to defend the Howling Castle!", game.screenWidth2/2,top, 17);
                    }else if(tutorialStep==2){
                         game.selectFont(game.fontSmall);
                         game.drawText(p,"An enemy is coming!!!",game.screenWidth2/2, (top-game.lineHeight()*2), 17);
                         game.drawText(p,"PRESS your finger ", game.screenWidth2/2,top, 17);
                         game.drawText(p,"where you want to attack.",game.screenWidth2/2, (top+game.lineHeight()), 17);
                      }else if(tutorialStep==4 ||tutorialStep==5 ){
                              magicTutorialActive=true;
                            game.selectFont(game.fontSmall);
                            if(tutorialStep==4)
                            game.drawText(p,"Well Done! Let's use some Magic.",game.screenWidth2/2,(top-game.lineHeight()*3), 17);
                            else
                            game.drawText(p,"Let's try Magic!",game.screenWidth2/2,(top-game.lineHeight()*3), 17);

                            game.drawText(p,"To use Magic on the enemy: ",game.screenWidth2/2,(top-game.lineHeight()), 17);
                          game.drawText(p,"PRESS the Magic button", game.screenWidth2/2,top, 17);
                          game.drawText(p,"then DRAG your finger and release.", game.screenWidth2/2,(top+game.lineHeight()), 17);
                          game.drawText(p,"NOTE: Enemy's FEET must be in the GREEN box.", game.screenWidth2/2,(top+game.lineHeight()*3), 17);

                          // The magic target box is drawn only while the demo hand presses and
                          // drags (menuStep 1 and 2).
                          boolean touchActive = game.menuStep > 0 && game.menuStep <= 2;

                          if(touchActive){
                           // red while the box top is below the allowed line, green otherwise
                           if( (tutorialHand.offsetY - boxHeight / 2 ) > maxDragLength) {
                              p.setColor(16711680);
                              } else {
                                p.setColor(9498256);
                              }
                            // The box is centred on the demo hand and has the size updateBox uses.
                            GameContext.fillShade(p,tutorialHand.offsetX - boxWidth / 2+1, tutorialHand.offsetY - boxHeight / 2+1, boxWidth-2, boxHeight-2,100);

                              p.drawRoundRect(tutorialHand.offsetX - boxWidth / 2, tutorialHand.offsetY - boxHeight / 2, boxWidth, boxHeight, 10, 10);
                        }
                        tutorialHand.draw(p);
                    }else if(tutorialStep==7){
                      // The "Excellent" text appears once tutorialUnits[1] is gone. Until then the
                      // two-enemy goal is shown.
                      if(tutorialUnits[1]==null)   game.drawText(p,"Excellent! ",game.screenWidth2/2,(top-game.lineHeight()*3), 17);
                      else   game.drawText(p,"Goal: 2 Enemies with 1 Magic Shot",game.screenWidth2/2,(top-game.lineHeight()*3), 17);
                      game.drawText(p,"Magic can attack multiple enemies.",game.screenWidth2/2,(top-game.lineHeight()), 17);
                      game.drawText(p,"Now let's send 2 of those evil felines ", game.screenWidth2/2-10,top, 17);
                      game.drawText(p,"flying with a single Magic attack.", game.screenWidth2/2-10,(top+game.lineHeight()), 17);
                      game.drawText(p,"Hint: Position the Magic attack box ", game.screenWidth2/2,(top+game.lineHeight()*3), 17);
                      game.drawText(p,"slightly ahead of enemies for timing.", game.screenWidth2/2,(top+game.lineHeight()*4), 17);

                    }else if(tutorialStep==8){
                      magicTutorialActive=false;
                      game.drawText(p,"Excellent!",game.screenWidth2/2,(top-game.lineHeight()*3), 17);
                      game.drawText(p,"The blue Magic Points bar below decreases by ",game.screenWidth2/2,(top-game.lineHeight()), 17);
                     game.drawText(p," using Magic but it will recharge over time.", game.screenWidth2/2-game.scaleWidth(10),top, 17);
                     game.drawText(p,"You can also refill it by touching the ", game.screenWidth2/2,(top+game.lineHeight()*2), 17);
                     game.drawText(p,"MP Refill Button next to it.", game.screenWidth2/2,(top+game.lineHeight()*3), 17);
                    }else if(tutorialStep==9){

                      // Step 9 shows the Energin icon and count, with the hand pointing at the
                      // refill button.
                      p.drawImage(energinIcon,energinLabelX, energinLabelY, 24);
                      game.drawText(p, game.platform2.energinText, knobY, nameLabelY, 20);
                      tutorialHand.draw(p);
                      game.drawText(p,"Here is 10 free Energin",game.screenWidth2/2,(top-game.lineHeight()*2), 17);
                      game.drawText(p,"Magic Points Refill costs 10 Energin", game.screenWidth2/2,top, 17);
                      p.drawImage(energinIcon, game.screenWidth2/2+game.measureText("Here is 10 free Energin")/2-game.scaleWidth(5),  (int)(top-game.lineHeight()*2.5), 20);
                      p.drawImage(energinIcon, (game.screenWidth2/2+game.measureText("Magic Points Refill costs 10 Energin")/2)-game.scaleWidth(5),top-game.lineHeight()/2, 20);
                      game.drawText(p,"Touch the checkbox then touch the MP Refill Button.", game.screenWidth2/2,(top+game.lineHeight()*4), 17);
                    }else if(tutorialStep==11){
                      game.drawText(p,"The MP Bar is full. Well Done!",game.screenWidth2/2,(top-game.lineHeight()*3), 17);
                      game.drawText(p,"Tutorial Completed! ", game.screenWidth2/2,(top-game.lineHeight()*2), 17);
                      game.drawText(p,"HINT: Your MP bar is full at the start", game.screenWidth2/2,top, 17);
                      game.drawText(p,"of each wave.", game.screenWidth2/2,(top+game.lineHeight()), 17);
                      game.drawText(p,"So use Magic when things get tricky. ", game.screenWidth2/2,(top+game.lineHeight()*2), 17);

                      int hintX=game.screenWidth2/2-game.measureText("Energin is also used to purchase")/2-energinIcon.getWidth()+game.scaleWidth(5);
                      p.drawImage(energinIcon, hintX, top+(game.lineHeight()*3)+game.scaleHeight(5), 20);
                      game.drawText(p,"Energin is also used to purchase", game.screenWidth2/2+game.scaleWidth(10),(top+game.lineHeight()*4), 17);
                      game.drawText(p,"HINT:",hintX,(top+game.lineHeight()*4), 24);
                      game.drawText(p,"Magic and Weapon Upgrades at the Shop.", game.screenWidth2/2,(top+game.lineHeight()*5), 17);

                    }

                    // The pulsing back button advances the tutorial.
                    game.beginPulse(p,game.buttons[0].x, game.buttons[0].y);
                    p.drawImage(game.backButtonImage,game.buttons[0].x, game.buttons[0].y, 20);
                    GameContext.endPulse(p);

                }

            } else {

        // Pause menu: dimmed screen, rounded panel and header, with icons on the buttons
        // createButtons placed. Buttons 5 and 6 appear only with showExtraButtons.
        p.setColor(0);

        GameContext.fillShade(p,0,0,game.screenWidth2,game.screenHeight2,150);

        p.drawRoundRect(menuBoxX, 8, menuBoxWidth, menuBoxHeight, menuArcWidth, menuArcHeight);

        p.getCanvas().drawRoundRect(roundRect, game.scaleWidth(15), game.scaleWidth(15), roundPaint);

        p.drawImage(headerBox,game.screenWidth2/2,game.scaleHeight(10), 17);
        p.drawImage(footerBox,  game.buttons[0].x+game.buttons[0].width/2,game.buttons[0].y+game.buttons[0].height/2, 3);
        p.drawImage(iconNext, game.buttons[1].x+game.buttons[1].width/2, game.buttons[1].y+game.buttons[1].height/2, 3);
        p.drawImage(iconStop, game.buttons[2].x+game.buttons[2].width/2, game.buttons[2].y+game.buttons[2].height/2, 3);

        // The music and sound icons show the current setting, 1 meaning on.
        if(game.musicSetting==1){
            p.drawImage(game.musicOnImage, game.buttons[3].x+game.buttons[3].width/2, game.buttons[3].y+game.buttons[3].height/2, 3);
        }else p.drawImage(game.musicOffImage, game.buttons[3].x+game.buttons[3].width/2, game.buttons[3].y+game.buttons[3].height/2, 3);

        if(game.soundSetting==1)p.drawImage(game.soundOnImage, game.buttons[4].x+game.buttons[4].width/2, game.buttons[4].y+game.buttons[4].height/2, 3);
        else p.drawImage(game.soundOffImage, game.buttons[4].x+game.buttons[4].width/2, game.buttons[4].y+game.buttons[4].height/2, 3);

       if(game.showExtraButtons)p.drawImage(footerBox, game.buttons[5].x+game.buttons[5].width/2, game.buttons[5].y+game.buttons[5].height/2, 3);
       if(game.showExtraButtons)p.drawImage(iconNext, game.buttons[6].x+game.buttons[6].width/2, game.buttons[6].y+game.buttons[6].height/2, 3);

        }

        }
        }


    /**
     * Draws the three magic effect lists from the last entry to the first, so entry 0 ends on top.
     * A list is null while idle and may hold nulled entries.
     */
    final void drawEffects(Painter p) {

        if (fallingItems != null) {
            for (int i = fallingItems.length - 1; i >= 0; i--) if (fallingItems[i] != null) fallingItems[i].frame.draw(p);
        }

        if (activeEffects != null) {
            for (int i = activeEffects.length - 1; i >= 0; i--) if (activeEffects[i] != null) activeEffects[i].frame.draw(p);
        }

        if (bottomEffects != null) {
            for (int i = bottomEffects.length - 1; i >= 0; i--) if (bottomEffects[i] != null) bottomEffects[i].frame.draw(p);
        }

    }

    /**
     * Grants free coins when at least 12 hours have passed since bonusStartTime, then restarts the
     * timer, saves, and schedules the reminder alarms.
     */
    final void scheduleNotifications() {

        // Save slot 3 is loaded before bonusStartTime is read.
        game.loadGame(3);

        long lastPlayed=game.bonusStartTime;

        long now =          (Calendar.getInstance().getTime()).getTime();

         long duration=now-lastPlayed;

         // number of 12-hour periods since the last bonus
         int rewardHours=(int)(duration/(1000*60*60*12));

         // A bonusStartTime of 0 means there is no earlier record, so no event is logged.
         if(lastPlayed!=0)  game.platform2.trackEventWithValue("Last Played",rewardHours+"");

         // Coins, saving and every alarm happen only when at least one full 12-hour period has
         // passed; 30 hours gives 2.
         if(rewardHours>0){

             computeRewardCoins();

         game.platform2.showFreeCoinsAlert();
         game.platform2.setCoinCount((game.platform2.coins + game.platform2.freeCoins));

         game.bonusStartTime = System.currentTimeMillis();
         game.saveGame(3);
         // The 12-hour alarm is scheduled with true and the day alarms with false.
         game.platform2.scheduleAlarm((1000*60*60*12), "notify",true);

        game.platform2.scheduleAlarm((1000*60*60*24), "notify24hour",false);
        game.platform2.scheduleAlarm((1000*60*60*24*2), "notifyday2",false);
        game.platform2.scheduleAlarm((1000*60*60*24*4), "notifyday4",false);
        game.platform2.scheduleAlarm((1000*60*60*24*7), "notifyday7",false);
        game.platform2.scheduleAlarm((1000*60*60*24*14), "notifyday14",false);

         }
    }

    /**
     * Sets the free coin reward for the current stage (at least 100) and returns it.
     */
    public final int computeRewardCoins() {
        // Integer steps of 3.5 stages. Stage 10 gives 2000 / 700 = 2, so 200 coins, and stage 35
        // gives 1000. Stages below 4 give 0 and take the 100 floor.
        game.platform2.freeCoins = ((stage * 200 / 700) * 100);
        if (game.platform2.freeCoins < 100) game.platform2.freeCoins = 100;
        return game.platform2.freeCoins;
    }


    /**
     * Runs one frame. While playing it handles cheats, up to ten touch events, shake, lava, the
     * wall push, MP regeneration, the intro or boss animation, aiming and firing, then bullets,
     * spawns, lanes and effects, and checks tutorial progress or the end of the wave. While paused
     * it runs the stage-cleared, game-over, tutorial or pause-menu screen.
     */
    final void update(int deltaTime) {
        // freeze counts down by frame time and may go below 0.
        if (freeze > 0) {
            freeze -= deltaTime;
        }
        if (!paused) {
            // keyboard shortcuts
            if (this.game.cheatsEnabled) {
                if (this.game.isKeyPressed((byte) 8)) {
                    onBackKey();
                }
                if (this.game.isKeyDown((byte) 2) && this.stage > 1) {
                    jumpToStage(this.stage - 1);
                }
                if (this.game.isKeyDown((byte) 5)) {
                    jumpToStage(this.stage + 1);
                }
                if (this.game.isKeyPressed((byte) 20) && this.stage > 1) {
                    jumpToStage(this.stage - 1);
                }
                if (this.game.isKeyPressed((byte) 22)) {
                    jumpToStage(this.stage + 1);
                }
            }
            // handle at most 10 queued touch events per frame
            for (int event = 0; event < 10 && InputQueue.poll(); event++) {
                this.touchX = InputQueue.getOutX();
                this.touchY = InputQueue.getOutY();
                // Event state 1 starts a touch, 3 ends it, and 2 steers an armed magic.
                if (InputQueue.getOutState() == 1) {
                    int pauseWidth = (int) (40.0F * this.game.scaleX);
                    int pauseHeight = (int) (40.0F * this.game.scaleY);
                    // A press in the top-left 40 by 40 scaled square opens the pause menu and
                    // stops reading events for this frame.
                    if (this.touchX >= 0 && this.touchY >= 0 && this.touchX < pauseWidth && this.touchY < pauseHeight) {
                        createButtons();
                        break;
                    }
                    if (isInside(dragZone)) {
                        // While locked, the special button opens shop page 10 instead. Otherwise
                        // it costs 10 energy, refills MP, and sets freeze to 2000 ms. It does
                        // nothing while specialActive is set or energy is below 10.
                        if (specialLocked) {
                            this.game.shopMenu.purchaseItem(10);
                        } else if (!specialActive && this.game.platform2.energin >= 10) {
                            // Refill: counts the use, sets freeze to 2000 ms, takes 10 Energin and
                            // fills MP.
                            specialUses++;
                            this.game.play_sfx((byte) 35);
                            freeze = 2000;
                            this.game.platform2.setEnerginCount(this.game.platform2.energin - 10);
                            setMp(maxMp);
                            this.game.missionsView.markMissionProgress(28);
                        }
                    } else if (this.touchX < bossZone.width && abilities[5].level > 0 && bonusLevel == 0) {
                        // Wall push: a touch in the left strip with ability 5 owned and no push
                        // running starts filling the bar at the current tier.
                        this.game.play_sfx((byte) 25);
                        bonusTimer = 0;
                        bonusRising = true;
                        bonusLevel = currentTier();
                    }
                    // With no magic armed, a press starts aiming bullets and arms the magic button
                    // under the finger if its spell is equipped, affordable and off cooldown. With
                    // a magic armed, the press steers its target box.
                    if (!targeting) {
                        aiming = true;
                        if (isInside(leftBadge)) {
                            if (!spellCEmpty && !attack0Locked && attack0Cooldown == 0) {
                                setMode((byte) 0);
                            }
                        } else if (isInside(rightBadge)) {
                            if (!spellBEmpty && !attack1Locked && attack1Cooldown == 0) {
                                setMode((byte) 1);
                            }
                        } else if (isInside(backBadge) && !attack2Locked && attack2Cooldown == 0) {
                            setMode((byte) 2);
                        }
                    } else if (targetReady) {
                        updateDrag();
                    }
                } else if (InputQueue.getOutState() == 3) {
                    aiming = false;
                    if (targeting) {
                        if (!targetReady) {
                            targetReady = true;
                        } else if (dragLength <= maxDragLength) {
                            // The release point becomes the attack's target.
                            targetX[attackIndex] = (short) this.touchX;
                            targetY[attackIndex] = (short) this.touchY;
                            if (attackIndex == 0 && attack0Cooldown == 0) {
                                this.game.play_sfx((byte) 15);
                                // Firing charges MP and starts both the cooldown and the effect
                                // phase counter.
                                setMp(currentMp - attack0Cost);
                                attack0Cooldown = 1;
                                attackStartedA = 1;
                                // The effect count follows the spell level: 2, 5 or 40.
                                if (this.game.selectedSpellC == 2) {
                                    bottomEffects = new Particle[2];
                                } else if (this.game.selectedSpellC == 6) {
                                    bottomEffects = new Particle[5];
                                } else if (this.game.selectedSpellC == 10) {
                                    bottomEffects = new Particle[40];
                                }
                                for (int n = 0; n < bottomEffects.length; n++) {
                                    bottomEffects[n] = new Particle(this.player.frontFrame.offsetX, this.player.frontFrame.offsetY, 0, attack0Model);
                                    int offset = (int) (30.0F * this.game.scaleY);
                                    // Spell 2 puts two effects at the target x, one 1.5 offsets
                                    // below and one 1.5 offsets above. With offset 30, a target at
                                    // y 200 gives 245 and 155.
                                    if (this.game.selectedSpellC == 2) {
                                        bottomEffects[n].gridX = targetX[attackIndex];
                                        bottomEffects[n].gridY = targetY[attackIndex];
                                        if (n == 0) {
                                            bottomEffects[n].gridY = (short) (offset + offset / 2 + bottomEffects[n].gridY);
                                        } else {
                                            bottomEffects[n].gridY -= offset * 2 - offset / 2;
                                        }
                                    } else if (this.game.selectedSpellC == 6) {
                                        // Spell 6 puts five effects down the target's column at
                                        // the offset plus a fifth of the height each. With height
                                        // 480 and offset 30: y 30, 126, 222, 318, 414.
                                        bottomEffects[n].gridX = targetX[attackIndex];
                                        bottomEffects[n].gridY = (short) (offset + this.game.screenHeight2 * n / 5);
                                    } else if (this.game.selectedSpellC == 10) {
                                        // Spell 10: the first 20 effects form a four-column,
                                        // five-row grid across the field, and the other 20 go to
                                        // random points.
                                        if (n < 20) {
                                            bottomEffects[n].gridX = (short) (40.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth2 / 5);
                                            bottomEffects[n].gridY = (short) (offset + n / 4 * this.game.screenHeight2 / 5);
                                        } else {
                                            bottomEffects[n].gridX = (short) (110.0F * this.game.scaleX
                                                    + this.game.randomInt((int) (this.game.screenWidth2 - 150.0F * this.game.scaleX)));
                                            bottomEffects[n].gridY = (short) (20.0F * this.game.scaleY
                                                    + this.game.randomInt((int) (this.game.screenHeight2 - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    // Effects are drawn at their target point from the start.
                                    bottomEffects[n].frame.offsetX = bottomEffects[n].gridX;
                                    bottomEffects[n].frame.offsetY = bottomEffects[n].gridY;
                                }
                            } else if (attackIndex == 1 && attack1Cooldown == 0) {
                                // Falling items fly from the player to their targets at 10 scaled
                                // pixels per frame.
                                short speed = (short) (10.0F * this.game.scaleX);
                                this.game.play_sfx((byte) 18);
                                setMp(currentMp - attack1Cost);
                                attack1Cooldown = 1;
                                attackStartedB = 1;
                                if (this.game.selectedSpellB == 3) {
                                    fallingItems = new Particle[2];
                                } else if (this.game.selectedSpellB == 7) {
                                    fallingItems = new Particle[5];
                                } else if (this.game.selectedSpellB == 11) {
                                    fallingItems = new Particle[40];
                                }
                                int offset = (int) (30.0F * this.game.scaleY);
                                for (int n = 0; n < fallingItems.length; n++) {
                                    fallingItems[n] = new Particle(this.player.frontFrame.offsetX, this.player.frontFrame.offsetY, 3, attack1Model);
                                    // Spell 3: one item half an offset below the target, the other
                                    // two offsets above it.
                                    if (this.game.selectedSpellB == 3) {
                                        fallingItems[n].gridX = targetX[attackIndex];
                                        fallingItems[n].gridY = targetY[attackIndex];
                                        if (n == 0) {
                                            fallingItems[n].gridY += offset / 2;
                                        } else {
                                            fallingItems[n].gridY -= offset * 2;
                                        }
                                    } else if (this.game.selectedSpellB == 7) {
                                        // Spell 7: five targets down the column, the first at a
                                        // fifth of the height minus the offset.
                                        fallingItems[n].gridX = targetX[attackIndex];
                                        fallingItems[n].gridY = (short) (-offset + (n + 1) * this.game.screenHeight2 / 5);
                                    } else if (this.game.selectedSpellB == 11) {
                                        if (n < 20) {
                                            fallingItems[n].gridX = (short) (30.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth2 / 5);
                                            fallingItems[n].gridY = (short) (-offset + (n / 4 + 1) * this.game.screenHeight2 / 5);
                                        } else {
                                            fallingItems[n].gridX = (short) (100.0F * this.game.scaleX
                                                    + this.game.randomInt((int) (this.game.screenWidth2 - 150.0F * this.game.scaleX)));
                                            fallingItems[n].gridY = (short) (20.0F * this.game.scaleY
                                                    + this.game.randomInt((int) (this.game.screenHeight2 - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    // launch from the player towards the target
                                    float direction = atan2Approx(this.player.frontFrame.offsetX, this.player.frontFrame.offsetY, fallingItems[n].gridX, fallingItems[n].gridY);
                                    // The velocity splits the speed by the approximate angle from
                                    // the player to the target.
                                    fallingItems[n].velocityX = speed * FastTrig.cos(direction);
                                    fallingItems[n].velocityY = FastTrig.sin(direction) * speed;
                                }
                            } else if (attackIndex == 2 && attack2Cooldown == 0) {
                                this.game.play_sfx((byte) 34);
                                setMp(currentMp - attack2Cost);
                                attack2Cooldown = 1;
                                attackStartedC = 1;
                                if (this.game.selectedSpellA == 1) {
                                    activeEffects = new Particle[2];
                                } else if (this.game.selectedSpellA == 5) {
                                    activeEffects = new Particle[5];
                                } else if (this.game.selectedSpellA == 9) {
                                    activeEffects = new Particle[40];
                                }
                                for (int n = 0; n < activeEffects.length; n++) {
                                    activeEffects[n] = new Particle(this.player.frontFrame.offsetX, this.player.frontFrame.offsetY, 0, attack2Model);
                                    // Spell 1: one effect an offset above the target, the other an
                                    // offset below.
                                    if (this.game.selectedSpellA == 1) {
                                        int offset = (int) (30.0F * this.game.scaleY);
                                        activeEffects[n].gridX = targetX[attackIndex];
                                        activeEffects[n].gridY = targetY[attackIndex];
                                        if (n == 0) {
                                            activeEffects[n].gridY -= offset;
                                        } else {
                                            activeEffects[n].gridY = (short) (offset + activeEffects[n].gridY);
                                        }
                                    } else if (this.game.selectedSpellA == 5) {
                                        // Spell 5: five effects down the target's column, one at
                                        // each fifth of the height.
                                        activeEffects[n].gridX = targetX[attackIndex];
                                        activeEffects[n].gridY = (short) ((n + 1) * this.game.screenHeight2 / 5);
                                    } else if (this.game.selectedSpellA == 9) {
                                        if (n < 20) {
                                            activeEffects[n].gridX = (short) (60.0F * this.game.scaleX + (n % 4 + 1) * this.game.screenWidth2 / 5);
                                            activeEffects[n].gridY = (short) ((n / 4 + 1) * this.game.screenHeight2 / 5);
                                        } else {
                                            activeEffects[n].gridX = (short) (130.0F * this.game.scaleX
                                                    + this.game.randomInt((int) (this.game.screenWidth2 - 150.0F * this.game.scaleX)));
                                            activeEffects[n].gridY = (short) (50.0F * this.game.scaleY
                                                    + this.game.randomInt((int) (this.game.screenHeight2 - 40.0F * this.game.scaleY)));
                                        }
                                    }
                                    activeEffects[n].frame.offsetX = activeEffects[n].gridX;
                                    activeEffects[n].frame.offsetY = activeEffects[n].gridY;
                                }
                            }
                            // Firing ends the aim; the next press starts a new one.
                            targeting = false;
                            targetConfirmed = false;
                        } else {
                            // A drag longer than maxDragLength cancels the aim without firing or
                            // costing MP.
                            targetConfirmed = false;
                            targeting = false;
                        }
                    }
                } else if (InputQueue.getOutState() == 2 && targeting && targetReady) {
                    // A move while aiming drags the target box.
                    updateDrag();
                }
            }
            // The world advances only while no magic is armed, so aiming holds the fight still.
            if (!targeting) {
                if (shakeFrames > 0) {
                    shakeFrames--;
                    // x shakes between -3 and -1, y between -1 and 1.
                    shakeOffsetX = (short) (-this.game.randomInt(3) - 1);
                    shakeOffsetY = (short) (this.game.randomInt(3) - 1);
                } else if (shakeOffsetX != 0) {
                    shakeOffsetX = 0;
                    shakeOffsetY = 0;
                }
                if (breached) {
                    // breached stays true until the breach clip ends.
                    breached = armSprite.advance(deltaTime);
                }
                if (abilities[6].level > 0) {
                    // Lava advances by a random amount between half and one and a half times the
                    // frame time.
                    bodySprite.advance(deltaTime / 2 + this.game.randomInt(deltaTime));
                }
                updateBonus();
                if (fireTimer < fireInterval) {
                    fireTimer += deltaTime;
                }
                // regenerate one magic point per second
                elapsed += deltaTime;
                // elapsed restarts at 0 on each point, so any time past 1000 ms is dropped.
                if (currentMp < maxMp && elapsed > 1000) {
                    elapsed = 0;
                    setMp(currentMp + 1);
                }
                // Boss phase: the wobble runs while countdown stays 1500. Once updateWobble starts
                // lowering it, bosses spawn and countdown becomes 1, then amplitude shrinks until
                // countdown is -1.
                if (bossPhase) {
                    if (countdown > 0) {
                        if (countdown == 1500) {
                            updateWobble(deltaTime);
                        } else if (countdown > 1) {
                            countdown = 1;
                            spawnWave();
                        } else if (amplitude > 0.01) {
                            amplitude = (float) (amplitude / (1.2 + 0.01 / amplitude));
                        } else {
                            countdown = -1;
                        }
                    }
                } else if (countdown > 500) {
                    // Stage start: the wobble runs until countdown falls to 500. Then bounceOffset
                    // speeds off by a twentieth of a growing velocity each frame until the
                    // velocity passes twice the height.
                    updateWobble(deltaTime);
                } else if (bounceOffset < this.game.screenHeight2 * 2) {
                    bounceVelocity += bounceVelocity / 20;
                    bounceOffset += bounceVelocity / 20;
                    if (bounceVelocity > this.game.screenHeight2 * 2) {
                        countdown = 0;
                    }
                }
                if (aiming) {
                    this.angle = atan2Approx(this.player.frontFrame.offsetX, this.player.frontFrame.offsetY, this.touchX, this.touchY);
                    // The aim is clamped to about 60 degrees up or down.
                    if (this.angle < -1.05) {
                        this.angle = -1.05F;
                    } else if (this.angle > 1.05) {
                        this.angle = 1.05F;
                    }
                    // fireVolley receives the radian angle before it is converted to degrees.
                    fireVolley(this.angle);
                    // radians to degrees, then pick the matching player frame
                    this.angle = (float) (180.0F * this.angle / 3.141592653589793);
                    // Example: 0.4 rad is about 22.9 degrees, which picks frame 1.
                    if (this.angle > 30.0F) {
                        this.player.frontFrame.setSprite(2);
                    } else if (this.angle > 20.0F) {
                        this.player.frontFrame.setSprite(1);
                    } else if (this.angle > 10.0F) {
                        this.player.frontFrame.setSprite(0);
                    } else if (this.angle > 0.0F) {
                        this.player.frontFrame.setSprite(3);
                    } else if (this.angle > -10.0F) {
                        this.player.frontFrame.setSprite(4);
                    } else if (this.angle > -20.0F) {
                        this.player.frontFrame.setSprite(5);
                    } else {
                        this.player.frontFrame.setSprite(6);
                    }
                }
                // Bullets move before the lanes run, so hit checks see this frame's bullet
                // positions. spawnDue adds due units before the lanes update.
                updateBullets(deltaTime);
                spawnDue(deltaTime);
                updateLanes(deltaTime);
                updateEffects(deltaTime);
                if (tutorialStep > 0) {
                    // Step 3 ends when the first tutorial unit has no hit points left, and attack
                    // 2 is unlocked for steps 4 and 5.
                    if (tutorialStep == 3 && tutorialUnits[0].frame <= 0) {
                        tutorialStep++;
                        paused = true;
                        attack2Cooldown = 0;
                        if (this.game.frameRate > bestFrameRate) {
                            bestFrameRate = this.game.frameRate;
                        }
                    } else if (tutorialStep == 6) {
                        // Step 6 needs the barked unit (state 7) to fly off the right edge; a kill
                        // any other way sends the player back to step 5.
                        if (tutorialUnits[0].y == 7) {
                            if (tutorialUnits[0].frontFrame.offsetX > this.game.screenWidth2 + tutorialUnits[0].frontFrame.getWidth(0)) {
                                tutorialStep++;
                                paused = true;
                                tutorialScore++;
                            }
                        } else if (tutorialUnits[0].frame <= 0) {
                            tutorialScore++;
                            tutorialStep--;
                            paused = true;
                        }
                    } else if (tutorialStep == 7) {
                        // Step 7 checks once both enemies are gone and passes only if both left by
                        // the right edge; otherwise it pauses on the step for a retry.
                        if (enemiesLeft == 0) {
                            if (tutorialUnits[0].frontFrame.offsetX > this.game.screenWidth2 + tutorialUnits[0].frontFrame.getWidth(0)) {
                                if (tutorialUnits[1].frontFrame.offsetX > this.game.screenWidth2 + tutorialUnits[1].frontFrame.getWidth(0)) {
                                    tutorialStep++;
                                    paused = true;
                                    tutorialScore += 3;
                                } else {
                                    paused = true;
                                }
                            } else {
                                paused = true;
                            }
                        }
                    } else if (tutorialStep == 10) {
                        this.tutorialHand.advance(deltaTime);
                        // If energy is 0, or cheats are on, step 10 ends. Triggering the special
                        // sets MP to maxMp - 20 and goes back to step 9.
                        if (this.game.platform2.energin != 0 && !this.game.cheatsEnabled) {
                            if (specialActive) {
                                setMp(maxMp - 20);
                                tutorialStep--;
                                paused = true;
                            }
                        } else {
                            tutorialStep++;
                            paused = true;
                        }
                    }
                } else if (enemiesLeft == 0) {
                    // Every tenth stage runs a boss phase before it counts as cleared; stage 10
                    // also reports its event and achievement.
                    if (this.stage % 10 == 0) {
                        if (!bossPhase) {
                            if (this.stage == 10) {
                                GameController.trackEvent("REACH_THE_BOSS");
                                GameController.unlockAchievement("d130897d-794c-4f59-9bcd-8aa9812a8db6");
                            }
                            // prepareBoss restarts the wobble, and the boss-phase block above
                            // spawns the bosses once it settles.
                            prepareBoss();
                        } else if (countdown == -1) {
                            this.stage++;
                            // State 101 is the stage-cleared screen. stage is advanced first, so
                            // that screen sees the next stage number.
                            this.game.setState((short) 101);
                        }
                    } else {
                        this.stage++;
                        this.game.setState((short) 101);
                    }
                }
            }
            // The player's animation advances every unpaused frame, even while aiming.
            this.player.frontFrame.advance(deltaTime);
            return;
        }
        if (this.game.gameState == 101) {
            // stage cleared screen
            byte pressed = this.game.pollButton();
            // The lanes keep animating behind the result screen.
            updateLanes(deltaTime);
            // reward decides whether a completed post pays Energin or coins.
            int reward = shareReward();
            if (overlayAlpha < 150) {
                overlayAlpha += 5;
            }
            if (this.game.menuStep == -1) {
                // Leaving: once the scroll reaches scrollTarget the game moves to state 98. Stage
                // 51, 53, and 55 onward may show an interstitial first.
                if (this.game.scrollTowards(scrollTarget)) {
                    if (this.stage == 51 || this.stage == 53 || this.stage >= 55) {
                        this.game.platform2.showInterstitial();
                    }
                    this.game.setState((short) 98);
                }
            } else {
                this.game.decayScroll();
                // Rows reveal every 500 ms, and the buttons respond only after all three are
                // shown. The last reveal plays a different sound, and the first switches the
                // missions view.
                if (resultStep < 3) {
                    if (this.game.menuTimer < 500) {
                        this.game.menuTimer += deltaTime;
                    } else {
                        if (resultStep < 2) {
                            this.game.play_sfx((byte) 14);
                        } else {
                            this.game.play_sfx((byte) 13);
                        }
                        this.game.menuTimer = 0;
                        resultStep++;
                        if (resultStep == 1) {
                            this.game.missionsView.setState(1);
                        }
                    }
                } else if (pressed == 8) {
                    this.game.menuStep = -1;
                } else if (pressed == 5) {
                    this.game.platform2.logEvent("Game - Leaderboard", "sess=" + this.game.platform2.session, "gLvl=" + this.stage);
                    this.game.platform2.showLeaderboard();
                } else if (pressed == 2) {
                    this.game.platform2.logEvent("Game - Achievements", "sess=" + this.game.platform2.session, "gLvl=" + this.stage);
                    this.game.platform2.showAchievements();
                } else if (this.game.canPostFacebook && pressed == 16) {
                    this.game.platform2.postFacebook();
                    this.game.platform2.logEvent("Post-Facebook", "lvl=" + this.stage, "cost=" + reward);
                } else if (this.game.canPostTwitter && pressed == 17) {
                    this.game.platform2.postTwitter();
                    this.game.platform2.logEvent("Post-Twitter", "lvl=" + this.stage, "cost=" + reward);
                }
            }
            // A finished post pays reward once, saves, and turns off that post button; an error
            // resets the state so a retry is possible.
            if (this.game.platform2.twitterState == 1) {
                if (reward < 10) {
                    this.game.platform2.setEnerginCount(this.game.platform2.energin + reward);
                } else {
                    this.game.platform2.setCoinCount(this.game.platform2.coins + reward);
                }
                this.game.saveGame(0);
                this.game.platform2.twitterState = 2;
                this.game.canPostTwitter = false;
                this.game.platform2.logEvent("Post-Twitter Complete", "lvl=" + this.stage, "cost=" + reward);
            } else if (this.game.platform2.twitterState == -1) {
                this.game.platform2.twitterState = 0;
                this.game.platform2.logEvent("Post-Twitter Error", "lvl=" + this.stage, "cost=" + reward);
            }
            if (this.game.platform2.facebookState == 1) {
                if (reward < 10) {
                    this.game.platform2.setEnerginCount(this.game.platform2.energin + reward);
                } else {
                    this.game.platform2.setCoinCount(this.game.platform2.coins + reward);
                }
                this.game.saveGame(0);
                this.game.platform2.facebookState = 2;
                this.game.canPostFacebook = false;
                this.game.platform2.logEvent("Post-Facebook Complete", "lvl=" + this.stage, "cost=" + reward);
            } else if (this.game.platform2.facebookState == -1) {
                this.game.platform2.facebookState = 0;
                this.game.platform2.logEvent("Post-Facebook Error", "lvl=" + this.stage, "cost=" + reward);
            }
        } else if (this.game.gameState == 102) {
            // game over screen
            byte pressed = this.game.pollButton();
            if (overlayAlpha < 255) {
                // Accelerating fade: 5, 10, 15, 21, 27 and so on, capped at 255.
                overlayAlpha += overlayAlpha / 15 + 5;
                if (overlayAlpha > 255) {
                    overlayAlpha = 255;
                }
            }
            if (this.game.menuStep == -1) {
                if (this.game.scrollTowards(scrollTarget)) {
                    this.game.setState((short) 98);
                }
            } else if (this.game.menuStep == -2) {
                // After a revive the screen scrolls away and play resumes in state 100.
                if (this.game.scrollTowards(scrollTarget)) {
                    this.game.gameState = 100;
                    paused = false;
                }
            } else if (this.game.shopMenu.purchaseState != 2 && this.game.shopMenu.purchaseState != 3) {
                // Buttons are ignored while the missions view is up or a purchase is in states 2
                // or 3.
                if (!this.game.missionsView.anyComplete && !this.game.missionsView.isShown()) {
                    if (pressed == 8) {
                        this.game.menuStep = -1;
                        // Past stage 50 an interstitial may show on the first loss and from the
                        // third loss in a row.
                        if (this.stage > 50 && (this.game.consecutiveLosses == 1 || this.game.consecutiveLosses >= 3)) {
                            this.game.platform2.showInterstitial();
                        }
                        // Two engagement events report the loss streak and the stage lost.
                        Apptentive.engage(this.game.platform2.activity, "consecutive_losses=" + this.game.consecutiveLosses);
                        Apptentive.engage(this.game.platform2.activity, "wave_lost_=" + this.stage);
                    } else if (pressed == 16) {
                        if (this.game.reviveCount > 0) {
                            this.game.platform2.logEvent("Game -Revive Used ", "sess=" + this.game.platform2.session, "gLvl=" + this.stage);
                            this.game.reviveCount--;
                            this.game.saveGame(0);
                            // A revive restores full wall health and full MP.
                            setWallHealth(baseMaxHealth);
                            setMp(maxMp);
                            this.game.menuStep = -2;
                        } else {
                            this.game.platform2.logEvent("Game -Revive Begin Buy ", "sess=" + this.game.platform2.session, "gLvl=" + this.stage);
                            this.game.shopMenu.purchaseState = 0;
                            this.game.shopMenu.purchaseItem(9);
                        }
                    }
                }
                this.game.decayScroll();
            }
            // The skip offer (button 17) is read outside the missions check.
            if (this.game.shopMenu.purchaseState != 2 && this.game.shopMenu.purchaseState != 3 && pressed == 17) {
                this.game.platform2.logEvent("Game -Level Skip Begin Buy ", "sess=" + this.game.platform2.session, "gLvl=" + this.stage);
                this.game.shopMenu.purchaseState = 0;
                this.game.shopMenu.purchaseItem(11);
            }
        } else if (tutorialStep > 0) {
            // Steps 4 and 5 animate a demo unit and a hand that presses the magic button and drags
            // upward. Step 2 places the hand at a fixed point, and step 9 animates it in place.
            if (tutorialStep != 4 && tutorialStep != 5) {
                if (tutorialStep == 2) {
                    this.tutorialHand.offsetX = (short) (230.0F * this.game.scaleX);
                    this.tutorialHand.offsetY = (short) (this.game.screenHeight2 - 110.0F * this.game.scaleY);
                    this.tutorialHand.advance(deltaTime);
                } else if (tutorialStep == 9) {
                    this.tutorialHand.advance(deltaTime);
                }
            } else {
                // Frame skipping is turned on and saved when step 3 never reached 17 frames per
                // second.
                if (!GameLoop.frameSkip && bestFrameRate < 17) {
                    GameLoop.frameSkip = true;
                    this.game.platform2.savePreference("useSkipFrame", GameLoop.frameSkip);
                }
                if (!tutorialUnits[0].frontFrame.advance(deltaTime)) {
                    // When the demo unit's clip ends, it is put back off the right edge.
                    tutorialUnits[0].frontFrame.offsetX = (short) (this.game.screenWidth2 + tutorialUnits[0].frontFrame.getWidth(0));
                }
                // the hand moves up towards the button, then back down
                if (this.game.menuStep == 0) {
                    // Each cycle restarts the hand at the bottom of the magic button.
                    handOffsetY = (int) (handOffset * this.game.scaleY);
                    handOffsetX = (int) (handOffset * this.game.scaleX);
                    this.tutorialHand.offsetX = (short) (backBadge.x + backBadge.width / 2);
                    this.tutorialHand.offsetY = (short) this.game.screenHeight2;
                    this.game.menuStep++;
                } else if (this.game.menuStep == 1) {
                    this.tutorialHand.setSprite(1);
                    this.game.menuStep++;
                } else if (this.game.menuStep == 2) {
                    this.tutorialHand.offsetX = (short) (this.tutorialHand.offsetX - 2.0F * this.game.scaleX);
                    this.tutorialHand.offsetY = (short) (this.tutorialHand.offsetY - 2.0F * this.game.scaleY);
                    // The drag stops at two thirds of the screen height; menuStep 3 then moves the
                    // hand back down twice as fast.
                    if (this.tutorialHand.offsetY <= this.game.screenHeight2 * 2 / 3) {
                        this.tutorialHand.setSprite(0);
                        this.game.menuStep++;
                    }
                } else if (this.game.menuStep == 3) {
                    this.tutorialHand.offsetX = (short) (this.tutorialHand.offsetX + 4.0F * this.game.scaleX);
                    this.tutorialHand.offsetY = (short) (this.tutorialHand.offsetY + 4.0F * this.game.scaleY);
                    if (this.tutorialHand.offsetY >= this.game.screenHeight2) {
                        this.game.menuStep = 0;
                    }
                }
            }
            // Button 8, the back button, advances the tutorial.
            if (this.game.pollButton() == 8) {
                this.game.platform2.logParamEvent("Tutorial", "tutID=" + tutorialStep);
                if (tutorialStep == 1) {
                    tutorialStep++;
                    this.game.menuStep = 0;
                    this.tutorialHand.setSprite(1);
                } else if (tutorialStep == 2) {
                    // Going from step 2 to 3, attack 2 is held at -1 so magic stays off while the
                    // first enemy is shot.
                    attack2Cooldown = -1;
                    tutorialStep++;
                    paused = false;
                } else if (tutorialStep != 4 && tutorialStep != 5) {
                    // Step 7 restarts with two fresh units after clearing all effects. MP is
                    // raised to two thirds if it is below one third.
                    if (tutorialStep == 7) {
                        aiming = false;
                        paused = false;
                        // A fresh queue for two new units: score and firstPending restart at 0, so
                        // the units go to units[0] and units[1].
                        spawnBudget = 100;
                        score = 0;
                        firstPending = 0;
                        if (currentMp < maxMp / 3) {
                            setMp(maxMp * 2 / 3);
                        }
                        tutorialUnits[0] = null;
                        tutorialUnits[1] = null;
                        for (int layer = 0; layer < this.layers.length; layer++) {
                            for (int n = 0; n < this.layers[layer].size(); n++) {
                                n = removeUnitAt(this.layers[layer], n);
                            }
                        }
                        spawnUnit((byte) 0, spawnTime, 3);
                        spawnUnit((byte) 0, spawnTime, 4);
                        tutorialUnits[0] = units[0];
                        tutorialUnits[1] = units[1];
                        setEnemiesLeft(2);
                        return;
                    }
                    if (tutorialStep == 8) {
                        this.game.platform2.setEnerginCount(10);
                        tutorialStep++;
                        this.tutorialHand.offsetX = (short) (30.0F * this.game.scaleX);
                        this.tutorialHand.offsetY = (short) (this.game.screenHeight2 - 10.0F * this.game.scaleY);
                        this.tutorialHand.setSprite(2);
                        specialActive = false;
                    } else if (tutorialStep == 9) {
                        this.game.platform2.setEnerginCount(10);
                        tutorialStep++;
                        paused = false;
                        if (currentMp > maxMp / 2) {
                            setMp(maxMp / 2);
                        }
                    } else if (tutorialStep == 11) {
                        tutorialStep = 0;
                        paused = false;
                    }
                } else {
                    this.tutorialHand.offsetX = (short) (backBadge.x + backBadge.width / 2);
                    this.tutorialHand.offsetY = (short) this.game.screenHeight2;
                    this.tutorialHand.setSprite(1);
                    aiming = false;
                    tutorialStep = 6;
                    paused = false;
                    tutorialUnits[0].frame = 9;
                    tutorialUnits[0].frontFrame.offsetX = (short) (this.game.screenWidth2 + tutorialUnits[0].frontFrame.getWidth(0));
                    tutorialUnits[0].speed = (short) unitTypes[tutorialUnits[0].type].health;
                    tutorialUnits[0].y = 0;
                    playWalk(tutorialUnits[0], unitTypes[tutorialUnits[0].type].idleFrame);
                }
            } else if (tutorialStep == 3 || tutorialStep == 6 || tutorialStep == 10) {
                tutorialStep--;
                this.game.buttons = new Panel[1];
                this.game.buttons[0] = new Panel(this.game.screenWidth2 - this.game.backButtonImage.getWidth(), this.game.screenHeight2 / 2 - this.game.backButtonImage.getHeight(), this.game.backButtonImage.getWidth(),
                        this.game.backButtonImage.getHeight(), (byte) 8);
            }
        } else if (paused) {
            handleButton();
        }
    }

    // Cheat keys: restarts the wave at the given stage.
    private void jumpToStage(int newStage) {
        setStage(newStage);
        initLevel();
    }

    // Cheat back key: leaves the wave as the back button (id 8) of the pause menu does.
    private void onBackKey() {
        this.game.setState((short) 98);
    }

    // While a magic attack is aimed, the target box follows the touch; dragLength is the box top,
    // which must stay within maxDragLength for the release to fire.
    private void updateDrag() {
        updateBox();
        dragLength = boxY;
    }

    private int shareReward() {
        // Stages 0 to 9 reward 100 (paid in coins) and later stages only 1 to 3 (paid in Energin),
        // so the first tier is on a different scale from the rest.
        return (stage < 10) ? 100 : (stage < 20) ? 1 : (stage < 30) ? 2 : 3;
    }


    // Fills the bonus bar; once full, the units of the first layers are pushed back and hit.
    private void updateBonus() {
        int layerLimit = 7;
        if (bonusLevel > 0) {
            if (bonusRising) {
                bonusTimer = (short) (bonusTimer + 20 * game.scaleX);

                if (bonusTimer >= 61 * game.scaleX) {
                    bonusTimer = (short) (61 * game.scaleX);

                    bonusRising = false;

                    int doubled = bonusLevel * 2;
                    layerLimit = (doubled <= layerLimit ? doubled : layerLimit);

                    for (int b = 0; b < layerLimit; b++) {
                        for (int c = 0; c < layers[b].top + 1; c++) {
                            Sprite unit = layers[b].items[c];

                            if (unit.type < 5 && unit.type != 3 && (unit.y == 0 || unit.y == 2 || unit.y == 5) && unit.tick < 300) {
                                unit.health = (short) (unitTypes[unit.type].maxHealth * pushRatio);
                                unit.tick = 10;
                                // The push-back duration is never shorter than 1000, whatever the
                                // type's maxHealth times pushRatio gives.
                                if (unit.health < 1000) {
                                    unit.health = 1000;
                                }
                                unit.z = unit.y;
                                unit.y = 15;

                                if (unit.type == 4) {
                                    unit.y = 10;
                                    playCast(unit, unitTypes[unit.type].moveFrameFirst);
                                } else {
                                    playWalk(unit, unitTypes[unit.type].moveFrameFirst);
                                    applyDamage(unit, pushDamage);

                                    if (unit.frame <= 0) {
                                        die(unit);
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            } else {
                bonusTimer -= (short) (2 * game.scaleX);

                if (bonusTimer < 0) {
                    bonusLevel = 0;
                    bonusTimer = 0;
                }
            }
        }
    }

    private void prepareBoss() {
        countdown = 1500;

        amplitude = 0.01F;
        bounceFactor = 0.5F;

        bounceVelocity = game.screenHeight2;

        bounceOffset = game.screenHeight2 / 2;

        bossPhase = true;
    }

    // Swings the amplitude around the bounce factor until it settles, then eases the velocity back.
    private void updateWobble(int dt) {
        if (bounceFactor > 0.001 || bounceFactor < -0.001) {
            if (amplitude < bounceFactor + 1.0) {
                amplitude = (float) (amplitude * (1.5 - amplitude / 4.0F));
                if (amplitude >= bounceFactor + 1.0) {
                    bounceFactor = (float) (bounceFactor * -1.0 / 50.0);
                }
            } else {
                amplitude = (float) (amplitude / (1.1 - amplitude / 20.0F));
                if (amplitude <= bounceFactor + 1.0) {
                    bounceFactor = (float) (bounceFactor * -1.0 / 100.0);
                }
            }
            return;
        }
        if (bounceVelocity > game.screenHeight2 / 2) {
            bounceVelocity -= bounceVelocity / 20;
            if (bounceVelocity < game.screenHeight2 / 2) {
                bounceVelocity = game.screenHeight2 / 2;
            }
        } else {
            countdown -= dt;
        }
    }

    public final void createButtons() {
        // paused guards against rebuilding the buttons every frame. handleButton clears it on
        // each action that closes the view.
        if (!paused) {
            if (tutorialStep <= 0) {
                game.buttons = new Panel[7];
                int width = (int) (50 * game.scaleX);
                int height = (int) (50 * game.scaleY);
                int top = game.scaleHeight(10) + headerBox.getHeight();

                game.buttons[0] = new Panel(game.screenWidth2 * 2 / 13, top, width, height, (byte) 15);

                game.buttons[1] = new Panel(game.screenWidth2 * 4 / 13, top, width, height, (byte) 26);

                game.buttons[2] = new Panel(game.screenWidth2 * 6 / 13, top, width, height, (byte) 8);

                game.buttons[3] = new Panel(game.screenWidth2 * 8 / 13, top, width, height, (byte) 39);

                game.buttons[4] = new Panel(game.screenWidth2 * 10 / 13, top, width, height, (byte) 37);

                game.buttons[5] = new Panel(game.screenWidth2 * 2 / 13, top + height, width, height, (byte) 16);

                game.buttons[6] = new Panel(game.screenWidth2 * 4 / 13, top + height, width, height, (byte) 17);

                game.missionsView.setState(5);
            }
            paused = true;
        }
    }
    private void handleButton() {
        byte pressed = game.pollButton();

        if (pressed == 15) {
            paused = false;
            game.missionsView.showResultScreen();
        } else if (pressed == 7) {
        } else if (pressed == 26) {
            if (mode > 0) {
                game.unloadLevelImages(false);
            }
            initLevel();
            paused = false;
            game.missionsView.showResultScreen();
        } else if (pressed == 8) {
            paused = false;
            game.missionsView.showResultScreen();
            game.setState((short) 98);
        } else if (pressed == 39) {
            // musicSetting toggles between 0 and 1. Each change is saved right away.
            game.musicSetting = (byte) ((game.musicSetting + 1) % 2);

            if (game.musicSetting == 1) {
                game.resumeMusic();
            } else {
                game.stopMusic();
            }

            game.saveGame(0);
        } else if (pressed == 37) {
            game.soundSetting = (byte) ((game.soundSetting + 1) % 2);

            if (game.soundSetting == 1) {
                game.playSound();
            }

            game.saveGame(0);
        }
    }

    // Moves every queued unit whose time has come into its layer.
    private void spawnDue(int dt) {
        for (int i = firstPending; i < units.length; i++) {
            if (units[i] != null) {
                if (units[i].flags <= clock) {
                    layers[units[i].state].add(units[i]);
                    units[i] = null;
                    firstPending = i + 1;
                } else break;
            }
        }

        clock += dt;
    }

    private boolean moveAlongPath(Sprite unit, int dt) {
        boolean moved = true;
        if (unit.tick > 1) {
            if (unit.health > 0) {
                unit.health = (short) (unit.health - (40 + (unit.health / 5)));
                unit.tick += (40 + (unit.health / 5));
            } else {
                unit.tick -= dt;
            }
            if (unit.tick <= 0) {
                unit.tick = 0;
            }
            // The x position is interpolated along the type's path in proportion to tick over
            // maxHealth. The tick is clamped at 0, so the position never goes behind reach.
            unit.frontFrame.offsetX = (short) (unitTypes[unit.type].reach + unitTypes[unit.type].spawnX * unit.tick / unitTypes[unit.type].maxHealth);
        } else {
            moved = false;
        }
        return moved;
    }

    private void checkBase(byte unitType) {
        setWallHealth(baseHealth - unitTypes[unitType].range);
        if (!bossActive && baseHealth < baseMaxHealth / 4) {
            bossActive = true;
            breached = true;

            armSprite.setSprite(0);
            shakeFrames = 14;

            game.play_sfx((byte) 11);
        }
        if (baseHealth < baseMaxHealth / 2) {
            hasShield = true;
        }
        if (baseHealth <= 0 && game.gameState != 102) {
            if (stage > 1) {
                game.play_sfx((byte) 23);
                game.setState((short) 102);
            } else {
                setWallHealth(0);
            }
        }
    }

    private void setMode(byte attack) {
        updateBox();
        targeting = true;
        targetReady = true;
        attackIndex = attack;
    }

    private void updateBox() {
        targetConfirmed = true;
        boxHeight = (int) (baseSize * game.scaleY);
        boxWidth = (int) (baseSize * game.scaleX);
        boxX = touchX - boxWidth / 2;
        boxY = touchY - boxHeight / 2;
    }

    private void updateEffects(int dt) {
        if (attack2Cooldown > 0) {
            if (attack2Cooldown < 4000) {
                attack2Cooldown += dt;
            } else {
                attack2Cooldown = 0;
            }
        }

        if (attack0Cooldown > 0) {
            if (attack0Cooldown < 4000) {
                attack0Cooldown += dt;
            } else {
                attack0Cooldown = 0;
            }
        }

        if (attack1Cooldown > 0) {
            if (attack1Cooldown < 4000){
                attack1Cooldown += dt;
            } else {
                attack1Cooldown = 0;
            }
        }

        // stays true only while every effect list checked so far is empty
        boolean finished = true;

        if (attackStartedA > 0) {

            for (int i = 0; i < bottomEffects.length; i++) {
                if (bottomEffects[i] != null) {
                    boolean playing = bottomEffects[i].frame.advance(dt);

                    if (bottomEffects[i].layer == 0) {
                        if (!playing) {
                            bottomEffects[i].frame.setSprite(1);
                            bottomEffects[i].layer++;
                            if (i == 0) {
                                attackStartedA++;
                                triggerAttack(0, game.selectedSpellC);
                            }
                        }
                    } else if (bottomEffects[i].layer == 1) {
                        if (!playing) {
                            bottomEffects[i].layer++;
                            if (i == 0) {
                                attackStartedA++;
                            }
                        }
                    } else if (bottomEffects[i].layer == 2) {
                        if (!playing) {
                            bottomEffects[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            if (finished) {
                attackStartedA = 0;
                bottomEffects = null;
            }
        }

        if (attackStartedB > 0) {

            for (int i = 0; i < fallingItems.length; i++) {
                if (fallingItems[i] != null) {
                    boolean playing = fallingItems[i].frame.advance(dt);

                    if (fallingItems[i].layer == 0) {
                        if (!playing) {
                            fallingItems[i].frame.setSprite(1);
                        }

                        if (fallingItems[i].frame.offsetX + fallingItems[i].velocityX < fallingItems[i].gridX) {
                            fallingItems[i].frame.offsetX += fallingItems[i].velocityX;
                            fallingItems[i].frame.offsetY += fallingItems[i].velocityY;
                            finished = false;
                        } else {
                            fallingItems[i].frame.offsetX = fallingItems[i].gridX;
                            fallingItems[i].frame.offsetY = fallingItems[i].gridY;
                            fallingItems[i].layer++;
                            fallingItems[i].frame.setSprite(0);
                            game.play_sfx((byte) 17);
                        }
                    } else if (fallingItems[i].layer == 1) {
                        fallingItems[i].layer++;
                        if (fallingItems.length > 20) {
                            if (i == 19) {
                                triggerAttack(1, game.selectedSpellB);
                            }
                        } else if (i == 0) {
                            triggerAttack(1, game.selectedSpellB);
                        }
                    } else if (fallingItems[i].layer == 2) {
                        if (!playing) {
                            fallingItems[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            if (finished) {
                attackStartedB = 0;
                fallingItems = null;
            }
        }

        if (attackStartedC > 0) {

            for (int i = 0; i < activeEffects.length; i++) {
                if (activeEffects[i] != null) {
                    boolean playing = activeEffects[i].frame.advance(dt);

                    if (activeEffects[i].layer == 0) {
                        if (!playing) {
                            game.play_sfx((byte) 16);
                            activeEffects[i].frame.setSprite(1);
                            activeEffects[i].layer++;
                            if (i == 0) {
                                attackStartedC = 2;
                                triggerAttack(2, game.selectedSpellA);
                            }
                        }
                    } else if (activeEffects[i].layer == 1) {
                        if (!playing) {
                            activeEffects[i].frame.setSprite(2);
                            activeEffects[i].layer++;
                            if (i == 0) {
                                attackStartedC = 3;
                            }
                        }
                    } else if (activeEffects[i].layer == 2) {
                        if (!playing) {
                            activeEffects[i] = null;
                        }
                    }
                    finished = false;
                }
            }

            // Effect C is cleared only when its effects are gone, attack2Cooldown is idle and the
            // counter equals 4, which updateLanes sets once the lifted units are down.
            if (finished && attack2Cooldown == 0 && attackStartedC == 4) {
                attackStartedC = 0;

                activeEffects = null;
            }
        }
    }

    // Applies attack type 0, 1 or 2 to every unit in the target box (or to all units for high levels).
    private void triggerAttack(int type, int level) {
        boolean hitAll = false;

        boxHeight = (int) (baseSize * game.scaleY);

        boxX = targetX[type] - boxWidth / 2;
        if (level <= 3) {
            boxWidth = (int) (baseSize * game.scaleX);
            boxY = targetY[type] - boxHeight / 2;
        } else if (level <= 7) {
            boxHeight = game.screenHeight2;
            boxY = 0;
        } else  {
            hitAll = true;
        }

        attackCount++;

        for (int b = 0; b < layers.length; b++) {
            for (int c = 0; c < layers[b].top + 1; c++) {
                Sprite unit = layers[b].items[c];
                if ((unit.y == 4 || unit.y == 9 || unit.y == 7) || unit.type > 5) {
                    continue;
                }

                boolean inside = unit.frontFrame.offsetX >= boxX && unit.frontFrame.offsetY >= boxY && unit.frontFrame.offsetX < boxX + boxWidth && unit.frontFrame.offsetY < boxY + boxHeight;

                if (inside || hitAll) {
                    if (unit.type == 5) {
                        if (unit.y != 3) {
                            game.play_sfx((byte) 30);
                            unit.frontFrame.model = unit.edgeRight;

                            unit.frontFrame.setSprite(0);
                            unit.y = 10;
                        }
                    } else if (unit.type == 4) {
                        if (unit.y != 12) {
                            unit.health = (short) unitTypes[unit.type].maxHealth;
                            if (unit.tick < 2200) {
                                if (unit.tick < 1750) {
                                    unit.tick = 900;
                                } else {
                                    unit.tick = 1200;
                                }

                                unit.health = (short) (unit.health - unit.tick * 4.0D);
                            } else if (unit.tick > 2800) {
                                unit.health = (short) (unit.health - unit.tick * 1.8D);
                            } else {
                                unit.health = (short) (unit.health - unit.tick * 2.3D);
                            }

                            unit.speed = 0;
                            unit.y = 10;
                            playCast(unit, unitTypes[unit.type].moveFrameFirst);
                        }
                    } else if (type == 0) {
                        if (game.platform2.upgraded) {
                            advanceStep = 7 - spells[game.selectedSpellC].level;
                            if (advanceStep < 2) {
                                advanceStep = 2;
                            }
                        } else {
                            advanceStep = 3 - spells[game.selectedSpellC].level;
                            if (advanceStep <= 0) {
                                advanceStep = 1;
                            }
                        }

                        unit.y = 4;
                        playIdle(unit, unitTypes[unit.type].speed);
                    } else if (type == 1) {
                        unit.colorIndex = 10000 + sleepDamage * 2000;
                        unit.anchorX = 3000;
                        playIdle(unit, unitTypes[unit.type].actionFrameFirst);

                        unit.y = 5;
                        applyDamage(unit, sleepDamage *2 + 5);

                        unit.backFrame = game.createSprite(13315, 13313, 2);

                        unit.backFrame.offsetX = (short) (unit.frontFrame.offsetX - 7 * game.scaleX);
                        unit.backFrame.offsetY = (short) (unit.frontFrame.offsetY - 3 * unit.frontFrame.getHeight(0) / 4);
                    } else if (type == 2) {
                        unit.flipped = true;
                        
                        if (unit.parent != null) {
                            releaseLinks(unit);

                            unit.parent = null;
                        }
                        unit.backFrame = game.createSprite(1033, 1024, 0);

                        applyDamage(unit, attackDamage * 3 + 8);

                        if (unit.frame <= 0) {
                            unit.anchorY = 0;
                            unit.y = 7;
                        } else {
                            playWalk(unit, unitTypes[unit.type].defense);

                            unit.y = 6;
                            unit.colorIndex = 5000 + attackDamage * 2000;
                            unit.anchorX = 1000;
                        }
                    }
                }
            }
        }
    }

    private byte currentTier() {
        return abilities[5].level >= 30 ? (byte) 4 : abilities[5].level >= 15 ? (byte) 3 : abilities[5].level >= 5 ? (byte) 2 : (byte) 1;
    }

    // Frees the units held by this one and sends captured ones back to walking.
    private void releaseLinks(Sprite unit) {
        if (unit.children != null) {
            for (int i = 0; i < unit.children.length; i++) {
                if (unit.children[i] != null) {
                    if (unit.children[i].y == 9) {
                        playWalk(unit.children[i], unitTypes[unit.children[i].type].idleFrame);
                        unit.children[i].y = 4;
                    }
                    unit.children[i].parent = null;
                }
            }
        }
    }


    /** Advances every unit of every lane by dtMs milliseconds. */
    private void updateLanes(int dtMs) {
        for (int layer = 0; layer < this.layers.length; ++layer) {
            // The bound is reread on every pass because removals and inserts inside the loop
            // change top; removeUnitAt returns the slot to continue from so the unit that slides
            // into the freed slot is not skipped.
            for (int slot = 0; slot < this.layers[layer].top + 1; ++slot) {
                Sprite unit = this.layers[layer].items[slot];
                // playing is true while the current animation is still running; most "!playing"
                // branches therefore fire once, when a clip ends.
                boolean playing = unit.frontFrame.advance(dtMs);

                // === Type 7: falls to the landing line, then switches to the impact model ===
                if (unit.type == 7) {
                    if (unit.y == 0) {
                        // Falling moves toward smaller offsetX until it reaches landingX; the step
                        // is scaled by scaleX so speed matches the screen scale.
                        if (unit.frontFrame.offsetX > landingX) {
                            unit.frontFrame.offsetX -= 15.0f * this.game.scaleX;
                        }
                        else {
                            this.game.play_sfx((byte)11);
                            // shakeFrames is overwritten, not added to: 4 after a type 7 impact and 9
                            // after a type 6 impact.
                            shakeFrames = 4;
                            unit.frontFrame.model = bulletPoolB;
                            unit.frontFrame.setSprite(0);
                            unit.frontFrame.offsetX += (short)(20.0f * this.game.scaleX);
                            checkBase((byte)3);
                            unit.y = 1;
                        }
                    }
                    if (!playing) {
                        slot = removeUnitAt(this.layers[layer], slot);
                    }
                }
                // === Type 6: same, with a faster fall ===
                else if (unit.type == 6) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.offsetX > landingX) {
                            unit.frontFrame.offsetX -= 20.0f * this.game.scaleX;
                        }
                        else {
                            this.game.play_sfx((byte)11);
                            shakeFrames = 9;
                            unit.frontFrame.model = bulletPoolB;
                            unit.frontFrame.setSprite(0);
                            unit.frontFrame.offsetX += (short)(40.0f * this.game.scaleX);
                            checkBase((byte)5);
                            unit.y = 1;
                        }
                    }
                    if (!playing) {
                        if (unit.frontFrame.model == bulletPoolB) {
                            slot = removeUnitAt(this.layers[layer], slot);
                        }
                        else if (unit.frontFrame.spriteIndex == 0) {
                            unit.frontFrame.setSprite(1);
                        }
                    }
                }

                // === Type 4: hops between lanes ===
                else if (unit.type == 4) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.model == unit.tileA) {
                            if (unit.frontFrame.spriteIndex == 1) {
                                moveAlongPath(unit, dtMs);
                                byte hop = (byte)(this.difficulty * 2 + 2);
                                if (dtMs >= 40) {
                                    hop *= 2;
                                }
                                if (unit.layer > 0) {
                                    if (unit.frontFrame.offsetY < this.headerHeight + this.bodyHeight * layer) {
                                        unit.frontFrame.offsetY += hop * this.game.scaleY;
                                    }
                                    else {
                                        unit.frontFrame.offsetY = (short)(this.headerHeight + this.bodyHeight * layer);
                                    }
                                }
                                else if (unit.frontFrame.offsetY > this.headerHeight + this.bodyHeight * layer) {
                                    unit.frontFrame.offsetY -= hop * this.game.scaleY;
                                }
                                else {
                                    unit.frontFrame.offsetY = (short)(this.headerHeight + this.bodyHeight * layer);
                                }
                            }
                            if (!playing) {
                                if (unit.frontFrame.spriteIndex == 0) {
                                    playRun(unit, 1);
                                    slot = removeUnitAt(this.layers[layer], slot);
                                    if (unit.layer > 0) {
                                        this.layers[unit.layer + layer].add(unit);
                                    }
                                    else {
                                        this.layers[unit.layer + layer].pushFront(0, unit);
                                    }
                                }
                                else if (unit.frontFrame.offsetY == this.headerHeight + this.bodyHeight * layer) {
                                    if (unit.tick <= 100) {
                                        playAttack(unit, this.unitTypes[unit.type].attack);
                                        unit.y = 2;
                                        this.game.play_sfx((byte)26);
                                    }
                                    else {
                                        int idx = this.game.randomInt(4);
                                        if (unit.frontFrame.offsetX > this.game.screenWidth2) {
                                            idx = 2;
                                        }
                                        if (idx == 0) {
                                            resetIdle(unit, 0);
                                            this.game.play_sfx((byte)27);
                                        }
                                        else if (idx == 1) {
                                            playRun(unit, 2);
                                            this.game.play_sfx((byte)28);
                                        }
                                        unit.y = 11;
                                    }
                                }
                            }
                        }
                    }
                    else if (unit.y == 11) {
                        if (!playing) {
                            unit.layer = 0;
                            if (this.stage == 10 || this.stage == 30) {
                                if (unit.group != 0) {
                                    if (layer > this.difficulty) {
                                        unit.layer = (byte)(-1 - this.difficulty);
                                    }
                                    else {
                                        unit.group = 0;
                                    }
                                }
                                else if (layer >= 6 - this.difficulty) {
                                    unit.group = 1;
                                }
                                else {
                                    unit.layer = (byte)(this.difficulty + 1);
                                }

                            }
                            else if (this.game.randomInt(2) != 0 && layer <= 5 - this.difficulty || layer <= this.difficulty) {
                                unit.layer = (byte)(this.difficulty + 1);
                            }
                            else {
                                unit.layer = (byte)(-1 - this.difficulty);
                            }
                            playRun(unit, 0);
                            unit.y = 0;
                        }

                    }
                    else if (unit.y == 2) {
                        unit.timer += dtMs;

                        // === Attack and health transition ===
                        if (unit.timer > this.unitTypes[unit.type].cooldown) {
                            unit.timer = 0;
                            this.game.play_sfx((byte)26);
                            playAttack(unit, this.unitTypes[unit.type].attack);
                            playing = true;
                        }
                        if (!playing) {
                            if (unit.frontFrame.model == unit.edgeTop && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attack) {
                                checkBase(unit.type);
                                playAttack(unit, this.unitTypes[unit.type].altFrame);
                            }
                            else {
                                resetIdle(unit, 0);
                                this.game.play_sfx((byte)27);
                            }
                        }
                    }
                    else if (unit.y == 10) {
                        // State 10 is a timed hold: while health is above zero it keeps ticking
                        // down through moveAlongPath, then a walk-frame clip is followed by a cast
                        // clip, and other clips lead on to state 11.
                        if (unit.health <= 0) {
                            if (!playing) {
                                if (unit.frontFrame.model == unit.edgeBottom && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].defense) {
                                    playCast(unit, 1);
                                }
                                else {
                                    unit.y = 11;
                                }
                            }

                        }
                        else {
                            moveAlongPath(unit, dtMs);
                        }
                    }
                    if (unit.y == 3) {
                        if (!playing) {
                            dispatchUnit(unit);
                            unit.y = 12;
                            this.game.missionsView.markMissionProgress(13);
                        }
                    }
                    else if (unit.y != 12) {
                        // === Hit check ===
                        if (this.checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                this.applyDamage(unit, this.baseDamage);
                            }
                            if (unit.frame <= 0) {
                                this.game.play_sfx((byte)2);
                                playCast(unit, this.unitTypes[unit.type].startFrame);
                                unit.y = 3;
                            }
                        }
                    }

                    // === Timers ===
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }
                }

                // === Type 5: jumps to a random other lane ===
                else if (unit.type == 5) {
                    if (unit.y == 0) {
                        if (unit.frontFrame.model == unit.tileA) {
                            this.moveAlongPath(unit, dtMs);
                            // A type 5 unit starts its attack cycle once moveAlongPath has brought
                            // tick down to 6000 or less.
                            if (unit.tick <= 6000) {
                                this.beginAttack(unit);
                            }
                        }
                    }
                    else if (unit.y == 12) {
                        if (!playing) {
                            if (unit.frontFrame.spriteIndex == 0) {
                                this.game.play_sfx((byte)33);
                                this.playDie(unit, 1);
                            }
                            else {
                                playRest(unit, 3);
                                unit.y = 13;
                                this.game.play_sfx((byte)32);
                            }
                        }
                    }
                    else if (unit.y == 13) {
                        if (!playing) {
                            if (unit.frontFrame.spriteIndex == 3) {
                                if (unit.group == 0) {
                                    // Group 0 units draw a random wait of 2000 to 5999 ms; group 1
                                    // units use 60 percent of maxHealth.
                                    unit.tick = this.game.randomInt(4000) + 2000;
                                }
                                else if (unit.group == 1) {
                                    unit.tick = this.unitTypes[unit.type].maxHealth * 6 / 10;
                                }
                                this.moveAlongPath(unit, dtMs);
                                unit.layer = (byte)layer;
                                while (unit.layer == layer) {
                                    unit.layer = (byte)(this.game.randomInt(6) + 1);
                                }
                                unit.frontFrame.offsetY = (short)(this.headerHeight + unit.layer * this.bodyHeight);
                                slot = removeUnitAt(this.layers[layer], slot);
                                this.layers[unit.layer].pushFront(0, unit);
                                playRest(unit, 2);
                                unit.offsetX = 0;
                            }
                            else if (unit.frontFrame.spriteIndex == 2) {
                                if (unit.group == 0) {
                                    if (unit.tick > this.unitTypes[unit.type].maxHealth / 2) {
                                        playMove(unit, 1);
                                    }
                                    else {
                                        playMove(unit, 0);
                                    }
                                    unit.y = 14;
                                }
                                else if (unit.group == 1) {
                                    unit.y = 2;
                                    playAttack(unit, 0);
                                    this.game.play_sfx((byte)29);
                                    unit.group = 0;
                                }
                            }
                        }
                    }
                    else if (unit.y == 14) {
                        if (unit.frontFrame.spriteIndex == 0) {
                            // Clip 0 counts tick down at 7/9 speed and clip 1 counts it up at 7/9
                            // speed (example: 18 ms becomes 14). The state changes when the count
                            // falls to 1000 or below, or rises to 70 percent of maxHealth.
                            this.moveAlongPath(unit, dtMs * 7 / 9);
                            if (unit.tick <= 1000) {
                                playRest(unit, 3);
                                this.game.play_sfx((byte)32);
                                unit.y = 13;
                                unit.group = 1;
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == 1) {
                            this.moveAlongPath(unit, -dtMs * 7 / 9);
                            if (unit.tick >= this.unitTypes[unit.type].maxHealth * 7 / 10) {
                                if (this.game.randomInt(2) == 0) {
                                    unit.y = 13;
                                    playRest(unit, 3);
                                    this.game.play_sfx((byte)32);
                                }
                                else {
                                    unit.y = 2;
                                    playAttack(unit, 0);
                                    this.game.play_sfx((byte)29);
                                }
                            }
                        }
                    }
                    else if (unit.y == 2) {
                        if (!playing) {
                            if (unit.frontFrame.spriteIndex == 0) {
                                spawnChild((byte)6, unit, unit.state);
                                this.game.play_sfx((byte)31);
                                unit.frontFrame.setSprite(1);
                            }
                            else if (unit.frontFrame.spriteIndex == 1) {
                                beginAttack(unit);
                            }
                        }
                    }
                    else if (unit.y == 10) {
                        if (!playing) {
                            unit.group = 0;
                            beginAttack(unit);
                        }
                    }
                    // A dying type 5 unit drifts across the screen: flipFlags 0 moves left to
                    // the type's reach, 2 moves right to screenWidth2. It also rises (group 0) or sinks
                    // (group 1), moving between lane lists as it crosses lane lines.
                    if (unit.y == 3) {
                        if (unit.frontFrame.model == unit.tileB && unit.frontFrame.spriteIndex == 1) {
                            if (unit.frontFrame.flipFlags == 0) {
                                if (unit.frontFrame.offsetX > this.unitTypes[unit.type].reach) {
                                    unit.frontFrame.offsetX -= 4.0f * this.game.scaleX;

                                }
                                else {
                                    unit.frontFrame.flipFlags = 2;
                                }
                            }
                            else {
                                if (unit.frontFrame.flipFlags == 2) {
                                    if (unit.frontFrame.offsetX < this.game.screenWidth2) {
                                        unit.frontFrame.offsetX += 4.0f * this.game.scaleX;

                                    }
                                    else {
                                        unit.frontFrame.flipFlags = 0;
                                    }
                                }
                            }
                            if (unit.group == 0) {
                                if (unit.frontFrame.offsetY - unit.frontFrame.getHeight(0) / 2 > 0) {
                                    unit.frontFrame.offsetY -= 1.0f * this.game.scaleY;

                                    if (unit.frontFrame.offsetY < this.headerHeight + (layer - 1) * this.bodyHeight) {
                                        slot = removeUnitAt(this.layers[layer], slot);
                                        this.layers[layer - 1].add(unit);
                                    }
                                    else if (unit.frontFrame.offsetY < this.headerHeight + this.bodyHeight * layer && unit.layer == -1) {
                                        slot = removeUnitAt(this.layers[layer], slot);
                                        this.layers[layer].add(unit);
                                        unit.layer = 0;
                                    }
                                }
                                else {
                                    unit.group = 1;
                                }
                            }
                            else if (unit.frontFrame.offsetY < this.game.screenHeight2) {
                                unit.frontFrame.offsetY += 1.0f * this.game.scaleY;

                                if (unit.frontFrame.offsetY > this.headerHeight + (layer + 1) * this.bodyHeight && layer < 6) {
                                    slot = removeUnitAt(this.layers[layer], slot);
                                    this.layers[layer + 1].pushFront(0, unit);
                                }
                            }
                            else {
                                unit.group = 0;
                                unit.layer = -1;
                            }
                        }
                        if (!playing) {
                            if (unit.frontFrame.model == unit.edgeBottom) {
                                playRest(unit, 0);
                            }
                            else if (unit.frontFrame.model == unit.tileB) {
                                if (unit.frontFrame.spriteIndex == 0) {
                                    unit.frontFrame.setSprite(1);
                                    this.game.play_sfx((byte)1);
                                    this.game.missionsView.markMissionProgress(13);
                                }
                                this.dispatchUnit(unit);
                            }
                        }
                    }
                    else {
                        // === Hit check ===
                        if (this.checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                this.applyDamage(unit, this.baseDamage);
                            }
                            if (unit.frame <= 0) {
                                this.game.play_sfx((byte)3);
                                playCast(unit, this.unitTypes[unit.type].startFrame);
                                unit.y = 3;
                            }
                        }
                    }

                    // === Timers ===
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }

                }
                // === Other types: walk, attack and lock onto foes in the same lane ===
                else {
                    if (unit.y == 0) {
                        // Type 0 can leave idle on its walk frame only when perk 4 has charges.
                        // moveAlongPath returning false means the wait is over and the unit goes to
                        // attack state 2.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].idleFrame || unit.frontFrame.spriteIndex == this.unitTypes[unit.type].defense && (unit.type != 0 || this.abilities[4].level > 0)) {
                            if (!this.moveAlongPath(unit, dtMs)) {
                                if (unit.timer == 0) {
                                    // A unit whose timer is zero starts swinging at once;
                                    // otherwise the swing starts once timer passes cooldown in
                                    // state 2.
                                    playWalk(unit, this.unitTypes[unit.type].attack);
                                }
                                unit.y = 2;
                            }
                        }
                        if (!playing) {
                            playWalk(unit, this.unitTypes[unit.type].idleFrame);
                        }
                    }
                    else if (unit.y == 15) {
                        // State 15 is a timed hold that keeps the attached backFrame sprite lined up
                        // with the unit. When health reaches zero the unit goes back to the state
                        // saved in z, and z of 2 goes to walking instead.
                        this.moveAlongPath(unit, dtMs);
                        if (unit.backFrame != null) {
                            unit.backFrame.offsetX = unit.frontFrame.offsetX;
                        }
                        if (unit.health <= 0) {
                            if (unit.z == 2) {
                                unit.y = 0;
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                            }
                            else {
                                unit.y = unit.z;
                            }
                        }
                    }
                    else if (unit.y == 2) {
                        if (unit.health > 0) {
                            unit.y = 0;
                        }
                        unit.timer += dtMs;

                        // === Attack and health transition ===
                        if (unit.timer > this.unitTypes[unit.type].cooldown && (unit.frontFrame.spriteIndex != this.unitTypes[unit.type].defense || !playing)) {
                            unit.timer = 0;
                            playWalk(unit, this.unitTypes[unit.type].attack);
                            playing = true;
                        }
                        if (!playing && unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attack) {
                            if (unit.type == 3) {
                                spawnChild((byte)7, unit, unit.state);
                            }
                            else {
                                checkBase(unit.type);
                            }
                            this.game.play_sfx(this.unitTypes[unit.type].stance);
                            playWalk(unit, this.unitTypes[unit.type].altFrame);
                            playing = true;
                        }
                    }
                    else if (unit.y == 4) {
                        // State 4 walks to the right. At the end of the cast clip the unit turns
                        // (flipFlags 2) and gets an attached backFrame sprite placed 5 scaled px
                        // behind it, at its top edge.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].speed && !playing) {
                            unit.frontFrame.flipFlags = 2;
                            playWalk(unit, this.unitTypes[unit.type].idleFrame);
                            unit.backFrame = this.game.createSprite(1033, 1024, 1);
                            unit.backFrame.offsetX = (short)(unit.frontFrame.offsetX - 5.0f * this.game.scaleX);

                            unit.backFrame.offsetY = (short)(unit.frontFrame.offsetY - unit.frontFrame.getHeight(0));
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].idleFrame) {
                            if (unit.backFrame != null) {
                                unit.backFrame.advance(dtMs);
                            }

                            boolean linked = false;
                            for (int enemySlot = 0; enemySlot < this.layers[layer].top + 1; ++enemySlot) {
                                Sprite foe = this.layers[layer].items[enemySlot];
                                short radius = (short)(unit.type == 1 ? unit.frontFrame.getWidth(0) : foe.frontFrame.getWidth(0));
                                if (unit.frontFrame.offsetX + radius / 2 >= foe.frontFrame.offsetX || unit.frontFrame.offsetX + radius <= foe.frontFrame.offsetX || foe.y == 9 || foe.y == 4 || foe.type >= 4 || foe.y == 7 || foe.y == 3 || foe.flipped) {
                                    continue;
                                }

                                if (foe.children == null) {
                                    foe.children = new Sprite[20];
                                }

                                if (foe.offsetY < foe.children.length) {
                                    playWalk(unit, this.unitTypes[unit.type].attack);
                                    unit.parent = foe;
                                    unit.y = 9;
                                    foe.children[foe.offsetY] = unit;
                                    ++foe.offsetY;

                                    if (foe.parent == null) {
                                        foe.parent = unit;
                                    }
                                    if (foe.y != 6 && foe.y != 5) {
                                        playWalk(foe, this.unitTypes[foe.type].attack);
                                        foe.y = 8;
                                    }
                                    linked = true;
                                    break;
                                }

                            }

                            if (!linked) {
                                unit.frontFrame.offsetX += this.advanceStep;

                                if (unit.backFrame != null) {
                                    unit.backFrame.offsetX += this.advanceStep;

                                }

                                if (unit.frontFrame.offsetX - unit.frontFrame.getWidth(0) > this.game.screenWidth2) {
                                    slot = removeUnitAt(this.layers[layer], slot);
                                    dispatchUnit(unit);
                                }
                            }

                        }
                    }
                    else if (unit.y == 9) {
                        if (unit.backFrame != null) {
                            unit.backFrame.advance(dtMs);
                        }
                        if (!playing) {
                            if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attack) {
                                this.game.play_sfx(this.unitTypes[unit.type].stance);
                                playWalk(unit, this.unitTypes[unit.type].altFrame);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].attack);
                            }
                        }
                        unit.timer += dtMs;
                        if (unit.timer > this.unitTypes[unit.type].cooldown) {
                            if (unit.parent == null || unit.parent.y == 3 || unit.parent.y != 8 && unit.parent.y != 5 && (unit.parent.y != 6 || unit.parent.flipped)) {
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                unit.y = 4;
                                unit.parent = null;
                            }
                            else {
                                unit.timer = 0;
                                // Every swing deals this unit type's range (its wall damage) to
                                // the target's hit points (frame).
                                unit.parent.frame -= this.unitTypes[unit.type].range;

                                if (unit.parent.frame <= 0) {
                                    this.playIdle(unit.parent, this.unitTypes[unit.parent.type].startFrame);
                                    unit.parent.y = 3;
                                    for (int linkSlot = 0; linkSlot < unit.parent.children.length; ++linkSlot) {
                                        if (unit.parent.children[linkSlot] != null) {
                                            if (unit.parent.children[linkSlot].y == 9) {
                                                this.playWalk(unit.parent.children[linkSlot], this.unitTypes[unit.parent.children[linkSlot].type].idleFrame);
                                                unit.parent.children[linkSlot].y = 4;
                                            }
                                            if (unit.parent.children[linkSlot].parent != unit.parent) {
                                                unit.parent.children[linkSlot].parent = null;
                                            }
                                        }
                                    }
                                    unit.parent = null;
                                }
                            }
                        }
                    }
                    else if (unit.y == 8) {
                        if (unit.backFrame != null) {
                            unit.backFrame.advance(dtMs);
                        }
                        if (!playing) {
                            if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].attack) {
                                this.game.play_sfx(this.unitTypes[unit.type].stance);
                                playWalk(unit, this.unitTypes[unit.type].altFrame);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].attack);
                            }
                        }
                        unit.timer += dtMs;
                        if (unit.timer > this.unitTypes[unit.type].cooldown) {
                            if (unit.parent == null || unit.parent.y == 3 || unit.parent.y != 9) {
                                playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                unit.y = 0;
                            }
                            else {
                                unit.timer = 0;
                                unit.parent.frame -= this.unitTypes[unit.type].range;

                                if (unit.parent.frame <= 0) {
                                    this.playIdle(unit.parent, this.unitTypes[unit.parent.type].startFrame);
                                    unit.parent.y = 3;
                                    boolean nextParent = false;
                                    // When the current attacker dies, the next live entry in
                                    // children becomes the new target; if none is left the list
                                    // is cleared and the unit goes idle.
                                    for (int parentSlot = 0; parentSlot < unit.children.length; ++parentSlot) {
                                        if (unit.children[parentSlot] != null && unit.children[parentSlot].y != 3) {
                                            unit.parent = unit.children[parentSlot];
                                            nextParent = true;
                                            break;
                                        }
                                    }
                                    if (!nextParent) {
                                        playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                        unit.y = 0;
                                        unit.children = null;
                                    }
                                }
                            }
                        }
                    }
                    else if (unit.y == 5) {
                        if (unit.backFrame != null) {
                            unit.backFrame.advance(dtMs);
                        }
                        // State 5 runs windup, then charge, then exit clips. During charge,
                        // colorIndex counts down the total time and anchorX triggers sleepDamage
                        // every 3000 ms.
                        if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].actionFrameFirst) {
                            if (!playing) {
                                this.playIdle(unit, this.unitTypes[unit.type].actionFrameSecond);
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].actionFrameSecond) {
                            unit.colorIndex -= dtMs;
                            if (unit.colorIndex < 0) {
                                this.playIdle(unit, this.unitTypes[unit.type].actionFrameThird);
                            }
                            else {
                                unit.anchorX -= dtMs;
                                if (unit.anchorX < 0) {
                                    unit.anchorX = 3000;
                                    this.applyDamage(unit, this.sleepDamage);

                                    if (unit.frame <= 0) {
                                        if (unit.parent != null) {
                                            this.releaseLinks(unit);
                                        }
                                        this.playIdle(unit, this.unitTypes[unit.type].startFrame);
                                        unit.y = 3;
                                    }
                                }
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].actionFrameThird) {
                            if (!playing) {
                                unit.backFrame = null;
                                if (unit.parent != null) {
                                    playWalk(unit, this.unitTypes[unit.type].attack);
                                    unit.y = 8;
                                }
                                else {
                                    playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                    unit.y = 0;
                                }
                            }
                        }
                        else if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].defense && !playing) {
                            this.playIdle(unit, this.unitTypes[unit.type].actionFrameFirst);
                        }

                    }
                    else if (unit.y == 6) {
                        if (unit.flipped) {
                            if (this.attackStartedC == 2) {
                                unit.anchorY += this.game.scaleX;
                            }
                            else if (this.attackStartedC == 3) {
                                unit.anchorY -= this.game.scaleX;
                            }
                            if (unit.anchorY < 0 && this.attackStartedC == 3) {
                                this.attackStartedC = 4;
                            }
                            unit.tick += dtMs + unit.anchorY * dtMs / 30 * dtMs / 30;

                            this.moveAlongPath(unit, dtMs);
                        }

                        else if (unit.parent == null) {
                            if (unit.health > 0 || (this.attackStartedC == 1 && unit.frontFrame.spriteIndex != this.unitTypes[unit.type].moveFrameSecond && unit.frontFrame.spriteIndex != this.unitTypes[unit.type].moveFrameThird)) {
                                this.moveAlongPath(unit, dtMs);
                            }
                            else if (unit.type != 3) {
                                this.moveAlongPath(unit, dtMs / 3);
                            }
                        }
                        if (this.attackStartedC == 4 && unit.flipped) {
                            unit.anchorY = 0;
                            unit.flipped = false;
                        }
                        unit.colorIndex -= dtMs;
                        if (unit.colorIndex < 0) {
                            if (unit.frontFrame.spriteIndex != this.unitTypes[unit.type].moveFrameThird) {
                                playWalk(unit, this.unitTypes[unit.type].moveFrameThird);
                            }
                            else if (!playing) {
                                if (unit.parent != null) {
                                    playWalk(unit, this.unitTypes[unit.type].attack);
                                    unit.y = 8;
                                }
                                else {
                                    playWalk(unit, this.unitTypes[unit.type].idleFrame);
                                    unit.y = 0;
                                }
                            }
                        }
                        else {
                            if (!playing) {
                                if (unit.frontFrame.spriteIndex == this.unitTypes[unit.type].defense) {
                                    playWalk(unit, this.unitTypes[unit.type].moveFrameFirst);
                                }
                                else if (!unit.flipped) {
                                    playWalk(unit, this.unitTypes[unit.type].moveFrameSecond);
                                }
                            }
                            unit.anchorX -= dtMs;
                            if (unit.anchorX < 0) {
                                unit.anchorX = 3000;
                                this.applyDamage(unit, this.attackDamage);

                                if (unit.frame <= 0) {
                                    if (unit.parent != null) {
                                        this.releaseLinks(unit);
                                    }
                                    if (!unit.flipped || unit.anchorY <= 90 && this.attackStartedC != 2) {
                                        this.game.play_sfx(this.unitTypes[unit.type].team);
                                        this.playIdle(unit, this.unitTypes[unit.type].startFrame);
                                        unit.y = 3;
                                        playing = true;
                                    }
                                    else {
                                        unit.anchorY = (short)(this.game.scaleX * dtMs / 5.0f);

                                        unit.y = 7;
                                    }
                                }
                            }

                        }
                    }
                    else if (unit.y == 7) {
                        if (unit.anchorY < 100.0f * this.game.scaleX) {
                            unit.anchorY += this.game.scaleX;
                        }
                        if (unit.anchorY > 15.0f * this.game.scaleX) {
                            unit.width += unit.width / 20 + 10;
                            unit.visible = true;
                            unit.frontFrame.offsetX += unit.anchorY / 3 + 1;

                            unit.frontFrame.offsetY -= this.game.scaleY * 2.0f;

                            if (unit.type == 1) {
                                unit.frontFrame.setSprite(12);
                            }
                        }
                        else {
                            unit.frontFrame.offsetX += unit.anchorY / 3 + 1;
                        }

                        if (unit.frontFrame.offsetY + unit.frontFrame.getHeight(0) >= 0) {
                            if (unit.frontFrame.offsetX - unit.frontFrame.getWidth(0) > this.game.screenWidth2) {
                                slot = removeUnitAt(this.layers[layer], slot);
                                dispatchUnit(unit);
                            }
                        }
                        else {
                            slot = removeUnitAt(this.layers[layer], slot);
                            dispatchUnit(unit);
                        }
                    }

                    // backFrame is cleared as soon as the unit starts dying; the unit is removed
                    // once the death clip ends.
                    if (unit.y == 3) {
                        unit.backFrame = null;
                        if (!playing) {
                            slot = removeUnitAt(this.layers[layer], slot);
                            dispatchUnit(unit);
                        }
                    }
                    else if (unit.y != 7 && unit.y != 9 && unit.y != 4) {
                        if (checkHit(unit)) {
                            if (this.bonusDamagePercent > 0) {
                                this.applyDamage(unit, this.baseDamage * this.bonusDamagePercent / 100);
                                this.bonusDamagePercent = 0;
                            }
                            else {
                                applyDamage(unit, this.baseDamage);
                            }

                            if (unit.frame <= 0) {
                                die(unit);
                            }
                            else {
                                playWalk(unit, this.unitTypes[unit.type].defense);
                                // A unit that survives a hit is stunned for maxHealth × level ×
                                // attackRate ms, and tick is raised to at least 2.
                                unit.health = (short)(this.unitTypes[unit.type].maxHealth * this.unitTypes[unit.type].level * this.attackRate);

                                if (unit.tick < 2) {
                                    unit.tick = 2;
                                }
                            }
                        }
                        else if (this.abilities[6].level > 0 && unit.frontFrame.offsetX < this.bodySprite.offsetX + this.bodySprite.getWidth(0)) {
                            if (unit.cooldown <= 0) {
                                unit.cooldown = this.lavaInterval;
                                this.applyDamage(unit, this.lavaDamage);

                                if (unit.frame <= 0) {
                                    die(unit);
                                }
                                if (!playing && unit.y != 5) {
                                    playWalk(unit, this.unitTypes[unit.type].defense);
                                }
                            }
                            unit.cooldown -= dtMs;
                        }
                    }
                    if (unit.speed > 0) {
                        unit.speed -= dtMs;
                    }
                    if (unit.offsetX > 0) {
                        unit.offsetX -= dtMs;
                    }
                }
            }
        }

    }

    private void die(Sprite unit) {
        if (unit.parent != null) {
            releaseLinks(unit);
        }
        game.play_sfx(unitTypes[unit.type].team);
        playIdle(unit, unitTypes[unit.type].startFrame);
        unit.y = STATE_DYING;
    }
    private void beginAttack(Sprite unit) {
        unit.y = 12;
        playDie(unit, 0);
        for (int i = 0; i < 3; i++) {
            spawnChild((byte) 1, null, -1);
        }
    }

    private void dispatchUnit(Sprite unit) {
        setEnemiesLeft(enemiesLeft - 1);
        dispatchedCount++;
        game.levelKills++;
        dispatchedCoins += unitTypes[unit.type].facing;
        // The same facing value is added to both the local dispatchedCoins and the player's
        // coins, keeping the two sums in step.
        game.platform2.setCoinCount(game.platform2.coins + unitTypes[unit.type].facing);
        game.missionsView.markMissionProgress(14);
    }
    private void applyDamage(Sprite unit, int damage) {
        // With a chance of percent in maxLevel (ability 3, Direct Hit), damage is doubled and
        // offsetX is set to 500.
        if (game.randomInt(abilities[3].maxLevel) < abilities[3].percent) {
            unit.frame -= damage * 2;
            unit.offsetX = 500;
        } else {
            unit.frame -= damage;
        }
        unit.speed = 5000;
    }

    private static void playWalk(Sprite unit, int spriteIndex) {
        if (unit.frontFrame.model != unit.tileA) {
            unit.frontFrame.model = unit.tileA;
        }
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playIdle(Sprite unit, int spriteIndex) {
        if (unit.frontFrame.model != unit.tileB) {
            unit.frontFrame.model = unit.tileB;
        }
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void resetIdle(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.tileB;
        unit.frontFrame.setSprite(0);
    }
    private static void playRun(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.tileA;
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playCast(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.edgeBottom;
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playAttack(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.edgeTop;
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playMove(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.tileA;
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playRest(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.tileB;
        unit.frontFrame.setSprite(spriteIndex);
    }
    private static void playDie(Sprite unit, int spriteIndex) {
        unit.frontFrame.model = unit.edgeLeft;
        unit.frontFrame.setSprite(spriteIndex);
    }
    
    private boolean checkHit(Sprite unit) {
        boolean collided = false;
        int i = 0;
        while (i < pool.top + 1) {
            Particle bullet = pool.particles[i];
            short x = bullet.frame.offsetX;
            short y = bullet.frame.offsetY;
            int left = unit.frontFrame.offsetX + gridCells[unit.type][0];
            int top = unit.frontFrame.offsetY + gridCells[unit.type][1];
            boolean hit = x >= left && x <= left + gridCells[unit.type][2]
                    && y >= top - 5 && y <= gridCells[unit.type][3] + top;
            if (hit) {
                if (bullet.alive) {
                    // Only a bullet flagged alive (the last shot of a multi-shot volley) copies
                    // extraShotPercent into bonusDamagePercent; other bullets still count as a hit.
                    bonusDamagePercent = extraShotPercent;
                }
                i = removeBulletAt(pool, i);
                collided = true;
                break;
            }
            i++;
        }
        return collided;
    }
    private void fireVolley(float angle) {
        // Fires only once fireTimer has reached fireInterval, and resets it to 0 afterwards, so
        // fireInterval sets the delay between volleys.
        if (fireTimer >= fireInterval) {
            game.play_sfx((byte) 24);
            muzzleX = (short) (staffX + Math.cos(angle)
                    * staffLength);
            muzzleY = (short) (player.frontFrame.offsetY + Math.sin(angle)
                    * staffLength);
            // spread the shots symmetrically around the aimed angle
            if (shotCount > 1) {
                if (shotCount % 2 == 0) {
                    angle = 0.025F + angle - shotCount * 0.05F
                            / 2.0F;
                } else {
                    angle -= ((shotCount - 1) * 0.05F) / 2.0F;
                }
            }
            for (int i = 0; i < shotCount; i++) {
                float stepX = projectileSpeed * FastTrig.cos(angle);
                float stepY = projectileSpeed * FastTrig.sin(angle);
                Particle bullet = new Particle((short)
                        (muzzleX + stepX), (short)
                        (muzzleY + stepY),
                        bulletDamage, bulletPoolC, stepX, stepY);
                bullet.frame.setFrame(game.randomInt(5));
                if (shotCount > 1) {
                    if (i == shotCount - 1) {
                        bullet.alive = true;
                    }
                }
                // Grows the pool only while top is below particles.length - 1.
                if (pool.top < pool.particles.length - 1) {
                    pool.top++;
                    pool.particles[pool.top] = bullet;
                }
                angle += 0.05F;
            }
            fireTimer = 0;
        }
    }
    private void updateBullets(int timeDelta) {
        int i = 0;
        while (i < pool.top + 1) {
            Particle bullet = (pool.particles[i]);
            if (bullet.posX > -1.0F) {
                bullet.posX += bullet.velocityX;
                bullet.posY += bullet.velocityY;
                bullet.frame.offsetX = (short) bullet.posX;
                bullet.frame.offsetY = (short) bullet.posY;
            } else {
                bullet.frame.offsetX = (short) (bullet.frame.offsetX+ bullet.velocityX);
                bullet.frame.offsetY = (short) (bullet.frame.offsetY+ bullet.velocityY);
            }
            bullet.frame.advance(timeDelta);
            // Bullets are dropped once they are more than 100 pixels above the top, past
            // bulletMaxX on the right, or below screenHeight2. Each removal increments
            // bulletsRemoved, and the top and bottom exits report separate mission events.
            if (bullet.frame.offsetY < -100 || bullet.frame.offsetX
                    > bulletMaxX
                    || bullet.frame.offsetY > this.game.screenHeight2) {
                if (bullet.frame.offsetY < -100) {
                    this.game.missionsView.markMissionProgress(21);
                }
                if (bullet.frame.offsetY > this.game.screenHeight2) {
                    this.game.missionsView.markMissionProgress(22);
                }
                // Mission 23 counts a bullet once, when it leaves past the right edge.
                if (bullet.frame.offsetX > bulletMaxX) {
                    this.game.missionsView.markMissionProgress(23);
                }
                i = removeBulletAt(pool, i);
                bulletsRemoved++;
            }
            i++;
        }
    }

    /** Piecewise polynomial approximation of the angle from (ox, oy) to (px, py). */
    private static float atan2Approx(int ox, int oy, int px, int py) {
        int sign = 1;
        int dx = px - ox;
        float dy = py - oy;
        float length = dx == 0 ? 1 : dx;
        float ra = dy / length;
        if (ra < 0.0F) {
            sign = -1;
            ra = -ra;
        }
        float angle;
        if (ra <= 0.5F) {
            float sq = ra * ra;
            angle = sign * (ra * (sq * (0.2F * sq - 0.3333333F) + 1.0F));
        } else if (ra <= 2.55F) {
            float t = ra - 1.5F;
            angle = sign * (t * ((0.0558337F * t + -0.142012F) * t + 0.307692F) + 0.982794F);
        } else if (ra <= 8.09F) {
            float t = ra - 5.0F;
            angle = sign * (t * ((0.00140343F * t + -0.00739645F) * t + 0.0384615F) + 1.3734F);
        } else if (ra <= 39.85F) {
            float t = ra - 20.0F;
            angle = sign * (t * ((6.19819e-06F * t + -0.000124377F) * t + 0.00249377F) + 1.52084F);
        } else {
            angle = sign * 1.570796F;
        }
        if (!(length > 0.0F)) {
            if (dy > 0.0F) {
                angle += 3.141593F;
            } else {
                angle -= 3.141593F;
            }
        }
        return angle;
    }

    // moves the last element into slot i; the returned i - 1 makes the caller revisit that slot
    private static int removeBulletAt(RenderQueue pool, int i) {
        pool.particles[i] = pool.particles[pool.top];
        pool.particles[pool.top] = null;
        pool.top--;
        return i - 1;
    }
    private static int removeUnitAt(IndexStack lane, int i) {
        lane.items[i] = lane.items[lane.top];
        lane.items[lane.top] = null;
        --lane.top;
        return i - 1;
    }

    public final boolean isInside(Panel rect) {
        if (touchX >= rect.x && touchY >= rect.y && touchX < rect.x + rect.width
                && touchY < rect.y + rect.height) {
            return true;
        } else {
            return false;
        }
    }

    final void setStage(int newStage) {
        stage = newStage;
        stageText = String.valueOf(stage);
    }
    private void setEnemiesLeft(int newEnemiesLeft) {
        enemiesLeft = newEnemiesLeft;
        enemiesLeftText = String.valueOf(enemiesLeft);
    }
    private void setWallHealth(int newBaseHealth) {
        baseHealth = newBaseHealth;
        wallHealthText = String.valueOf(baseHealth);
    }
    private void setMp(int newCurrentMp) {
        currentMp = newCurrentMp;
        mpText = String.valueOf(currentMp);
        // Each threshold is compared strictly, so MP equal to attack0Cost, attack1Cost or
        // attack2Cost does not set the matching flag. Below attack2Cost, attack2Locked is
        // set.
        if (currentMp < attack0Cost) {
            attack0Locked = true;
        } else {
            attack0Locked = false;
        }
        if (currentMp < attack1Cost) {
            attack1Locked = true;
        } else {
            attack1Locked = false;
        }
        if (currentMp < attack2Cost) {
            attack2Locked = true;
        } else {
            attack2Locked = false;
        }
        refreshStatus();
    }

    final void refreshStatus() {
        // The integer expression maxMp * 2/3 truncates; for example, maxMp = 100 gives 66, so
        // specialActive needs currentMp of at least 67.
        if (currentMp <= maxMp * 2/3) {
            specialActive = false;
        } else {
            specialActive = true;
        }
        // specialLocked is set only while platform2.energin is below 10 and stage is above 1.
        if (game.platform2.energin < 10 && stage > 1) {
            specialLocked = true;
        } else {
            specialLocked = false;
        }
    }

}
