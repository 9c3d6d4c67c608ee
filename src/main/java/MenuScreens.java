
/**
 * Runs the game's menu, option, help, record and result screens as states of Game's state machine.
 * Each public state method takes a step number: 0 sets the screen up, 1 updates it for one frame,
 * 2 paints it and 3 tears it down, though not every method handles every step. The methods share
 * the static fields here and Game's scratch arrays work and texts, its subState/nextSubState pair
 * and its advisor, and they move on by pushing state ids onto Game's ring stack and calling
 * nextState or popState. Confirmation dialogs go through stateConfirm, which leaves its answer in
 * pendingAction for the screen beneath to read on its next update. Results are kept as save bytes
 * and ints at fixed offsets that the result screens write and the menus, charts and records read
 * back.
 */
public final class MenuScreens
{
  /**
   * State id read in step 0 of stateLoading; step 3 tests it again, so the palette record uses the
   * same screen that chose the assets.
   */
  public static int screenId;
  /**
   * Category whose palette stateLoading last applied. stateMainMenu sets it to 6, so the next load
   * of any category 0..4 reloads the palette.
   */
  public static int lastCategory;
  /**
   * Frames counted by stateMenuInit. The post-increment test passes when the counter already holds
   * 5, so the state advances on the sixth update.
   */
  public static int frameCounter;
  /**
   * Progress through the hidden key sequence, always one of the values in keyPatterns. It is reset
   * to 0 only when the full pattern is reached.
   */
  static int cheatStep;
  static int cheatTarget;
  /**
   * Key bits tested for sequence positions 1..4. The loop in stateMainMenu starts at index 1, so
   * index 0 is never read there.
   */
  static int[] keyMasks;
  /**
   * Value cheatStep takes after each accepted key. Key n only counts when the bits of pattern n in
   * cheatStep equal pattern n-1, so 0, 1, 3, 7 and then 15 must come in order.
   */
  static int[] keyPatterns;
  /**
   * Frames left to show the cheat on/off text. It is set to 10 and counted down once per main menu
   * paint while the text moves.
   */
  static int cheatHintTimer;
  /**
   * True while statePauseMenu is open. stateHelp and stateRecords then draw as a dialog over the
   * game, and stateHelp ignores its navigation keys.
   */
  public static boolean subMenuActive;
  public static String[] menuLabels;
  public static int scrollOffset;
  /**
   * Application version property followed by "|". stateAbout puts it where the "X.X.X" marker
   * stands in its text.
   */
  public static final String versionLabel;
  /**
   * Colour pairs per chart series: index 2n fills series n and index 2n+1 fills its cap, so five
   * bars use indices 0..9.
   */
  public static int[] barColors;
  public static boolean showLevelUp;
  /**
   * Row focused in the profile menu. The two-row end choice of the daily and test result screens
   * reuses it, and those screens clamp it to 0..1 before painting.
   */
  public static int selectedOption;
  public static Particle[] particles;
  public static int particleTimer;
  /**
   * Levels added to the shown new level by the cheat keys in stateDailyResults. It is reset to 0
   * each time that screen is entered.
   */
  public static int levelCheatOffset;
  /**
   * Milliseconds spent in phase 0 of stateSoundPrompt. Once past 4000 the prompt moves to its
   * two-row choice.
   */
  public static int timeAccumulator;
  public static int phase;
  /**
   * Row picked in stateSoundPrompt, 0 or 1. stateTitle turns sound off when it is 1.
   */
  public static int soundChoice;
  public static int titleTextIndex;
  public static int line1TextIndex;
  public static int line2TextIndex;
  /**
   * Help screen cursor: [0] group 0..6, [1] item in the group, [2] scroll offset of the help text,
   * [3] focused row 0 or 1, [4] width of the focused label in pixels.
   */
  public static int[] menuCursor;
  public static String[] menuItems;
  public static int[] recordsCursor;
  public static String[] recordsLabels;
  /**
   * Answer left by stateConfirm: 2 for the right soft key or when the timed notice expires, 1 for
   * the left soft key, 0 when nothing is pending. Each caller resets it to 0 after acting on it.
   */
  public static int pendingAction;
  /**
   * Index into Game.strings of the text stateConfirm shows. Callers set it before opening screen
   * 41, and stateOptions checks it to tell its two dialogs apart.
   */
  public static int messageTextIndex;
  public static int messageTimer;
  public static StringBuffer nameBuffer;
  public static String lastName;
  /**
   * Field to edit in stateProfileEdit. A value of 0 or above edits that one field and returns with
   * returnFlag 2. Any negative value walks through name, choice and date in turn. Step 3 of that
   * state restores -1.
   */
  public static int resumeState;
  public static final byte[] daysPerMonth;
  /**
   * Paints done by stateTitle. Once it passes 5, fadeDone is set and key presses are accepted.
   */
  static int fadeFrames;
  static boolean fadeDone;
  /**
   * True while the quit question from the main menu is open. The list bar for the focused row is
   * then drawn unselected.
   */
  static boolean confirmPending;
  static int loadedCategory;
  static boolean dailyTrainingDue;
  /**
   * Availability mask of the first stage group, loaded from save byte 695. Zero makes the group
   * unselectable, and the mask is passed to initMenu when the group's list opens.
   */
  static int leftAvailable;
  static int rightAvailable;
  /**
   * Percentage shown on the main menu's test row: 100 minus the mean of the two newest test bytes.
   */
  static int lastTestPercent;
  static int[] firstGroupStates;
  static int[] secondGroupStates;
  static int[] activeGroupStates;
  /**
   * Substate to return to when backing out of the difficulty list in rotation mode: 2 after the
   * random slot, 10 after a chosen category.
   */
  static int nextStateAfterPick;
  /**
   * Pixel shift of the rotation icon strip. A move starts it at plus or minus 47, and it halves
   * back toward 0 on each frame without input.
   */
  static int slideOffset;
  static int rotationIndex;
  /**
   * True when rotation mode was picked in main menu substate 7. It decides the mode, the paint of
   * substates 2/3 and where the back key from difficulty leads.
   */
  static boolean rotationChosen;
  static boolean leftChosen;
  /**
   * State id 15..34 of the chosen stage. It is pushed to start play, and its offset from 15
   * indexes the stage name string.
   */
  static int selectedEntry;
  static boolean hintShown;
  static boolean justClosed;
  static boolean showingBanner;
  /**
   * Pairs of (stage state id, mode) played in order by stateTrainingSequence; sequenceIndex holds
   * the pair last started.
   */
  static int[] stageSequence;
  static int sequenceIndex;
  /**
   * Pairs of (stage state id, mode) for the daily run; altIndex is -1 before the first stage and
   * reaches 4 on the last.
   */
  static int[] altSequence;
  static int altIndex;
  static int idleTicks;
  /**
   * Set when the last daily stage is queued. stateMainMenu then restarts its music even though it
   * is returning from state 44.
   */
  static boolean finalStageReached;
  static boolean hasMoved;
  /**
   * Test history in display form, 100 minus each saved byte from 706 and from 697, nine entries
   * each.
   */
  static byte[] scoreA;
  static byte[] scoreB;
  /**
   * Set when the progress charts are left from states 14 or 140. The result screen then skips its
   * save writes on re-entry and jumps straight to its end menu.
   */
  static boolean backFromCharts;
  static String[] statLabels;
  static String[] statValues;
  static int pageIndex;
  /**
   * Clock text drawn in the top right corner. stateProfile rebuilds it each paint with a blinking
   * colon.
   */
  static String clockText;
  static int clockTicks;
  static String playerName;
  static int selectedLevel;
  static int lastLevelValue;
  /**
   * View of the profile screen: 0 fills the labels, 1 is the menu, 2 the statistics pages, 3 the
   * level view.
   */
  static int profileView;
  static int profileAnimFrame;
  /**
   * True only when the score reaches a previous best that was above 0, so the first score on an
   * empty slot is saved but not called a record.
   */
  static boolean isNewRecord;
  static int recordScore;
  static boolean waitingForGo;
  static int resultsAnimFrame;
  static boolean firstFrame;
  /**
   * Index and value of the weakest and strongest category scores in stateDailyResults. The indices
   * start at 6 and the values at Integer.MAX_VALUE and 0, so any real score replaces them.
   */
  static int minIndex;
  static int maxIndex;
  static int minValue;
  static int maxValue;
  static boolean introDone;
  static boolean badgeSoundPlayed;
  static int newLevelIndex;
  static int oldLevelIndex;
  /**
   * Key presses counted on the level-up view. One shows the new badge, two start the advisor,
   * three move on.
   */
  static int tapCount;
  /**
   * Slide position of the level badges in drawLevelCompare. It grows only once the level counter
   * has reached its target, and growth stops at 240.
   */
  static int sliderPos;
  /**
   * Two bar values of the test results, loaded from save ints 718 and 724 divided by 3. The array
   * is final but its contents are replaced on each entry.
   */
  static final int[] testBarValues;
  static final int[] barColorA;
  static final int[] barColorB;
  /**
   * Test percentage to reach, clamped to 0..100; displayPercent eases from 100 toward it.
   */
  static int targetPercent;
  static int displayPercent;
  /**
   * Level from the trial run, 8 * trialScore / 15. It is written to all five category bytes and,
   * on exit, to the newest history row.
   */
  static int trialLevel;
  /**
   * Paint mode of stateHelp: true draws the gradient background and the wrapped help text.
   */
  static boolean redrawNeeded;
  static long lastTapTime;
  /**
   * Throttle for stateHelp input: cleared after each handled key and set again once 300 ms have
   * passed since lastTapTime.
   */
  public static boolean canTap;

  static
  {
    cheatTarget = 15;
    keyMasks = new int[] { 2, 2, 8, 64, 512 };
    keyPatterns = new int[] { 0, 1, 3, 7, 15 };
    cheatHintTimer = 0;
    // GloftMBRC.instance is dereferenced while this class initialises, so it must be set before
    // any member of this class is first used.
    versionLabel = new StringBuffer().append(GloftMBRC.instance.getAppProperty("MIDlet-Version")).append("|").toString();
    barColors = new int[] { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0 };
    resumeState = -1;
    daysPerMonth = new byte[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    confirmPending = false;
    loadedCategory = -1;
    firstGroupStates = new int[] { 15, 27, 30 };
    secondGroupStates = new int[] { 33, 22, 18 };
    rotationIndex = 0;
    justClosed = false;
    // Six stages as (state, mode) pairs: three with mode 1, then three with mode 2.
    // stateTrainingSequence pushes 140 after the sixth instead of 100.
    stageSequence = new int[] { 15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2 };
    // Five daily stages as (state, mode) pairs, all with mode 0. nextAltStage ends the run after
    // index 4, state 31.
    altSequence = new int[] { 27, 0, 20, 0, 26, 0, 17, 0, 31, 0 };
    finalStageReached = false;
    clockText = "";
    profileAnimFrame = 0;
    resultsAnimFrame = 0;
    testBarValues = new int[] { 800, 500 };
    barColorA = new int[] { 16776960, 16711680 };
    barColorB = new int[] { 16777114, 16751258 };
    redrawNeeded = true;
    lastTapTime = 0L;
    canTap = true;
  }

  /**
   * Loading screen. Step 0 fills Game's pack and asset tables for the state about to run, step 1
   * calls Game.loadStep once per frame until it reports completion and then advances, step 2
   * paints the loading view with both soft keys hidden (-5), and step 3 records the category and
   * frees the sprite cache. packList holds (id, value) pairs; packCount normally equals the number
   * of pairs, but states 14 and 141 list five pairs with a count of 4, and only state 140 raises
   * the count to 5.
   */
  public static final void stateLoading(int step)
  {
    if (step == 0)
    {
      screenId = Game.getState();
      // The palette is only reloaded on screen 6, on screens 8..12, or when the category differs
      // from lastCategory. Categories outside 0..4 use palette 0.
      if ((screenId == 6) || (lastCategory != Game.category) || ((screenId >= 8) && (screenId <= 12)))
        Game.backgrounds[0].setPalette((Game.category <= 4) && (Game.category >= 0) ? Game.category : 0);
      switch (screenId)
      {
      case 2:
        Game.spriteCount = 18;
        Game.spriteList = new int[] { 2, 1, 5, 11, 15, 255, 9, 4, 8, 5, 7, 5, 4, 1, 3, 15, 6, 4, 10, 1, 11, 3, 14, 1, -1, 0, 18, -1, 1, 1, 19, -1, 20, 1, 21, 1 };
        Game.fontCount = 2;
        // The first font id is 59 plus save byte 20, so the stored byte chooses among consecutive
        // font ids.
        Game.fontList = new int[] { 59 + Game.getSaveByte(20), 16 };
        Game.animCount = 3;
        Game.animList = new int[] { 22, 31, 23, 1, 24, 1 };
        break;
      case 3:
        Game.packCount = 1;
        Game.packList = new int[] { 0, 1 };
        Game.keepAssets = false;
        break;
      case 5:
        Game.packCount = 2;
        Game.packList = new int[] { 60, 1, 61, 1 };
        Game.assetCount = 1;
        // assetIds and assetSlots are sized by assetCount, but only some indices are filled. The
        // others keep Java's default 0; in state 6, for example, index 2 has a slot but id 0, and
        // index 4 has both 0.
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 27;
        Game.assetSlots[0] = 0;
        Game.keepAssets = false;
        break;
      case 6:
        Game.packCount = 3;
        Game.packList = new int[] { 25, 1, 26, 1, 65, 1 };
        Game.assetCount = 5;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 27;
        Game.assetSlots[0] = 3;
        Game.assetIds[1] = 86;
        Game.assetSlots[1] = 0;
        Game.assetSlots[2] = 1;
        Game.assetIds[3] = 89;
        Game.assetSlots[3] = 2;
        break;
      case 8:
        Game.packCount = 1;
        Game.packList = new int[] { 25, 1 };
        Game.assetCount = 2;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 86;
        Game.assetSlots[0] = 0;
        break;
      case 9:
        Game.packCount = 1;
        Game.packList = new int[] { 25, 1 };
        Game.assetCount = 2;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 86;
        Game.assetSlots[0] = 0;
        break;
      case 10:
        Game.packCount = 1;
        Game.packList = new int[] { 25, 1 };
        Game.assetCount = 2;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 86;
        Game.assetSlots[0] = 0;
        break;
      case 13:
        Game.packCount = 2;
        Game.packList = new int[] { 62, 1, 63, 3 };
        Game.assetCount = 5;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[1] = 79;
        Game.assetSlots[1] = 2;
        Game.assetIds[2] = 80;
        Game.assetSlots[2] = 3;
        Game.assetIds[3] = 81;
        Game.assetSlots[3] = 4;
        Game.assetIds[4] = 82;
        Game.assetSlots[4] = 5;
        break;
      case 14:
      case 140:
      case 141:
        Game.packCount = 4;
        // States 14, 140 and 141 share one table; 140 loads one more pair from packList than the
        // other two.
        if (screenId == 140)
          Game.packCount += 1;
        Game.packList = new int[] { 25, 1, 12, 1, 13, 1, 64, 1, 65, 1 };
        Game.assetCount = 10;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[1] = 86;
        Game.assetSlots[1] = 0;
        Game.assetIds[3] = 89;
        Game.assetSlots[3] = 2;
        Game.assetIds[6] = 87;
        Game.assetSlots[6] = 4;
        Game.assetIds[7] = 88;
        Game.assetSlots[7] = 4;
        Game.assetIds[8] = 90;
        Game.assetSlots[8] = 4;
        break;
      case 15:
        Game.packCount = 2;
        Game.packList = new int[] { 39, 255, 40, 1 };
        break;
      case 16:
        Game.packCount = 1;
        Game.packList = new int[] { 33, 1 };
        break;
      case 17:
        Game.packCount = 1;
        Game.packList = new int[] { 32, 255 };
        break;
      case 18:
        Game.packCount = 1;
        Game.packList = new int[] { 67, 1 };
        break;
      case 19:
        Game.packCount = 3;
        Game.packList = new int[] { 53, 255, 54, 255, 55, 255 };
        break;
      case 20:
        Game.packCount = 5;
        Game.packList = new int[] { 47, 255, 48, 255, 49, 1, 50, 1, 51, 1 };
        break;
      case 21:
        Game.packCount = 1;
        Game.packList = new int[] { 57, 1 };
        break;
      case 22:
        Game.packCount = 2;
        Game.packList = new int[] { 28, 255, 29, 15 };
        break;
      case 23:
        Game.packCount = 2;
        Game.packList = new int[] { 44, 255, 45, 1 };
        break;
      case 24:
        Game.packCount = 2;
        Game.packList = new int[] { 41, 1, 42, 1 };
        break;
      case 25:
        Game.packCount = 2;
        Game.packList = new int[] { 30, 255, 31, 1 };
        break;
      case 26:
      case 33:
      case 34:
        Game.packCount = 0;
        Game.packList = new int[0];
        break;
      case 27:
        Game.packCount = 3;
        Game.packList = new int[] { 35, 255, 36, 255, 37, 1 };
        break;
      case 28:
        Game.packCount = 1;
        Game.packList = new int[] { 56, 255 };
        break;
      case 29:
        Game.packCount = 1;
        Game.packList = new int[] { 43, 255 };
        break;
      case 30:
        Game.packCount = 1;
        Game.packList = new int[] { 58, 1 };
        break;
      case 31:
        Game.packCount = 1;
        Game.packList = new int[] { 66, 1 };
        break;
      case 32:
        Game.packCount = 0;
        Game.packList = new int[0];
        break;
      case 55:
        Game.keepAssets = false;
        break;
      default:
        Game.keepAssets = false;
        break;
      }
      // Stage states 15..34 replace whatever asset table the switch built with one shared 15-entry
      // table and stop any playing sound. Their pack list from the switch is kept; entries 12 and
      // 14 of the shared table stay 0.
      if ((screenId >= 15) && (screenId <= 34))
      {
        Game.assetCount = 15;
        Game.assetIds = new int[Game.assetCount];
        Game.assetSlots = new int[Game.assetCount];
        Game.assetIds[0] = 70;
        Game.assetSlots[0] = 7;
        Game.assetIds[1] = 71;
        Game.assetSlots[1] = 6;
        Game.assetIds[2] = 72;
        Game.assetSlots[2] = 8;
        Game.assetIds[3] = 73;
        Game.assetSlots[3] = 4;
        Game.assetIds[4] = 74;
        Game.assetSlots[4] = 5;
        Game.assetIds[5] = 75;
        Game.assetSlots[5] = 2;
        Game.assetIds[6] = 76;
        Game.assetSlots[6] = 2;
        Game.assetIds[7] = 77;
        Game.assetSlots[7] = 2;
        Game.assetIds[8] = 83;
        Game.assetSlots[8] = 2;
        Game.assetIds[9] = 84;
        Game.assetSlots[9] = 2;
        Game.assetIds[10] = 85;
        Game.assetSlots[10] = 2;
        Game.assetIds[11] = 86;
        Game.assetSlots[11] = 0;
        Game.assetIds[13] = 89;
        Game.assetSlots[13] = 1;
        Game.stopSound();
      }
    }
    // loadStep is called once per update while step 1 runs; the state advances on the first update
    // where it returns true.
    if ((step == 1) && (Game.loadStep()))
      Game.nextState();
    if (step == 2)
    {
      Game.setSoftKeys(-5, -5);
      Game.paintLoading(Game.graphics);
    }
    if (step == 3)
    {
      // Recorded under the same condition as in step 0, so the next load of the same category skips
      // the reload.
      if ((screenId == 6) || (lastCategory != Game.category) || ((screenId >= 8) && (screenId <= 12)))
        lastCategory = Game.category;
      Sprite.freeCache();
    }
  }

  /**
   * Frees the sprite cache after Game.initMenuResources and then waits six updates before moving
   * to the next state.
   */
  public static final void stateMenuInit(int step)
  {
    if (step == 0)
    {
      Game.initMenuResources();
      Sprite.freeCache();
      frameCounter = 0;
    }
    if ((step == 1) && (frameCounter++ >= 5))
      Game.nextState();
  }

  /**
   * Sets the three texts stateSoundPrompt shows, pushes states 55 and 5 in that order and advances
   * right away; this state has no update or paint step.
   */
  public static final void stateSoundSetup(int step)
  {
    if (step == 0)
    {
      // stateSoundPrompt preselects its second row when titleTextIndex is 212, and this is the
      // only value set in the shown code.
      titleTextIndex = 212;
      line1TextIndex = 213;
      line2TextIndex = 214;
      Game.pushState(55, true);
      Game.pushState(5, true);
      Game.nextState();
    }
  }

  /**
   * Splash: clips to the 240x297 screen and prepares Promo in step 0, counts time in step 1 and
   * paints icon frame 0 centred on black in step 2.
   */
  public static final void stateSplash(int step)
  {
    if (step == 0)
    {
      Game.work = new int[1];
      Game.work[0] = 0;
      Game.graphics.setClip(0, 0, 240, 297);
      Promo.init(GloftMBRC.instance);
    }
    if (step == 1)
    {
      // work[0] counts updates until it passes 45; after that each update also adds
      // Game.frameTime. With frameTime 50, the value passes 4000 about 77 updates later, near 124
      // updates in total.
      Game.work[0] += 1;
      if (Game.work[0] > 45)
      {
        Game.work[0] = (int)(Game.work[0] + Game.frameTime);
        if (Game.work[0] > 4000)
        {
          Game.pushState(2, true);
          Game.nextState();
        }
      }
    }
    if (step == 2)
    {
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, 240, 297);
      Game.graphics.setClip(0, 0, 240, 297);
      Game.icons[0].paintFrameRaw(Game.graphics, 0, 120, 148, 0, 0, 0);
    }
  }

  /**
   * Title screen. Step 0 applies the sound choice and starts sound 0, step 1 waits for a key once
   * the fade has run and then goes to state 6, and step 2 paints the logo and key hint.
   */
  public static final void stateTitle(int step)
  {
    if (step == 0)
    {
      // soundChoice 1 means the second row was picked in stateSoundPrompt.
      if (soundChoice == 1)
        Game.soundOn = false;
      Game.graphics.setClip(0, 0, 240, 297);
      Game.playSound(0);
    }
    // Keys count only after fadeDone, which step 2 sets on a paint where fadeFrames already
    // exceeds 5, so at least seven paints come first.
    if ((step == 1) && (fadeDone) && ((Game.keysPressed | Game.keysHeld) != 0))
    {
      Game.stopSound();
      Game.pushState(6, true);
      Game.nextState();
    }
    if (step == 2)
    {
      Game.graphics.setClip(0, 0, 240, 297);
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, 240, 297);
      Game.icons[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
      if (fadeFrames > 5)
        fadeDone = true;
      Game.sprites[1].setPalette(6);
      Game.drawKeyHint(Game.sprites[1], 120, 264, 17);
      fadeFrames += 1;
    }
  }

  /**
   * Applies the current category's palette to background 0. When category is -1, as the result
   * screens leave it, nothing is applied.
   */
  static final void updateBackground()
  {
    // loadedCategory keeps its initial -1 here, so any category 0 or above reloads the palette.
    if (Game.category != loadedCategory)
      Game.backgrounds[0].setPalette(Game.category);
  }

