package unnamed;

import android.graphics.Paint;
import android.graphics.RectF;

public final class Battle {
  int attackDamage;
  int baseDamage;
  Sprite[] units;
  UnitStats[] unitTypes;
  short topMargin;
  short bottomMargin;
  int bulletDamage;
  byte mode;
  byte fadeMode;
  boolean gravity;
  boolean frozen;
  boolean breakOnCollision;
  boolean paused;
  boolean bossActive;
  boolean waveCleared;
  int[][] gridCells;
  int hitCount;
  byte difficulty;
  SpriteModel bulletTypeB;
  SpriteModel bulletTypeC;
  SpriteModel bulletPoolB;
  SpriteModel bulletPoolC;
  EffectSlot[] frontEffects;
  EffectSlot[] midEffects;
  EffectSlot[] backEffects;
  float angle;
  float rotationAngle;
  short gameSpeed;
  short attackRate;
  short cooldownRate;
  int baseX;
  int bodyX;
  int anchorX;
  Sprite player;
  int stateKey;
  ImageFrame iconFrame;
  ImageFrame buttonFrame;
  ImageFrame arrowFrame;
  ImageFrame barFrame;
  ImageFrame headerBox;
  ImageFrame footerBox;
  ImageFrame coinFrame;
  ImageFrame heartFrame;
  ImageFrame starFrame;
  ImageFrame lockFrame;
  ImageFrame pauseFrame;
  ImageFrame playFrame;
  ImageFrame menuFrame;
  ImageFrame shopFrame;
  ImageFrame helpFrame;
  ImageFrame soundFrame;
  ImageFrame musicFrame;
  public ImageFrame leftArrowFrame;
  public ImageFrame rightArrowFrame;
  short waveIndex;
  byte projectileSpeed;
  boolean bossPhase;
  int hintY;
  int panelMargin;
  int panelX;
  int panelY;
  float scrollX;
  float scrollY;
  int dragStartX;
  int dragStartY;
  boolean dragging;
  boolean scrolling;
  int bonusB;
  int bonusC;
  int countB;
  int countC;
  int damageB;
  short cursorBottom;
  short cursorLeft;
  short cursorRight;
  int damageC;
  int baseHealth;
  int baseMaxHealth;
  int currentMp;
  short bestScore;
  int baseY;
  int firstPending;
  int attackDelay;
  int bestStage;
  short bannerHeight;
  short bannerWidth;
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
  short helpX;
  short helpY;
  int rowUnit;
  int listWidth;
  boolean showHelp;
  boolean showScore;
  short scoreOffset;
  ImageFrame backFrame;
  ImageFrame nextFrame;
  ImageFrame retryFrame;
  ImageFrame homeFrame;
  ImageFrame dialogFrame;
  ImageFrame titleFrame;
  ImageFrame scoreFrame;
  ImageFrame levelFrame;
  ImageFrame timerFrame;
  ImageFrame energyFrame;
  ImageFrame manaFrame;
  ImageFrame healthFrame;
  ImageFrame shieldFrame;
  ImageFrame bombFrame;
  ImageFrame bonusFrame;
  ImageFrame badgeFrame;
  ImageFrame cursorFrame;
  ImageFrame glowFrame;
  int headerHeight;
  int rowGap;
  int bodyHeight;
  int listTop;
  int listBottom;
  int listScroll;
  int listIndex;
  int listCount;
  short cooldownLimit;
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
  short iconOffsetX;
  short labelOffsetX;
  short labelOffsetY;
  int energyValue;
  short selectedIndex;
  SpriteSheet background;
  byte backgroundMode;
  Sprite[] enemies;
  int spawnX;
  int spawnY;
  byte spawnSide;
  short contentHeight;
  SpriteSheet bodySprite;
  SpriteSheet armSprite;
  short scrollOffset;
  short scrollLimit;
  SpriteModel bulletTypeA;
  SpriteModel bulletPoolA;
  boolean visible;
  boolean touchDown;
  float zoom;
  int timeout;
  int countdown;
  short cursorTop;
  short cursorHeight;
  Panel leftBadge;
  Panel rightBadge;
  Panel backBadge;
  Panel dragZone;
  Panel bossZone;
  IndexStack[] layers = new IndexStack[7];
  RenderQueue pool = new RenderQueue(700);
  boolean initialized = false;
  int lives = 3;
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
  boolean active;
  boolean dragStarted;
  boolean armed;
  final byte stateIdle;
  final byte initialLevel;
  final byte stateDone;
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
  short bonusTimer;
  String titleText;
  String subtitleText;
  String messageText;
  String hintText;
  int slotCount;
  public int stage;
  final float fadeStep;
  short flashCount;
  int storeCursor;
  Paint textPaint;
  boolean[] cellMask;
  byte[][] rowPattern;
  byte[] columnOrder;
  short barLength;
  short[] slotX;
  short[] slotY;
  GameContext game;