  /**
   * Maps stage state ids to categories: four consecutive ids per category from 15, so within
   * 15..34 it equals (entry - 15) / 4. For example 27 gives 3, and its stage (27 - 15) % 4 is 0.
   * Any other id gives 6.
   */
  static final int categoryOf(int entry)
  {
    switch (entry)
    {
    case 15:
    case 16:
    case 17:
    case 18:
      return 0;
    case 19:
    case 20:
    case 21:
    case 22:
      return 1;
    case 23:
    case 24:
    case 25:
    case 26:
      return 2;
    case 27:
    case 28:
    case 29:
    case 30:
      return 3;
    case 31:
    case 32:
    case 33:
    case 34:
      return 4;
    default:
      return 6;
    }
  }

  /**
   * Rotation slot shown in the middle of the strip, two places after rotationIndex. rotationIndex
   * 3 gives 5, the random slot; 4 gives 0, and the values 0..4 are categories.
   */
  static final int rotationCategory()
  {
    return (rotationIndex + 2) % 6;
  }

  /**
   * Applies the rotation choice. Slot 5 picks a random category and an unlocked stage and goes
   * straight to the difficulty list (substate 12). Any other slot sets that category and opens its
   * stage list (substate 10). nextStateAfterPick tells the back key in substate 13 which of these
   * to return to.
   */
  static final void pickRotation()
  {
    int rotationSlot;
    if ((rotationSlot = rotationCategory()) == 5)
    {
      // random category and a random unlocked stage within it
      nextStateAfterPick = 2;
      // The low 16 bits of a random int, modulo 5, give a category in 0..4.
      Game.category = (Game.random.nextInt() & 0xFFFF) % 5;
      // Save int 691 keeps four unlock bits per category; category 2, for example, uses bits
      // 8..11. The loop keeps drawing stages 0..3 until it hits a set bit, so it relies on the
      // category's nibble having at least one bit set.
      int mask = Game.getSaveInt(691) >> Game.category * 4 & 0xF;
      do
      {
        Game.stage = (Game.random.nextInt() & 0xFFFF) % 4;
      }
      while ((mask & 1 << Game.stage) == 0);
      Game.texts[1] = Game.strings[79];
      Game.work[2] = 1;
      // Stage state id follows the categoryOf layout: category 3 stage 1 gives 15 + 12 + 1 = 28.
      selectedEntry = (15 + Game.category * 4 + Game.stage);
      Game.nextSubState = 12;
    }
    else
    {
      nextStateAfterPick = 10;
      Game.category = rotationSlot;
      Game.work[2] = 0;
      Game.nextSubState = 10;
    }
    updateBackground();
  }

  /**
   * Starts the daily run: altIndex -1 makes stateDailyIntro show its intro before the first stage,
   * and state 101 is pushed so the run enters through it.
   */
  static final void startDaily()
  {
    Game.dailyMode = true;
    altIndex = -1;
    Game.gameType = 0;
    Game.pushState(101, false);
    Game.nextState();
  }

  /**
   * Draws count list rows 30 px apart from y, labelled texts[4 + row]. The focused row uses
   * selectedColor. A row whose bit in Game.menuMask is clear gets icon frame 30 drawn over its
   * right end.
   */
  static final void drawOptionRows(int y, int selectedColor, int count)
  {
    Game.sprites[1].setPalette(6);
    for (int row = 0; row < count; row++)
    {
      if (row == Game.menuIndex)
        Game.drawBar(200, y + 2 + 1, selectedColor, true);
      else
        Game.drawBar(200, y + 2 + 1, 5, false);
      Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], 95, y + 8 + 1, 20);
      if ((Game.menuMask & 1 << row) != 1 << row)
        Game.icons[0].paintFrame(Game.graphics, 30, 215, y + 2 - 3, 0, 0, 0);
      y += 30;
    }
  }

  /**
   * Main menu state, driven by a substate machine in Game.nextSubState: 0 builds and 1 runs the
   * main list, 2/3 choose a stage group or a rotation slot, 4/5 choose between the daily run and
   * the test, 6/7 choose rotation or groups, 8/9 list a group's stages, 10/11 list a category's
   * stages, 12/13 pick the difficulty and start, 14 shows the welcome advisor, 15 starts the daily
   * run before the profile is complete. Step 2 paints only while returnFlag is 0 or below.
   */
  public static final void stateMainMenu(int step)
  {
    if (step == 0)
    {
      Game.backgrounds[0].setPalette(0);
      Game.work = new int[3];
      Game.texts = new String[14];
      Game.nextSubState = 0;
      Game.category = 6;
      lastCategory = 6;
      Game.setSoftKeys(-5, -3);
      Game.updateClock();
      // Music restarts unless the menu is returning from state 44 without the daily run having
      // reached its last stage.
      if ((Game.getPreviousState() != 44) || (finalStageReached))
      {
        finalStageReached = false;
        Game.playSound(0);
      }
      Game.advisorLocked = false;
      Game.resetAdvisor();
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.setAdvisorFont(Game.sprites[1], 10);
      Game.dailyMode = false;
      Game.mode = 0;
      Game.testMode = false;
      hintShown = false;
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      Game.updateAdvisor();
      Game.updateInput();
      switch (Game.subState)
      {
      case 0:
      {
        Game.setSoftKeys(-5, -3);
        // History rows of six bytes follow offset 631, indexed by the count in save byte 685. Byte
        // 5 of the newest row is the level that stateDailyResults and stateTrialResults write.
        Game.lastLevel = Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)];
        // 2041 is 2047 with bits 1 and 2 clear (2047 - 6). These two rows get all bits only once
        // save byte 811 is 1, and the paint marks row 2 with icon frame 30 while that byte is 0.
        int mask = 2041;
        if (Game.getSaveByte(811) == 1)
          mask = 2047;
        // Eight rows with the promo entry, seven without it; the texts below are written in the
        // same order, with the promo string only when Promo.enabled.
        Game.initMenu(0, 8 - (Promo.enabled ? 0 : 1), 0, mask);
        int count = 0;
        Game.texts[(4 + count++)] = Game.strings[20];
        Game.texts[(4 + count++)] = Game.strings[25];
        Game.texts[(4 + count++)] = Game.strings[26];
        if (Promo.enabled)
          Game.texts[(4 + count++)] = Game.strings[326];
        Game.texts[(4 + count++)] = Game.strings[29];
        Game.texts[(4 + count++)] = Game.strings[30];
        Game.texts[(4 + count++)] = Game.strings[34];
        Game.texts[(4 + count)] = Game.strings[306];
        Game.texts[2] = Game.strings[338];
        Game.work[0] = 2;
        Game.showAdvisor(false);
        // returnFlag 2 is what stateProfileEdit leaves after editing a single field, and it
        // reopens screen 12 instead of the main list.
        if (Game.returnFlag == 2)
          Game.openScreen(12);
        else if ((Game.showWelcome) && (Game.saveBytes[734] == 0))
        {
          Game.nextSubState = 14;
          Game.texts[3] = Game.welcomeText();
          Game.work[1] = 0;
          Game.showWelcome = false;
        }
        else
        {
          Game.nextSubState = 1;
        }
        Game.advisorFrame = 0;
        break;
      }
      case 1:
      {
        // entering the hidden key sequence toggles the cheat mode
        if ((Game.keysPressed | Game.keysHeld) != 0)
          for (int key = 1; key <= 4; key++)
            if ((((Game.keysPressed | Game.keysHeld) & keyMasks[key]) != 0) && ((cheatStep & keyPatterns[key]) == keyPatterns[(key - 1)]))
            {
              cheatStep = keyPatterns[key];
              if (cheatStep == cheatTarget)
              {
                Game.cheatEnabled = (!Game.cheatEnabled);
                // Turning the cheat on and turning it off both write these values. The int at 691
                // becomes -1, which sets all four stage bits of every category (read by pickRotation and
                // by the stage menu). Bytes 695 and 696 become 255, and they are loaded into leftAvailable/rightAvailable.
                // Bytes 735..738 become 15.
                Game.setSaveInt(691, -1);
                Game.setSaveByte(695, 255);
                Game.setSaveByte(696, 255);
                for (int i = 0; i < 4; i++)
                  Game.setSaveByte(735 + i, 15);
                cheatStep = 0;
                cheatHintTimer = 10;
              }
            }
        // Without the promo row, list positions 3 and up are shifted by one so option numbers
        // always follow the promo layout: menuIndex 3 becomes option 4.
        int option = Game.menuIndex;
        if ((!Promo.enabled) && (option >= 3))
          option++;
        // A dialog answer arriving from stateConfirm takes this whole update. On option 7 the
        // confirm flag is cleared, and a right-key answer (2) also clears bit 0 of Game.flags and
        // stops sound.
        if (pendingAction > 0)
        {
          if (option == 7)
            confirmPending = false;
          if ((pendingAction == 2) && (option == 7))
          {
            Game.flags &= ~1;
            Game.stopSound();
          }
          pendingAction = 0;
          Game.setSoftKeys(-5, -3);
          break;
        }
        if (Game.menuConfirmed())
        {
          // Every option except the promo row plays sound 3 when confirmed.
          if (option != 3)
            Game.playSound(3);
          if (option == 0)
          {
            // Option 0 routes by profile state: with save byte 811 at 1 it opens the daily/test
            // choice. With a saved name, byte 13 not 2 and year short 14 not 1900 it starts the
            // daily run. Otherwise substate 15 handles the incomplete profile.
            if (Game.getSaveByte(811) == 1)
            {
              Game.nextSubState = 4;
            }
            else if ((Game.getSaveString(7).length() != 0) && (Game.getSaveByte(13) != 2) && (Game.getSaveShort(14) != 1900))
            {
              startDaily();
            }
            else
            {
              Game.nextSubState = 15;
              Game.advisorFrame = 0;
              Game.setSoftKeys(-5, -5);
            }
          }
          else if (option == 1)
          {
            Game.playSound(3);
            Game.gameType = 1;
            Game.nextSubState = 6;
          }
          else if (option == 2)
          {
            Game.openScreen(1000);
          }
          else if (option == 3)
          {
            Game.pushState(56, false);
            Game.pushState(6, true);
            Game.nextState();
          }
          else if (option == 4)
          {
            Game.openScreen(12);
            Game.advisorFrame = 0;
          }
          else if (option == 5)
          {
            Game.openScreen(11);
          }
          else if (option == 6)
          {
            Game.openScreen(10);
          }
          else if (option == 7)
          {
            // The quit row only opens the question; the answer comes back through pendingAction in
            // a later update.
            confirmPending = true;
            messageTextIndex = 307;
            Game.openScreen(41);
          }
        }
        break;
      }
      case 2:
        Game.category = 0;
        updateBackground();
        leftChosen = false;
        Game.advisorFrame = 0;
        // leftChosen was just cleared, so the advisor shows string 619 in rotation mode and 621
        // otherwise.
        Game.showAdvisor(true);
        if (rotationChosen)
          Game.setAdvisorText("", Game.strings[619]);
        else if (leftChosen)
          Game.setAdvisorText("", Game.strings[620]);
        else
          Game.setAdvisorText("", Game.strings[621]);
        Game.nextSubState = 3;
        Game.setSoftKeys(-2, -3);
        // Group availability is read fresh from save bytes 695 and 696 each time this substate is
        // entered.
        leftAvailable = Game.getSaveByte(695);
        rightAvailable = Game.getSaveByte(696);
        Game.advisorFrame = 0;
        break;
      case 3:
        // Mode 0 is rotation, 1 the first group and 2 the second; stateHelp uses mode 1 and 2 to
        // open on the group's help page.
        if (rotationChosen)
          Game.mode = 0;
        else
          Game.mode = (leftChosen ? 1 : 2);
        if (Game.softKeyAction == 1)
        {
          Game.nextSubState = 6;
          break;
        }
        if (rotationChosen)
        {
          // Keys in mask 0x10040 advance rotationIndex with wrap 5 to 0 and start the strip at
          // +47; keys in 0x8010 step back with wrap 0 to 5 and start at -47.
          if ((Game.keysPressed & 0x10040) != 0)
          {
            if (++rotationIndex > 5)
              rotationIndex = 0;
            slideOffset = 47;
            Game.playSound(1);
          }
          else if ((Game.keysPressed & 0x8010) != 0)
          {
            slideOffset = -47;
            if (--rotationIndex < 0)
              rotationIndex = 5;
            Game.playSound(1);
          }
          else
          {
            // With no move key, the offset halves toward 0. Arithmetic shift rounds negatives
            // down, so 1 is added back: -47 goes -23, -11, -5, -2, -1, 0, while +47 goes 23, 11,
            // 5, 2, 1, 0.
            slideOffset >>= 1;
            if (slideOffset < 0)
              slideOffset += 1;
          }
          // Selection needs a key in mask 0x40020 or soft key action 2; otherwise the update ends
          // here.
          if (((Game.keysPressed & 0x40020) == 0) && (Game.softKeyAction != 2))
            break;
          Game.playSound(3);
          pickRotation();
          break;
        }
        // A group can only gain focus while its availability mask is non-zero.
        if (((Game.keysPressed & 0x8010) != 0) && (leftAvailable != 0))
        {
          Game.playSound(1);
          leftChosen = true;
          Game.setAdvisorText("", Game.strings[620]);
          break;
        }
        if (((Game.keysPressed & 0x10040) != 0) && (rightAvailable != 0))
        {
          Game.playSound(1);
          leftChosen = false;
          Game.setAdvisorText("", Game.strings[621]);
          break;
        }
        if (((Game.keysPressed & 0x40020) == 0) && (Game.softKeyAction != 2))
          break;
        // The focused group's three stage states become the list for substate 8.
        if (leftChosen)
          activeGroupStates = firstGroupStates;
        else
          activeGroupStates = secondGroupStates;
        Game.nextSubState = 8;
        Game.playSound(3);
        break;
      case 4:
      {
        Game.initMenu(0, 2, 0, 255);
        Game.texts[4] = Game.strings[647];
        Game.texts[5] = Game.strings[648];
        Game.advisorFrame = 0;
        Game.showAdvisor(true);
        Game.setAdvisorStart(30, 262);
        Game.setAdvisorText("", Game.strings[646]);
        Game.setSoftKeys(-2, -3);
        Game.nextSubState = 5;
        Game.mode = 0;
        // Save byte 715 is the newest test slot. The percent is 100 minus the mean of bytes
        // 697+slot and 706+slot: 40 and 30 give 100 - 35 = 65.
        byte slot = Game.getSaveByte(715);
        lastTestPercent = (100 - (Game.getSaveByte(697 + slot) + Game.getSaveByte(706 + slot) >> 1));
        Game.advisorFrame = 0;
        break;
      }
      case 5:
        if (Game.menuConfirmed())
        {
          Game.playSound(3);
          // When sound is on, the thread sleeps 500 ms after the confirm sound and before the
          // state changes.
          if (Game.soundOn)
            try
            {
              Thread.sleep(500L);
            }
            catch (Exception ignored)
            {
            }
          // Row 0 starts the daily-type round from state 7 with category -1. Row 1 starts the
          // test: sequenceIndex -1 makes stateTrainingSequence begin at pair 0, and the four save
          // fields it clears are the totals stateTestResults later divides by 3.
          if (Game.menuIndex == 0)
          {
            Game.gameType = 0;
            Game.category = -1;
            Game.configureRound(1, 60);
            Game.pushState(7, false);
            Game.nextState();
            break;
          }
          Game.gameType = 0;
          sequenceIndex = -1;
          Game.configureRound(1, 60);
          Game.testMode = true;
          Game.setSaveInt(718, 0);
          Game.setSaveShort(716, 0);
          Game.setSaveInt(724, 0);
          Game.setSaveShort(722, 0);
          Game.pushState(100, true);
          Game.nextState();
          break;
        }
        if (Game.softKeyAction == 1)
          Game.nextSubState = 0;
        break;
      case 6:
        Game.initMenu(0, 2, 0, 255);
        Game.texts[4] = Game.strings[615];
        Game.texts[5] = Game.strings[616];
        Game.showAdvisor(true);
        Game.setAdvisorStart(30, 262);
        Game.setAdvisorText("", Game.strings[646]);
        Game.setSoftKeys(-2, -3);
        Game.nextSubState = 7;
        Game.mode = 0;
        Game.advisorFrame = 0;
        break;
      case 7:
        if (Game.menuConfirmed())
        {
          // Row 0 of this list selects rotation mode; row 1 selects the stage groups.
          rotationChosen = (Game.menuIndex == 0);
          Game.nextSubState = 2;
          Game.playSound(3);
          break;
        }
        if (Game.softKeyAction == 1)
          Game.nextSubState = 0;
        break;
      case 8:
      {
        Game.nextSubState = 8;
        // The group's availability byte becomes the menu mask, so stages whose bit is clear get
        // the icon frame 30 overlay in drawOptionRows.
        Game.initMenu(0, activeGroupStates.length, 0, activeGroupStates == firstGroupStates ? leftAvailable : rightAvailable);
        for (int i = 0; i < activeGroupStates.length; i++)
          Game.texts[(4 + i)] = Game.strings[(0 + (activeGroupStates[i] - 15))];
        Game.showAdvisor(true);
        Game.setAdvisorStart(30, 262);
        Game.setAdvisorText("", Game.strings[76]);
        Game.setSoftKeys(-2, -3);
        Game.category = 0;
        updateBackground();
        Game.nextSubState = 9;
        Game.advisorFrame = 0;
        break;
      }
      case 9:
        if (Game.menuConfirmed())
        {
          Game.playSound(3);
          int choice = Game.menuIndex;
          Game.nextSubState = 12;
          // Category and stage come from the chosen state id: 33 gives category 4, stage 2; 22
          // gives category 1, stage 3.
          Game.category = categoryOf(activeGroupStates[choice]);
          selectedEntry = activeGroupStates[choice];
          Game.stage = ((selectedEntry - 15) % 4);
          updateBackground();
          break;
        }
        if (Game.softKeyAction == 1)
          Game.nextSubState = 2;
        break;
      case 10:
      {
        // The row labels default to texts[2] (string 338, set in substate 0) and show a stage name
        // only where its unlock bit is set.
        int unlocked = Game.getSaveInt(691) >> Game.category * 4 & 0xF;
        Game.initMenu(0, 4, 0, unlocked);
        Game.texts[4] = Game.texts[2];
        Game.texts[5] = Game.texts[2];
        Game.texts[6] = Game.texts[2];
        Game.texts[7] = Game.texts[2];
        if ((unlocked & 0x1) != 0)
          Game.texts[4] = Game.strings[(Game.category * 4 + 0)];
        if ((unlocked & 0x2) != 0)
          Game.texts[5] = Game.strings[(Game.category * 4 + 0 + 1)];
        if ((unlocked & 0x4) != 0)
          Game.texts[6] = Game.strings[(Game.category * 4 + 0 + 2)];
        if ((unlocked & 0x8) != 0)
          Game.texts[7] = Game.strings[(Game.category * 4 + 0 + 3)];
        Game.showAdvisor(true);
        Game.setAdvisorStart(30, 262);
        // The advisor uses string 76 when stages 0, 1 and 2 are all unlocked, and 184 otherwise.
        Game.setAdvisorText("", Game.strings[((unlocked & 0x7) == 7 ? 76 : 184)]);
        Game.setSoftKeys(-2, -3);
        Game.nextSubState = 11;
        Game.advisorFrame = 0;
        break;
      }
      case 11:
        if (Game.menuConfirmed())
        {
          Game.playSound(3);
          Game.stage = Game.menuIndex;
          Game.texts[1] = Game.texts[(4 + Game.stage)];
          // texts[1] keeps the stage name, and selectedEntry is rebuilt with the same layout as
          // categoryOf: category 2 stage 3 gives 26.
          selectedEntry = (15 + Game.category * 4 + Game.stage);
          Game.nextSubState = 12;
          break;
        }
        if (Game.softKeyAction == 1)
          Game.nextSubState = 2;
        break;
      case 12:
        Game.initMenu(0, 3, 0, 255);
        Game.texts[4] = Game.strings[80];
        Game.texts[5] = Game.strings[81];
        Game.texts[6] = Game.strings[82];
        Game.showAdvisor(true);
        Game.setAdvisorTarget(30, 262);
        Game.setAdvisorText("", Game.strings[78]);
        Game.setSoftKeys(-2, -3);
        Game.nextSubState = 13;
        Game.advisorFrame = 0;
        break;
      case 13:
        if (Game.menuConfirmed())
        {
          // The chosen stage, state 13 and state 6 are pushed in that order before advancing;
          // difficulty is the row, 0..2.
          Game.configureRound(1, 90);
          Game.difficulty = Game.menuIndex;
          Game.pushState(selectedEntry, true);
          Game.pushState(13, true);
          Game.pushState(6, true);
          Game.nextState();
          Game.playSound(3);
          if (Game.soundOn)
            try
            {
              Thread.sleep(500L);
            }
            catch (Exception ignored)
            {
            }
          break;
        }
        if (Game.softKeyAction == 1)
        {
          // Back from the difficulty list returns to whichever list led here: the stored rotation
          // target, or the group list in substate 8.
          if (rotationChosen)
          {
            Game.nextSubState = nextStateAfterPick;
            break;
          }
          Game.nextSubState = 8;
        }
        break;
      case 14:
        // work[1] makes the welcome text set up once; later updates only wait for a key.
        if (Game.work[1] == 0)
        {
          Game.showAdvisor(true);
          if (Game.getSaveByte(811) == 1)
            Game.setAdvisorText("", Game.texts[3]);
          else
            Game.setAdvisorText("", Game.strings[644]);
          Game.setAdvisorStart(30, 457);
          Game.setAdvisorTarget(30, 262);
          Game.work[1] += 1;
        }
        if ((Game.keysPressed | Game.keysHeld) != 0)
        {
          // Without save byte 811 at 1, the first key swaps in string 645 and only a second key
          // closes the advisor.
          if ((Game.getSaveByte(811) != 1) && (!hintShown))
          {
            Game.setAdvisorText("", Game.strings[645]);
            hintShown = true;
            break;
          }
          Game.showAdvisor(false);
          Game.nextSubState = 1;
        }
        break;
      case 15:
        // startDaily already queued the daily state; the substate set here is the menu position
        // kept for later, chosen by the first missing profile field. resumeState -2 makes
        // stateProfileEdit walk through every field rather than return after one.
        startDaily();
        if (Game.getSaveString(7).length() == 0)
          Game.nextSubState = 0;
        else if (Game.getSaveByte(13) == 2)
          Game.nextSubState = 2;
        else if (Game.getSaveShort(14) == 1900)
          Game.nextSubState = 4;
        resumeState = -2;
        break;
      default:
        break;
      }
    }
    if ((step == 2) && (Game.returnFlag <= 0))
    {
      if (Game.subState == 15)
        return;
      // Row count and focus are copied before painting, so one frame paints a single consistent
      // menu.
      int rowCount = Game.menuCount;
      int selectedOpt = Game.menuIndex;
      int category;
      // Categories 5 and 6 and negative values paint the header in category 0's style.
      if ((Game.category >= 0) && (Game.category != 5) && (Game.category != 6))
        category = Game.category;
      else
        category = 0;
      Game.graphics.setClip(0, 0, 240, 297);
      Game.paintHeader(category, false);
      Game.graphics.setClip(0, 25, 240, 272);
      Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
      Game.graphics.setClip(0, 0, 240, 297);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, 8, 24);
      switch (Game.subState)
      {
      case 0:
      case 1:
      case 14:
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[10].setPalette(0);
        int rowY = 46;
        if (selectedOpt == 0)
          Game.drawButton(120, 46, 0, true);
        else
          Game.drawButton(120, 46, 5, false);
        Game.sprites[1].drawString(Game.graphics, Game.texts[4], 163, 67, 3);
        dailyTrainingDue = (Game.currentDay != Game.getSaveByte(806));
        Game.compactBadge = true;
        Game.drawLevelBadge(55, 54, Game.lastLevel, dailyTrainingDue);
        Game.compactBadge = false;
        rowY += 55;
        if (selectedOpt == 1)
          Game.drawButton(120, 101, 0, true);
        else
          Game.drawButton(120, 101, 5, false);
        Game.sprites[1].drawString(Game.graphics, Game.texts[5], 88, 121, 3);
        Game.icons[0].paintFrame(Game.graphics, 17, 160, 94, 0, 0, 0);
        if (Game.getSaveByte(811) == 0)
          Game.icons[0].paintFrame(Game.graphics, 30, 0, 108, 0, 0, 0);
        // Rows 2 and up scroll in a window of four starting at work[0]. With focus on row 7 and
        // work[0] at 2, 7 is at least 2 + 4, so work[0] becomes 4 and rows 4..7 show. Focus on
        // rows 0 or 1 puts the window back at 2.
        if (selectedOpt >= 2)
        {
          if (selectedOpt >= Game.work[0] + 4)
            Game.work[0] = (selectedOpt - 4 + 1);
          else if (selectedOpt < Game.work[0])
            Game.work[0] = (selectedOpt < 2 ? 2 : selectedOpt);
        }
        else
          Game.work[0] = 2;
        rowY += 61;
        rowY += 3;
        for (int row = Game.work[0]; row < Game.work[0] + 4; row++)
        {
          if ((selectedOpt >= 2) && (row == selectedOpt) && (!confirmPending))
            Game.drawBar(120, rowY, 0, true);
          else
            Game.drawBar(120, rowY, 5, false);
          if (Promo.enabled)
          {
            if (row == 3)
              Game.sprites[1].setPalette(10);
            else
              Game.sprites[1].setPalette(6);
          }
          Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], 120, rowY + 5 + 0, 17);
          // The promo row blinks icon 0 (on four frames of every eight) while save byte 18 is 1;
          // statePromo clears that byte.
          if ((Promo.enabled) && (row == 3) && (Game.getSaveByte(18) == 1) && (Game.blinkCounter % 8 < 4))
            Game.icons[1].paintFrame(Game.graphics, 0, 4, rowY + 4, 0, 0, 0);
          if ((Game.getSaveByte(811) == 0) && (row == 2))
            Game.icons[0].paintFrame(Game.graphics, 30, 210, rowY + 2 - 5, 0, 0, 0);
          rowY += 30;
        }
        // Both branches draw the same arrows; together they show the up arrow whenever focus is
        // inside the scrolling list, and the down arrow unless the last row is focused.
        if (selectedOpt == Game.work[0])
        {
          Game.drawArrow(Game.sprites[10], 0, 120, 162, 0, -1, 8);
          if (selectedOpt < rowCount - 1)
            Game.drawArrow(Game.sprites[10], 1, 120, rowY - 5 + 3 - 1, 0, 1, 8);
        }
        else if (selectedOpt > Game.work[0])
        {
          Game.drawArrow(Game.sprites[10], 0, 120, 162, 0, -1, 8);
          if (selectedOpt < rowCount - 1)
            Game.drawArrow(Game.sprites[10], 1, 120, rowY - 5 + 3 - 1, 0, 1, 8);
        }
        Game.graphics.setClip(0, 0, 240, 297);
        break;
      }
      case 2:
      case 3:
        if (rotationChosen)
          drawRangeBar(9283295, 68, 86, false);
        if (rotationChosen)
        {
          Game.sprites[1].drawString(Game.graphics, Game.strings[615], 120, 72, 17);
          // Three icons at i = 1..3 show the slots around rotationIndex. The middle one (i = 2)
          // lands at x 100, under the blinking frame at 99, and its frame 9 + (rotationIndex + 2)
          // % 6 matches the rotationCategory label below.
          for (int i = 1; i < 4; i++)
            Game.icons[0].paintFrame(Game.graphics, 9 + (rotationIndex + i) % 6, 5 + 46 * i + 3 + slideOffset, 102, 0, 0, 0);
          Game.drawArrow(Game.sprites[10], 3, 32, 114, 1, 0, 8);
          Game.drawArrow(Game.sprites[10], 2, 208, 114, -1, 0, 8);
          if ((rotationChosen) && (Game.frameCount % 20 < 10))
            Game.drawFrameRect(99, 102, 40, 26, 2, 15658734);
          if (rotationChosen)
            Game.sprites[1].drawString(Game.graphics, Game.strings[(63 + rotationCategory())], 120, 140, 17);
        }
        else
        {
          fillBand(9283295, 0, 240, 67, 85, false);
          Game.sprites[1].drawString(Game.graphics, Game.strings[616], 120, 71, 17);
          for (int i = 0; i < 2; i++)
          {
            int x = 78 + 46 * i;
            Game.icons[0].paintFrame(Game.graphics, 15 + i, x, 104, 0, 0, 0);
            // The focused group icon blinks its frame on 10 of every 20 frames, and a group with
            // availability 0 gets icon frame 30 over it.
            if ((!rotationChosen) && (((i == 0) && (leftChosen)) || ((i == 1) && (!leftChosen))) && (Game.frameCount % 20 < 10))
              Game.drawFrameRect(x - 1, 104, 40, 26, 2, 15658734);
            if ((i == 0 ? leftAvailable : rightAvailable) == 0)
              Game.icons[0].paintFrame(Game.graphics, 30, x, 104, 0, 0, 0);
          }
          Game.sprites[1].drawString(Game.graphics, leftChosen ? Game.strings[617] : Game.strings[618], 120, 139, 17);
        }
        Game.setSoftKeys(-2, -3);
        break;
      case 4:
      case 5:
      case 6:
      case 7:
      {
        int rowY = 36;
        // The advisor text is set again on every paint to follow the focused row, with
        // quietAdvisor raised around the calls.
        Game.quietAdvisor = true;
        switch (selectedOpt)
        {
        case 0:
          Game.setAdvisorText("", Game.strings[649]);
          break;
        case 1:
          Game.setAdvisorText("", Game.strings[650]);
          break;
        default:
          break;
        }
        Game.quietAdvisor = false;
        for (int row = 0; row < rowCount; row++)
        {
          if (row == selectedOpt)
            Game.drawButton(120, rowY + 2 + 1, 0, true);
          else
            Game.drawButton(120, rowY + 2 + 1, 5, false);
          int textX = 120;
          int textY = rowY + 16 + 3;
          int anchor = 1;
          // In the daily/test choice, row 0 carries the level badge with its text moved right (x
          // 160 in language 5, 161 otherwise), and row 1 carries the small gauge of
          // lastTestPercent with its text at x 30.
          if (Game.subState == 5)
          {
            if (row == 0)
            {
              Game.compactBadge = true;
              Game.drawLevelBadge(55, 54, Game.lastLevel, true);
              Game.compactBadge = false;
              if (Game.language == 5)
                textX = 160;
              else
                textX = 161;
            }
            else if (row == 1)
            {
              drawGauge(Game.icons[2], 185, 130, lastTestPercent, false);
              anchor = 4;
              textX = 30;
            }
          }
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], textX + 0, textY, anchor | 0x10);
          rowY += 59;
        }
        break;
      }
      case 8:
      case 9:
        drawOptionRows(36, 0, rowCount);
        break;
      case 10:
      case 11:
        Game.graphics.setClip(0, 0, 240, 297);
        Game.icons[0].paintFrame(Game.graphics, 9 + Game.category, 25, 88, 0, 0, 0);
        drawOptionRows(36, Game.category, rowCount);
        break;
      case 12:
      case 13:
      {
        Game.icons[0].paintFrame(Game.graphics, 9 + Game.category, 100, 33, 0, 0, 0);
        Game.sprites[1].drawString(Game.graphics, Game.strings[(selectedEntry - 15)], 120, 68, 17);
        int rowY = 94;
        Game.sprites[1].setPalette(6);
        for (int row = 0; row < rowCount; row++)
        {
          if (row == selectedOpt)
            Game.drawCategoryBar(120, rowY + 2 + 1, Game.category, true);
          else
            Game.drawCategoryBar(120, rowY + 2 + 1, 5, false);
          int textY = rowY + 8 + 3 - 3;
          Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], 55, textY, 20);
          // Best scores are save ints at 391 + 4 * (category * 12 + stage * 3 + difficulty).
          // Category 2, stage 1, row 0 gives slot 27 and offset 499. stateResults and stateRecords
          // use the same layout.
          int best = Game.getSaveInt(391 + (Game.category * 4 * 3 + Game.stage * 3 + row) * 4);
          Game.sprites[1].drawNumber(Game.graphics, best, 185, textY, 24);
          rowY += 30;
        }
        break;
      }
      default:
        break;
      }
      Game.paintAdvisor(Game.graphics, Game.category, 78);
      // The cheat text starts at y 297 and rises one pixel per paint to 288 as the timer counts
      // from 10 down to 1.
      if (cheatHintTimer > 0)
      {
        Game.sprites[1].setPalette(10);
        Game.sprites[1].drawString(Game.graphics, Game.cheatEnabled ? "cheat is on" : "cheat is off", 120, 297 - (10 - cheatHintTimer), 3);
        cheatHintTimer -= 1;
      }
      Game.paintSoftKeys();
    }
  }

  /**
   * Pause menu with seven fixed rows. Rows 1, 2 and 6 ask through stateConfirm, rows 3 and 4
   * toggle sound and vibration in place, row 5 opens screen 10, and row 0 or the left soft key
   * closes it with popState. subMenuActive is raised for its lifetime, so the help and records
   * screens opened from it draw as dialogs.
   */
  public static final void statePauseMenu(int step)
  {
    if (step == 0)
    {
      Game.stopSound();
      Game.initMenu(0, 7, 0, 255);
      menuLabels = new String[7];
      menuLabels[0] = Game.strings[31];
      menuLabels[1] = Game.strings[33];
      menuLabels[2] = Game.strings[32];
      menuLabels[3] = Game.strings[41];
      menuLabels[4] = Game.strings[40];
      menuLabels[5] = Game.strings[34];
      menuLabels[6] = Game.strings[306];
      subMenuActive = true;
    }
    if (step == 1)
    {
      Game.setSoftKeys(-2, -3);
      Game.updateInput();
      int closeMenu = 0;
      if (Game.softKeyAction == 1)
        closeMenu = 1;
      int option = Game.menuIndex;
      justClosed = false;
      // The dialog answer acts on the row still focused: restart for row 1, clear bit 0 of
      // Game.flags for row 6, reset progress and go to state 6 for row 2. justClosed then skips
      // the next paint.
      if (pendingAction > 0)
      {
        if (pendingAction == 2)
        {
          if (option == 1)
          {
            Game.nextState();
            Game.setSoftKeys(-5, -5);
            Game.restartGame();
          }
          else if (option == 6)
          {
            Game.flags &= ~1;
            Game.setSoftKeys(-5, -5);
          }
          else if (option == 2)
          {
            Game.resetProgress();
            Game.pushState(6, true);
            Game.nextState();
            Game.setSoftKeys(-5, -5);
          }
          justClosed = true;
        }
        pendingAction = 0;
      }
      else if (Game.menuConfirmed())
      {
        if (option == 0)
          closeMenu = 1;
        else if (option == 2)
        {
          messageTextIndex = 308;
          Game.openScreen(41);
        }
        else if (option == 1)
        {
          messageTextIndex = 309;
          Game.openScreen(41);
        }
        else if (option == 3)
        {
          Game.soundOn = (!Game.soundOn);
          if (!Game.soundOn)
            Game.stopSound();
          else
          {
            // subMenuActive is lowered only around the sound change, while sound 13 starts, and is
            // set again at once.
            subMenuActive = false;
            Game.stopSound();
            Game.playSound(13);
            subMenuActive = true;
          }
        }
        else if (option == 4)
        {
          Game.vibrationOn = (!Game.vibrationOn);
          if (Game.vibrationOn)
            Game.startVibration();
        }
        else if (option == 5)
          Game.openScreen(10);
        else if (option == 6)
        {
          messageTextIndex = 307;
          Game.openScreen(41);
        }
      }
      if (closeMenu != 0)
      {
        Game.setSoftKeys(-5, -1);
        Game.popState();
      }
    }
    if (step == 2)
    {
      if (justClosed)
      {
        justClosed = false;
        return;
      }
      // Nothing is painted while the current state is 6.
      if (Game.getState() == 6)
        return;
      // The title is the name of the stage stored one step along the 32-entry state ring, so that
      // entry must be a stage id 15..34.
      Game.paintTitle(Game.graphics, Game.strings[(0 + Game.stateStack[((Game.stateIndex + 1) % 32)] - 15)]);
      Game.paintBelow();
      Game.dimScreen();
      Game.paintDialog(0, 75, 240, 147);
      if (!Game.overlayActive)
        Game.paintSoftKeys();
      int selected;
      if ((selected = Game.menuIndex) > 0)
        Game.drawArrow(Game.sprites[10], 0, 120, 100, 0, -1, 8);
      if (selected < 6)
        Game.drawArrow(Game.sprites[10], 1, 120, 197, 0, 1, 8);
      Game.sprites[1].setPalette(6);
      for (int row = 0; row < 7; row++)
      {
        if (row == selected)
        {
          // The focused row gets a 13-pixel band in the category colour, at y 105 + 13 * row.
          Game.graphics.setColor(Game.categoryColors[Game.category]);
          Game.graphics.fillRect(0, 13 * row + 76 + 27 + 2, 240, 13);
        }
        // Rows 3 and 4 append strings 42 or 43 according to the current sound or vibration
        // setting.
        if (row == 3)
          Game.sprites[1].drawString(Game.graphics, menuLabels[(0 + row)] + Game.strings[(Game.soundOn ? 42 : 43)], 120, 13 * row + 107 - 1, 17);
        else if (row == 4)
          Game.sprites[1].drawString(Game.graphics, menuLabels[(0 + row)] + Game.strings[(Game.vibrationOn ? 42 : 43)], 120, 13 * row + 107 - 1, 17);
        else
          Game.sprites[1].drawString(Game.graphics, menuLabels[(0 + row)], 120, 13 * row + 107 - 1, 17);
      }
    }
    if (step == 3)
    {
      menuLabels = null;
      subMenuActive = false;
    }
  }

  /**
   * Moves play to the next category. The stage cycles through save byte 686 + category,
   * post-incremented modulo 4. The stage state is pushed, followed by 14 for category 4 and 7 for
   * the others. Category 3 also shows a banner and waits for the advisor to finish before
   * advancing.
   */
  public static final void stateNextCategory(int step)
  {
    if (step == 0)
    {
      Game.category += 1;
      if (Game.category == 3)
      {
        Game.backgrounds[0].setPalette(0);
        showingBanner = true;
      }
      Game.advisorFrame = 0;
      Game.nextSubState = 5;
      Game.advisorMode = 0;
      Game.resetAdvisor();
      Game.setAdvisorPosition(6, 181);
      Game.setAdvisorStart(70, 270);
      Game.setAdvisorTarget(70, 270);
      Game.queueAdvisorAnim(8, 1);
      Game.queueAdvisorAnim(0, 0);
      // With 6 stored for category 3 (byte 689), the stage is 6 % 4 = 2 and the byte becomes 7, so
      // the next visit plays stage 3.
      Game.stage = (Game.saveBytes[(686 + Game.category)]++ % 4);
      Game.pushState(15 + Game.category * 4 + Game.stage, true);
      if (Game.category == 4)
        Game.pushState(14, true);
      else
        Game.pushState(7, true);
    }
    if (step == 1)
    {
      if (Game.category == 3)
      {
        if (Game.advisorFinished())
        {
          Game.nextState();
          showingBanner = false;
        }
      }
      else
        Game.nextState();
    }
    if ((step == 2) && (showingBanner))
    {
      Game.paintTitle(Game.graphics, Game.strings[39]);
      Game.paintBanner(false);
    }
  }

  /**
   * Plays the test stages in stageSequence order. Each entry advances sequenceIndex, sets stage,
   * category and mode from the pair, pushes the stage and then 100 to come back here, or 140 after
   * the sixth stage. Step 1 advances right away.
   */
  public static final void stateTrainingSequence(int step)
  {
    if (step == 0)
    {
      sequenceIndex += 1;
      // Index 3 reads entries 6 and 7, state 33 and mode 2: category 4, stage 2.
      Game.stage = ((stageSequence[(2 * sequenceIndex)] - 15) % 4);
      Game.category = categoryOf(stageSequence[(2 * sequenceIndex)]);
      Game.mode = stageSequence[(2 * sequenceIndex + 1)];
      Game.pushState(stageSequence[(2 * sequenceIndex)], true);
      if (sequenceIndex == 5)
        Game.pushState(140, true);
      else
        Game.pushState(100, true);
    }
    if (step == 1)
      Game.nextState();
  }

  /**
   * Starts the next daily stage from altSequence in the same way as stateTrainingSequence. Every
   * stage except the fifth is followed by state 101 to return to the daily intro; the fifth is
   * followed by 141 and 44 and marks finalStageReached.
   */
  static final void nextAltStage()
  {
    Game.configureRound(0, 60);
    Game.nextSubState = 1;
    altIndex += 1;
    // altIndex 2 reads state 26, which is category 2, stage 3.
    Game.stage = ((altSequence[(2 * altIndex)] - 15) % 4);
    Game.category = categoryOf(altSequence[(2 * altIndex)]);
    Game.gameType = 0;
    Game.mode = altSequence[(2 * altIndex + 1)];
    Game.pushState(altSequence[(2 * altIndex)], true);
    if (altIndex == 4)
    {
      Game.pushState(141, true);
      Game.pushState(44, true);
      finalStageReached = true;
    }
    else
    {
      Game.pushState(101, true);
    }
    Game.nextState();
  }

  /**
   * Daily intro. On the first entry (altIndex -1) it shows the advisor with string 701 and waits
   * for a key; on later entries step 0 starts the next stage at once. nextAltStage sets
   * nextSubState to 1, which ends the updates and paints of this screen.
   */
  public static final void stateDailyIntro(int step)
  {
    if (step == 0)
    {
      if (altIndex == -1)
      {
        Game.category = 0;
        updateBackground();
        Game.resetAdvisor();
        Game.setAdvisorStart(30, 457);
        Game.setAdvisorTarget(30, 262);
        Game.setAdvisorPosition(225, 280);
        Game.queueAdvisorAnim(0, 1);
        Game.queueAdvisorAnim(3, 1);
        Game.queueAdvisorAnim(0, 0);
        Game.startAdvisor();
        Game.setAdvisorFont(Game.sprites[1], 10);
        Game.setAdvisorText("", Game.strings[701]);
        Game.showAdvisor(true);
        Game.nextSubState = 0;
        Game.trialScore = 0;
      }
      else
      {
        nextAltStage();
      }
    }
    if (step == 1)
    {
      idleTicks += 1;
      if (idleTicks < 0)
        idleTicks = 0;
      if (Game.nextSubState == 0)
      {
        Game.updateAdvisor();
        if ((Game.keysPressed | Game.keysHeld) != 0)
          nextAltStage();
      }
    }
    if ((step == 2) && (Game.nextSubState == 0))
    {
      Game.paintTitle(Game.graphics, "");
      Game.paintAdvisor(Game.graphics, Game.category, 78);
      if (Game.frameCount % 20 < 10)
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.strings[219], 120, 108, 1);
      }
    }
  }

  /**
   * Plots a line of count points from values[offset + 1 .. offset + count]; slots are 1-based like
   * the test history that stateTestResults writes. Point n sits at x 39 + 24 * (n - 1), and the
   * last point pulses once Game.timer reaches 3000. work[0..3] hold the current and previous
   * point.
   */
  static final void drawHistoryLine(int count, byte[] values, int offset)
  {
    Game.sprites[1].setPalette(6);
    Game.drawChart(41, 160, 168, 113, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
    Game.graphics.setColor(16711680);
    byte first = values[(offset + 1)];
    // value / 20 * 22 + value % 20 * 22 / 20 scales by 22/20 with integer maths: 50 gives 44 + 11
    // = 55, so y is 102; 100 gives 110, so y is 47.
    Game.work[1] = (157 - (0 + first / 20 * 22 + first % 20 * 22 / 20));
    Game.graphics.fillArc(39, Game.work[1], 6, 6, 0, 360);
    Game.work[2] = 39;
    Game.work[3] = Game.work[1];
    for (int point = 2; point <= count; point++)
    {
      byte value = values[(offset + point)];
      Game.work[1] = (157 - (0 + value / 20 * 22 + value % 20 * 22 / 20));
      Game.work[0] = (39 + (point - 1) * 24 * 240 / 240);
      if ((point == count) && (Game.timer >= 3000))
      {
        int pulse = Game.frameCount % 8;
        Game.graphics.drawArc(Game.work[0] - (pulse >> 1), Game.work[1] - (pulse >> 1), 6 + pulse, 6 + pulse, 0, 360);
      }
      // Each segment is drawn three times, one pixel apart, to thicken it. Its end points are
      // clamped to x 0..239 and y 0..296 before drawing.
      for (int dy = -1; dy < 2; dy++)
      {
        int toX = Game.work[0] + 3;
        int toY = Game.work[1] + 3 + dy;
        int fromX = Game.work[2] + 3;
        int fromY = Game.work[3] + 3 + dy;
        int clampedToX = toX >= 240 ? 239 : toX;
        int clampedToY = toY >= 297 ? 296 : toY;
        int clampedFromX = fromX >= 240 ? 239 : fromX;
        int clampedFromY = fromY >= 297 ? 296 : fromY;
        int lineToX = clampedToX < 0 ? 0 : clampedToX;
        int lineToY = clampedToY < 0 ? 0 : clampedToY;
        int lineFromX = clampedFromX < 0 ? 0 : clampedFromX;
        int lineFromY = clampedFromY < 0 ? 0 : clampedFromY;
        Game.graphics.drawLine(lineToX, lineToY, lineFromX, lineFromY);
      }
      Game.graphics.fillArc(Game.work[0], Game.work[1], 6, 6, 0, 360);
      Game.work[2] = Game.work[0];
      Game.work[3] = Game.work[1];
    }
  }

  /**
   * Draws five bars from the category percentages in save bytes 631..635. Height is value * 109 /
   * 100, so 50% is 54 px above the base at 168. Each bar gets a cap, a percent label and the
   * category icon below.
   */
  static final void drawCategoryBars()
  {
    Game.drawChart(12, 168, 211, 116, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");
    for (int bar = 0; bar < 5; bar++)
    {
      byte value;
      int barH = (value = Game.saveBytes[(631 + bar)]) * 109 / 100;
      int barX = 12 + 43 * bar + 3;
      int barY = 168 - barH;
      Game.graphics.setColor(barColors[(bar << 1)]);
      Game.graphics.fillRect(barX, barY, 41, barH);
      Game.graphics.setColor(0);
      Game.graphics.drawRect(barX, barY, 41, barH);
      Game.graphics.setColor(barColors[((bar << 1) + 1)]);
      Game.graphics.fillRect(barX, barY - 9 - 2 - 1, 41, 11);
      Game.graphics.setColor(0);
      Game.graphics.drawRect(barX, barY - 9 - 2 - 1, 41, 11);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, "" + value + "%", barX + 20, barY - 1, 33);
      Game.icons[0].paintFrame(Game.graphics, 9 + bar, barX + 20 - 19, 172, 0, 0, 0);
    }
  }

  /**
   * Progress charts with nine pages cycled by the move keys: 0..5 plot one series of the daily
   * history, 6 shows the category bars, and 7 and 8 plot the two test histories. The page starts
   * at 7 in test mode and at 5 otherwise. The left soft key goes back, setting backFromCharts when
   * leaving through states 14 or 140.
   */
  public static final void stateProgressCharts(int step)
  {
    if (step == 0)
    {
      scoreA = new byte[9];
      scoreB = new byte[9];
      for (int i = 0; i < 9; i++)
      {
        // Both test histories are stored inverted, so the plot shows 100 minus each saved byte.
        scoreA[i] = (byte)(100 - Game.getSaveByte(697 + i));
        scoreB[i] = (byte)(100 - Game.getSaveByte(706 + i));
      }
      if (Game.getState() == 6)
      {
        Game.highlightColor = 5328205;
        Game.setSoftKeys(-2, -5);
      }
      else
      {
        Game.highlightColor = 1079149;
        Game.setSoftKeys(-2, -5);
      }
      Game.panelColor = 6858447;
      Game.work = new int[8];
      Game.texts = new String[14];
      if (Game.testMode)
      {
        Game.subState = 7;
        Game.nextSubState = 7;
      }
      else
      {
        Game.subState = 5;
        Game.nextSubState = 5;
      }
      Game.texts[0] = Game.strings[63];
      Game.texts[1] = Game.strings[64];
      Game.texts[2] = Game.strings[65];
      Game.texts[3] = Game.strings[66];
      Game.texts[4] = Game.strings[67];
      Game.texts[5] = Game.strings[372];
      Game.texts[6] = Game.strings[312];
      Game.texts[8] = Game.strings[617];
      Game.texts[7] = Game.strings[618];
      Game.sprites[1].setPalette(6);
      Game.sprites[1].measure(Game.texts[(0 + Game.subState)]);
      Game.work[4] = Sprite.textWidth;
      Game.work[7] = 1;
      Game.resetAdvisor();
      Game.setAdvisorText("", Game.strings[183]);
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 280);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
      hasMoved = false;
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      Game.updateAdvisor();
      if ((Game.keysPressed | Game.keysHeld) != 0)
      {
        int sound = -1;
        // Page moves only react to fresh presses while no move key is held.
        if (((Game.keysHeld & 0x8010) == 0) && ((Game.keysHeld & 0x10040) == 0))
        {
          if ((Game.keysPressed & 0x8010) != 0)
          {
            sound = 1;
            // The first key press only sets hasMoved, which shows the page name and arrows; later
            // presses wrap the page around 0..8, so moving back from 0 gives 8.
            if (hasMoved)
              Game.nextSubState = ((Game.subState - 1 + 9) % 9);
          }
          else if ((Game.keysPressed & 0x10040) != 0)
          {
            sound = 1;
            if (hasMoved)
              Game.nextSubState = ((Game.subState + 1) % 9);
          }
          else if (Game.updateInput())
          {
            sound = -1;
            if (Game.softKeyAction == 2)
            {
              if (Game.getState() == 6)
              {
                Game.work[7] = 0;
                Game.nextSubState = 0;
                Game.popState();
              }
            }
            else if (Game.softKeyAction == 1)
            {
              // From states 14 and 140 the charts set backFromCharts and advance, so the result
              // screen returns to its end menu without saving again. Elsewhere, unless the state
              // is 6, state 6 is pushed unless the entry two below the stack top is 1000.
              if ((Game.getState() != 14) && (Game.getState() != 140))
              {
                if (Game.getState() != 6)
                {
                  if (Game.stateStack[((Game.stateTop - 2 + 32) % 32)] != 1000)
                    Game.pushState(6, true);
                  Game.nextState();
                }
              }
              else
              {
                Game.setSoftKeys(-5, -5);
                backFromCharts = true;
                Game.nextState();
              }
            }
          }
        }
        else
        {
          sound = -1;
        }
        hasMoved = true;
        if (sound != -1)
          Game.playSound(sound);
        if ((Game.nextSubState == 7) || (Game.nextSubState == 8))
          Game.setAdvisorText("", Game.strings[750]);
        if ((Game.nextSubState >= 0) && (Game.nextSubState <= 5))
          Game.setAdvisorText("", Game.strings[751]);
        selectedLevel = (Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)] + 1) / 5 - 1;
        if (selectedLevel < 0)
          Game.setAdvisorText("", "");
        else
          Game.setAdvisorText("", "");
        Game.sprites[1].setPalette(6);
        Game.sprites[1].measure(Game.texts[(0 + Game.nextSubState)]);
        Game.work[4] = Sprite.textWidth;
      }
    }
    if ((step == 2) && (Game.work[7] == 1))
    {
      Game.paintTitle(Game.graphics, Game.strings[28]);
      Game.paintHeader(0, false);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, 8, 24);
      Game.sprites[1].setPalette(6);
      if (hasMoved)
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.texts[(0 + Game.nextSubState)], 165, 202, 17);
        Game.sprites[10].setPalette(0);
        Game.drawArrow(Game.sprites[10], 3, 165 - Game.work[4] / 2 - 2, 206, -1, 0, 8);
        Game.drawArrow(Game.sprites[10], 2, 165 + Game.work[4] / 2 + 2, 206, 1, 0, 8);
      }
      if (Game.subState == 6)
        drawCategoryBars();
      else
        Game.drawChart(41, 160, 168, 113, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
      Game.work[5] = Game.work[6] = Game.subState;
      if (Game.subState == 7)
        drawHistoryLine(Game.getSaveByte(715), scoreB, 0);
      if (Game.subState == 8)
        drawHistoryLine(Game.getSaveByte(715), scoreA, 0);
      if (Game.subState <= 5)
      {
        for (int series = Game.work[5]; series <= Game.work[6]; series++)
        {
          Game.graphics.setColor(barColors[(series << 1)]);
          int skip = 0;
          // With eight rows of history, the first point comes from row 1 on its own scale and the
          // loop starts at row 2, shifted left one step. With fewer rows, the line starts at a
          // fixed y of 155 and row n sits at x 39 + 24 * n.
          if (Game.saveBytes[685] >= 8)
          {
            Game.work[1] = (157 - (0 + Game.saveBytes[(637 + series)] + 2) * 122 * 297 / 320 / 100);
            skip = 1;
          }
          else
          {
            Game.work[1] = 155;
          }
          Game.graphics.fillArc(39, Game.work[1], 6, 6, 0, 360);
          Game.work[2] = 39;
          Game.work[3] = Game.work[1];
          for (int day = 1 + skip; day <= Game.saveBytes[685]; day++)
          {
            byte value = Game.saveBytes[(631 + 6 * day + series)];
            Game.work[1] = (157 - (0 + value / 20 * 22 + value % 20 * 22 / 20));
            Game.work[0] = (39 + 24 * (day - skip));
            Game.graphics.drawLine(Game.work[0] + 3, Game.work[1] + 3, Game.work[2] + 3, Game.work[3] + 3);
            Game.graphics.fillArc(Game.work[0], Game.work[1], 6, 6, 0, 360);
            Game.work[2] = Game.work[0];
            Game.work[3] = Game.work[1];
          }
        }
      }
      Game.paintAdvisor(Game.graphics, Game.category, 78);
      if ((hasMoved) && (Game.subState < 5))
        Game.icons[0].paintFrame(Game.graphics, 9 + Game.subState, 199, 250, 0, 0, 0);
      Game.paintSoftKeys();
    }
    if (step == 3)
    {
      // Restores the highlight and panel colours that step 0 changed.
      Game.highlightColor = 16089387;
      Game.panelColor = 6858447;
    }
  }

  /**
   * About screen: replaces the first "X.X.X" in string 211 with versionLabel, so that marker must
   * be present, and scrolls the wrapped text. It returns on the left soft key.
   */
  public static final void stateAbout(int step)
  {
    if (step == 0)
    {
      Game.setSoftKeys(-2, -5);
      Game.texts[0] = Game.strings[211];
      int indexOf = Game.texts[0].indexOf("X.X.X");
      scrollOffset = 0;
      Game.texts[0] = (Game.texts[0].substring(0, indexOf) + versionLabel + Game.texts[0].substring(indexOf + 5, Game.texts[0].length()));
    }
    if (step == 1)
    {
      Game.updateInput();
      if (Game.softKeyAction == 1)
      {
        Game.nextSubState = 0;
        Game.popState();
      }
    }
    if (step == 2)
    {
      Game.paintGradient(Game.category, 0, 297);
      Game.paintHeader(0, false);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.strings[35], 120, 8, 17);
      // drawWrapped returns a positive value while more text lies below. The offset then grows by
      // 1 per frame, or by 5 with a key in 0x40020 held, and returns to 0 once the text ends.
      if (Game.sprites[1].drawWrapped(Game.graphics, Game.texts[0], 120, 160, 240, 247, scrollOffset, true) > 0)
      {
        scrollOffset += 1;
        if (((Game.keysPressed | Game.keysHeld) & 0x40020) != 0)
          scrollOffset += 4;
      }
      else
      {
        scrollOffset = 0;
      }
      Game.paintSoftKeys();
    }
  }

  /**
   * Options screen: 0 builds and 1 runs the four-row list (sound, vibration, profile, erase), 2
   * builds and 3 runs the profile summary, and 4 resets progress and goes to states 44 and 6. The
   * erase row asks through stateConfirm and reports through a second timed dialog.
   */
  public static final void stateOptions(int step)
  {
    if (step == 0)
    {
      Game.work = new int[3];
      Game.texts = new String[14];
      Game.resetAdvisor();
      Game.setAdvisorStart(26, 457);
      Game.setAdvisorTarget(26, 262);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
      Game.nextSubState = 0;
      Game.advisorFrame = 0;
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      Game.updateAdvisor();
      Game.updateInput();
      switch (Game.subState)
      {
      case 0:
        Game.setAdvisorPosition(225, 280);
        Game.initMenu(0, 4, 0, 255);
        Game.texts[4] = (Game.strings[41] + Game.strings[(Game.soundOn ? 42 : 43)]);
        Game.texts[5] = (Game.strings[40] + Game.strings[(Game.vibrationOn ? 42 : 43)]);
        Game.texts[6] = (Game.strings[44] + Game.strings[(Game.saveBytes[734] == 0 ? 42 : 43)]);
        Game.texts[6] = Game.strings[45];
        Game.texts[7] = Game.strings[56];
        Game.texts[0] = Game.strings[29];
        Game.setAdvisorText("", Game.strings[212]);
        Game.advisorFrame = 0;
        Game.setSoftKeys(-2, -3);
        // Coming back from a single-field profile edit (returnFlag 2) opens the summary again and
        // clears the flag.
        if (Game.returnFlag == 2)
        {
          Game.nextSubState = 2;
          Game.returnFlag = 0;
        }
        else
        {
          Game.nextSubState = 1;
        }
        break;
      case 1:
      {
        if (Game.softKeyAction == 1)
        {
          Game.nextSubState = 0;
          Game.popState();
        }
        int option = Game.menuIndex;
        // Two dialogs share pendingAction, told apart by messageTextIndex. A yes (2) to the erase
        // question (310) with row 3 still focused clears and writes the save, then shows notice
        // 311. Any answer to 311 is just cleared.
        if ((pendingAction > 0) && (messageTextIndex == 310))
        {
          Game.setSoftKeys(-2, -3);
          if ((pendingAction == 2) && (option == 3))
          {
            Game.clearSave(true);
            Game.writeSave(true);
            messageTextIndex = 311;
            Game.openScreen(41);
          }
          pendingAction = 0;
        }
        if ((pendingAction != 0) && (messageTextIndex == 311))
        {
          Game.setSoftKeys(-2, -3);
          pendingAction = 0;
        }
        if (Game.menuConfirmed())
        {
          if (option == 0)
          {
            Game.soundOn = (!Game.soundOn);
            if (Game.soundOn)
              Game.playSound(0);
            else
              Game.stopSound();
            Game.texts[4] = (Game.strings[41] + Game.strings[(Game.soundOn ? 42 : 43)]);
          }
          else if (option == 1)
          {
            Game.vibrationOn = (!Game.vibrationOn);
            if (Game.vibrationOn)
              Game.startVibration();
            Game.texts[5] = (Game.strings[40] + Game.strings[(Game.vibrationOn ? 42 : 43)]);
          }
          else if (option == 2)
          {
            Game.playSound(3);
            Game.nextSubState = 2;
          }
          else if (option == 3)
          {
            Game.playSound(3);
            messageTextIndex = 310;
            Game.openScreen(41);
          }
        }
        // The advisor text follows the focused row and is only set when it differs from the
        // current text.
        if (option == 0)
        {
          if (!Game.getAdvisorText().equals(Game.strings[212]))
            Game.setAdvisorText("", Game.strings[212]);
        }
        else if (option == 2)
        {
          if (!Game.getAdvisorText().equals(Game.strings[59]))
            Game.setAdvisorText("", Game.strings[59]);
        }
        else if (option == 3)
        {
          if (!Game.getAdvisorText().equals(Game.strings[61]))
            Game.setAdvisorText("", Game.strings[61]);
        }
        else if ((option == 1) && (!Game.getAdvisorText().equals(Game.strings[57])))
          Game.setAdvisorText("", Game.strings[57]);
        break;
      }
      case 2:
      {
        Game.initMenu(0, 3, 0, 255);
        Game.texts[4] = Game.strings[347];
        Game.texts[5] = Game.strings[352];
        Game.texts[6] = Game.strings[353];
        Game.texts[7] = Game.strings[349];
        Game.texts[8] = Game.getSaveString(7);
        Game.texts[9] = (Game.getSaveByte(13) == 0 ? Game.strings[345] : Game.strings[346]);
        short year = Game.getSaveShort(14);
        byte month = Game.getSaveByte(16);
        byte day = Game.getSaveByte(17);
        // The saved date shows as month/day/year, from bytes 16 and 17 and short 14.
        Game.texts[10] = (month + "/" + day + "/" + year);
        Game.texts[0] = Game.strings[45];
        Game.setAdvisorText("", Game.strings[59]);
        Game.setSoftKeys(-2, -3);
        Game.nextSubState = 3;
        break;
      }
      case 3:
        if (Game.softKeyAction == 1)
          Game.nextSubState = 0;
        if (Game.menuConfirmed())
        {
          Game.playSound(3);
          // menuIndex * 2 maps the summary rows 0, 1, 2 to stateProfileEdit substates 0 (name), 2
          // (choice) and 4 (date).
          resumeState = (Game.menuIndex * 2);
          Game.nextSubState = 4;
        }
        break;
      case 4:
        Game.resetProgress();
        Game.pushState(44, false);
        Game.pushState(6, false);
        Game.nextState();
        break;
      default:
        break;
      }
    }
    // Painting is skipped on frames where the substate is about to change.
    if ((step == 2) && (Game.subState == Game.nextSubState))
    {
      if (Game.subState == 4)
        return;
      Game.graphics.setClip(0, 0, 240, 297);
      Game.paintHeader(0, false);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, 8, 24);
      Game.graphics.setClip(0, 25, 240, 272);
      Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
      Game.sprites[1].setPalette(6);
      int rowY = 30;
      Game.sprites[1].setPalette(6);
      for (int row = 0; row < Game.menuCount; row++)
      {
        if (row == Game.menuIndex)
          Game.drawBar(154, rowY + 2 + 1, 0, true);
        else
          Game.drawBar(154, rowY + 2 + 1, 5, false);
        Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], 61, rowY + 8 + 1, 20);
        // The profile summary shows the saved name, choice and date, texts[8..10], beside their labels.
        if (Game.subState == 3)
          Game.sprites[1].drawString(Game.graphics, Game.texts[(8 + row)], 232, rowY + 8 + 1, 24);
        rowY += 30;
      }
      Game.paintAdvisor(Game.graphics, Game.category, 78);
      Game.paintSoftKeys();
    }
  }

  /**
   * Profile screen. Step 0 builds statistic strings from Game's counters. Update and paint follow
   * profileView: a four-row menu (level view, charts screen 8, statistics pages, screen 9), two
   * statistics pages, and a level view whose level the cheat keys can shift.
   */
  public static final void stateProfile(int step)
  {
    if (step == 0)
    {
      profileAnimFrame = 0;
      pageIndex = 0;
      playerName = Game.getSaveString(7);
      lastLevelValue = Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)];
      selectedLevel = ((lastLevelValue + 1) / 5 - 1);
      Game.updateClock();
      Game.computeStats();
      Game.answerCountText = ("" + Game.answerCount);
      // Play time splits into hours, minutes and seconds: 3725 s gives 01:02:05.
      int hours = Game.playSeconds / 3600;
      int minutes = Game.playSeconds % 3600 / 60;
      int seconds = Game.playSeconds % 3600 % 60;
      Game.playTimeText = ((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
      Game.accuracyText = (Game.answerCount == 0 ? "0%" : Game.rightAnswerCount * 100 / Game.answerCount + "%");
      // The average answer time prints as seconds, a comma and three padded milliseconds: 7350 ms
      // over 3 answers gives 2450, shown as 2,450; 2005 gives 2,005; no answers give 0.
      int wholeSeconds = Game.answerCount == 0 ? 0 : Game.totalAnswerTime / Game.answerCount / 1000;
      int millis = Game.answerCount == 0 ? 0 : Game.totalAnswerTime / Game.answerCount % 1000;
      Game.averageTimeText = ((Game.answerCount == 0 ? "0" : wholeSeconds + "," + (millis < 100 ? "0" : "") + (millis < 10 ? "0" : "") + millis) + " " + Game.strings[634]);
      Game.bestCategoryText = (Game.bestCategoryCount == 0 ? Game.strings[635] : Game.strings[(63 + Game.bestCategory)]);
      Game.bestGameText = (Game.bestGameCount == 0 ? Game.strings[635] : Game.strings[(0 + Game.bestGame)]);
      // Labels and values are stored in display order, indices 0..4 on page 0 and 5..7 on page 1.
      statLabels = new String[8];
      statLabels[0] = Game.strings[625];
      statLabels[2] = Game.strings[626];
      statLabels[1] = Game.strings[627];
      statLabels[5] = Game.strings[628];
      statLabels[6] = Game.strings[629];
      statLabels[7] = Game.strings[630];
      statLabels[3] = Game.strings[631];
      statLabels[4] = Game.strings[632];
      statValues = new String[8];
      statValues[0] = Game.firstPlayText;
      statValues[2] = Game.bestScoreText;
      statValues[1] = Game.playTimeText;
      statValues[5] = Game.answerCountText;
      statValues[6] = Game.accuracyText;
      statValues[7] = Game.averageTimeText;
      statValues[3] = Game.bestCategoryText;
      statValues[4] = Game.bestGameText;
      Game.work = new int[3];
      Game.texts = new String[14];
      Game.setSoftKeys(-2, -3);
      Game.initMenu(0, 4, 0, 255);
      profileView = 0;
    }
    if (step == 1)
    {
      clockTicks += 1;
      Game.updateClock();
      Game.subState = Game.nextSubState;
      Game.updateInput();
      switch (profileView)
      {
      case 0:
        Game.texts[4] = Game.strings[637];
        Game.texts[5] = Game.strings[28];
        Game.texts[6] = Game.strings[638];
        Game.texts[7] = Game.strings[36];
        Game.setSoftKeys(-2, -3);
        profileView = 1;
        break;
      case 1:
        selectedOption = Game.menuIndex;
        if (Game.menuConfirmed())
        {
          Game.playSound(3);
          if (selectedOption == 1)
            Game.openScreen(8);
          else if (selectedOption == 3)
            Game.openScreen(9);
          else if (selectedOption == 2)
          {
            profileView = 2;
            Game.setSoftKeys(-2, -5);
          }
          else if (selectedOption == 0)
          {
            profileView = 3;
            Game.setSoftKeys(-2, -5);
          }
        }
        else if (Game.softKeyAction == 1)
        {
          Game.nextSubState = 0;
          Game.popState();
        }
        break;
      case 2:
        if ((Game.keysPressed | Game.keysHeld) != 0)
        {
          if ((Game.keysPressed & 0x8010) != 0)
          {
            Game.playSound(1);
            pageIndex -= 1;
          }
          else if ((Game.keysPressed & 0x10040) != 0)
          {
            Game.playSound(1);
            pageIndex += 1;
          }
        }
        // pageIndex wraps within the two pages.
        if (pageIndex > 1)
          pageIndex = 0;
        else if (pageIndex < 0)
          pageIndex = 1;
        if (Game.softKeyAction == 1)
          profileView = 0;
        break;
      case 3:
        // With the cheat on, the move keys shift selectedLevel within -1..20 and all key state is
        // cleared so the menu does not react in the same frame.
        if ((Game.cheatEnabled) && (((Game.keysPressed & 0x8010) != 0) || ((Game.keysPressed & 0x10040) != 0)))
        {
          if ((Game.keysPressed & 0x8010) != 0)
          {
            if (selectedLevel >= 0)
              selectedLevel -= 1;
          }
          else if (((Game.keysPressed & 0x10040) != 0) && (selectedLevel < 20))
            selectedLevel += 1;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
          break;
        }
        if (Game.softKeyAction == 1)
          profileView = 0;
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      Game.paintHeader(0, false);
      Game.graphics.setClip(0, 0, 240, 297);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, 8, 24);
      Game.graphics.setClip(0, 25, 240, 272);
      Game.backgrounds[0].setPalette(0);
      Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
      drawRangeBar(9151709, 27, 64, false);
      // Frame 0 of sprite 16 shows from 7:00 to 19:59 and frame 1 otherwise.
      Game.sprites[16].paintFrame(Game.graphics, (7 <= Game.clockHour) && (Game.clockHour < 20) ? 0 : 1, 7, 28, 0, 0, 0);
      // The colon blinks on for nine ticks and off for nine; minutes are zero-padded and the hour
      // is not.
      clockText = (Game.clockHour + (clockTicks % 18 < 9 ? ":" : " ") + (Game.clockMinute < 10 ? "0" + Game.clockMinute : "" + Game.clockMinute));
      Game.sprites[1].drawString(Game.graphics, clockText, 48, 45, 6);
      switch (profileView)
      {
      case 1:
      {
        Game.sprites[1].drawString(Game.graphics, Game.strings[26], 235, 45, 10);
        int rowY = 130;
        for (int row = 0; row < 4; row++)
        {
          if (row == selectedOption)
            Game.drawBar(120, rowY, 0, true);
          else
            Game.drawBar(120, rowY, 5, false);
          Game.sprites[1].drawString(Game.graphics, Game.texts[(4 + row)], 120, rowY + 5 + 0, 17);
          rowY += 36;
        }
        break;
      }
      case 2:
      {
        Game.sprites[1].drawString(Game.graphics, Game.strings[638], 235, 45, 10);
        Game.sprites[1].setPalette(6);
        Game.sprites[10].setPalette(0);
        Game.sprites[1].drawString(Game.graphics, pageIndex + 1 + " / " + 2, 120, 287, 3);
        Game.drawArrow(Game.sprites[10], 3, 95, 287, -1, 0, 8);
        Game.drawArrow(Game.sprites[10], 2, 145, 287, 1, 0, 8);
        int rowY = 72;
        if (pageIndex == 0)
        {
          for (int row = 0; row < 5; row++)
          {
            // Page 0 leaves an extra 20 px gap before its fourth statistic.
            if (row == 3)
              rowY += 20;
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, statLabels[(0 + row)], 4, rowY, 20);
            rowY += 20;
            Game.sprites[1].setPalette(8);
            Game.sprites[1].drawString(Game.graphics, statValues[(0 + row)], 4, rowY, 20);
            rowY += Sprite.lineGap + Game.sprites[1].fontHeight + 5;
          }
          break;
        }
        if (pageIndex == 1)
        {
          for (int row = 5; row < 8; row++)
          {
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, statLabels[(0 + row)], 4, rowY, 20);
            rowY += 20;
            Game.sprites[1].setPalette(8);
            Game.sprites[1].drawString(Game.graphics, statValues[(0 + row)], 4, rowY, 20);
            rowY += Sprite.lineGap + Game.sprites[1].fontHeight + 5;
          }
        }
        break;
      }
      case 3:
        Game.sprites[1].drawString(Game.graphics, Game.strings[637], 235, 45, 10);
        Game.sprites[1].drawString(Game.graphics, playerName, 120, 89, 17);
        // A level below 0 shows strings 636 and 635 in place of the badge.
        if (selectedLevel < 0)
        {
          Game.sprites[1].drawWrapped(Game.graphics, Game.strings[636] + "|" + Game.strings[635], 120, 196, 234, 297, 0, true);
          break;
        }
        Game.sprites[17].paintFrame(Game.graphics, selectedLevel, 120, 142, 0, 0, 0);
        Game.sprites[14].paintAnimFrame(Game.graphics, 3, profileAnimFrame, 50, 164, 0, 0, 0);
        Game.sprites[14].paintAnimFrame(Game.graphics, 3, profileAnimFrame, 190, 164, 0, 0, 0);
        profileAnimFrame += 1;
        if (profileAnimFrame > 4)
          profileAnimFrame = 0;
        Game.sprites[1].drawWrapped(Game.graphics, Game.strings[636] + "|" + Game.strings[(selectedLevel + 484)], 120, 196, 234, 297, 0, true);
        break;
      default:
        break;
      }
      Game.paintSoftKeys();
    }
  }

  /**
   * Single-round results. work holds [0] a millisecond timer, [1] the percent correct, [2] the
   * score counted so far, [3] the count step, [4] the label width and [5], [6] the sound phase and
   * its timer. Substates run 0 (pause), 1 (count up), 2 (rank sounds), 3 (advisor setup) and 4
   * (wait for a key). A score at or above the stored best is saved with its rank.
   */
  public static final void stateResults(int step)
  {
    if (step == 0)
    {
      Game.work = new int[7];
      Game.work[0] = 0;
      Game.work[2] = 0;
      Game.work[3] = 1;
      if (Game.score < 0)
        Game.score = 0;
      Game.work[1] = 0;
      // The percentage rounds down: 7 right and 3 wrong give 70. With no answers it stays 0.
      if (Game.correctCount + Game.wrongCount > 0)
        Game.work[1] = (100 * Game.correctCount / (Game.correctCount + Game.wrongCount));
      Game.sprites[7].measure(Game.strings[87]);
      Game.work[4] = Sprite.textWidth;
      Game.nextSubState = 0;
      Game.work[5] = 0;
      Game.work[6] = 0;
      recordScore = Game.getSaveInt(391 + 4 * (Game.category * 4 * 3 + Game.stage * 3 + Game.difficulty));
      isNewRecord = ((Game.score >= recordScore) && (recordScore > 0));
      if (Game.score >= recordScore)
      {
        // Ties with the stored best are written too, together with the rank at save byte 746 +
        // slot.
        Game.setSaveInt(391 + 4 * (Game.category * 4 * 3 + Game.stage * 3 + Game.difficulty), Game.score);
        Game.setSaveByte(746 + (Game.category * 4 * 3 + Game.stage * 3 + Game.difficulty), Game.rank);
        Game.writeSave(true);
      }
      Game.resetAdvisor();
      Game.setAdvisorText("", "");
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      Game.updateAdvisor();
      switch (Game.subState)
      {
      case 0:
        Game.work[0] = (int)(Game.work[0] + Game.frameTime);
        if (Game.work[0] > 2000)
        {
          Game.work[0] = 0;
          Game.nextSubState = 1;
        }
        break;
      case 1:
        // The step grows by one per frame, so after n frames the count is n(n+1)/2: a score of
        // 1000 is reached in about 45 frames. An unblocked key jumps to the final score.
        Game.work[2] += Game.work[3];
        Game.work[3] += 1;
        if ((Game.work[2] >= Game.score) || (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0)))
        {
          Game.work[2] = Game.score;
          Game.nextSubState = 2;
          Game.playSound(1);
        }
        break;
      case 2:
        if (Game.work[5] == 0)
        {
          Game.playSound(1);
          Game.work[5] = 1;
        }
        else if (Game.work[5] == 1)
        {
          Game.work[6] = (int)(Game.work[6] + Game.frameTime);
          if ((Game.work[6] >= 1000) && (Game.work[5] == 1))
          {
            Game.work[5] = 2;
            // Ranks 0-1 play sound 4, ranks 2-3 sound 3, ranks 4-5 sound 2.
            switch (Game.rank)
            {
            case 0:
            case 1:
              Game.playSound(4);
              break;
            case 2:
            case 3:
              Game.playSound(3);
              break;
            case 4:
            case 5:
              Game.playSound(2);
              break;
            default:
              break;
            }
          }
        }
        Game.work[0] = (int)(Game.work[0] + Game.frameTime);
        if (Game.work[0] > 2000)
        {
          Game.work[0] = 0;
          Game.nextSubState = 3;
        }
        break;
      case 3:
        if (Game.work[0] == 0)
        {
          Game.resetAdvisor();
          // A new record with rank 0..2 gets string 640. Other results pick one of three strings
          // at 142 + 3 * rank: rank 2 uses 148..150.
          if ((isNewRecord) && ((Game.rank == 0) || (Game.rank == 1) || (Game.rank == 2)))
            Game.setAdvisorText("", Game.strings[640]);
          else
            Game.setAdvisorText("", Game.strings[(142 + 3 * Game.rank + (Game.random.nextInt() & 0xFF) % 3)]);
          Game.setAdvisorStart(30, 262);
          if (Game.rank == 0)
          {
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(6, 1);
            Game.queueAdvisorAnim(0, 0);
          }
          else if ((Game.rank == 1) || (Game.rank == 2))
          {
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
          }
          else if ((Game.rank == 3) || (Game.rank == 4))
          {
            Game.queueAdvisorAnim(5, 1);
            Game.queueAdvisorAnim(2, 0);
          }
          else
          {
            Game.queueAdvisorAnim(4, 1);
            Game.queueAdvisorAnim(1, 0);
          }
          Game.startAdvisor();
          Game.showAdvisor(true);
          Game.work[0] += 1;
        }
        // Case 3 runs once, since work[0] was reset to 0 on entry, and then always passes to case
        // 4.
        Game.nextSubState = 4;
        break;
      case 4:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          if (Game.checkRanking())
          {
            Game.nextSubState = 6;
          }
          else if (Game.saveBytes[734] == 1)
          {
            Game.nextState();
          }
          else if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
            Game.nextState();
        }
        break;
      case 5:
        if (Game.advisorFinished())
          Game.nextState();
        break;
      case 6:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
          Game.nextState();
        break;
      case 7:
        Game.advisorFrame = 0;
        Game.nextSubState = 5;
        Game.advisorMode = 2;
        Game.resetAdvisor();
        Game.setAdvisorPosition(6, 181);
        Game.setAdvisorStart(0, 270);
        Game.setAdvisorTarget(70, 270);
        Game.queueAdvisorAnim(7, 1);
        Game.queueAdvisorAnim(8, 1);
        Game.queueAdvisorAnim(0, 0);
        Game.startAdvisor();
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      if (Game.subState <= 4)
      {
        Game.paintTitle(Game.graphics, Game.strings[38]);
        Game.graphics.setColor(Game.panelColor);
        Game.graphics.fillRect(0, 49, 240, 63);
        Game.graphics.setColor(16777215);
        Game.graphics.fillRect(0, 50, 240, 1);
        Game.graphics.fillRect(0, 110, 240, 1);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.strings[84], 40, 58, 0);
        Game.sprites[1].drawString(Game.graphics, Game.strings[85], 40, 76, 0);
        Game.sprites[1].drawString(Game.graphics, Game.strings[86], 40, 94, 0);
        Game.sprites[1].drawNumber(Game.graphics, Game.correctCount, 180, 58, 24);
        Game.sprites[1].drawNumber(Game.graphics, Game.wrongCount, 180, 76, 24);
        Game.sprites[1].drawNumber(Game.graphics, Game.work[1], 180, 94, 24);
        Game.sprites[1].drawString(Game.graphics, "%", 181, 94, 0);
        if (Game.subState >= 1)
        {
          Game.sprites[1].drawString(Game.graphics, Game.strings[87], 60, 146, 17);
          Game.sprites[1].drawNumber(Game.graphics, Game.work[2], 60, 159, 17);
          Game.graphics.setColor(Game.highlightColor);
          // The underline under the score label uses the width of string 87 measured in step 0.
          Game.graphics.fillRect(60 - (Game.work[4] >> 1) + 0, 157, Game.work[4], 1);
        }
        if (Game.subState >= 2)
        {
          // Rank 0 uses frame 1 of icon sheet 1 in palette 1; other ranks draw frame 0 and icon
          // frame rank - 1 on top.
          if (Game.rank == 0)
          {
            Game.icons[1].setPalette(1);
            Game.icons[1].paintFrame(Game.graphics, 1, 180, 157, 0, 0, 0);
          }
          else
          {
            Game.icons[1].setPalette(0);
            Game.icons[1].paintFrame(Game.graphics, 0, 180, 157, 0, 0, 0);
            Game.icons[0].paintFrame(Game.graphics, Game.rank - 1, 180, 157, 0, 0, 0);
          }
        }
      }
      else if ((Game.subState != 5) && (Game.subState != 7))
      {
        if (Game.subState == 6)
        {
          Game.paintTitle(Game.graphics, "");
          Game.paintRanking();
        }
      }
      else
      {
        Game.paintTitle(Game.graphics, Game.strings[39]);
        Game.paintBanner(true);
      }
      if (Game.subState != 5)
        Game.paintAdvisor(Game.graphics, Game.category, 78);
      if ((Game.subState != 5) && (Game.subState >= 3))
      {
        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 287, 17);
      }
    }
    if (step == 3)
    {
      // Round selectors are set to -1 on exit, so the next screen starts from none.
      Game.gameType = -1;
      Game.category = -1;
      Game.stage = -1;
      Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }

  /**
   * Draws the old level badge on the left and the new one (or a partial percentage badge) on the
   * right. work[14] is the old value, work[15] the animated gain and work[13] the target. Once the
   * gain reaches the target, sliderPos grows and both badges slide left.
   */
  static final void drawLevelCompare(boolean withText, boolean withBar)
  {
    int x0;
    // The badges stay put for the first 18 px of slide.
    if ((x0 = sliderPos - 18) < 0)
      x0 = 0;
    if ((Game.work[14] + Game.work[15] == Game.work[13]) && (sliderPos < 240))
      sliderPos += sliderPos * 20 / 100 * 20 / 18 + 1;
    if (withText)
    {
      Game.drawLevelBadge(60 - x0, 73, Game.work[14], false);
    }
    if (withBar)
    {
      int x;
      // The right badge stops at x 120 and plays sound 7 only once per reset of badgeSoundPlayed.
      if ((x = 180 - x0) < 120)
      {
        x = 120;
        if (!badgeSoundPlayed)
        {
          badgeSoundPlayed = true;
          Game.playSound(7);
        }
      }
      if (Game.work[14] >= Game.work[13])
      {
        Game.drawLevelBadge(x, 73, Game.work[14] + Game.work[15], false);
      }
      else
      {
        // Below the target the right badge is partial: 47 draws frame 3 + 4 = 7 and "47%". The
        // value is capped at 100, and negatives print as 0%.
        int pct;
        if ((pct = Game.work[14] + Game.work[15]) > 100)
          pct = 100;
        Game.sprites[0].paintFrame(Game.graphics, 0, x, 73, 0, 0, 0);
        Game.sprites[0].paintFrame(Game.graphics, 3 + pct / 10, x, 73, 0, 0, 0);
        Game.sprites[1].setPalette(6);
        Game.icons[2].drawString(Game.graphics, "" + (pct > 0 ? pct : 0) + "%", x, 68, 17);
      }
    }
    // Frame 2 of sprite 10 blinks on every third frame while substate 4 waits with the badges not
    // yet moved.
    if ((Game.subState == 4) && (Game.work[10] % 3 == 0) && (sliderPos == 0))
    {
      Game.sprites[10].setPalette(0);
      Game.sprites[10].paintFrame(Game.graphics, 2, 120, 73, 0, 0, 0);
    }
  }

  /**
   * Levels come from values as (v + 1) / 5 - 1: 0..3 give -1, 4..8 give 0, 9..13 give 1. So 14
   * against 19 is level 2 against 3, and that returns true.
   */
  static final boolean levelImproved()
  {
    int previousLevel = (Game.work[14] + 1) / 5 - 1;
    int currentLevel = (Game.work[13] + 1) / 5 - 1;
    if ((previousLevel < currentLevel) && (currentLevel > -1))
      return true;
    return false;
  }

  /**
   * Daily results. Step 0 records the day, appends a history row and builds the comments. The
   * substates then run 4 (level counter), 5 (level-up view, used when the level rose or the cheat
   * is on), 0 (bar chart count), 1, 2 (ranking), 7 and 9 (comments), 8 (banner) and finally 10, a
   * two-row choice of charts or menu. backFromCharts skips the save writes and jumps to 10.
   */
  public static final void stateDailyResults(int step)
  {
    if (step == 0)
    {
      levelCheatOffset = 0;
      resultsAnimFrame = 0;
      firstFrame = true;
      badgeSoundPlayed = false;
      introDone = true;
      Game.backgrounds[0].setPalette(0);
      waitingForGo = true;
      Game.advisorFrame = 0;
      Game.nextSubState = 5;
      Game.advisorMode = 2;
      Game.resetAdvisor();
      Game.setAdvisorPosition(6, 181);
      Game.setAdvisorStart(0, 270);
      Game.setAdvisorTarget(70, 270);
      Game.queueAdvisorAnim(7, 1);
      Game.queueAdvisorAnim(8, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      // backFromCharts is set when returning from the progress charts. Skipping the writes keeps
      // the day from being recorded twice, and step 0 then jumps to substate 10.
      if (!backFromCharts)
      {
        Game.setSaveByte(806, Game.currentDay);
        // Save int 939 receives whole days since 1970, computed in hours and then divided by 24.
        Game.setSaveInt(939, (int)(System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
        Game.writeSave(true);
      }
      Game.work = new int[41];
      Game.texts = new String[5];
      Game.work[0] = 0;
      Game.work[1] = 1;
      Game.nextSubState = 4;
      Game.timer = 0;
      Game.work[10] = 0;
      Game.work[2] = 0;
      Game.work[3] = 0;
      Game.work[4] = 0;
      for (int i = 0; i < 5; i++)
        if (Game.work[4] < Game.categoryScores[i])
          Game.work[4] = Game.categoryScores[i];
      // The chart scale keeps bars within the plot: maxima up to 1500 use divisor 12, so the
      // tallest bar is at most 125 px. Above that the divisor is max / 120: a maximum of 3000
      // gives 25 and a 120 px bar.
      if (Game.work[4] > 1500)
      {
        Game.work[9] = (Game.work[4] / 120);
      }
      else
      {
        Game.work[4] = 1500;
        Game.work[9] = 12;
      }
      Game.texts[0] = Game.strings[69];
      Game.texts[1] = Game.strings[70];
      Game.texts[2] = Game.strings[71];
      Game.texts[3] = Game.strings[72];
      Game.texts[4] = Game.strings[73];
      // Up to eight rows follow the header row at 631. When full, the 42-byte copy from 643 to 637
      // moves rows 2..8 down to 1..7 and the new row goes into row 8. Its level byte stays 0 until
      // the total is known.
      if (!backFromCharts)
      {
        if (Game.saveBytes[685] < 8)
          Game.saveBytes[685] += 1;
        else
          System.arraycopy(Game.saveBytes, 643, Game.saveBytes, 637, 42);
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 0)] = Game.saveBytes[631];
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 1)] = Game.saveBytes[632];
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 2)] = Game.saveBytes[633];
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 3)] = Game.saveBytes[634];
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 4)] = Game.saveBytes[635];
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)] = 0;
        Game.writeSave(true);
      }
      Game.work[17] = 0;
      Game.work[18] = 0;
      for (int i = 0; i < 5; i++)
      {
        Game.work[18] += Game.saveBytes[(631 + i)];
        Game.work[17] += Game.categoryScores[i];
      }
      int storedTotal = Game.getSaveInt(807);
      int total = Game.work[17];
      byte prev1 = 0;
      byte prev2 = 0;
      byte prev3 = 0;
      // The average level is the mean of the five category bytes; prev1..prev3 are the levels of
      // the three earlier rows, 0 where a row does not exist.
      int avgLevel = Game.work[18] / 5;
      if (Game.saveBytes[685] > 1)
        prev1 = Game.saveBytes[(631 + (Game.saveBytes[685] - 1) * 6 + 5)];
      if (Game.saveBytes[685] > 2)
        prev2 = Game.saveBytes[(631 + (Game.saveBytes[685] - 2) * 6 + 5)];
      if (Game.saveBytes[685] > 3)
        prev3 = Game.saveBytes[(631 + (Game.saveBytes[685] - 3) * 6 + 5)];
      Game.clearComments();
      // The total is compared with the previous total stored at 807, which is replaced below.
      // The average level is compared with the last three levels: a decline over three steps picks
      // 685, over two steps 686, and over one step 687.
      if (total == storedTotal)
        Game.addComment(Game.strings[682]);
      else if (total > storedTotal)
        Game.addComment(Game.strings[683]);
      else if (avgLevel > prev1)
        Game.addComment(Game.strings[684]);
      if ((avgLevel < prev1) && (prev1 < prev2) && (prev2 < prev3))
        Game.addComment(Game.strings[685]);
      else if ((avgLevel < prev1) && (prev1 < prev2))
        Game.addComment(Game.strings[686]);
      else if (avgLevel < prev1)
        Game.addComment(Game.strings[687]);
      minIndex = 6;
      maxIndex = 6;
      minValue = Integer.MAX_VALUE;
      maxValue = 0;
      // Strict comparisons keep the first category on ties; minIndex is always replaced, since
      // every score is below Integer.MAX_VALUE.
      for (int i = 0; i < 5; i++)
      {
        if (Game.categoryScores[i] < minValue)
        {
          minIndex = i;
          minValue = Game.categoryScores[i];
        }
        if (Game.categoryScores[i] > maxValue)
        {
          maxIndex = i;
          maxValue = Game.categoryScores[i];
        }
      }
      String summary = "";
      // The summary names the best category when its score is above 800 and the weakest when below
      // 600, joined by "|". It can be empty or start with "|".
      if (maxValue > 800)
        summary = Game.strings[(688 + maxIndex)];
      if (minValue < 600)
        summary += "|" + Game.strings[(693 + minIndex)];
      Game.addComment(summary);
      if (!backFromCharts)
      {
        Game.setSaveInt(807, Game.work[17]);
        Game.work[16] = 0;
        Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)] = (byte)(Game.work[18] / 5);
        Game.work[10] = 0;
        Game.writeSave(true);
      }
      // work[13] is today's level and work[14] the previous row's level, 0 on the first day, so
      // the counter animates the difference.
      Game.work[14] = Game.work[13] = Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)];
      if (Game.saveBytes[685] > 1)
        Game.work[14] = Game.saveBytes[(631 + (Game.saveBytes[685] - 1) * 6 + 5)];
      else
        Game.work[14] = 0;
      particles = new Particle[10];
      Game.work[39] = 0;
      for (int i = 0; i < 10; i++)
      {
        Game.icons[1].resetModule(i, 0, true);
        particles[i] = new Particle(i % 4, i);
      }
      Game.resetAdvisor();
      Game.setAdvisorText("", "");
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
      tapCount = 0;
      sliderPos = 0;
      if (backFromCharts)
      {
        Game.nextSubState = 10;
        backFromCharts = false;
      }
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      if (Game.subState == 5)
        Game.setAdvisorTarget(30, 297);
      switch (Game.subState)
      {
      case 0:
        if (Game.work[0] == 0)
          Game.playSound(8);
        Game.work[0] += Game.work[1];
        Game.work[1] += 1;
        // work[16] is the animated total: each frame adds total * step / scale. It ends when it
        // reaches the total, when the bars are full, or on an unblocked key.
        Game.work[16] += Game.work[17] * Game.work[1] / Game.work[4];
        if ((Game.work[16] < Game.work[17]) && (Game.work[0] < Game.work[4]) && (((Game.keysPressed | Game.keysHeld) == 0) || (Game.keysBlocked != 0)))
          break;
        Game.work[16] = Game.work[17];
        Game.work[0] = Game.work[4];
        Game.nextSubState = 1;
        Game.playSound(6);
        Game.keysHeld = 0;
        Game.keysPressed = 0;
        Game.keysUp = 0;
        Game.keysDown = 0;
        Game.keysReleased = 0;
        Game.keysTyped = 0;
        break;
      case 1:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.advisorFrame = 0;
          if (Game.checkRanking())
            Game.nextSubState = 2;
          else
            Game.nextSubState = 7;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 2:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.nextSubState = 7;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 3:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.nextSubState = 7;
          Game.timer = 0;
          Game.work[10] = 0;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
          break;
        }
        Game.work[10] += 1;
        break;
      case 4:
        // A key is only taken once the counter shows the target. Moving on to 0 or 5 depends on
        // levelImproved or the cheat.
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0) && (Game.work[14] + Game.work[15] == Game.work[13]))
        {
          if ((!levelImproved()) && (!Game.cheatEnabled))
            Game.nextSubState = 0;
          else
            Game.nextSubState = 5;
          Game.setAdvisorText("", Game.strings[Game.levelTextIndex(Game.work[14], Game.work[13])]);
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        else if ((Game.work[14] + Game.work[15] == Game.work[13]) && (Game.work[10] == 50))
        {
          Game.work[15] = (Game.work[13] - Game.work[14]);
          Game.work[10] = -1;
        }
        else if (Game.work[14] + Game.work[15] != Game.work[13])
        {
          // The gain is interpolated over 3000 ms: a difference of 6 shows 3 at 1500 ms. work[10]
          // restarts when the target is reached and later drives the hint blink.
          Game.work[15] = ((Game.work[13] - Game.work[14]) * Game.timer / 3000);
          Game.timer = (int)(Game.timer + Game.frameTime);
          if (Game.timer > 3000)
            Game.timer = 3000;
          if (Game.work[14] + Game.work[15] == Game.work[13])
            Game.work[10] = 0;
        }
        Game.work[10] += 1;
        break;
      case 5:
        // The advisor only advances after the second tap; the third tap moves on to the bar chart.
        if (tapCount >= 2)
          Game.updateAdvisor();
        if ((Game.cheatEnabled) && (((Game.keysPressed & 0x8010) != 0) || ((Game.keysPressed & 0x10040) != 0)))
        {
          if ((Game.keysPressed & 0x8010) != 0)
          {
            // The cheat offset stays where newLevelIndex remains within 0..20.
            if (newLevelIndex > 0)
              levelCheatOffset -= 1;
          }
          else if (((Game.keysPressed & 0x10040) != 0) && (newLevelIndex < 20))
            levelCheatOffset += 1;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
          break;
        }
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          tapCount += 1;
          if (tapCount == 3)
          {
            Game.nextSubState = 0;
            Game.playSound(8);
          }
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      // Case 7 runs once: it shows the first comment and hands over to case 9.
      case 7:
        Game.setAdvisorPosition(6, 181);
        Game.nextComment();
        Game.nextSubState = 9;
        break;
      case 8:
        // waitingForGo makes this switch to the end menu happen once, after the banner advisor
        // finishes.
        if ((waitingForGo) && (Game.advisorFinished()))
        {
          Game.advisorFrame = 0;
          Game.resetAdvisor();
          Game.setAdvisorPosition(225, 280);
          Game.setAdvisorStart(30, 457);
          Game.setAdvisorTarget(30, 262);
          Game.queueAdvisorAnim(0, 1);
          Game.queueAdvisorAnim(3, 1);
          Game.queueAdvisorAnim(0, 0);
          Game.startAdvisor();
          Game.showAdvisor(true);
          Game.nextSubState = 10;
          waitingForGo = false;
          Game.resetAdvisor();
          Game.setAdvisorText("", "");
          Game.setAdvisorPosition(225, 280);
          Game.setAdvisorStart(30, 457);
          Game.setAdvisorTarget(30, 262);
          Game.queueAdvisorAnim(0, 0);
          Game.startAdvisor();
          Game.showAdvisor(true);
        }
        break;
      case 9:
        Game.updateAdvisor();
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          // A key asks for the next comment; when nextComment returns true and the banner has not
          // yet shown, the banner follows.
          if ((Game.nextComment()) && (waitingForGo))
            Game.nextSubState = 8;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 10:
        Game.updateAdvisor();
        Game.setSoftKeys(-5, -3);
        // Keys in 0x4004 focus row 0 and keys in 0x20100 row 1. Confirming with 0x40020 pushes 8
        // and 14 for row 0, or 6 for row 1.
        if (((Game.keysPressed & 0x4004) != 0) && (selectedOption == 1))
        {
          selectedOption = 0;
          Game.playSound(1);
        }
        if (((Game.keysPressed & 0x20100) != 0) && (selectedOption == 0))
        {
          selectedOption = 1;
          Game.playSound(1);
        }
        if ((Game.keysPressed & 0x40020) != 0)
        {
          if (selectedOption == 0)
          {
            Game.pushState(8, false);
            Game.pushState(14, false);
          }
          else
          {
            Game.pushState(6, true);
          }
          Game.nextState();
          Game.playSound(3);
        }
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      String hint = Game.subState < 4 ? Game.strings[89] : Game.strings[91];
      if (Game.subState == 5)
      {
        hint = Game.strings[505];
        if ((tapCount == 0) && (Game.frameCount % 20 < 10))
          hint = "";
      }
      Game.paintTitle(Game.graphics, hint);
      if ((Game.subState == 5) && (firstFrame))
        firstFrame = false;
      // Levels use the same (v + 1) / 5 - 1 steps as levelImproved; a new level outside 0..20
      // shows as 0.
      oldLevelIndex = ((Game.work[14] + 1) / 5 - 1);
      newLevelIndex = ((Game.work[13] + 1) / 5 - 1 + levelCheatOffset);
      if ((newLevelIndex < 0) || (newLevelIndex > 20))
        newLevelIndex = 0;
      showLevelUp = ((oldLevelIndex < newLevelIndex) && (newLevelIndex > -1)) || (Game.cheatEnabled);
      if ((Game.subState == 5) && (showLevelUp))
      {
        drawLevelCompare(true, true);
        if (tapCount > 0)
        {
          Game.sprites[17].paintFrame(Game.graphics, newLevelIndex, 120, 164, 0, 0, 0);
          Game.sprites[14].paintAnimFrame(Game.graphics, 3, resultsAnimFrame, 50, 164, 0, 0, 0);
          Game.sprites[14].paintAnimFrame(Game.graphics, 3, resultsAnimFrame, 190, 164, 0, 0, 0);
          resultsAnimFrame += 1;
          if (resultsAnimFrame > 4)
            resultsAnimFrame = 0;
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawWrappedAligned(Game.graphics, Game.strings[(484 + newLevelIndex)], 120, 208, 229, 5 * (9 + Game.sprites[1].fontHeight), 0, true, 1);
          updateParticles();
        }
        if (tapCount >= 2)
        {
          Game.showAdvisor(true);
          Game.paintAdvisor(Game.graphics, Game.category, 78);
        }
        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
      }
      if (Game.subState <= 1)
      {
        Game.drawChart(21, 246, 209, 1500 / Game.work[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
        for (int bar = 0; bar < 5; bar++)
        {
          // Each bar grows with the shared counter work[0] up to its own score, is scaled by
          // work[9] and stands on y 247 at x 23 + 43 * bar.
          Game.work[5] = (Game.work[0] > Game.categoryScores[bar] ? Game.categoryScores[bar] : Game.work[0]);
          Game.graphics.setColor(barColors[(bar << 1)]);
          Game.work[8] = (Game.work[5] / Game.work[9]);
          Game.work[6] = (23 + 43 * bar);
          Game.work[7] = (247 - Game.work[8]);
          Game.graphics.fillRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(barColors[((bar << 1) + 1)]);
          Game.graphics.fillRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawNumber(Game.graphics, Game.work[5], Game.work[6] + 20, Game.work[7] - 1, 33);
          Game.icons[0].paintFrame(Game.graphics, 9 + bar, Game.work[6] + 20 - 19, 250, 0, 0, 0);
        }
        Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
        Game.sprites[3].setPalette(4);
        Game.sprites[3].drawString(Game.graphics, Game.strings[37], 120, 35, 17);
        Game.sprites[3].setPalette(5);
        Game.sprites[3].drawNumber(Game.graphics, Game.work[16], 120, 51, 17);
      }
      else if (((Game.subState >= 3) && (Game.subState <= 4)) || ((Game.subState == 5) && (newLevelIndex < 0)))
      {
        Game.sprites[1].setPalette(6);
        Game.graphics.setClip(0, 0, 240, 297);
        drawLevelCompare((Game.subState >= 3) && (Game.subState < 5), Game.subState == 4);
        if ((Game.subState != 10) && (Game.work[14] + Game.work[15] == Game.work[13]))
        {
          Game.sprites[1].setPalette(6);
          Game.drawKeyHint(Game.sprites[1], 120, 290, 33);
        }
      }
      else if (Game.subState == 2)
      {
        Game.paintTitle(Game.graphics, "");
        Game.paintRanking();
        Game.updateAdvisor();
        Game.paintAdvisor(Game.graphics, Game.category, 78);
        Game.sprites[1].setPalette(9);
        Game.drawKeyHint(Game.sprites[1], 120, 283, 17);
      }
      if (Game.subState == 9)
      {
        Game.showAdvisor(true);
        Game.paintAdvisor(Game.graphics, Game.category, 5);
        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 290, 33);
      }
      else if (Game.subState == 8)
      {
        Game.paintTitle(Game.graphics, Game.strings[39]);
        Game.paintBanner(false);
      }
      else if (Game.subState == 10)
      {
        // selectedOption is shared with the profile screen, so it is clamped to 0..1 before
        // painting.
        if ((selectedOption > 1) || (selectedOption < 0))
          selectedOption = 0;
        Game.quietAdvisor = true;
        if (selectedOption == 0)
          Game.setAdvisorText("", Game.strings[748]);
        else
          Game.setAdvisorText("", Game.strings[749]);
        Game.quietAdvisor = false;
        Game.paintAdvisor(Game.graphics, Game.category, 85);
        int rowY = 74;
        Game.sprites[1].setPalette(6);
        for (int row = 0; row < 2; row++)
        {
          if (selectedOption == row)
            Game.drawBar(120, rowY, 0, true);
          else
            Game.drawBar(120, rowY, 5, false);
          Game.sprites[1].drawString(Game.graphics, Game.strings[(506 + row)], 120, rowY + 5, 17);
          rowY += 30;
        }
      }
    }
    if (step == 3)
    {
      introDone = false;
      Game.gameType = -1;
      Game.category = -1;
      Game.stage = -1;
      Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }

  /**
   * Test results. Step 0 appends the two new test percentages to the histories at save bytes 697
   * and 706, unless returning from the charts. The substates then run 0 (gauge easing to
   * targetPercent), 1 (two bars grow), 2 (wait) and 3, a two-row choice of charts or menu.
   */
  public static final void stateTestResults(int step)
  {
    if (step == 0)
    {
      Game.work = new int[41];
      Game.work[0] = 0;
      Game.work[1] = 1;
      testBarValues[0] = Game.getSaveInt(718) / 3;
      testBarValues[1] = Game.getSaveInt(724) / 3;
      int slot = Game.getSaveByte(715);
      if (!backFromCharts)
      {
        // Slots 1..8 are used. When slot 8 is full, each history shifts down one place before the
        // new value goes into slot 8.
        if (slot == 8)
        {
          for (int i = 0; i < 8; i++)
          {
            Game.setSaveByte(697 + i, Game.getSaveByte(697 + i + 1));
            Game.setSaveByte(706 + i, Game.getSaveByte(706 + i + 1));
          }
        }
        else
        {
          slot += 1;
          Game.setSaveByte(715, slot);
        }
        // The saved shorts 716 and 722 are divided by 3 before storing; a total of 240 stores 80.
        Game.setSaveByte(697 + slot, Game.getSaveShort(716) / 3);
        Game.setSaveByte(706 + slot, Game.getSaveShort(722) / 3);
        Game.writeSave(true);
      }
      Game.work[4] = 0;
      for (int i = 0; i < 2; i++)
        if (Game.work[4] < testBarValues[i])
          Game.work[4] = testBarValues[i];
      if (Game.work[4] > 1500)
      {
        Game.work[9] = (Game.work[4] / 120);
      }
      else
      {
        Game.work[4] = 1500;
        Game.work[9] = 12;
      }
      Game.timer = 0;
      Game.nextSubState = 0;
      byte rowSlot = Game.getSaveByte(715);
      // Same formula as lastTestPercent in the main menu, then clamped to 0..100.
      targetPercent = (100 - (Game.getSaveByte(697 + rowSlot) + Game.getSaveByte(706 + rowSlot) >> 1));
      displayPercent = 100;
      if (targetPercent < 0)
        targetPercent = 0;
      if (targetPercent > 100)
        targetPercent = 100;
      int textIndex;
      // Advisor text follows the percentage: 0 uses 111, 1..5 use 112, 6..10 use 113, and higher
      // values use 114 + p / 10 - 1, so 47 gives 117 and 100 gives 123.
      if (targetPercent == 0)
        textIndex = 111;
      else if (targetPercent <= 5)
        textIndex = 112;
      else if (targetPercent <= 10)
        textIndex = 113;
      else
        textIndex = 114 + (targetPercent / 10 - 1);
      Game.resetAdvisor();
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.setAdvisorText("", Game.strings[textIndex]);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
      if (backFromCharts)
      {
        Game.nextSubState = 3;
        backFromCharts = false;
      }
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      switch (Game.subState)
      {
      case 0:
        Game.updateAdvisor();
        if (displayPercent != targetPercent)
        {
          // Each frame moves a 32nd of the gap, rounded down, plus one more step: from 100 toward
          // 40, (40 - 100) >> 5 is -2, so 98, then -1 gives 97.
          displayPercent += (targetPercent - displayPercent >> 5);
          if (displayPercent < targetPercent)
            displayPercent += 1;
          else if (displayPercent > targetPercent)
            displayPercent -= 1;
        }
        else
        {
          if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
          {
            Game.nextSubState = 1;
            Game.playSound(8);
            Game.keysHeld = 0;
            Game.keysPressed = 0;
            Game.keysUp = 0;
            Game.keysDown = 0;
            Game.keysReleased = 0;
            Game.keysTyped = 0;
          }
        }
        break;
      case 1:
        if (Game.timer < 3000)
          Game.timer = (int)(Game.timer + Game.frameTime);
        // The growth step rises by one each frame; the bars finish when work[0] reaches the scale
        // maximum or on an unblocked key.
        Game.work[0] += Game.work[1];
        Game.work[1] += 1;
        Game.work[16] += Game.work[17] * Game.work[1] / Game.work[4];
        if ((Game.work[0] < Game.work[4]) && (((Game.keysPressed | Game.keysHeld) == 0) || (Game.keysBlocked != 0)))
          break;
        Game.work[16] = Game.work[17];
        Game.work[0] = Game.work[4];
        Game.nextSubState = 2;
        Game.playSound(6);
        Game.timer = 0;
        Game.keysHeld = 0;
        Game.keysPressed = 0;
        Game.keysUp = 0;
        Game.keysDown = 0;
        Game.keysReleased = 0;
        Game.keysTyped = 0;
        break;
      case 2:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.resetAdvisor();
          Game.setAdvisorPosition(225, 280);
          Game.setAdvisorStart(30, 457);
          Game.setAdvisorTarget(30, 262);
          Game.queueAdvisorAnim(0, 1);
          Game.queueAdvisorAnim(3, 1);
          Game.queueAdvisorAnim(0, 0);
          Game.startAdvisor();
          Game.showAdvisor(true);
          Game.advisorFrame = 0;
          Game.nextSubState = 3;
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 3:
        Game.updateAdvisor();
        if (((Game.keysPressed & 0x4004) != 0) && (selectedOption == 1))
        {
          selectedOption = 0;
          Game.playSound(1);
        }
        if (((Game.keysPressed & 0x20100) != 0) && (selectedOption == 0))
        {
          selectedOption = 1;
          Game.playSound(1);
        }
        if ((Game.keysPressed & 0x40020) != 0)
        {
          // Row 0 pushes 8 and 140, so leaving the charts returns here through backFromCharts; row
          // 1 pushes 6.
          if (selectedOption == 0)
          {
            Game.pushState(8, false);
            Game.pushState(140, false);
          }
          else
          {
            Game.pushState(6, true);
          }
          Game.nextState();
        }
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      // Every paint forces category 0 and its background palette.
      Game.category = 0;
      updateBackground();
      Game.paintTitle(Game.graphics, Game.strings[89]);
      if (Game.subState == 0)
        drawTestGauge();
      else if ((Game.subState != 1) && (Game.subState != 2))
      {
        if (Game.subState == 3)
        {
          if ((selectedOption > 1) || (selectedOption < 0))
            selectedOption = 0;
          Game.quietAdvisor = true;
          if (selectedOption == 0)
            Game.setAdvisorText("", Game.strings[748]);
          else
            Game.setAdvisorText("", Game.strings[749]);
          Game.quietAdvisor = false;
          int rowY = 74;
          Game.paintAdvisor(Game.graphics, Game.category, 78);
          Game.sprites[1].setPalette(6);
          for (int row = 0; row < 2; row++)
          {
            if (selectedOption == row)
              Game.drawBar(120, rowY, 0, true);
            else
              Game.drawBar(120, rowY, 5, false);
            Game.sprites[1].drawString(Game.graphics, Game.strings[(506 + row)], 120, rowY + 5, 17);
            rowY += 30;
          }
        }
      }
      else
      {
        Game.drawChart(51, 246, 170, 1500 / Game.work[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
        for (int bar = 0; bar < 2; bar++)
        {
          // Two bars at x 53 and 96 use the same scaling as the daily chart, the colours
          // barColorA/barColorB and icon frames 15 and 16.
          Game.work[5] = (Game.work[0] > testBarValues[bar] ? testBarValues[bar] : Game.work[0]);
          Game.graphics.setColor(barColorA[bar]);
          Game.work[8] = (Game.work[5] / Game.work[9]);
          Game.work[6] = (53 + 43 * bar);
          Game.work[7] = (247 - Game.work[8]);
          Game.graphics.fillRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(barColorB[bar]);
          Game.graphics.fillRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawNumber(Game.graphics, Game.work[5], Game.work[6] + 20, Game.work[7] - 1, 33);
          Game.icons[0].paintFrame(Game.graphics, 15 + bar, Game.work[6] + 20 - 19, 250, 0, 0, 0);
        }
        Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
      }
    }
    if (step == 3)
    {
      Game.gameType = -1;
      Game.category = -1;
      Game.stage = -1;
      Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }

  /**
   * Draws the large gauge at displayPercent. Once the easing reaches the target, it adds a picture
   * and the key hint.
   */
  static final void drawTestGauge()
  {
    Game.icons[3].paintFrame(Game.graphics, 3, 120, 118, 0, 0, 0);
    drawGauge(Game.icons[4], 55, 166, displayPercent, true);
    Game.sprites[1].setPalette(6);
    Game.sprites[1].drawString(Game.graphics, Game.strings[92], 75, 73, 20);
    if (displayPercent == targetPercent)
    {
      // targetPercent / 34 splits 0..100 into frames 0 (0..33), 1 (34..67) and 2 (68..100).
      int frame = 0 + targetPercent / 34;
      Game.icons[3].paintFrame(Game.graphics, frame, 190, 149, 0, 0, 0);
    }
    Game.sprites[4].setPalette(1);
    Game.sprites[4].drawString(Game.graphics, "" + displayPercent, 130, 107, 3);
    Game.paintAdvisor(Game.graphics, Game.category, 78);
    if (displayPercent == targetPercent)
      Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
  }

  /**
   * Draws a gauge frame and, for a positive percent, its fill frame clipped to the lower part in
   * proportion to the percent. The caller's clip is restored afterwards. Large gauges add scale
   * marks; small ones print the number.
   */
  static final void drawGauge(Sprite gauge, int x, int y, int percent, boolean large)
  {
    if (percent > 100)
      percent = 100;
    int frameIndex;
    int fillIndex;
    int height;
    int offsetY;
    if (large)
    {
      frameIndex = 0;
      fillIndex = 1;
      height = 122;
      offsetY = -115;
    }
    else
    {
      frameIndex = 2;
      fillIndex = 3;
      height = 38;
      offsetY = -31;
    }
    Game.graphics.setColor(16711680);
    gauge.paintFrame(Game.graphics, frameIndex, x, y, 0, 0, 0);
    if (percent > 0)
    {
      int clipX = Game.graphics.getClipX();
      int clipY = Game.graphics.getClipY();
      int clipWidth = Game.graphics.getClipWidth();
      int clipHeight = Game.graphics.getClipHeight();
      // With the large gauge (height 122) at 25%, the empty part is 91 px, so the fill is clipped
      // to the 31 px from y - 115 + 91 downward.
      int emptyHeight = height * (100 - percent) / 100;
      Game.graphics.setClip(x - 6, y + offsetY + emptyHeight, 14, height - emptyHeight);
      gauge.paintFrame(Game.graphics, fillIndex, x, y, 0, 0, 0);
      Game.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    if (large)
    {
      int color = Game.gaugeColors[Game.category];
      for (int mark = 20; mark <= 100; mark += 20)
      {
        Game.sprites[1].setPalette(mark == 100 ? 0 : 6);
        // Marks use the fixed base 166, the y drawTestGauge passes: mark 100 sits at 166 - 115 =
        // 51.
        int markY = 166 - mark * (height - 7) / 100 + 0;
        Shapes.fillBox(Game.graphics, color, 17, markY - 8, 32, 16, true);
        Game.sprites[1].drawString(Game.graphics, "" + mark, 33, markY, 3);
      }
    }
    else
    {
      Game.sprites[1].setPalette(percent == 100 ? 0 : 8);
      Game.sprites[1].drawString(Game.graphics, "" + percent, x, y - height / 2, 3);
    }
  }

  /**
   * Spawns, moves and paints the ten particles of the level-up view. The random spawn values fall
   * in 151..601 and 33..65. At most one particle spawns per call and then none for the next five
   * calls. Every seventh call resets the ten modules of icon sheet 1.
   */
  static final void updateParticles()
  {
    int x = ((Game.random.nextInt() & 0x7FFFFFFF) % 1801 + 0 >> 2) + 150 + 1;
    int y = ((Game.random.nextInt() & 0x7FFFFFFF) % 65 + 0 >> 1) + 32 + 1;
    particleTimer += 1;
    for (int i = 0; i < 10; i++)
    {
      if ((particles[i].finished) && (particleTimer > 4))
      {
        // One spawn in four receives true, when the random value modulo 4 is 0.
        particles[i].spawn(x, y, (Game.random.nextInt() & 0x7FFFFFFF) % 4 + 0 == 0);
        particleTimer = 0;
      }
      particles[i].update();
    }
    Game.graphics.setClip(0, 0, 240, 297);
    if (++Game.work[39] > 6)
    {
      Game.work[39] = 0;
      Game.random.nextInt();
      for (int i = 0; i < 10; i++)
        Game.icons[1].resetModule(i, 0, true);
    }
    for (int i = 0; i < 10; i++)
      particles[i].paint(Game.graphics);
  }

  /**
   * Results of the trial run. trialLevel is written into all five category percentages and a new
   * history row is appended. The level counter then animates from 0 to trialLevel, followed by the
   * level-up view (5, 6) and the bar chart (0, 1). On exit the level is stored and save byte 811
   * is set, which the main menu reads to choose its mask and its first option's route.
   */
  public static final void stateTrialResults(int step)
  {
    if (step == 0)
    {
      firstFrame = true;
      Game.category = 0;
      Game.backgrounds[0].setPalette(0);
      Game.work = new int[41];
      Game.texts = new String[5];
      Game.work[0] = 0;
      Game.work[1] = 1;
      Game.nextSubState = 4;
      Game.work[2] = 0;
      Game.work[3] = 0;
      Game.work[4] = 0;
      for (int i = 0; i < 5; i++)
        if (Game.work[4] < Game.categoryScores[i])
          Game.work[4] = Game.categoryScores[i];
      if (Game.work[4] > 1500)
      {
        Game.work[9] = (Game.work[4] / 120);
      }
      else
      {
        Game.work[4] = 1500;
        Game.work[9] = 12;
      }
      Game.texts[0] = Game.strings[69];
      Game.texts[1] = Game.strings[70];
      Game.texts[2] = Game.strings[71];
      Game.texts[3] = Game.strings[72];
      Game.texts[4] = Game.strings[73];
      // A trial score of 30 gives 8 * 30 / 15 = 16.
      trialLevel = 8 * Game.trialScore / 15;
      for (int i = 0; i < 5; i++)
        Game.saveBytes[(631 + i)] = (byte)trialLevel;
      if (Game.saveBytes[685] < 8)
        Game.saveBytes[685] += 1;
      else
        System.arraycopy(Game.saveBytes, 643, Game.saveBytes, 637, 42);
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 0)] = Game.saveBytes[631];
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 1)] = Game.saveBytes[632];
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 2)] = Game.saveBytes[633];
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 3)] = Game.saveBytes[634];
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 4)] = Game.saveBytes[635];
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)] = 0;
      Game.work[17] = 0;
      Game.work[18] = 0;
      for (int i = 0; i < 5; i++)
      {
        Game.work[18] += Game.saveBytes[(631 + i)];
        Game.work[17] += Game.categoryScores[i];
      }
      Game.work[16] = 0;
      Game.work[10] = 0;
      Game.work[14] = 0;
      Game.work[13] = trialLevel;
      particles = new Particle[10];
      Game.work[39] = 0;
      for (int i = 0; i < 10; i++)
      {
        Game.icons[1].resetModule(i, 0, true);
        particles[i] = new Particle(i % 4, i);
      }
      tapCount = 0;
    }
    if (step == 1)
    {
      Game.subState = Game.nextSubState;
      switch (Game.subState)
      {
      case 0:
        if (Game.work[0] == 0)
          Game.playSound(8);
        Game.work[0] += Game.work[1];
        Game.work[1] += 1;
        Game.work[16] += Game.work[17] * Game.work[1] / Game.work[4];
        if ((Game.work[16] < Game.work[17]) && (Game.work[0] < Game.work[4]) && (((Game.keysPressed | Game.keysHeld) == 0) || (Game.keysBlocked != 0)))
          break;
        Game.work[16] = Game.work[17];
        Game.work[0] = Game.work[4];
        Game.nextSubState = 1;
        Game.playSound(6);
        Game.keysHeld = 0;
        Game.keysPressed = 0;
        Game.keysUp = 0;
        Game.keysDown = 0;
        Game.keysReleased = 0;
        Game.keysTyped = 0;
        break;
      case 1:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.advisorFrame = 0;
          Game.nextState();
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 3:
        if ((Game.work[10] <= 10) && (((Game.keysPressed | Game.keysHeld) == 0) || (Game.keysBlocked != 0)))
        {
          Game.work[10] += 1;
          break;
        }
        Game.timer = 0;
        Game.work[10] = 0;
        Game.keysHeld = 0;
        Game.keysPressed = 0;
        Game.keysUp = 0;
        Game.keysDown = 0;
        Game.keysReleased = 0;
        Game.keysTyped = 0;
        break;
      case 4:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0) && (Game.work[14] + Game.work[15] == Game.work[13]))
        {
          // A level value of 3 or less is below level 0, so the view skips straight to the bar
          // chart.
          if ((Game.work[13] + 1) / 5 - 1 < 0)
          {
            Game.nextSubState = 0;
            Game.playSound(8);
          }
          else
          {
            Game.nextSubState = 5;
            Game.resetAdvisor();
            Game.setAdvisorPosition(225, 280);
            Game.setAdvisorText("", Game.strings[128]);
            Game.setAdvisorStart(0, 297);
            Game.setAdvisorTarget(30, 297);
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
          }
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
          Game.setSoftKeys(-5, -3);
        }
        else if ((Game.work[14] + Game.work[15] == Game.work[13]) && (Game.work[10] == 50))
        {
          Game.work[15] = (Game.work[13] - Game.work[14]);
          Game.work[10] = -1;
        }
        else if (Game.work[14] + Game.work[15] != Game.work[13])
        {
          Game.work[15] = ((Game.work[13] - Game.work[14]) * Game.timer / 3000);
          Game.timer = (int)(Game.timer + Game.frameTime);
          if (Game.timer > 3000)
            Game.timer = 3000;
          if (Game.work[14] + Game.work[15] == Game.work[13])
            Game.work[10] = 0;
        }
        Game.work[10] += 1;
        break;
      case 5:
        if (tapCount >= 2)
          Game.updateAdvisor();
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          tapCount += 1;
          if (tapCount == 3)
          {
            // The third tap shows string 639 with %1 replaced by the reached value, capped at 100.
            Game.setAdvisorText("", Game.replace(Game.strings[639], "%1", "" + (Game.work[14] + Game.work[15] > 100 ? 100 : Game.work[14] + Game.work[15])));
            Game.nextSubState = 6;
          }
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      case 6:
        if (((Game.keysPressed | Game.keysHeld) != 0) && (Game.keysBlocked == 0))
        {
          Game.nextSubState = 0;
          Game.playSound(8);
          Game.keysHeld = 0;
          Game.keysPressed = 0;
          Game.keysUp = 0;
          Game.keysDown = 0;
          Game.keysReleased = 0;
          Game.keysTyped = 0;
        }
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      String hint = Game.subState < 4 ? Game.strings[89] : Game.strings[91];
      if (Game.subState == 5)
      {
        hint = Game.strings[505];
        if ((tapCount == 0) && (Game.frameCount % 20 < 10))
          hint = "";
      }
      Game.paintTitle(Game.graphics, hint);
      if ((Game.subState != 5) && (Game.subState != 6))
      {
        if (Game.subState <= 1)
        {
          Game.drawChart(21, 246, 209, 1500 / Game.work[9], false, true, 0, 5, 10, 41, false, -1, 1, "", "");
          for (int bar = 0; bar < 5; bar++)
          {
            Game.work[5] = (Game.work[0] > Game.categoryScores[bar] ? Game.categoryScores[bar] : Game.work[0]);
            Game.graphics.setColor(barColors[(bar << 1)]);
            Game.work[8] = (Game.work[5] / Game.work[9]);
            Game.work[6] = (23 + 43 * bar);
            Game.work[7] = (247 - Game.work[8]);
            Game.graphics.fillRect(Game.work[6], Game.work[7], 41, Game.work[8]);
            Game.graphics.setColor(0);
            Game.graphics.drawRect(Game.work[6], Game.work[7], 41, Game.work[8]);
            Game.graphics.setColor(barColors[((bar << 1) + 1)]);
            Game.graphics.fillRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
            Game.graphics.setColor(0);
            Game.graphics.drawRect(Game.work[6], Game.work[7] - 9 - 2 - 1, 41, 11);
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawNumber(Game.graphics, Game.work[5], Game.work[6] + 20, Game.work[7] - 1, 33);
            Game.icons[0].paintFrame(Game.graphics, 9 + bar, Game.work[6] + 20 - 19, 250, 0, 0, 0);
          }
          Game.sprites[1].setPalette(6);
          Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
          Game.sprites[3].setPalette(4);
          Game.sprites[3].drawString(Game.graphics, Game.strings[37], 120, 50, 17);
          Game.sprites[3].setPalette(5);
          Game.sprites[3].drawNumber(Game.graphics, Game.work[16], 120, 66, 17);
        }
        else if ((Game.subState >= 3) && (Game.subState <= 4))
        {
          Game.sprites[1].setPalette(6);
          Game.graphics.setClip(0, 0, 240, 297);
          drawLevelCompare((Game.subState >= 3) && (Game.subState < 5), Game.subState >= 4);
          if ((Game.subState != 7) && (Game.work[14] + Game.work[15] == Game.work[13]))
          {
            Game.sprites[1].setPalette(6);
            Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
          }
          if ((Game.subState == 5) && (Game.work[14] / 5 < Game.work[13] / 5) && (Game.work[13] > 4))
          {
            int spawnX = ((Game.random.nextInt() & 0x7FFFFFFF) % 1801 + 0 >> 2) + 150 + 1;
            int spawnY = ((Game.random.nextInt() & 0x7FFFFFFF) % 65 + 0 >> 1) + 32 + 1;
            particleTimer += 1;
            for (int i = 0; i < 10; i++)
            {
              if ((particles[i].finished) && (particleTimer > 4))
              {
                particles[i].spawn(spawnX, spawnY, (Game.random.nextInt() & 0x7FFFFFFF) % 4 + 0 == 0);
                particleTimer = 0;
              }
              particles[i].update();
            }
            Game.graphics.setClip(0, 0, 240, 297);
            if (++Game.work[39] > 6)
            {
              Game.work[39] = 0;
              Game.random.nextInt();
              for (int i = 0; i < 10; i++)
                Game.icons[1].resetModule(i, 0, true);
            }
            for (int i = 0; i < 10; i++)
              particles[i].paint(Game.graphics);
          }
        }
      }
      else
      {
        drawLevelCompare(true, true);
        if (tapCount >= 2)
          Game.paintAdvisor(Game.graphics, Game.category, 78);
        if (firstFrame)
          firstFrame = false;
        int level;
        // The level shown on the badge is never below 0.
        if ((level = (Game.work[13] + 1) / 5 - 1) < 0)
          level = 0;
        if (tapCount > 0)
        {
          Game.sprites[17].paintFrame(Game.graphics, level, 120, 164, 0, 0, 0);
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawWrappedAligned(Game.graphics, Game.strings[(484 + level)], 120, 208, 218, 2 * (9 + Game.sprites[1].fontHeight), 0, true, 17);
        }
        updateParticles();
      }
      if ((Game.subState == 5) || (Game.subState == 6))
      {
        if (tapCount >= 2)
          Game.paintAdvisor(Game.graphics, Game.category, 78);
        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 296, 33);
      }
    }
    if (step == 3)
    {
      // The level byte of the newest row was left 0 in step 0 and receives trialLevel here.
      Game.saveBytes[(631 + Game.saveBytes[685] * 6 + 5)] = (byte)trialLevel;
      Game.setSaveByte(811, 1);
      Game.gameType = -1;
      Game.category = -1;
      Game.stage = -1;
      Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }

  static final void drawRangeBar(int color, int top, int bottom, boolean outline)
  {
    fillBand(color, 0, 240, top, bottom, outline);
  }

  /**
   * Fills the band from x1 to x2 and y1 to y2, with lines of the same colour at y1 - 2 and y2 + 1.
   * outline adds black lines at y1 - 1 and y2.
   */
  static final void fillBand(int color, int x1, int x2, int y1, int y2, boolean outline)
  {
    Game.graphics.setColor(color);
    Game.graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    Game.graphics.drawLine(x1, y1 - 2, x2, y1 - 2);
    Game.graphics.drawLine(x1, y2 + 1, x2, y2 + 1);
    if (outline)
    {
      Game.graphics.setColor(0);
      Game.graphics.drawLine(x1, y1 - 1, x2, y1 - 1);
      Game.graphics.drawLine(x1, y2, x2, y2);
    }
  }

  /**
   * Shows strings[210] for 4000 ms, then a two-row choice whose result goes into soundChoice.
   */
  public static final void stateSoundPrompt(int step)
  {
    if (step == 0)
    {
      Game.work = new int[1];
      soundChoice = 0;
      Game.work[0] = 0;
      // Row 1 starts focused when the title text is 212, the value stateSoundSetup sets.
      if (titleTextIndex == 212)
        Game.work[0] = 1;
      timeAccumulator = 0;
      phase = 0;
    }
    if (step == 1)
    {
      if (phase == 0)
      {
        timeAccumulator = (int)(timeAccumulator + Game.frameTime);
        if (timeAccumulator > 4000)
        {
          phase = 1;
          Sprite.autoScroll = false;
          Game.setSoftKeys(-5, -3);
        }
      }
      else
      {
        Game.updateInput();
        // Keys in 0x20100 or 0x4004 toggle between the two rows. Soft key action 2 or a key in
        // 0x40020 stores the focused row and advances.
        if ((Game.softKeyAction != 2) && ((Game.keysPressed & 0x40020) == 0))
        {
          if (((Game.keysPressed & 0x20100) != 0) || ((Game.keysPressed & 0x4004) != 0))
            Game.work[0] = ((Game.work[0] + 1) % 2);
        }
        else
        {
          if (Game.work[0] == 1)
            soundChoice = 1;
          else
            soundChoice = 0;
          Game.nextState();
        }
      }
    }
    if (step == 2)
    {
      Game.graphics.setClip(0, 0, 240, 297);
      Game.graphics.setColor(0);
      Game.graphics.fillRect(0, 0, 240, 297);
      if (phase == 0)
      {
        Game.paintGradient(Game.category, 85, 211);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawWrapped(Game.graphics, Game.strings[210], 120, 148, 210, 127, 0, true);
      }
      else
      {
        Game.paintGradient(Game.category, 113, 183);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawWrapped(Game.graphics, Game.strings[titleTextIndex], 120, 131, 240, 50, 0, true);
        Game.graphics.setColor(11250603);
        int offset = -1;
        // The highlight band sits under row 0 at y 148 or under row 1 at y 161.
        if (Game.work[0] == 1)
          offset = 12;
        Game.graphics.fillRect(0, 149 + offset, 240, 11);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.strings[line1TextIndex], 120, 149, 17);
        Game.sprites[1].drawString(Game.graphics, Game.strings[line2TextIndex], 120, 162, 17);
        Game.paintSoftKeys();
      }
    }
    if (step == 3)
      Game.setSoftKeys(-5, -5);
  }

  /**
   * Help screen. Seven groups: five categories, then the two mode groups. Row 0 of the cursor
   * picks the group and row 1 an item in it: four items per category, three per mode group.
   * menuItems holds group names at 0..6, item names at 7..32 and help texts at 33..58. The item
   * base is 4 * group, or 20 + 3 * (group - 5) for groups 5 and 6: group 6, item 1 gives 24, so
   * name 31 and text 57.
   */
  public static final void stateHelp(int step)
  {
    if (step == 0)
    {
      menuItems = new String[59];
      menuCursor = new int[5];
      Game.setSoftKeys(-2, -5);
      // Opened from the pause menu, the cursor starts on the page for the game in progress: mode 1
      // and 2 map category and stage to items of groups 5 and 6, and other modes use category and
      // stage directly.
      if (!subMenuActive)
      {
        menuCursor[1] = 0;
        menuCursor[0] = 0;
      }
      else if (Game.mode == 1)
      {
        menuCursor[0] = 5;
        if (Game.category == 0)
          menuCursor[1] = 0;
        if (Game.category == 3)
        {
          if (Game.stage == 0)
            menuCursor[1] = 1;
          else
            menuCursor[1] = 2;
        }
      }
      else if (Game.mode == 2)
      {
        menuCursor[0] = 6;
        if (Game.category == 1)
          menuCursor[1] = 1;
        else if (Game.category == 4)
          menuCursor[1] = 0;
        else if (Game.category == 0)
          menuCursor[1] = 2;
      }
      else
      {
        menuCursor[0] = Game.category;
        menuCursor[1] = Game.stage;
      }
      menuItems[0] = Game.strings[63];
      menuItems[1] = Game.strings[64];
      menuItems[2] = Game.strings[65];
      menuItems[3] = Game.strings[66];
      menuItems[4] = Game.strings[67];
      menuItems[5] = Game.strings[617];
      menuItems[6] = Game.strings[618];
      for (int i = 0; i < 20; i++)
      {
        menuItems[(7 + i)] = Game.strings[(0 + i)];
        menuItems[(33 + i)] = (Game.strings[(163 + i)] + "||" + Game.strings[(188 + i)]);
      }
      menuItems[27] = Game.strings[0];
      menuItems[28] = Game.strings[12];
      menuItems[29] = Game.strings[15];
      menuItems[30] = Game.strings[18];
      menuItems[31] = Game.strings[7];
      menuItems[32] = Game.strings[3];
      menuItems[53] = (Game.strings[700] + "||" + Game.strings[188]);
      menuItems[54] = (Game.strings[698] + "||" + Game.strings[200]);
      menuItems[55] = (Game.strings[699] + "||" + Game.strings[203]);
      menuItems[56] = (Game.strings[181] + "||" + Game.strings[206]);
      menuItems[57] = (Game.strings[170] + "||" + Game.strings[195]);
      menuItems[58] = (Game.strings[166] + "||" + Game.strings[191]);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].measure(menuItems[(0 + menuCursor[0])]);
      menuCursor[4] = Sprite.textWidth;
    }
    if (step == 1)
    {
      // input is accepted at most once every 300 ms
      if ((!canTap) && (System.currentTimeMillis() - lastTapTime > 300L))
        canTap = true;
      if (canTap)
      {
        Game.updateInput();
        // Navigation only runs on the full-screen page, not while shown over the pause menu.
        if (((Game.keysPressed | Game.keysHeld) != 0) && (!subMenuActive))
        {
          Sprite.autoScroll = false;
          int sound = 2;
          if ((Game.keysPressed & 0x8010) != 0)
          {
            sound = 1;
            // On row 0 a move changes the group (wrapping within 0..6) and resets the item; on row
            // 1 it cycles the item within 0..3, or 0..2 for groups 5 and 6. Each move restarts the
            // text scroll.
            if (menuCursor[3] == 0)
            {
              menuCursor[1] = 0;
              if (--menuCursor[0] < 0)
                menuCursor[0] = 6;
            }
            else if ((menuCursor[0] != 5) && (menuCursor[0] != 6))
            {
              if (--menuCursor[1] < 0)
                menuCursor[1] = 3;
            }
            else if (--menuCursor[1] < 0)
              menuCursor[1] = 2;
            menuCursor[2] = 0;
            redrawNeeded = true;
          }
          else if ((Game.keysPressed & 0x10040) != 0)
          {
            sound = 1;
            if (menuCursor[3] == 0)
            {
              menuCursor[1] = 0;
              if (++menuCursor[0] >= 7)
                menuCursor[0] = 0;
            }
            else if ((menuCursor[0] != 5) && (menuCursor[0] != 6))
            {
              if (++menuCursor[1] >= 4)
                menuCursor[1] = 0;
            }
            else if (++menuCursor[1] >= 3)
              menuCursor[1] = 0;
            menuCursor[2] = 0;
            redrawNeeded = true;
          }
          else if ((Game.keysPressed & 0x4004) != 0)
          {
            sound = 1;
            if (--menuCursor[3] < 0)
              menuCursor[3] = 1;
          }
          else if ((Game.keysPressed & 0x20100) != 0)
          {
            sound = 1;
            if (++menuCursor[3] >= 2)
              menuCursor[3] = 0;
          }
          // With soft key action 0, the move sound follows a 200 ms sleep of the update thread.
          if ((Game.softKeyAction == 0) && (sound == 1))
          {
            try
            {
              Thread.sleep(200L);
            }
            catch (InterruptedException ignored)
            {
            }
            Game.playSound(sound);
          }
          // The label width is measured after each handled key, for the arrows around the focused
          // row.
          Game.sprites[1].setPalette(6);
          if (menuCursor[3] == 0)
            Game.sprites[1].measure(menuItems[(0 + menuCursor[0])]);
          else
            Game.sprites[1].measure(menuItems[(7 + (menuCursor[0] < 5 ? 4 * menuCursor[0] : 20 + 3 * (menuCursor[0] - 5)) + menuCursor[1])]);
          menuCursor[4] = Sprite.textWidth;
          canTap = false;
          lastTapTime = System.currentTimeMillis();
        }
      }
      if (Game.softKeyAction == 1)
      {
        if (!subMenuActive)
          Game.nextSubState = 0;
        Game.popState();
        Game.setSoftKeys(-5, -3);
      }
    }
    if (step == 2)
    {
      if (subMenuActive)
      {
        // Over the pause menu the title names the stage stored two steps along the 32-entry state
        // ring.
        Game.paintTitle(Game.graphics, Game.strings[(0 + Game.stateStack[((Game.stateIndex + 2) % 32)] - 15)]);
        Game.paintBelow();
        Game.dimScreen();
        Game.paintDialog(0, 75, 240, 147);
      }
      else
      {
        if (redrawNeeded)
        {
          Game.paintGradient(Game.category, 0, 297);
        }
        else
        {
          Game.paintStripes(4355327, 4553983, 90, 175, 43, 65, 2);
          Game.paintDecor();
        }
        Game.paintHeader(0, false);
      }
      int textY = 61;
      if (!subMenuActive)
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.strings[35], 120, 8, 17);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, menuItems[(0 + menuCursor[0])], 229, 61, 24);
        Game.sprites[10].setPalette(0);
        if (menuCursor[3] == 0)
        {
          Game.drawArrow(Game.sprites[10], 3, 229 - menuCursor[4] - 2, 65, -1, 0, 8);
          Game.drawArrow(Game.sprites[10], 2, 231, 65, 1, 0, 8);
        }
        Game.sprites[1].drawString(Game.graphics, Game.strings[75], 8, 61, 20);
        textY += 13;
        Game.sprites[1].setPalette(6);
        textY += 10;
        Game.sprites[1].drawString(Game.graphics, menuItems[(7 + (menuCursor[0] < 5 ? 4 * menuCursor[0] : 20 + 3 * (menuCursor[0] - 5)) + menuCursor[1])], 229, 84, 24);
        if (menuCursor[3] == 1)
        {
          Game.drawArrow(Game.sprites[10], 3, 229 - menuCursor[4] - 3, 88, -1, 0, 8);
          Game.drawArrow(Game.sprites[10], 2, 231, 88, 1, 0, 8);
        }
        Game.sprites[1].drawString(Game.graphics, Game.strings[74], 8, 84, 20);
        Game.highlightColor = 16089387;
        Game.panelColor = 6858447;
      }
      else
      {
        textY += 13;
      }
      if (redrawNeeded)
      {
        Game.sprites[1].setPalette(6);
        textY += 13;
        Game.sprites[1].setPalette(6);
        // The help text is wrapped in a 186x133 box over the pause menu, or in a 216-wide box
        // below the headings otherwise. menuCursor[2] scrolls it while text remains and resets
        // when it ends.
        if (Game.sprites[1].drawWrapped(Game.graphics, menuItems[(33 + (menuCursor[0] < 5 ? 4 * menuCursor[0] : 20 + 3 * (menuCursor[0] - 5)) + menuCursor[1])], 120, 148 + (subMenuActive ? 2 : (textY - 0) / 2), subMenuActive ? 186 : 216, subMenuActive ? 133 : 297 - textY, menuCursor[2], true) > 0)
          menuCursor[2] += 1;
        else
          menuCursor[2] = 0;
        redrawNeeded = true;
      }
      Game.paintSoftKeys();
    }
    if (step == 3)
    {
      menuItems = null;
      menuCursor = null;
      redrawNeeded = true;
    }
  }

  /**
   * Records screen: row 0 picks a category 0..4, row 1 a stage 0..3, and the three best scores of
   * that stage are listed by difficulty. Over the pause menu it draws as a dialog without the
   * advisor.
   */
  public static final void stateRecords(int step)
  {
    if (step == 0)
    {
      recordsLabels = new String[25];
      // recordsCursor slots: [0] category 0..4; [1] stage 0..3; [3] focused row; [4] text width
      // plus 22 for the arrows.
      recordsCursor = new int[14];
      Game.setSoftKeys(-2, -5);
      Game.resetAdvisor();
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.setAdvisorText("", Game.strings[77]);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
      recordsCursor[1] = 0;
      recordsCursor[0] = 0;
      recordsLabels[0] = Game.strings[63];
      recordsLabels[1] = Game.strings[64];
      recordsLabels[2] = Game.strings[65];
      recordsLabels[3] = Game.strings[66];
      recordsLabels[4] = Game.strings[67];
      for (int i = 0; i < 20; i++)
        recordsLabels[(5 + i)] = Game.strings[(0 + i)];
      Game.sprites[1].measure(recordsLabels[(0 + recordsCursor[0])]);
      recordsCursor[4] = (Sprite.textWidth + 22);
    }
    if (step == 1)
    {
      if (!subMenuActive)
        Game.updateAdvisor();
      Game.updateInput();
      if (Game.softKeyAction == 1)
      {
        if (!subMenuActive)
          Game.nextSubState = 0;
        Game.popState();
      }
      if ((Game.keysPressed | Game.keysHeld) != 0)
      {
        int sound = 2;
        if ((Game.keysPressed & 0x8010) != 0)
        {
          sound = 1;
          if (recordsCursor[3] == 0)
          {
            recordsCursor[1] = 0;
            if (--recordsCursor[0] < 0)
              recordsCursor[0] = 4;
          }
          else if (--recordsCursor[1] < 0)
            recordsCursor[1] = 3;
        }
        else if ((Game.keysPressed & 0x10040) != 0)
        {
          sound = 1;
          if (recordsCursor[3] == 0)
          {
            recordsCursor[1] = 0;
            if (++recordsCursor[0] >= 5)
              recordsCursor[0] = 0;
          }
          else if (++recordsCursor[1] >= 4)
            recordsCursor[1] = 0;
        }
        else if ((Game.keysPressed & 0x4004) != 0)
        {
          sound = 1;
          if (--recordsCursor[3] < 0)
            recordsCursor[3] = 1;
        }
        else if ((Game.keysPressed & 0x20100) != 0)
        {
          sound = 1;
          if (++recordsCursor[3] >= 2)
            recordsCursor[3] = 0;
        }
        if ((sound != -1) && (Game.softKeyAction == 0))
          Game.playSound(sound);
        if (recordsCursor[3] == 0)
        {
          Game.sprites[1].measure(recordsLabels[(0 + recordsCursor[0])]);
          Game.setAdvisorText("", Game.strings[77]);
        }
        else
        {
          // Stage names sit at 5 + 4 * category + stage; category 2, stage 1 gives 14.
          Game.sprites[1].measure(recordsLabels[(5 + 4 * recordsCursor[0] + recordsCursor[1])]);
          Game.setAdvisorText("", Game.strings[76]);
        }
        recordsCursor[4] = (Sprite.textWidth + 22);
      }
    }
    if (step == 2)
    {
      if (subMenuActive)
      {
        Game.paintDialog(37, 75, 166, 147);
      }
      else
      {
        Game.graphics.setClip(0, 0, 240, 297);
        Game.paintHeader(0, false);
        Game.graphics.setClip(0, 25, 240, 272);
        Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
        Game.graphics.setClip(0, 0, 240, 297);
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, 8, 24);
      }
      if (recordsCursor[3] == 0)
        Game.sprites[1].setPalette(10);
      else
        Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, recordsLabels[(0 + recordsCursor[0])], 120, 34, 17);
      Game.sprites[10].setPalette(0);
      if (recordsCursor[3] == 0)
      {
        Game.drawArrow(Game.sprites[10], 3, 120 - recordsCursor[4] / 2 - 2, 38, -1, 0, 8);
        Game.drawArrow(Game.sprites[10], 2, 120 + recordsCursor[4] / 2 + 2, 38, 1, 0, 8);
      }
      if (recordsCursor[3] == 1)
        Game.sprites[1].setPalette(10);
      else
        Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, recordsLabels[(5 + 4 * recordsCursor[0] + recordsCursor[1])], 120, 47, 17);
      if (recordsCursor[3] == 1)
      {
        Game.drawArrow(Game.sprites[10], 3, 120 - recordsCursor[4] / 2 - 2, 51, -1, 0, 8);
        Game.drawArrow(Game.sprites[10], 2, 120 + recordsCursor[4] / 2 + 2, 51, 1, 0, 8);
      }
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawString(Game.graphics, Game.strings[36], 120, 65, 17);
      Game.sprites[1].setPalette(6);
      for (int row = 0; row < 3; row++)
        Game.sprites[1].drawString(Game.graphics, Game.strings[(80 + row)], 40, 83 + row * 13, 20);
      Game.sprites[1].setPalette(6);
      // Scores use the layout of stateResults: category 1, stage 2, row 1 gives slot (6 * 3 + 1) =
      // 19 and offset 391 + 76 = 467.
      for (int row = 0; row < 3; row++)
        Game.sprites[1].drawNumber(Game.graphics, Game.getSaveInt(391 + ((recordsCursor[0] * 4 + recordsCursor[1]) * 3 + row) * 4), 200, 83 + row * 13, 24);
      if (!subMenuActive)
        Game.paintAdvisor(Game.graphics, Game.category, 78);
      Game.paintSoftKeys();
    }
    if (step == 3)
    {
      Game.setSoftKeys(-2, -3);
      recordsLabels = null;
      recordsCursor = null;
    }
  }

  /**
   * Profile editor. Substates 0/1 edit the name, 2/3 the two-way choice (byte 13) and 4/5 the date
   * (short 14, bytes 16 and 17). With resumeState 0 or above it edits one field and returns with
   * returnFlag 2; otherwise it moves through the fields in order. Step 3 writes the save and
   * restores resumeState to -1.
   */
  public static final void stateProfileEdit(int step)
  {
    if (step == 0)
    {
      // State 6 is pushed below this editor unless it is already the current state.
      if (Game.getState() != 6)
        Game.pushState(6, true);
      Game.nextSubState = 0;
      Game.texts = new String[3];
      Game.work = new int[13];
      if (resumeState >= 0)
        Game.nextSubState = resumeState;
      else if (resumeState != -2)
        Game.nextSubState = 0;
      Game.updateClock();
      Game.resetAdvisor();
      Game.setAdvisorText("", "");
      Game.setAdvisorPosition(225, 280);
      Game.setAdvisorStart(30, 457);
      Game.setAdvisorTarget(30, 262);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);
    }
    if (step == 1)
    {
      Game.updateInput();
      Game.updateAdvisor();
      Game.subState = Game.nextSubState;
      switch (Game.subState)
      {
      case 0:
        if (Game.getSaveByte(811) == 1)
          Game.setAdvisorText("", Game.strings[341]);
        else
          Game.setAdvisorText("", Game.strings[702]);
        Game.setAdvisorStart(30, 262);
        // One buffer is kept across visits and refilled from the saved name.
        if (nameBuffer == null)
          nameBuffer = new StringBuffer(Game.getSaveString(7));
        else
        {
          nameBuffer.delete(0, nameBuffer.length());
          nameBuffer.append(Game.getSaveString(7));
        }
        lastName = null;
        Game.editOriginal = Game.getSaveString(7);
        Game.startTextEdit();
        Game.work[0] = 0;
        Game.work[1] = 0;
        Game.work[2] = nameBuffer.length();
        Game.setSoftKeys(-5, -5);
        Game.work[12] = 0;
        Game.texts[0] = Game.strings[339];
        Game.texts[1] = Game.strings[217];
        Game.texts[2] = Game.strings[342];
        Game.nextSubState = 1;
        break;
      case 1:
      {
        // An empty name is never saved; with resumeState 0 or above, the left soft key leaves
        // without saving.
        if ((nameBuffer.length() > 0) && ((Game.softKeyAction == 2) || (Game.work[12] == 1)))
        {
          Game.setSaveString(7, nameBuffer.toString());
          if (resumeState >= 0)
          {
            Game.returnFlag = 2;
            Game.nextState();
          }
          else
          {
            Game.nextSubState = 2;
          }
        }
        else if ((Game.softKeyAction == 1) && (resumeState >= 0))
        {
          Game.returnFlag = 2;
          Game.nextState();
        }
        int length = nameBuffer.length();
        int lastLength = lastName == null ? 0 : lastName.length();
        if ((length != lastLength) || (lastName == null))
        {
          int leftKey = resumeState >= 0 ? -2 : -5;
          int rightKey = -3;
          int update = 0;
          // Soft keys only change when the length crosses zero or on the first frame. An empty
          // name hides the right key (-5), and saving in case 1 also requires a non-empty name. The
          // left key (-2) only shows when editing a single field.
          if ((length == 0) && ((lastLength > 0) || (lastName == null)))
          {
            rightKey = -5;
            update = 1;
          }
          else if ((length >= 0) && (lastLength == 0))
          {
            update = 1;
          }
          if (update != 0)
            Game.setSoftKeys(leftKey, rightKey);
          lastName = nameBuffer.toString();
        }
        // The buffer is replaced each frame by the text editor's contents, so the length test
        // above sees the previous frame.
        Game.updateTextEdit();
        nameBuffer.delete(0, nameBuffer.length());
        nameBuffer.append(Game.editText);
        break;
      }
      case 2:
        Game.setAdvisorText("", Game.strings[350]);
        Game.setSoftKeys(-2, -3);
        Game.texts[0] = Game.strings[345];
        Game.texts[1] = Game.strings[346];
        // A stored choice of 2, which the main menu treats as incomplete, shows as 0.
        Game.work[0] = (Game.getSaveByte(13) == 2 ? 0 : Game.getSaveByte(13));
        Game.nextSubState = 3;
        break;
      case 3:
        if ((Game.softKeyAction != 2) && ((Game.keysPressed & 0x40020) == 0))
        {
          if (Game.softKeyAction == 1)
          {
            if (resumeState > 0)
            {
              Game.returnFlag = 2;
              Game.nextState();
            }
            else
            {
              Game.nextSubState = 0;
            }
          }
        }
        else
        {
          Game.setSaveByte(13, Game.work[0]);
          if (resumeState >= 0)
          {
            Game.returnFlag = 2;
            Game.nextState();
          }
          else
          {
            Game.nextSubState = 4;
          }
        }
        // Any of the four direction masks toggles the choice: (0 + 1) & 1 is 1, and (1 + 1) & 1 is
        // 0.
        if (((Game.keysPressed & 0x4004) == 0) && ((Game.keysPressed & 0x8010) == 0) && ((Game.keysPressed & 0x20100) == 0) && ((Game.keysPressed & 0x10040) == 0))
          break;
        Game.work[0] = (Game.work[0] + 1 & 0x1);
        break;
      case 4:
      {
        Game.setAdvisorText("", Game.strings[348]);
        Game.setSoftKeys(-2, -3);
        Game.texts[0] = Game.strings[348];
        short year;
        // A year of 1900 counts as unset and starts at 1980. Digits are held in work[3..10]: month
        // at 3-4, day at 5-6, year at 7-10. work[11] is the cursor, 0..7.
        if ((year = Game.getSaveShort(14)) == 1900)
          year = 1980;
        Game.work[7] = (year / 1000);
        Game.work[8] = (year / 100 % 10);
        Game.work[9] = (year / 10 % 10);
        Game.work[10] = (year % 10);
        byte month = Game.getSaveByte(16);
        Game.work[3] = (month / 10);
        Game.work[4] = (month % 10);
        byte day = Game.getSaveByte(17);
        Game.work[5] = (day / 10);
        Game.work[6] = (day % 10);
        Game.work[11] = 0;
        Game.nextSubState = 5;
        break;
      }
      case 5:
        // The date is stored on soft key action 2, or on a key in 0x40000 with the cursor on the
        // last digit.
        if ((Game.softKeyAction != 2) && ((Game.work[11] != 7) || ((Game.keysPressed & 0x40000) == 0)))
        {
          if (Game.softKeyAction == 1)
          {
            if (resumeState > 0)
            {
              Game.returnFlag = 2;
              Game.nextState();
            }
            else
            {
              Game.nextSubState = 2;
            }
          }
        }
        else
        {
          int year = Game.work[7] * 1000 + Game.work[8] * 100 + Game.work[9] * 10 + Game.work[10];
          int month = Game.work[3] * 10 + Game.work[4];
          int day = Game.work[5] * 10 + Game.work[6];
          Game.setSaveShort(14, year);
          Game.setSaveByte(16, month);
          Game.setSaveByte(17, day);
          if (resumeState >= 0)
            Game.returnFlag = 2;
          Game.nextState();
        }
        if ((Game.keysPressed | Game.keysHeld) != 0)
        {
          // Keys 0x4000 and 0x20000 change the digit. 0x8000 moves the cursor back, 0x10000 and
          // 0x40000 move it forward, and the digit keys (bits 0x3FF) type a digit and advance. The
          // cursor stays within 0..7.
          if (((Game.keysPressed & 0x4000) == 0) && ((Game.keysHeld & 0x4000) == 0) && ((Game.keysPressed & 0x20000) == 0) && ((Game.keysHeld & 0x20000) == 0))
          {
            if ((Game.keysPressed & 0x8000) != 0)
            {
              if (--Game.work[11] < 0)
                Game.work[11] = 0;
              break;
            }
            if (((Game.keysPressed & 0x10000) == 0) && ((Game.keysPressed & 0x40000) == 0))
            {
              if ((Game.keysPressed & 0x3FF) != 0)
              {
                int digit = Game.work[11];
                // the first two fields swap places in the other date order
                if (Game.language != 0)
                {
                  if (digit <= 1)
                    digit += 2;
                  else if (digit <= 3)
                    digit -= 2;
                }
                Game.clearDigit(Game.work[(3 + digit)]);
                Game.work[(3 + digit)] = Game.readDigit(9);
                Game.markDigit(digit);
                if (++Game.work[11] > 7)
                  Game.work[11] = 7;
              }
              break;
            }
            if (++Game.work[11] > 7)
              Game.work[11] = 7;
            break;
          }
          int delta;
          if (((Game.keysPressed & 0x4000) == 0) && ((Game.keysHeld & 0x4000) == 0))
            delta = -1;
          else
            delta = 1;
          int digit = Game.work[11];
          if (Game.language != 0)
          {
            if (digit <= 1)
              digit += 2;
            else if (digit <= 3)
              digit -= 2;
          }
          // Digits wrap: 0 - 1 gives (0 - 1 + 10) % 10 = 9, and 9 + 1 gives 0.
          Game.work[(3 + digit)] = ((Game.work[(3 + digit)] + delta + 10) % 10);
          Game.markDigit(digit);
        }
        break;
      default:
        break;
      }
    }
    if (step == 2)
    {
      Game.paintHeader(0, false);
      Game.graphics.setClip(0, 25, 240, 272);
      Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 148, 0, 0, 0);
      Game.graphics.setClip(0, 0, 240, 297);
      switch (Game.subState)
      {
      case 0:
      case 1:
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.texts[0], 120, 74, 17);
        Game.graphics.setClip(75, 87, 90, 13);
        Game.graphics.setColor(3165023);
        Game.graphics.drawRect(75, 87, 89, 12);
        Game.graphics.setColor(10470638);
        Game.graphics.fillRect(76, 88, 88, 11);
        String shown = Game.editBlink % 2 == 0 ? Game.editText : Game.editOriginal;
        Game.sprites[1].measure(Game.editText);
        int width = Sprite.textWidth;
        Game.sprites[1].drawString(Game.graphics, shown, 120 - width / 2, 89, 20);
        Game.graphics.setClip(0, 0, 240, 297);
        Game.sprites[1].drawWrappedAligned(Game.graphics, Game.strings[340], 120, 148, 216, 297, 0, true, 17);
        break;
      }
      case 2:
      case 3:
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.texts[0], 116, 124, 40);
        Game.sprites[1].drawString(Game.graphics, Game.texts[1], 116, 130, 24);
        Game.graphics.setColor(10066346);
        Game.graphics.drawRect(124, 117, 8, 8);
        Game.graphics.drawRect(124, 130, 8, 8);
        Game.graphics.setColor(16777164);
        Game.graphics.fillRect(125, 118, 7, 7);
        Game.graphics.fillRect(125, 131, 7, 7);
        if (Game.work[0] == 0)
        {
          Game.sprites[2].paintFrame(Game.graphics, 2, 123, 114, 0, 0, 0);
          break;
        }
        Game.sprites[2].paintFrame(Game.graphics, 2, 123, 127, 0, 0, 0);
        break;
      }
      case 4:
      case 5:
      {
        Game.sprites[1].setPalette(6);
        Game.sprites[1].drawString(Game.graphics, Game.texts[0], 120, 100, 3);
        int x = 45;
        int digit = 0;
        // Ten columns 15 px apart with dots at columns 2 and 5 give two digits, dot, two digits,
        // dot, four digits. Outside language 0, the first two fields are drawn swapped to match
        // the cursor order.
        for (int column = 0; column < 10; column++)
        {
          if ((column != 2) && (column != 5))
          {
            Game.graphics.setColor(10066346);
            Game.graphics.drawRect(x - 5, 137, 11, 10);
            if (digit == Game.work[11])
              Game.graphics.setColor(10066346);
            else
              Game.graphics.setColor(16777164);
            Game.graphics.fillRect(x - 5 + 1, 138, 10, 9);
            if (Game.language != 0)
            {
              if (column <= 1)
                Game.sprites[1].drawNumber(Game.graphics, Game.work[(3 + digit + 2)], x, 138, 17);
              else if (column <= 4)
                Game.sprites[1].drawNumber(Game.graphics, Game.work[(3 + digit - 2)], x, 138, 17);
              else
                Game.sprites[1].drawNumber(Game.graphics, Game.work[(3 + digit)], x, 138, 17);
              digit++;
            }
            else
            {
              Game.sprites[1].drawNumber(Game.graphics, Game.work[(3 + digit++)], x, 138, 17);
            }
            if (digit - 1 == Game.work[11])
            {
              Game.drawArrow(Game.sprites[2], 5, x - 0, 131, 0, -1, 8);
              Game.drawArrow(Game.sprites[2], 4, x - 0, 153, 0, 1, 8);
            }
          }
          else
          {
            Game.sprites[1].drawString(Game.graphics, ".", x, 138, 17);
          }
          x += 15;
        }
        break;
      }
      default:
        break;
      }
      Game.paintAdvisor(Game.graphics, Game.category, 78);
      Game.paintSoftKeys();
    }
    if (step == 3)
    {
      Game.writeSave(true);
      resumeState = -1;
      lastName = null;
    }
  }

  /**
   * Confirmation dialog over the previous state, showing strings[messageTextIndex]. Text 311
   * closes itself after 1500 ms with answer 2. Other texts wait for a soft key, and a key only
   * counts when its soft key is not hidden (-5).
   */
  public static final void stateConfirm(int step)
  {
    if (step == 0)
    {
      pendingAction = 0;
      messageTimer = 0;
    }
    if (step == 1)
    {
      if (messageTextIndex == 311)
      {
        Game.setSoftKeys(-5, -5);
        messageTimer = (int)(messageTimer + Game.frameTime);
        if (messageTimer > 1500)
        {
          pendingAction = 2;
          Game.popState();
        }
      }
      else
      {
        Game.setSoftKeys(-2, -3);
        Game.updateInput();
        if (Game.softKeyAction != 0)
        {
          if ((Game.softKeyAction == 2) && (Game.rightSoftKey != -5))
          {
            pendingAction = 2;
            Game.popState();
          }
          else if ((Game.softKeyAction == 1) && (Game.leftSoftKey != -5))
          {
            pendingAction = 1;
            Game.popState();
          }
        }
      }
    }
    if (step == 2)
    {
      // The state beneath is painted by moving stateIndex one step along the 32-entry ring for the
      // call and then restoring it.
      int savedIndex = Game.stateIndex;
      Game.stateIndex = ((Game.stateIndex + 1) % 32);
      Game.paintState(2);
      Game.stateIndex = savedIndex;
      Game.paintDialog(0, 75, 240, 147);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawWrapped(Game.graphics, Game.strings[messageTextIndex], 120, 148, 145, 128, 0, true);
      Game.paintSoftKeys();
    }
  }

  /**
   * Runs Promo. Step 0 clears save byte 18, which stops the menu badge blink, and starts Promo
   * with a type from the language, where 1 and 2 swap and the others match. Step 1 passes one
   * translated key per update and opens any requested link, and step 2 lets Promo paint.
   */
  public static final void statePromo(int step)
  {
    if (step == 0)
    {
      Game.setSaveByte(18, 0);
      Game.writeSave(true);
      Promo.init(GloftMBRC.instance);
      int type = 0;
      switch (Game.language)
      {
      case 0:
        type = 0;
        break;
      case 1:
        type = 2;
        break;
      case 2:
        type = 1;
        break;
      case 3:
        type = 3;
        break;
      case 4:
        type = 4;
        break;
      case 5:
        type = 5;
        break;
      case 6:
        type = 6;
        break;
      default:
        break;
      }
      Promo.start("", type);
    }
    if (step == 1)
    {
      int keyCode = 0;
      // The first matching bit wins, so only one key code is passed per update; 0x2000 and 0x40000
      // both give 25, and no key gives 0.
      if ((Game.keysPressed & 0x4000) != 0)
        keyCode = 21;
      else if ((Game.keysPressed & 0x20000) != 0)
        keyCode = 32;
      else if ((Game.keysPressed & 0x8000) != 0)
        keyCode = 23;
      else if ((Game.keysPressed & 0x10000) != 0)
        keyCode = 24;
      else if ((Game.keysPressed & 0x2000) != 0)
        keyCode = 25;
      else if ((Game.keysPressed & 0x40000) != 0)
        keyCode = 25;
      else if ((Game.keysPressed & 0x1000) != 0)
        keyCode = 26;
      else if ((Game.keysPressed & 1) != 0)
        keyCode = 1;
      else if ((Game.keysPressed & 2) != 0)
        keyCode = 2;
      else if ((Game.keysPressed & 4) != 0)
        keyCode = 3;
      else if ((Game.keysPressed & 8) != 0)
        keyCode = 4;
      else if ((Game.keysPressed & 0x10) != 0)
        keyCode = 5;
      else if ((Game.keysPressed & 0x20) != 0)
        keyCode = 6;
      else if ((Game.keysPressed & 0x40) != 0)
        keyCode = 7;
      else if ((Game.keysPressed & 0x80) != 0)
        keyCode = 8;
      else if ((Game.keysPressed & 0x100) != 0)
        keyCode = 9;
      else if ((Game.keysPressed & 0x200) != 0)
        keyCode = 10;
      else if ((Game.keysPressed & 0x400) != 0)
        keyCode = 11;
      boolean result = Promo.handleKey(keyCode);
      // Before the link opens, bit 0 of Game.flags is cleared; a failed platform request is
      // ignored and the link is cleared either way.
      if (Promo.pendingUrl != null)
      {
        Game.flags &= ~1;
        try
        {
          GloftMBRC.instance.platformRequest(Promo.pendingUrl);
        }
        catch (Exception ignored)
        {
        }
        Promo.pendingUrl = null;
      }
      if (result)
        Game.nextState();
    }
    if (step == 2)
      Promo.paint(Game.graphics);
  }

}