  /**
   * Fields marked final get their constant values here rather than at declaration, so every new
   * Battle starts with the same constants; moveFive is the only one of its group that is not final
   * and can be changed later.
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
    active = false;
    dragStarted = false;
    armed = false;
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
    textPaint = new Paint();
    // Indices left false in the mask are 2, 5, 7, 10, 12, 14, 17, 19, 22 and 24; the array length
    // of 26 matches the divisor used for rowGap and movementX in layoutViews.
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
    cellMask = mask;
    // The row pattern is symmetric around row 3: rows hold 1, 3, 5, 7, 5, 3 and 1 entries, so code
    // that walks it must use each row's own length rather than a fixed width.
    byte[][] pattern = new byte[7][];
    pattern[0] = new byte[]{3};
    pattern[1] = new byte[]{2, 4, 3};
    pattern[2] = new byte[]{1, 5, 2, 4, 3};
    // The middle row is built element by element, so index 0 stays at the Java default of 0 and
    // the row reads 0, 6, 1, 5, 2, 4, 3.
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
    rowPattern = pattern;
    // Index 5 is never assigned and keeps the default 0, so columnOrder reads 3, 2, 4, 1, 5, 0, 6.
    byte[] order = new byte[7];
    order[0] = 3;
    order[1] = 2;
    order[2] = 4;
    order[3] = 1;
    order[4] = 5;
    order[6] = 6;
    columnOrder = order;
    barLength = 130;
    // slotX and slotY have three entries, while slotCount starts at 4, so the two must not be
    // treated as the same bound without checking.
    slotX = new short[3];
    slotY = new short[3];
    game = g;
  }


  /**
   * Lays out the screen from the current scale factors and rebuilds the player, unit types, grid
   * bounds and on-screen panels, then calls initLevel last. dialogFrame, scoreFrame, headerBox and
   * footerBox must already be loaded, because their sizes are read here.
   */
  final void layoutViews()
  {
    /*
     *   RESET THE LEVEL'S DEATH COUNT
     * */

    game.levelDeaths = 0;
    selectedIndex = -1;

    labelOffsetX = (short) ((3 * game.scaleX));
    labelOffsetY = (short) ((150 * game.scaleY));

    // barX is derived from screenHeight2 and scaleY while barY uses scaleX, so the bar position
    // follows the screen's height.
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

    bannerWidth = (short) (200 * game.scaleY);

    rowUnit = (int) (11 * game.scaleX);
    listWidth = (int) (310 * game.scaleY);
    mpLabelX = (short) (55 * game.scaleX);
    mpLabelY = (short) (291 * game.scaleY);
    // The dialog and score sizes come from the loaded frames rather than from scale factors, so
    // they follow the actual image sizes.
    dialogWidth = (short) dialogFrame.getWidth();
    dialogHeight = (short) dialogFrame.getHeight();
    helpX = (short) (55 * game.scaleX);
    helpY = (short) (game.screenHeight2 - game.scaleY);
    footerY = (short)
    (62 * game.scaleX + 1);
    footerX = (short) (game.screenHeight2 - 15 * game.scaleY);
    scoreWidth = (short) scoreFrame.getWidth();
    scoreHeight = (short) scoreFrame.getHeight();

    /**
     * Adjust dimensions if device is not large scale
     */
    if (!game.platform2.largeScreen) {
      listWidth = 308;
      mpLabelX = 57;
      mpLabelY = 285;
      footerX = (short) (game.screenHeight2 - 17);
    }
    /*
     Set scaled dimension values
     */
    topMargin = (short) (25 * game.scaleX);
    bottomMargin = (short) (3 * game.scaleY);
    headerHeight = (short) (75 * game.scaleY);

    // For example, with screenHeight2 = 520 and headerHeight = 75, rowGap is 20 and bodyHeight is
    // (520 - 75 - 20) / 7 = 60 with integer division.
    rowGap = game.screenHeight2 / 26;
    bodyHeight = (game.screenHeight2 - headerHeight - rowGap) / 7;

    // The projectile speed is fixed per screen class rather than scaled, so large screens move
    // projectiles twice as many units per step.
    if (game.platform2.largeScreen) {
      projectileSpeed = (byte) 12;
    } else {
      projectileSpeed = (byte) 6;
    }
    bodySprite = game.createSprite(3076, 3073, 0);

    /**
     * Background is only loaded up to the first stage
     */
    if (stage <= 1) {
      background = game.createSprite(3077, 3074, 1);
    }

    // The player starts one twenty-sixth of the width in from the left edge and halfway down the
    // screen.
    int movementX = game.screenWidth2 / 26;
    int movementY = game.screenHeight2 / 2;
    player = new Sprite(
       0, movementX, movementY, 0, 3, 1036, 1026, 100, (byte) -128, game);

    // iconOffsetX, bestScore and cursorTop read player.frontFrame, so they must stay after the
    // player is created.
    iconOffsetX = (short) (player.frontFrame.offsetX + 28
       * game.scaleX);
    bestScore = (short) (player.frontFrame.offsetX
       + game.scaleWidth(5));

    cooldownLimit = (short) (29 * game.scaleX);
    contentHeight = (short) (game.screenWidth2 + game.screenWidth2 / 15);
    cursorTop = (player.frontFrame.offsetY);

    hintY = (int) (50 * game.scaleX);

    // gridCells has six rows of five ints. Rows 0 to 2 are filled by the measuring loop below, row
    // 3 is set by hand, and rows 4 and 5 stay zero.
    int[][] slotState = new int[6][5];
    gridCells = slotState;

    /*
     Define entity parameters
      */
    UnitStats unit0 = new UnitStats(
       10, 10000, 1, 5, 10, 3, 3000, 18433, 18432, 19457, 19456);
    unitTypes = new UnitStats[6];
    unitTypes[0] = unit0;
    unitTypes[0].baseFrame = 6;
    unitTypes[0].moveFrameFirst = 2;
    unitTypes[0].moveFrameSecond = 3;
    unitTypes[0].moveFrameThird = 4;
    unitTypes[0].altFrame = 11;
    unitTypes[0].startFrame = 0;
    unitTypes[0].actionFrameFirst = 7;
    unitTypes[0].actionFrameSecond = 8;
    unitTypes[0].actionFrameThird = 9;
    unitTypes[0].delay = 1000;
    unitTypes[0].reach = (int) (110 * game.scaleX);
    unitTypes[0].spawnX = (int) (game.screenWidth2
       - unitTypes[0].reach + 90 * game.scaleX);
    unitTypes[0].moveSpeed = 6;
    // The local aliases refer to the same object as unitTypes[0], so writing stance and team
    // through them changes the stored entry.
    UnitStats stanceType0 = unitTypes[0];
    stanceType0.stance = 10;
    UnitStats teamType0 = unitTypes[0];
    teamType0.team = 8;

    UnitStats unit1 = new UnitStats(
       8, 7000, 3, 1, 0, 3, 2500, 17409, 17408, 17409, 17408);
    unitTypes[1] = unit1;
    unitTypes[1].baseFrame = 2;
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
    unitTypes[1].moveSpeed = 5;
    UnitStats stanceType1 = unitTypes[1];
    stanceType1.stance = 10;
    UnitStats teamType1 = unitTypes[1];
    teamType1.team = 6;

    UnitStats unit2 = new UnitStats(
       14, 13000, 1, 5, 10, 3, 3000, 20481, 20480, 21505, 21504);
    unitTypes[2] = unit2;
    unitTypes[2].baseFrame = 6;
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
    unitTypes[2].moveSpeed = 7;
    UnitStats stanceType2 = unitTypes[2];
    stanceType2.stance = 9;
    UnitStats teamType2 = unitTypes[2];
    teamType2.team = 7;

    UnitStats unit3 = new UnitStats(
       14, 6000, 4, 7, 5, 3, 2500, 15361, 15360, 16385, 16384);
    unitTypes[3] = unit3;
    unitTypes[3].baseFrame = 8;
    unitTypes[3].moveFrameFirst = 0;
    unitTypes[3].moveFrameSecond = 1;
    unitTypes[3].moveFrameThird = 2;
    unitTypes[3].altFrame = 6;
    unitTypes[3].startFrame = 3;
    unitTypes[3].actionFrameFirst = 9;
    unitTypes[3].actionFrameSecond = 10;
    unitTypes[3].actionFrameThird = 11;
    unitTypes[3].delay = 1200;
    // Unlike the other types, this reach is two thirds of the screen width, so it grows with
    // screen width rather than with scaleX. For example, a width of 900 gives a reach of 600.
    unitTypes[3].reach = game.screenWidth2 - game.screenWidth2 / 3;
    unitTypes[3].spawnX = (int) (game.screenWidth2
       - unitTypes[3].reach + 100 * game.scaleX);
    unitTypes[3].moveSpeed = 5;
    UnitStats stanceType3 = unitTypes[3];
    stanceType3.stance = 4;
    UnitStats teamType3 = unitTypes[3];
    teamType3.team = 5;
    unitTypes[3].level = 2;

    // Unit types 4 and 5 set only base and alt frames, so their move and action frames stay at
    // whatever UnitStats assigns by default.
    UnitStats unit4 = new UnitStats(
       0, 10000, 0, 0, 0, 10, 3000, 6145, 6144, 7170, 7168);
    unitTypes[4] = unit4;
    unitTypes[4].baseFrame = 1;
    unitTypes[4].altFrame = 2;
    unitTypes[4].delay = 1000;
    unitTypes[4].reach = (int) (130 * game.scaleX);
    unitTypes[4].spawnX = (int) (game.screenWidth2
       - unitTypes[4].reach + 130 * game.scaleX);
    unitTypes[4].moveSpeed = 10;

    // Row 3 gets a new array and hand-set bounds, replacing the zeroed row allocated above.
    gridCells[3] = new int[5];
    gridCells[3][0] = (int) (-9 * game.scaleX);
    gridCells[3][1] = (int) (-56 * game.scaleY);
    gridCells[3][2] = (int) (27 * game.scaleX);
    gridCells[3][3] = (int) (56 * game.scaleY);
    gridCells[3][4] = 0;

    UnitStats unit5 = new UnitStats(
       0, 10000, 0, 0, 0, 10, 3000, 14337, 14336, 11265, 11264);
    unitTypes[5] = unit5;
    unitTypes[5].delay = 1000;
    unitTypes[5].baseFrame = 6;
    unitTypes[5].altFrame = 11;
    unitTypes[5].reach = game.screenWidth2 / 5;
    unitTypes[5].spawnX = (int) (game.screenWidth2
       - unitTypes[5].reach + 130 * game.scaleX);
    unitTypes[5].moveSpeed = 10;

    // Measure the bounds of the first three unit sheets into their grid rows
    for (int slot = 0; slot < 3; slot++) {
      SpriteBounds sheetSprite = game.createSprite(
         unitTypes[slot].spriteId, unitTypes[slot].imageId, unitTypes[slot].spriteMode).getBounds();
      sheetSprite.measure(0, gridCells[slot], 0);
    }
    // panelMargin is not assigned in this method, so panelX uses whatever value it already holds.
    panelX = game.screenWidth2 - panelMargin + 20;


    // The three square buttons sit along the bottom edge, right to left, with a gap between them.
    // Despite its name, leftBadge is the rightmost one.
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
    // bossZone is centred vertically on the left edge, and dragZone sits at the bottom-left
    // corner.
    int zoneY = game.screenHeight2 / 2 - zoneSize / 2;
    bossZone = new Panel(0, zoneY, zoneSize, zoneSize, (byte) 19);
    dragZone = new Panel(0, game.screenHeight2 - zoneSize, zoneSize, zoneSize, (byte) 19);
    int roundTop = game.scaleHeight(5);
    int side1 = game.scaleWidth(50);
    float roundLeft = side1 + game.scaleWidth(15);
    float roundRight = game.screenWidth2 - side1;
    // The rounded rectangle's height covers the header and footer frames plus a scaled margin, so
    // headerBox and footerBox must be loaded before this runs.
    float roundBottom = roundTop + headerBox.getHeight() + footerBox.getHeight() + game.scaleHeight(15);
    roundRect = new RectF(roundLeft, roundTop, roundRight, roundBottom);
    roundPaint = new Paint();
    // The alpha of 0x88 makes the fill about half transparent black.
    roundPaint.setColor(0x88000000);
    roundPaint.setAntiAlias(true);
    boolean flag = game.stateFlag;
    // initLevel runs last so it sees the layout, the unit types and the panels built above.
    initLevel();

  }
}
