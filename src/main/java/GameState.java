/*
 * Runs the game's screens as static handlers that each take an action code (0 on entry, 1 per
 * update, 2 to paint, 3 on leave) and move between states through Game.pushState, nextState and
 * popState. The handlers share static fields here and in Game. Chief among them are Game.work and
 * Game.texts, which each screen reallocates on entry, and Game.nextSubState, which most updates
 * copy into subState before switching on it, so a change made in one update shows from the next.
 * Save bytes and ints link the screens: results screens write records and six-byte history rows
 * that menus, charts and the profile read back.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// State handlers: each one takes an action code (0 enter, 1 update, 2 paint, 3 leave).
public final class GameState {
    /**
     * Set from Game.getState() when stateLoadResources is entered, and read again when that state
     * leaves and by stateUnloadResources. All three therefore see the state that was being loaded,
     * not whatever state is current later.
     */
    public static int currentState;
    /**
     * Category whose background set was last loaded. stateLoadResources reloads backgrounds when
     * Game.category differs from it. stateMainMenu sets it to 6 on entry, so the next level with a
     * category of 0 to 4 reloads.
     */
    public static int lastCategory;
    /**
     * Colour pairs per category: entry 2c becomes Game.highlightColor and entry 2c+1 becomes
     * Game.panelColor when stateLoadResources loads category c. Categories 0 to 4 use all ten
     * entries.
     */
    public static final int[] colorTable = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210,
            65535, 7967};
    /**
     * Update counter for stateUnloadResources. Entry resets it to 0, and the post-increment test
     * there lets updates one to five pass; nextState is called on the sixth update, when the value
     * read is 5.
     */
    public static int frameCounter;
    static int tickCount;
    static int bitMaskWidth = 15;
    static int[] bitMasks = {2, 2, 8, 64, 512};
    static int[] bitMasks2 = {0, 1, 3, 7, 15};
    static int counter = 0;
    public static boolean textReady;
    public static String[] textLines;
    public static int textLineCount;
    /**
     * Colour pairs for the bar charts: entry 2i fills bar i and entry 2i+1 fills its label box.
     * The history pages of stateProgressCharts read series up to 5, so entry 10 is read as the
     * fill for series 5.
     */
    public static int[] barColors;
    public static boolean menuVisible;
    public static int menuOffset;
    /**
     * Ten particles, created when the daily and trial result screens are entered. updateParticles
     * spawns, moves and paints them, so it must not run before one of those entries has filled the
     * array.
     */
    public static Particle[] particles;
    public static int scrollX;
    public static int scrollY;
    public static int scrollMax;
    public static int viewWidth;
    public static int viewHeight;
    public static int firstTextId;
    public static int secondTextId;
    public static int thirdTextId;
    public static int[] scoreValues;
    public static String[] scoreNames;
    public static int[] rankValues;
    public static String[] rankNames;
    public static int rankCount;
    public static int rankIndex;
    public static int rankOffset;
    public static StringBuffer textBuffer;
    public static String inputText;
    /**
     * Step at which stateProfileEdit starts. -1 restarts at step 0, and -2 keeps whatever
     * Game.nextSubState already holds. A value of 0 or more starts at that step and makes the edit
     * return with returnFlag 4. stateProfileEdit puts it back to -1 on leave.
     */
    public static int resumeState;
    public static final byte[] monthDays;
    /**
     * Set by the first level load, so the shared sprite and font lists for ids 15 to 34 are
     * written only once. No handler in this class clears it again.
     */
    static boolean loadingDone;
    /**
     * splashImage is loaded lazily by stateSplash updates, and logoImage on stateSplash entry.
     * stateFreeSplash drops both references.
     */
    public static Image splashImage;
    public static Image logoImage;
    static int resultsAnimFrame;
    static boolean animRunning;
    static int selectedItem;
    static boolean itemConfirmed;
    static int pendingAction;
    static int cursorY;
    static int cursorStep;
    /**
     * Level ids listed under the left and right choices of the main menu. categoryOf maps them to
     * 0, 3, 3 and to 4, 1, 0. Items 27 to 32 of stateHelp list the same ids in the same order.
     */
    static int[] firstGroupStates;
    static int[] secondGroupStates;
    static int[] stateHistory;
    static int historySize;
    static int historyIndex;
    static int visitCount;
    static boolean transitionActive;
    static boolean transitionDone;
    static int transitionStep;
    static boolean popupVisible;
    static boolean popupShown;
    static boolean popupConfirmed;
    /**
     * Pairs of level id and mode, consumed two entries at a time by stateTrainingSequence. The six
     * pairs run the three left ids with mode 1 and then the three right ids with mode 2.
     */
    static int[] stageSequence;
    static int groupIndex;
    /**
     * Pairs of level id and mode consumed by nextAltStage. The second value of every pair is 0.
     * Pair 4 (id 31) is the last, after which states 141 and 44 are queued.
     */
    static int[] altSequence;
    static int entryIndex;
    static int entryCount;
    static boolean dataLoaded;
    /**
     * Nine history entries turned into scores for the progress graphs. stateProgressCharts fills
     * scoreA from bytes 697 onward and scoreB from 706 onward, each as 100 minus the stored byte.
     */
    static byte[] scoreA;
    static byte[] scoreB;
    /**
     * Set when the charts are left from state 14 or 140. stateTestResults then skips its history
     * write, opens in its two-option menu and clears the flag.
     */
    static boolean backFromCharts;
    static String[] statLabels;
    static String[] statValues;
    static int pageIndex;
    static String clockText;
    static int clockTicks;
    static String playerName;
    static int selectedLevel;
    static int messageTimer;
    static int messageX;
    static int messageY;
    static boolean messageVisible;
    static int countdown;
    static boolean countdownActive;
    static int bonusValue;
    static boolean bonusActive;
    static int barX;
    static int barY;
    static int barWidth;
    static int barHeight;
    static boolean barVisible;
    static boolean barBlinking;
    static int barValue;
    static int barMax;
    static int barTarget;
    static int barSpeed;
    /**
     * Bar values for stateTestResults. The initial 800 and 500 are replaced on each entry by the
     * saved totals at 717 and 722 divided by three. barColorA fills each bar and barColorB its
     * label box.
     */
    static final int[] testBarValues;
    static final int[] barColorA;
    static final int[] barColorB;
    static int fadeFrames;
    static int fadeStep;
    static int fadeTarget;
    static boolean firstRun;

    static {
        // Eleven colours: five fill-and-label pairs, plus a last entry that only the sixth history
        // series (index 10) reads.
        barColors = new int[]{44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
                16711935, 0};
        resumeState = -1;
        monthDays = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        loadingDone = false;
        animRunning = false;
        selectedItem = -1;
        // These three-entry arrays are compared by reference in stateMainMenu sub-state 8, so
        // activeGroupStates must point at one of them, not at a copy.
        firstGroupStates = new int[]{15, 27, 30};
        secondGroupStates = new int[]{33, 22, 18};
        visitCount = 0;
        popupShown = false;
        stageSequence = new int[]{15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2};
        altSequence = new int[]{27, 0, 20, 0, 26, 0, 17, 0, 31, 0};
        clockText = "";
        messageY = 0;
        bonusValue = 0;
        testBarValues = new int[]{800, 500};
        barColorA = new int[]{16776960, 16711680};
        barColorB = new int[]{16777114, 16751258};
        firstRun = true;
    }

    /**
     * Prepares the resource lists in Game for the state about to run, then loads them step by
     * step. Entry reads Game.getState() and fills backgroundRes, packList, assetIds and
     * assetSlots, spriteList and fontList as that state needs. For ids 15 to 34 it also fills the
     * shared level table and calls loadTextResources. Each update calls Game.loadStep and moves on
     * once it returns true. Paint draws the loading screen with sprite 1 on palette 103, and leave
     * records the category and frees the sprite cache.
     */
    public static final void stateLoadResources(int action) {
        if (action == 0) {
            // Loading progress restarts from 0 on every entry. stateLoadFontAndText waits for
            // loadIndex to reach loadStepCount.
            Game.loadIndex = 0;
            System.out.println(new StringBuffer().append("peekNextState() = ").append(Game.getState()).toString());
            // State 61 loads with a first soft key of 309. Every other state sets both soft keys
            // to -5 while loading.
            if (Game.getState() == 61) {
                Game.setSoftKeys(309, -5);
            } else {
                Game.setSoftKeys(-5, -5);
            }
            currentState = Game.getState();
            // States 6, 1000 and 8 to 12 always get the fixed three-layer background. Any other
            // state reloads the background only when the stage differs from the one recorded in
            // lastCategory at leave.
            if (currentState == 6 || currentState == 1000 || lastCategory != Game.category || (currentState >= 8 && currentState <= 12)) {
                // States 6, 1000 and 8 to 12 all get layer resources 20, 21 and 22 with a count of
                // one each. Of these, only state 8 uses a different highlight colour.
                if (currentState == 6 || currentState == 1000 || (currentState >= 8 && currentState <= 12)) {
                    if (currentState == 8) {
                        Game.backgroundResCount = 3;
                        Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                        Game.highlightColor = 5328205;
                        Game.panelColor = 6858447;
                    } else {
                        Game.backgroundResCount = 3;
                        Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                        Game.highlightColor = 16089387;
                        Game.panelColor = 6858447;
                    }
                } else if (Game.category < 5) {
                    Game.backgroundResCount = 3;
                    Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                    Game.backgroundRes[0] = 20;
                    if (Game.category >= 0) {
                        Game.highlightColor = colorTable[Game.category << 1];
                        Game.panelColor = colorTable[(Game.category << 1) + 1];
                    }
                }
            }
            // Each case fills the lists for one state. packList and spriteList hold pairs, so
            // their length is twice the count; state 13, for example, has packCount 4 and eight
            // entries. assetIds and assetSlots are parallel arrays of length assetCount, and
            // entries a case does not write stay 0. Cases that do not set keepAssets leave it at
            // its previous value.
            switch (currentState) {
                case 2:
                    Game.spriteCount = 15;
                    Game.spriteList = new int[]{1, 11, 8, 255, 4, 1, 2, 4, -1, 1, -1, 1, 19, 1, -1, 1, 18, 4, -1, 1, 5, 3,
                            7, 1, -1, 0, 10, -1, 11, -1};
                    break;
                case 3:
                    // State 3 loads no packs: the count is 0 and the list is an empty array rather
                    // than null.
                    Game.packCount = 0;
                    Game.packList = new int[0];
                    Game.keepAssets = false;
                    break;
                case 5:
                    Game.packCount = 1;
                    Game.packList = new int[]{66, 1};
                    Game.assetCount = 1;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 25;
                    Game.assetSlots[0] = 0;
                    Game.keepAssets = false;
                    break;
                case 6:
                    Game.packCount = 5;
                    Game.packList = new int[]{-1, 1, -1, 1, -1, 1, 23, 1, 70, 1};
                    Game.assetCount = 5;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 25;
                    Game.assetSlots[0] = 3;
                    Game.assetIds[1] = 90;
                    Game.assetSlots[1] = 0;
                    // assetIds[2] is not assigned, and entry 4 is not assigned at all, so those
                    // values stay 0 in the freshly allocated arrays.
                    Game.assetSlots[2] = 1;
                    Game.assetIds[3] = 93;
                    Game.assetSlots[3] = 2;
                    break;
                case 7:
                    Game.packCount = 1;
                    Game.packList = new int[]{10, -1};
                    Game.keepAssets = false;
                    break;
                case 8:
                    Game.packCount = 1;
                    Game.packList = new int[]{23, 1};
                    // assetCount is 2 but only entry 0 is written, so entry 1 keeps id 0 and slot
                    // 0. States 8, 9 and 10 fill identical lists.
                    Game.assetCount = 2;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 90;
                    Game.assetSlots[0] = 0;
                    break;
                case 9:
                    Game.packCount = 1;
                    Game.packList = new int[]{23, 1};
                    Game.assetCount = 2;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 90;
                    Game.assetSlots[0] = 0;
                    break;
                case 10:
                    Game.packCount = 1;
                    Game.packList = new int[]{23, 1};
                    Game.assetCount = 2;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 90;
                    Game.assetSlots[0] = 0;
                    break;
                case 13:
                    Game.packCount = 4;
                    Game.packList = new int[]{67, 1, 68, 3, -1, 1, 0, 15};
                    Game.assetCount = 5;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[1] = 83;
                    Game.assetSlots[1] = 2;
                    Game.assetIds[2] = 84;
                    Game.assetSlots[2] = 3;
                    Game.assetIds[3] = 85;
                    Game.assetSlots[3] = 4;
                    Game.assetIds[4] = 86;
                    Game.assetSlots[4] = 5;
                    break;
                case 14:
                case 140:
                case 141:
                    // After the two increments packCount ends at 9, matching the nine pairs in the
                    // list below.
                    Game.packCount = 7;
                    Game.packCount++;
                    Game.packCount++;
                    Game.packList = new int[]{12, 1, 15, 1, 3, 1, 23, 1, 13, 1, 6, 1, 69, 1, 70, 1, 17, 5};
                    Game.assetCount = 10;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    // Entries 0, 2, 4, 5 and 9 are left at id 0 and slot 0. Entries 6, 7 and 8 all
                    // load into slot 4.
                    Game.assetIds[1] = 90;
                    Game.assetSlots[1] = 0;
                    Game.assetIds[3] = 93;
                    Game.assetSlots[3] = 2;
                    Game.assetIds[6] = 91;
                    Game.assetSlots[6] = 4;
                    Game.assetIds[7] = 92;
                    Game.assetSlots[7] = 4;
                    Game.assetIds[8] = 94;
                    Game.assetSlots[8] = 4;
                    break;
                case 15:
                    Game.packCount = 3;
                    Game.packList = new int[]{12, 1, 44, 255, 45, 1};
                    break;
                case 16:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 38, 1, -1, 1, 0, 15};
                    break;
                case 17:
                    Game.packCount = 2;
                    Game.packList = new int[]{12, 1, 37, 255};
                    break;
                case 18:
                    Game.packCount = 2;
                    Game.packList = new int[]{12, 1, 72, 1};
                    break;
                case 19:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 58, 255, 59, 255, 60, 255};
                    break;
                case 20:
                    Game.packCount = 6;
                    Game.packList = new int[]{12, 1, 52, 255, 53, 255, 54, 1, 55, 1, 56, 1};
                    break;
                case 21:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 62, 1, -1, 1, 0, 15};
                    break;
                case 22:
                    Game.packCount = 3;
                    Game.packList = new int[]{12, 1, 33, 255, 34, 15};
                    break;
                case 23:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 49, 255, 50, 1, 0, 15};
                    break;
                case 24:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 46, 1, 3, 1, 47, 1};
                    break;
                case 25:
                    Game.packCount = 3;
                    Game.packList = new int[]{12, 1, 35, 255, 36, 1};
                    break;
                case 26:
                case 33:
                case 34:
                    Game.packCount = 1;
                    Game.packList = new int[]{12, 1};
                    break;
                case 27:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 40, 255, 41, 255, 42, 1};
                    break;
                case 28:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 61, 255, -1, 1, 0, 15};
                    break;
                case 29:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, 48, 255, -1, 1, 0, 15};
                    break;
                case 30:
                    Game.packCount = 2;
                    Game.packList = new int[]{12, 1, 63, 1};
                    break;
                case 31:
                    Game.packCount = 9;
                    Game.packList = new int[]{12, 1, 71, 1, 16, 5, 0, 15, -1, 1, -1, 1, -1, 1, -1, 1, 17, 5};
                    break;
                case 32:
                    Game.packCount = 4;
                    Game.packList = new int[]{12, 1, -1, 1, 16, 5, 0, 15};
                    break;
                case 42:
                    Game.fontCount = 1;
                    // The font entry depends on save byte 20, which stateSoundPrompt and the
                    // language option store; a stored 1 gives font 65. Both of those paths queue
                    // state 42 soon after writing the byte.
                    Game.fontList = new int[]{64 + Game.getSaveByte(20)};
                    Game.keepAssets = false;
                    break;
                case 43:
                    Game.keepAssets = false;
                    break;
                case 55:
                    Game.keepAssets = false;
                    break;
                case 60:
                    Game.fontCount = 2;
                    Game.fontList = new int[]{-1, -1};
                    Game.packCount = 0;
                    Game.packList = new int[0];
                    Game.spriteCount = 2;
                    Game.spriteList = new int[]{1, 11, 8, 255};
                    Game.keepAssets = false;
                    break;
                case 61:
                    // State 61 sets its own one-layer background and colours here, replacing
                    // whatever the category block above chose for it.
                    Game.backgroundResCount = 1;
                    Game.backgroundRes = new int[]{20, 1};
                    Game.highlightColor = 16089387;
                    Game.panelColor = 6858447;
                    Game.packCount = 5;
                    Game.packList = new int[]{-1, 1, -1, 1, -1, 1, 23, 1, 70, 1};
                    Game.assetCount = 5;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 25;
                    Game.assetSlots[0] = 3;
                    Game.assetIds[1] = 90;
                    Game.assetSlots[1] = 0;
                    Game.assetSlots[2] = 1;
                    Game.assetIds[3] = 93;
                    Game.assetSlots[3] = 2;
                    Game.spriteCount = 15;
                    Game.spriteList = new int[]{-1, 1, -1, 1, 4, 1, 2, 4, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 5, 3,
                            7, 1, -1, 0, -1, 1, 11, -1};
                    Game.keepAssets = false;
                    break;
                case 105:
                    Game.spriteCount = 1;
                    Game.spriteList = new int[]{4, 1};
                    Game.keepAssets = false;
                    break;
                // Id 90 is loaded into both slot 0 and slot 1 for state 1000.
                case 1000:
                    Game.packCount = 4;
                    Game.packList = new int[]{14, 1, 15, 1, 3, 1, 23, 1};
                    Game.assetCount = 2;
                    Game.assetIds = new int[Game.assetCount];
                    Game.assetSlots = new int[Game.assetCount];
                    Game.assetIds[0] = 90;
                    Game.assetSlots[0] = 0;
                    Game.assetIds[1] = 90;
                    Game.assetSlots[1] = 1;
                    break;
                default:
                    Game.keepAssets = false;
                    break;
            }
            // Level ids 15 to 34 share one asset table and the stage text chosen below. Their
            // packs stay as the switch case for that id set them.
            if (currentState >= 15 && currentState <= 34) {
                // Only the first level entry writes spriteList and fontList. Later entries keep
                // whatever lists are in place at that time, including ones another state wrote in
                // between.
                if (!loadingDone) {
                    loadingDone = true;
                    Game.spriteCount = 15;
                    Game.spriteList = new int[]{-1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 19, 1, -1, 1, 18, 4, -1, 1, -1,
                            1, -1, 1, -1, 0, -1, 1, -1, 1};
                    Game.fontCount = 2;
                    Game.fontList = new int[]{-1, 9};
                }
                // Fifteen slots. Entry 12 is never written and stays 0, and entry 14 is written
                // below only when a stage text id is found.
                Game.assetCount = 15;
                Game.assetIds = new int[Game.assetCount];
                Game.assetSlots = new int[Game.assetCount];
                Game.assetIds[0] = 75;
                Game.assetSlots[0] = 7;
                Game.assetIds[1] = 76;
                Game.assetSlots[1] = 6;
                Game.assetIds[2] = 77;
                Game.assetSlots[2] = 8;
                Game.assetIds[3] = 78;
                Game.assetSlots[3] = 4;
                Game.assetIds[4] = 79;
                Game.assetSlots[4] = 5;
                Game.assetIds[5] = 80;
                Game.assetSlots[5] = 2;
                Game.assetIds[6] = 81;
                Game.assetSlots[6] = 2;
                Game.assetIds[7] = 82;
                Game.assetSlots[7] = 1;
                Game.assetIds[8] = 87;
                Game.assetSlots[8] = 1;
                Game.assetIds[9] = 88;
                Game.assetSlots[9] = 1;
                Game.assetIds[10] = 89;
                Game.assetSlots[10] = 1;
                Game.assetIds[11] = 90;
                Game.assetSlots[11] = 0;
                Game.assetIds[13] = 93;
                Game.assetSlots[13] = 1;
                int stageTextId = -1;
                // A special stage, or game mode 1 past its first step, always uses text 31. A
                // category outside 0 to 5 leaves stageTextId at -1, and slot 14 keeps its
                // default 0.
                if (!Game.specialStage && (Game.gameMode != 1 || Game.gameModeStep == 0)) {
                    // The text ids do not follow the category order: category 3 gives 32 and
                    // category 4 gives 27, so the chain is not the same as 28 plus the category.
                    if (Game.category == 0) {
                        stageTextId = 28;
                    } else if (Game.category == 1) {
                        stageTextId = 29;
                    } else if (Game.category == 2) {
                        stageTextId = 30;
                    } else if (Game.category == 3) {
                        stageTextId = 32;
                    } else if (Game.category == 4) {
                        stageTextId = 27;
                    } else if (Game.category == 5) {
                        stageTextId = 26;
                    }
                } else {
                    stageTextId = 31;
                }
                if (stageTextId != -1) {
                    Game.assetIds[14] = stageTextId;
                    Game.assetSlots[14] = 1;
                }
                // stageReady is cleared before loadTextResources runs, once per level entry.
                Game.stageReady = false;
                Game.loadTextResources();
            }
        }
        if (action == 1) {
            if (Game.getState() == 61) {
                // Key bit 0x1000 is tested here only while state 61 is loading.
                if ((Game.keysPressed & 0x1000) != 0) {
                    // ANDing with -2 clears only bit 0 of flags, and the other bits are kept.
                    Game.flags &= -2;
                }
            }
            // nextState runs on the first update in which loadStep returns true, so loading spans
            // as many updates as loadStep takes.
            if (Game.loadStep()) {
                Game.nextState();
            }
        }
        if (action == 2) {
            Game.sprites[1].setPalette(103);
            Game.paintLoading(Game.graphics);
        }
        if (action == 3) {
            // Whichever branch is taken, lastCategory ends equal to Game.category, because the
            // assignment is skipped only when the two are already equal.
            if (currentState == 6 || lastCategory != Game.category || (currentState >= 8 && currentState <= 12)) {
                lastCategory = Game.category;
            }
            Sprite.freeCache();
        }
    }

    /**
     * Releases level resources before returning to the menus. Entry calls Game.initMenuResources.
     * When the state recorded by stateLoadResources is 6, or the category changed since the last
     * load, it clears each stage sprite's image and then drops stageSprites and backgroundRes, so
     * the next load rebuilds them. The sprite cache is freed in either case. Updates wait on
     * frameCounter and advance on the sixth.
     */
    public static final void stateUnloadResources(int action) {
        if (action == 0) {
            Game.initMenuResources();
            if (currentState == 6 || lastCategory != Game.category) {
                // The null test sits in the loop condition, so a null stageSprites skips the loop.
                // Null entries inside the array are skipped as well.
                for (int i = 0; Game.stageSprites != null && i < Game.stageSprites.length; i++) {
                    if (Game.stageSprites[i] != null) {
                        Game.stageSprites[i].image = null;
                    }
                }
                Game.stageSprites = null;
                Game.backgroundRes = null;
            }
            Sprite.freeCache();
            frameCounter = 0;
        }
        if (action == 1 && frameCounter++ >= 5) {
            Game.nextState();
        }
    }

    /**
     * Moves straight on: entry calls nextState, and the other actions do nothing.
     */
    public static final void stateNext(int action) {
        if (action == 0) {
            Game.nextState();
        }
    }

    /**
     * Sets the three prompt text ids to 215, 216 and 217, which runTimedScreen draws. It then
     * waits until Game.loadIndex reaches Game.loadStepCount before moving on; loadIndex restarts
     * at 0 whenever stateLoadResources is entered.
     */
    public static final void stateLoadFontAndText(int action) {
        if (action == 0) {
            System.out.println("STATE_LOAD_FONT_AND_TEXT");
            firstTextId = 215;
            secondTextId = 216;
            thirdTextId = 217;
        }
        if (action == 1 && Game.loadIndex == Game.loadStepCount) {
            Game.nextState();
        }
    }

    /**
     * Routes the first start, using save byte 19 as the launch marker. A stored 1 queues state 6
     * with menuSelection 3. Otherwise the byte is set and saved at once, the prompt text ids are
     * set, and states 55, 3, 61 and 6 are queued. Either way nextState runs during entry.
     */
    public static final void stateFirstLaunch(int action) {
        if (action == 0) {
            if (Game.getSaveByte(19) == 1) {
                Game.pushState(6, true);
                Game.menuSelection = 3;
            } else {
                // The marker is written and saved before anything else, so a later launch takes
                // the first branch even if this one ends early.
                Game.setSaveByte(19, 1);
                Game.writeSave(true);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.pushState(55, false);
                Game.pushState(3, true);
                Game.pushState(61, true);
                Game.pushState(6, false);
            }
            Game.nextState();
        }
    }

    /**
     * Shows the two-option prompt on a first launch. When byte 19 is already 1, it restores
     * menuCursor from byte 20 and queues the same states as stateFirstLaunch, except that 55 is
     * pushed with true. Otherwise updates move menuCursor between 0 and 1. A press in 0x40020
     * stores the cursor in byte 20, saves, queues 42 and moves on.
     */
    public static final void stateSoundPrompt(int action) {
        if (action == 0) {
            if (Game.getSaveByte(19) == 1) {
                Game.menuCursor = Game.getSaveByte(20);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.pushState(55, true);
                Game.pushState(3, true);
                Game.pushState(61, true);
                Game.pushState(6, false);
                Game.nextState();
            } else {
                Game.menuCursor = 0;
                Game.setSoftKeys(-5, -3);
                Game.setCommands(309, -3, -5);
            }
        }
        if (action == 1 && (Game.keysPressed | Game.keysHeld) != 0) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.flags &= -2;
            }
            if ((Game.keysPressed & 0x4004) != 0) {
                // The cursor is clamped, not wrapped: moving up from 0 or down from 1 leaves it
                // where it is.
                Game.menuCursor = Game.menuCursor - 1;
                if (Game.menuCursor < 0) {
                    Game.menuCursor = 0;
                }
            }
            if ((Game.keysPressed & 0x20100) != 0) {
                Game.menuCursor = Game.menuCursor + 1;
                if (Game.menuCursor > 1) {
                    Game.menuCursor = 1;
                }
            }
            if ((Game.keysPressed & 0x40020) != 0) {
                Game.setSaveByte(20, Game.menuCursor);
                Game.writeSave(true);
                Game.pushState(42, true);
                Game.nextState();
            }
        }
        // Painting happens only while byte 19 is 0, the case in which entry stays on this screen.
        if (action == 2 && Game.getSaveByte(19) == 0) {
            Game.graphics.setClip(0, 0, 240, 320);
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, 240, 320);
            int top;
            // The block holds two option lines of one and a half baselines each, plus four
            // baselines, centred in the 320-pixel screen. With a 10-pixel baseline it is (10 + 5)
            // * 2 + 40 = 70 pixels high and starts at (320 - 70) / 2 = 125.
            top = (320 - ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()
                    + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2) * 2
                    + 4 * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition())) / 2;
            // boxBottom is the end of the block, 195 in the same example, and paintGradient fills
            // from top down to it.
            int boxBottom = top + ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()
                    + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2) * 2
                    + 4 * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition());
            Game.paintGradient(Game.category, top, boxBottom);
            int textY = top + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition();
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawWrapped(Game.graphics, Game.strings[63], 120,
                    textY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 240, 157, 0, true);
            // The first option sits two baselines below textY: with top 125 and a 10-pixel
            // baseline, textY is 135 and optionY is 155. The highlight bar moves down one and a
            // half baselines per cursor step and starts one pixel above the text.
            int optionY = textY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 2;
            Game.graphics.setColor(11250603);
            // highlight bar behind the selected option
            Game.graphics.fillRect(0,
                    optionY + Game.menuCursor
                    * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2)
                    - 1, 240, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 5);
            Game.sprites[1].drawString(Game.graphics, Game.strings[48], 120, optionY, 17);
            // The second option is one and a half baselines lower, at 170 in the example, matching
            // the step of the highlight bar.
            int secondOptionY = optionY
                    + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2);
            Game.sprites[1].drawString(Game.graphics, Game.strings[58], 120, secondOptionY, 17);
            Game.endText();
        }
    }

    /**
     * Chooses the start-up path from save bytes 19 and 945. With both at 1, sound and vibration
     * are restored from bytes 946 and 947, menuCursor from byte 20, and states 3, 61 and 6 are
     * queued. With only byte 19 set, the prompt text ids are set and 55 is queued before 3, 61 and
     * 6. With neither set, state 43 is queued. Paint fills the screen white.
     */
    public static final void stateStartup(int action) {
        if (action == 0) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.flags &= -2;
            }
            if (Game.getSaveByte(19) == 1 && Game.getSaveByte(945) == 1) {
                // A stored 1 turns the setting on; any other value turns it off. runTimedScreen
                // writes these bytes together with byte 945.
                Game.soundOn = Game.getSaveByte(946) == 1;
                Game.vibrationOn = Game.getSaveByte(947) == 1;
                Game.menuCursor = Game.getSaveByte(20);
                Game.pushState(3, false);
                Game.pushState(61, true);
                Game.pushState(6, false);
                Game.nextState();
            } else if (Game.getSaveByte(19) == 1) {
                Game.menuCursor = Game.getSaveByte(20);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.pushState(55, false);
                Game.pushState(3, false);
                Game.pushState(61, true);
                Game.pushState(6, false);
                Game.nextState();
            } else {
                Game.pushState(43, false);
                Game.nextState();
            }
        }
        if (action == 2) {
            Game.graphics.setColor(16777215);
            Game.graphics.setClip(0, 0, 240, 320);
            Game.graphics.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Calls nextState before clearing the images. Both fields are null by the time entry returns,
     * even though the state has already moved on.
     */
    public static final void stateFreeSplash(int action) {
        if (action == 0) {
            Game.nextState();
            splashImage = null;
            logoImage = null;
        }
    }

    /**
     * Shows the logo, then moves on after about a second or a key press. Entry loads /glogo.png,
     * keeps elapsed milliseconds in Game.work[0], and sets Promo.enabled from the URL-MOREGAMES
     * property. Updates add frameTime and load /splash.png lazily during the first second. They
     * call nextState once the time passes 1000 ms or a key bit in 0x40020 is pressed. Paint fills
     * the screen white and centres the logo at 120, 160.
     */
    public static final void stateSplash(int action) {
        if (action == 0) {
            try {
                logoImage = Image.createImage("/glogo.png");
            } catch (IOException iOException) {
                // A failed load only prints the trace. logoImage stays null, and paint then skips
                // the logo.
                iOException.printStackTrace();
            }
            Game.work = new int[1];
            Game.work[0] = 0;
            Game.graphics.setClip(0, 0, 240, 320);
            Game.setCommands(309, -3, -5);
            Promo.enabled = true;
            // The promo entry stays enabled unless the property is missing or equals DEL;
            // compareTo returns 0 only for equal strings.
            if (GloftMBRC.instance.getAppProperty("URL-MOREGAMES") == null
                    || GloftMBRC.instance.getAppProperty("URL-MOREGAMES").compareTo("DEL") == 0) {
                Promo.enabled = false;
            }
        }
        if (action == 1) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.flags &= -2;
            }
            Game.work[0] += Game.frameTime;
            if (Game.work[0] <= 1000 && (Game.keysPressed & 0x40020) == 0) {
                // The image is fetched once. If loading throws, splashImage stays null and the
                // next update within the first second tries again.
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/splash.png");
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
            } else {
                Game.work[0] += Game.frameTime;
                if (Game.work[0] > 1000 || (Game.keysPressed & 0x40020) != 0) {
                    Game.nextState();
                }
            }
        }
        if (action == 2) {
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(0, 0, 240, 320);
            Game.graphics.setClip(0, 0, 240, 320);
            Game.sprites[1].setPalette(6);
            if (logoImage != null) {
                Game.graphics.drawImage(logoImage, 120, 160, 3);
            }
            Game.endText();
        }
    }

  // ---- GameState.2 ----
    public static boolean inMenu;
    public static String[] menuLabels;
    public static int soundChoice;
    static int loadedCategory;
    static int nextStateAfterPick;
    static int slideOffset;
    static int carouselIndex;
    static int selectedEntry;
    static int altIndex;

    /** Runs one phase of the screen: 0 = enter, 1 = update, 2 = draw. */
    public static final void stateTitle(int step) {
        // Game.work[0] counts milliseconds since entry. A soundChoice of 1, stored by
        // runTimedScreen when the second option was picked, turns sound off before the title sound
        // is requested.
        if (step == 0) {
            Game.work = new int[1];
            Game.work[0] = 0;
            if (soundChoice == 1)
                Game.soundOn = false;
            Game.graphics.setClip(0, 0, 240, 320);
            Game.playSound(0);
            Game.setCommands(309, -5, -3);
        }
        if (step == 1) {
            if ((Game.keysPressed & 0x1000) != 0)
                Game.flags &= ~1;
            Game.work[0] += Game.frameTime;
            // Leave after the timeout or when the key is pressed
            if (Game.work[0] > 3000 || (Game.keysPressed & 0x2000) != 0) {
                Game.stopSound();
                Game.pushState(6, true);
                Game.nextState();
            }
        }
        if (step != 2)
            return;
        Game.graphics.setClip(0, 0, 240, 320);
        Game.icons[0].paintFrame(Game.graphics, 0, 120, 160, 0, 0, 0);
        Game.sprites[1].setPalette(6);
        ++fadeFrames;
        Game.drawKeyHint(Game.sprites[1], 120, 264, 17);
    }

    /** Reloads the gradient sprites when the category has changed. */
    static final void updateBackground() {
        // Sprites are only reloaded when the category differs from the one cached in loadedCategory.
        if (Game.category != loadedCategory) {
            // A three-slot backgrounds array is created only when none exists. Layer 0 is replaced
            // with resource 20, tinted by the category palette, on every reload.
            if (Game.backgrounds == null)
                Game.backgrounds = new Sprite[3];
            Game.backgrounds[0] = new Sprite(Game.loadResource(20, true), 0);
            Game.backgrounds[0].setPalette(Game.category);
            System.out.println(new StringBuffer().append("timer_gradient la starea ").append(Game.runningState()).toString());
            // In running state 6 or 101 only layer 0 is reloaded. Other states also reload layers
            // 1 and 2 from resources 21 and 22 and start their animation.
            if (Game.runningState() != 6 && Game.runningState() != 101) {
                Game.backgrounds[1] = new Sprite(Game.loadResource(21, true), 0);
                Game.backgrounds[2] = new Sprite(Game.loadResource(22, true), 0);
                Game.backgrounds[1].play(1, true);
                Game.backgrounds[2].play(1, true);
            }
            // The cache is updated only after a reload. Because loadedCategory starts at 0, a
            // first call while the category is 0 loads nothing and leaves backgrounds as it is.
            loadedCategory = Game.category;
        }
    }

    /** Maps ids 15..34 to groups of four (0..4); anything else gives 6. */
    static final int categoryOf(int entry) {
        // Each group of four consecutive ids maps to one category, the same as (entry - 15) / 4:
        // 24 gives 2 and 34 gives 4. Ids outside 15 to 34, such as 13 or 140, give 6, which the
        // stateMainMenu paint treats like 0 when choosing the header.
        switch (entry) {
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
     * Turns carouselIndex 0 to 5 into slots 2, 3, 4, 5, 0, 1; index 3 gives 5. pickRotation treats
     * slot 5 as a random pick and uses every other slot directly as a category. The carousel paint
     * centres the icon of this slot.
     */
    static final int rotationCategory() {
        return (carouselIndex + 2) % 6;
    }

    /** Picks the category for the current slot; slot 5 picks a random category and difficulty. */
    static final void pickRotation() {
        // nextStateAfterPick records where backing out of the difficulty menu returns to: 2 after
        // a random pick and 10 after picking a category.
        int rotationSlot = rotationCategory();
        if (rotationSlot == 5) {
            nextStateAfterPick = 2;
            // Masking with 0xffff keeps the random value non-negative before the modulo, so the
            // category is 0 to 4.
            Game.category = (Game.random.nextInt() & 0xffff) % 5;
            // Four bits per category mark which difficulties are allowed
            int nibble = Game.getSaveInt(691) >> Game.category * 4 & 0xf;
            // Stage values are drawn until one has its bit set in the unlock nibble. With a nibble
            // of 5 (binary 0101), only stages 0 and 2 can come out.
            do {
                Game.stage = (Game.random.nextInt() & 0xffff) % 4;
            } while ((nibble & 1 << Game.stage) == 0);
            Game.texts[1] = Game.strings[82];
            // work[2] is 1 after a random pick and 0 after a direct one. A direct pick goes to the
            // stage list (sub-state 10) instead of straight to the difficulty menu.
            Game.work[2] = 1;
            // This gives ids 15 to 34, which is the range categoryOf maps back to the category. For
            // example, category 2 with difficulty 1 gives 24, which is group 2.
            selectedEntry = 15 + Game.category * 4 + Game.stage;
            Game.nextSubState = 12;
        } else {
            nextStateAfterPick = 10;
            Game.category = rotationSlot;
            Game.work[2] = 0;
            Game.nextSubState = 10;
        }
        // The background follows the new category at once, since updateBackground reloads whenever
        // the category differs from the cached one.
        updateBackground();
    }

    /**
     * Starts the daily flow. altIndex -1 makes stateDailyIntro show its title before nextAltStage
     * starts the first level, and state 101 is queued before moving on.
     */
    static final void startDaily() {
        Game.dailyMode = true;
        altIndex = -1;
        Game.gameType = 0;
        Game.pushState(101, false);
        Game.nextState();
    }

    /** Draws the menu rows starting at startY; locked rows get an extra marker. */
    static final void drawRows(int startY, int selectedColor, int count) {
        // Rows are 30 pixels apart. The selected row's bar uses selectedColor and the others use
        // colour 5. The label is centred in a 26-pixel cell: with a 10-pixel baseline the text
        // sits at y + (26 - 10) / 2 + 1 - 3 = y + 6. A locked row also gets icon frame 30 at x
        // 215.
        int y = startY;
        Game.sprites[1].setPalette(6);
        for (int i = 0; i < count; i++) {
            if (i == Game.menuIndex)
                Game.drawBar(200, y + 2 + 1, selectedColor, true);
            else
                Game.drawBar(200, y + 2 + 1, 5, false);
            Game.sprites[1].drawString(Game.graphics, Game.texts[4 + i], 95, y + (26 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 1 - 3, 20);
            // A row counts as locked when bit i of menuMask is clear.
            if ((Game.menuMask & 1 << i) != 1 << i)
                Game.icons[0].paintFrame(Game.graphics, 30, 215, y + 2 - 3, 0, 0, 0);
            y += 30;
        }
    }

  // ---- GameState.3 ----
   static boolean leftChosen;
   static boolean hintShown;
   static boolean rotationChosen;
   static int lastTestPercent;
   static boolean dailyTrainingDue;
   static int sequenceIndex;
   public static int creditsFrame;
   static boolean confirmPending;
   public static boolean inCard;
   public static int selectedIndex;
   static boolean inputReady;
   public static int timeAccumulator;
   static int cheatProgress;
   /**
    * Progress value that completes the cheat sequence; it equals the last entry of cheatMasks.
    */
   static int cheatComplete = 15;
   /**
    * Added to the computed level in stateDailyResults and changed there with cheat keys. It is
    * reset to 0 when that screen is entered.
    */
   public static int levelCheatOffset;
   /**
    * Paints left for the cheat on or off message in the main menu. Each paint lowers it by one, so
    * the message lasts ten paints.
    */
   static int cheatMessageTimer = 0;
   /**
    * Unlock masks for the left and right lists, read from save bytes 695 and 696 in main menu
    * sub-state 2. A zero blocks that side, and the value is passed to initMenu in sub-state 8.
    */
   static int leftAvailable;
   static int rightAvailable;
   public static int timerValue;
   public static int elapsed;
   static int[] activeGroupStates;
   public static int[] recordsCursor;
   /**
    * Step s of the cheat sequence needs key bit cheatKeys[s] while the progress, masked by
    * cheatMasks[s], equals cheatMasks[s-1]; it then sets progress to cheatMasks[s]. The masks 0,
    * 1, 3, 7 and 15 thus record 0 to 4 completed steps. The loop reads both tables from index 1.
    */
   static int[] cheatKeys = new int[]{2, 2, 8, 64, 512};
   static int[] cheatMasks = new int[]{0, 1, 3, 7, 15};
   public static String[] messages;
   public static GameObject[] objects;
   public static String[] recordsLabels;
   public static int[] scores;

   /**
    * Runs one step of this menu. Phase 0 resets the menu once, phase 1 advances the state machine
    * keyed by Game.nextSubState, and phase 2 draws the current state.
    */
   public static final void stateMainMenu(int phase) {
      if (phase == 0) {
         // Entry resets the menu: fresh work and texts arrays, nextSubState 0, and the advisor
         // restarted at 30, 480 and moving to 30, 270. Game mode and the daily and test flags are
         // cleared. backgrounds[0] must already exist, because its palette is set here.
         Game.popupActive = false;
         Game.backgrounds[0].setPalette(0);
         Game.work = new int[3];
         Game.texts = new String[13];
         Game.nextSubState = 0;
         // Category 6 is outside the five real categories, and paint draws the category 0
         // background for it. Setting lastCategory to 6 as well makes the next level load with a
         // category of 0 to 4 reload backgrounds.
         Game.category = 6;
         lastCategory = 6;
         Game.setSoftKeys(-5, -3);
         Game.setCommands(309, -3, -5);
         Game.updateClock();
         Game.advisorLocked = false;
         Game.resetAdvisor();
         Game.setAdvisorPosition(245, 300);
         Game.setAdvisorStart(30, 480);
         Game.setAdvisorTarget(30, 270);
         Game.queueAdvisorAnim(0, 1);
         Game.queueAdvisorAnim(3, 1);
         Game.queueAdvisorAnim(0, 0);
         Game.startAdvisor();
         Game.setAdvisorFont(Game.sprites[1], 107);
         Game.dailyMode = false;
         Game.mode = 0;
         Game.testMode = false;
         hintShown = false;
      }

      if (phase == 1) {
         // This test runs before subState is refreshed, so it checks the sub-state from the
         // previous update.
         if ((Game.keysPressed & 4096) != 0 && Game.subState == 1) {
            // Clearing bit 0 of flags (the AND with -2) is the only effect of key bit 4096 on
            // the main menu.
            Game.flags &= -2;
         }

         // subState takes the state chosen on the previous frame, so a case that sets nextSubState
         // only takes effect on the next call.
         Game.subState = Game.nextSubState;
         Game.updateAdvisor();
         Game.updateInput();
         switch(Game.subState) {
         case 0: {
            Game.setSoftKeys(-5, -3);
            Game.setCommands(309, -3, -5);
            // Reads a record of six bytes per slot, indexed by saveBytes[685]. For example, slot 2
            // reads saveBytes[631 + 12 + 5] = saveBytes[648].
            Game.lastLevel = Game.saveBytes[631 + Game.saveBytes[685] * 6 + 5];
            // Six rows when Promo is disabled, seven otherwise. The mask is 2047 (eleven set bits)
            // once byte 809 is 1, else 2041, which is 2047 with bits 1 and 2 cleared.
            Game.initMenu(0, 7 - (Promo.enabled ? 0 : 1), 0, Game.getSaveByte(809) == 1 ? 2047 : 2041);
            int row = 0;
            // Main menu rows fill texts from index 4 in display order. The row count must match
            // the count passed to initMenu above.
            Game.texts[4 + row++] = Game.strings[20];
            Game.texts[4 + row++] = Game.strings[25];
            Game.texts[4 + row++] = Game.strings[26];
            if (Promo.enabled) {
               Game.texts[4 + row++] = Game.strings[329];
            }

            Game.texts[4 + row++] = Game.strings[29];
            Game.texts[4 + row++] = Game.strings[34];
            // The last row does not advance the counter, so the rows end at texts[9] or
            // texts[10].
            Game.texts[4 + row] = Game.strings[309];
            // texts[2] keeps the placeholder that sub-state 10 copies into locked stage rows.
            Game.texts[2] = Game.strings[341];
            // work[0] is the first list row shown in paint. Its lowest value is 2, because rows 0
            // and 1 are drawn as the two large buttons.
            Game.work[0] = 2;
            Game.showAdvisor(false);
            // While returnFlag is 3 or 4, the menu is skipped and screen 12 is opened
            // instead.
            if (Game.returnFlag != 3 && Game.returnFlag != 4) {
               // The greeting (state 14) is shown once, only on first launch while saveBytes[732]
               // is 0. Clearing showWelcome keeps it from showing again.
               if (Game.showWelcome && Game.saveBytes[732] == 0) {
                  Game.nextSubState = 14;
                  Game.texts[3] = Game.welcomeText();
                  // work[1] acts as a one-shot flag for state 14.
                  Game.work[1] = 0;
                  Game.showWelcome = false;
               } else {
                  Game.nextSubState = 1;
               }
            } else {
               Game.openScreen(12);
            }

            Game.advisorFrame = 0;
            break;
         }
         case 1: {
            // A secret key sequence toggles the cheat mode
            if ((Game.keysPressed | Game.keysHeld) != 0) {
               // Each update tries the four steps in order. A key that does not match the next
               // step leaves the progress as it is. At progress 3, for example, only key bit 64
               // can advance it, to 7; pressing anything else neither advances nor resets it.
               for(int step = 1; step <= 4; ++step) {
                  if (((Game.keysPressed | Game.keysHeld) & cheatKeys[step]) != 0 && (cheatProgress & cheatMasks[step]) == cheatMasks[step - 1]) {
                     cheatProgress = cheatMasks[step];
                     if (cheatProgress == cheatComplete) {
                        // Completing the sequence flips cheatEnabled but writes the same unlock
                        // values both times. saveInt 691 becomes -1, setting every category's four
                        // bits; bytes 695 and 696 open both lists; byte 809 marks the first trial
                        // as done; and bytes 733 to 736 are set to 15.
                        Game.cheatEnabled = !Game.cheatEnabled;
                        Game.setSaveInt(691, -1);
                        Game.setSaveByte(695, 255);
                        Game.setSaveByte(696, 255);
                        Game.setSaveByte(809, 1);
                        Game.initMenu(0, 7 - (Promo.enabled ? 0 : 1), 0, 2047);

                        for(int slot = 0; slot < 4; ++slot) {
                           Game.setSaveByte(733 + slot, 15);
                        }

                        cheatProgress = 0;
                        cheatMessageTimer = 10;
                     }
                  }
               }
            }

            // Menu rows are mapped to fixed option numbers. Without Promo, rows from 3 on shift up
            // by one, so row 3 (strings[29]) acts as option 4 and the last row as option 6.
            int option = Game.menuIndex;
            if (!Promo.enabled && option >= 3) {
               ++option;
            }

            // While pendingAction is set, the selection only returns to state 0 and clears pendingAction.
            if (pendingAction > 0) {
               // pendingAction is left by stateConfirm: 2 when the dialog was confirmed and 1 when
               // it was backed out of. Option 6 then clears confirmPending; only a confirm also
               // clears flag bit 0 and stops sound.
               if (option == 6) {
                  confirmPending = false;
               }

               if (pendingAction == 2 && option == 6) {
                  Game.flags &= -2;
                  Game.stopSound();
               }

               Game.nextSubState = 0;
               pendingAction = 0;
               Game.setSoftKeys(-5, -3);
               Game.setCommands(309, -3, -5);
            } else {
               if (Game.menuConfirmed()) {
                  if (option != 3) {
                     Game.playSound(3);
                  }

                  if (option == 0) {
                     // Once byte 809 is 1, option 0 goes to the daily or trial chooser (sub-state
                     // 4). Before that, an incomplete profile (an empty name, byte 13 still 2, or
                     // year 1900) sends it to sub-state 15, and a complete profile starts the
                     // daily flow directly.
                     if (Game.getSaveByte(809) == 1) {
                        Game.nextSubState = 4;
                     } else if (Game.getSaveString(7).length() == 0 || Game.getSaveByte(13) == 2 || Game.getSaveShort(14) == 1900) {
                        Game.nextSubState = 15;
                        Game.advisorFrame = 0;
                        Game.setSoftKeys(-5, -5);
                        Game.setCommands(-5, -5, -5);
                     } else {
                        startDaily();
                     }
                  } else if (option == 1) {
                     Game.playSound(3);
                     // Option 1 sets gameType 1 and opens the question between the carousel and
                     // the two lists (sub-state 6).
                     Game.gameType = 1;
                     Game.nextSubState = 6;
                  } else if (option == 2) {
                     // Option 2 queues state 1000 and moves on.
                     Game.pushState(1000, true);
                     Game.nextState();
                  } else if (option == 3) {
                     if (Promo.enabled) {
                        Game.stopSound();

                        try {
                           // Any exception from platformRequest is swallowed, so a failed request
                           // leaves the menu as it was.
                           GloftMBRC.instance.platformRequest(GloftMBRC.instance.getAppProperty("URL-MOREGAMES"));
                        } catch (Exception e) {
                        }
                     }
                  } else if (option == 4) {
                     Game.stopSound();
                     Game.openScreen(12);
                     Game.advisorFrame = 0;
                  } else if (option == 5) {
                     Game.stopSound();
                     Game.openScreen(10);
                  } else if (option == 6) {
                     Game.stopSound();
                     Game.flags &= -2;
                     Game.stopSound();
                  }
               }
            }
            break;
         }
         case 2:
            // Sub-state 2 sets up the left or right choice, or the carousel when rotationChosen is
            // set, and moves to sub-state 3 on the next update.
            Game.category = 0;
            updateBackground();
            // leftChosen is cleared before the title is chosen, so without a save the title is
            // strings[624].
            leftChosen = false;
            Game.advisorFrame = 0;
            Game.showAdvisor(true);
            if (rotationChosen) {
               Game.setAdvisorText("", Game.strings[622]);
            } else if (leftChosen) {
               Game.setAdvisorText("", Game.strings[623]);
            } else {
               Game.setAdvisorText("", Game.strings[624]);
            }

            Game.nextSubState = 3;
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            // The availability masks are read each time the choice is shown, so unlocks written
            // while in the menu take effect on the next visit.
            leftAvailable = Game.getSaveByte(695);
            rightAvailable = Game.getSaveByte(696);
            Game.advisorFrame = 0;
            break;
         case 3:
            if (rotationChosen) {
               // Game.mode records the path taken: 0 for the carousel, 1 for the left list and 2
               // for the right. When stateHelp is opened over the pause menu, it reads this value
               // to start on the matching entry.
               Game.mode = 0;
            } else {
               Game.mode = leftChosen ? 1 : 2;
            }

            if (Game.softKeyAction == 1) {
               Game.nextSubState = 6;
            } else if (rotationChosen) {
               // Each key mask combines two bits, for example 65600 = 65536 | 64. The carousel
               // wraps over 0–5. slideOffset starts the slide offset roughly one icon spacing (46
               // px) away.
               if ((Game.keysPressed & 65600) != 0) {
                  // carouselIndex wraps in both directions over 0 to 5.
                  if (++carouselIndex > 5) {
                     carouselIndex = 0;
                  }

                  slideOffset = 47;
                  Game.playSound(1);
               } else if ((Game.keysPressed & 32784) != 0) {
                  slideOffset = -47;
                  --carouselIndex;
                  if (carouselIndex < 0) {
                     carouselIndex = 5;
                  }

                  Game.playSound(1);
               } else {
                  // slideOffset jumps to 47 or -47 and is halved on each update without a move.
                  // The +1 on negative values is needed because an arithmetic shift of -1 stays
                  // -1. With it, -47 goes -23, -11, -5, -2, 0, and 47 goes 23, 11, 5, 2, 1, 0.
                  slideOffset >>= 1;
                  if (slideOffset < 0) {
                     ++slideOffset;
                  }
               }

               if ((Game.keysPressed & 262176) != 0) {
                  Game.playSound(3);
                  pickRotation();
               }
            } else if ((Game.keysPressed & 32784) != 0 && leftAvailable != 0) {
               leftChosen = true;
               Game.setAdvisorText("", Game.strings[623]);
            } else if ((Game.keysPressed & 65600) != 0 && rightAvailable != 0) {
               leftChosen = false;
               Game.setAdvisorText("", Game.strings[624]);
            } else if ((Game.keysPressed & 262176) != 0) {
               // Choosing the left side (leftChosen) selects firstGroupStates, which state 8 pairs
               // with leftAvailable.
               if (leftChosen) {
                  activeGroupStates = firstGroupStates;
               } else {
                  activeGroupStates = secondGroupStates;
               }

               Game.nextSubState = 8;
               Game.playSound(3);
            }
            break;
         case 4: {
            Game.initMenu(0, 2, 0, 255);
            Game.texts[4] = Game.strings[650];
            Game.texts[5] = Game.strings[651];
            Game.advisorFrame = 0;
            Game.showAdvisor(true);
            Game.setAdvisorStart(30, 270);
            Game.setAdvisorText("", Game.strings[649]);
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.nextSubState = 5;
            Game.mode = 0;
            byte slot = Game.getSaveByte(715);
            // lastTestPercent is 100 minus the mean of the two newest trial bytes. + binds tighter
            // than >>, so stored values 40 and 60 give 100 - 50 = 50.
            lastTestPercent = 100 - (Game.getSaveByte(697 + slot) + Game.getSaveByte(706 + slot) >> 1);
            Game.advisorFrame = 0;
            break;
         }
         case 5:
            if (Game.menuConfirmed()) {
               Game.playSound(3);
               if (Game.soundOn) {
                  try {
                     // With sound on, the update thread sleeps half a second after the confirm
                     // sound, before the state changes.
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }

               // Row 0 starts a practice round with category -1 and queues state 7. Row 1 starts
               // the trial: sequenceIndex -1 makes stateTrainingSequence read pair 0 first. It
               // also clears the totals at 717 and 722 and the bytes at 716 and 721, which
               // stateTestResults reads later.
               if (Game.menuIndex == 0) {
                  Game.gameType = 0;
                  Game.category = -1;
                  Game.configureRound(1, 60);
                  Game.pushState(7, false);
                  Game.nextState();
               } else {
                  Game.gameType = 0;
                  sequenceIndex = -1;
                  Game.configureRound(1, 60);
                  Game.testMode = true;
                  Game.setSaveInt(717, 0);
                  Game.setSaveByte(716, 0);
                  Game.setSaveInt(722, 0);
                  Game.setSaveByte(721, 0);
                  Game.pushState(100, true);
                  Game.nextState();
               }
            } else if (Game.softKeyAction == 1) {
               Game.nextSubState = 0;
            }
            break;
         case 6:
            Game.initMenu(0, 2, 0, 255);
            Game.texts[4] = Game.strings[618];
            Game.texts[5] = Game.strings[619];
            Game.showAdvisor(true);
            Game.setAdvisorStart(30, 270);
            Game.setAdvisorText("", Game.strings[649]);
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.nextSubState = 7;
            Game.mode = 0;
            Game.advisorFrame = 0;
            break;
         case 7:
            if (Game.menuConfirmed()) {
               // Row 0 picks the carousel and row 1 the left and right lists; both continue at
               // sub-state 2.
               rotationChosen = Game.menuIndex == 0;
               Game.nextSubState = 2;
               Game.playSound(3);
            } else if (Game.softKeyAction == 1) {
               Game.nextSubState = 0;
            }
            break;
         case 8: {
            Game.nextSubState = 8;
            // The unlock mask passed to initMenu comes from the chosen side, found by comparing
            // array references.
            Game.initMenu(0, activeGroupStates.length, 0, activeGroupStates == firstGroupStates ? leftAvailable : rightAvailable);

            for(int row = 0; row < activeGroupStates.length; ++row) {
               // Level ids start at 15, so id 15 maps to strings[0].
               Game.texts[4 + row] = Game.strings[0 + (activeGroupStates[row] - 15)];
            }

            Game.showAdvisor(true);
            Game.setAdvisorStart(30, 270);
            Game.setAdvisorText("", Game.strings[79]);
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.category = 0;
            updateBackground();
            Game.nextSubState = 9;
            Game.advisorFrame = 0;
            break;
         }
         case 9:
            if (Game.menuConfirmed()) {
               Game.playSound(3);
               int option = Game.menuIndex;
               Game.nextSubState = 12;
               // The category comes from categoryOf and the stage from the id's position in its
               // group of four, so the chosen id is what selectedEntry holds for sub-state 13.
               Game.category = categoryOf(activeGroupStates[option]);
               selectedEntry = activeGroupStates[option];
               // For example, selectedEntry 22 gives (22 - 15) % 4 = 3.
               Game.stage = (selectedEntry - 15) % 4;
               updateBackground();
            } else if (Game.softKeyAction == 1) {
               Game.nextSubState = 2;
            }
            break;
         case 10: {
            // Each category owns four bits of saveInt 691; category 2 reads bits 8 to 11. Rows
            // whose bit is clear keep the placeholder text.
            int unlocked = Game.getSaveInt(691) >> Game.category * 4 & 15;
            Game.initMenu(0, 4, 0, unlocked);
            // Locked rows show the placeholder set in state 0 (strings[341]).
            Game.texts[4] = Game.texts[2];
            Game.texts[5] = Game.texts[2];
            Game.texts[6] = Game.texts[2];
            Game.texts[7] = Game.texts[2];
            if ((unlocked & 1) != 0) {
               Game.texts[4] = Game.strings[Game.category * 4 + 0];
            }

            if ((unlocked & 2) != 0) {
               Game.texts[5] = Game.strings[Game.category * 4 + 0 + 1];
            }

            if ((unlocked & 4) != 0) {
               Game.texts[6] = Game.strings[Game.category * 4 + 0 + 2];
            }

            if ((unlocked & 8) != 0) {
               Game.texts[7] = Game.strings[Game.category * 4 + 0 + 3];
            }

            Game.showAdvisor(true);
            Game.setAdvisorStart(30, 270);
            // The advisor shows strings[79] when stages 0 to 2 are all unlocked and strings[187]
            // otherwise; bit 3 does not affect the choice.
            Game.setAdvisorText("", Game.strings[(unlocked & 7) == 7 ? 79 : 187]);
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.nextSubState = 11;
            Game.advisorFrame = 0;
            break;
         }
         case 11:
            if (Game.menuConfirmed()) {
               Game.playSound(3);
               Game.stage = Game.menuIndex;
               Game.texts[1] = Game.texts[4 + Game.stage];
               // selectedEntry is rebuilt from the category and row; category 1 with row 2 gives
               // 15 + 4 + 2 = 21.
               selectedEntry = 15 + Game.category * 4 + Game.stage;
               Game.nextSubState = 12;
            } else if (Game.softKeyAction == 1) {
               Game.nextSubState = 2;
            }
            break;
         case 12:
            // The difficulty menu has three rows, strings[83] to strings[85], all enabled. Its
            // paint shows the stored record for each row.
            Game.initMenu(0, 3, 0, 255);
            Game.texts[4] = Game.strings[83];
            Game.texts[5] = Game.strings[84];
            Game.texts[6] = Game.strings[85];
            Game.showAdvisor(true);
            Game.setAdvisorTarget(30, 270);
            Game.setAdvisorText("", Game.strings[81]);
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.nextSubState = 13;
            Game.advisorFrame = 0;
            break;
         case 13:
            if (Game.menuConfirmed()) {
               Menu.reset();
               // configureRound gets 90 here, against 60 for the trial and practice rounds. The
               // level id is queued first, then states 13 and 6.
               Game.configureRound(1, 90);
               Game.difficulty = Game.menuIndex;
               Game.pushState(selectedEntry, true);
               Game.pushState(13, true);
               Game.pushState(6, true);
               Game.nextState();
               Game.playSound(3);
               if (Game.soundOn) {
                  try {
                     Thread.sleep(500L);
                  } catch (Exception e) {
                  }
               }
            } else if (Game.softKeyAction == 1) {
               // With a save, backing out returns to nextStateAfterPick; otherwise it returns to the level
               // list.
               if (rotationChosen) {
                  Game.nextSubState = nextStateAfterPick;
               } else {
                  Game.nextSubState = 8;
               }
            }
            break;
         case 14:
            if (Game.work[1] == 0) {
               Game.showAdvisor(true);
               if (Game.getSaveByte(809) == 1) {
                  Game.setAdvisorText("", Game.texts[3]);
               } else {
                  Game.setAdvisorText("", Game.strings[647]);
               }

               Game.setAdvisorStart(30, 480);
               Game.setAdvisorTarget(30, 270);
               Game.work[1]++;
            }

            // While byte 809 is not 1, the first key replaces the greeting with strings[648]. The
            // next key, or the first one when the hint was already shown or byte 809 is 1, hides
            // the advisor and returns to sub-state 1. Key bit 4096 only clears flag bit 0.
            if ((Game.keysPressed | Game.keysHeld) != 0) {
               if ((Game.keysPressed & 4096) != 0) {
                  Game.flags &= -2;
               } else if (Game.getSaveByte(809) != 1 && !hintShown) {
                  Game.setAdvisorText("", Game.strings[648]);
                  hintShown = true;
               } else {
                  Game.showAdvisor(false);
                  Game.nextSubState = 1;
               }
            }
            break;
         case 15:
            System.out.println("startturorial1");
            // startDaily runs first. nextSubState is then set to the first missing profile field:
            // 0 for the name, 2 for byte 13 and 4 for the date, matching the steps of
            // stateProfileEdit. resumeState -2 makes stateProfileEdit keep this nextSubState on
            // entry instead of resetting it to 0.
            startDaily();
            if (Game.getSaveString(7).length() == 0) {
               Game.nextSubState = 0;
            } else if (Game.getSaveByte(13) == 2) {
               Game.nextSubState = 2;
            } else if (Game.getSaveShort(14) == 1900) {
               Game.nextSubState = 4;
            }

            resumeState = -2;
            break;
         case 16:
            Game.openScreen(12);
            Game.nextSubState = 3;
         }
      }

      // Paint is skipped while returnFlag is above 0, and in sub-state 15.
      if (phase == 2 && Game.returnFlag <= 0) {
         if (Game.subState == 15) {
            return;
         }

         int count = Game.menuCount;
         int selected = Game.menuIndex;
         int bgCategory;
         // Negative categories, 5 and 6 fall back to the category 0 header.
         if (Game.category >= 0 && Game.category != 5 && Game.category != 6) {
            bgCategory = Game.category;
         } else {
            bgCategory = 0;
         }

         Game.graphics.setClip(0, 0, 240, 320);
         Game.paintHeader(bgCategory, false);
         Game.graphics.setClip(0, 29, 240, 291);
         Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 160, 0, 0, 0);
         Game.graphics.setClip(0, 0, 240, 320);
         // + and - bind tighter than >>, so this is (29 - baseline) / 2. An 11-pixel baseline
         // gives 9, centring the clock in the 29-pixel header.
         int dateY = 29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1;
         Game.sprites[1].setPalette(6);
         Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, dateY, 24);
         switch(Game.subState) {
         case 0:
         case 1:
         case 14: {
            Game.sprites[1].setPalette(6);
            Game.sprites[10].setPalette(0);
            int y = 50;
            if (selected == 0) {
               Game.drawButton(120, 50, 0, true);
            } else {
               Game.drawButton(120, 50, 5, false);
            }

            Game.sprites[1].drawString(Game.graphics, Game.texts[4], 163, 71, 3);
            // The daily badge is flagged when today's day differs from byte 804, which
            // stateDailyResults sets to the current day on entry.
            dailyTrainingDue = Game.currentDay != Game.getSaveByte(804);
            Game.compactBadge = true;
            Game.drawLevelBadge(55, 54, Game.lastLevel, dailyTrainingDue);
            Game.compactBadge = false;
            y += 55;
            if (selected == 1) {
               Game.drawButton(120, 105, 0, true);
            } else {
               Game.drawButton(120, 105, 5, false);
            }

            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.texts[5], 91, 125, 3);
            Game.icons[0].paintFrame(Game.graphics, 17, 160, 98, 0, 0, 0);
            if (Game.getSaveByte(809) == 0) {
               Game.icons[0].paintFrame(Game.graphics, 30, 0, 112, 0, 0, 0);
            }

            // work[0] scrolls the four-row window so the selection stays visible, and the window
            // never starts above row 2. For example, selecting row 6 with the window at 2 moves it
            // to 3, showing rows 3 to 6.
            if (selected >= Game.work[0] + 4) {
               Game.work[0] = selected - 4 + 1;
            } else if (selected < Game.work[0]) {
               if (selected < 2) {
                  Game.work[0] = 2;
               } else {
                  Game.work[0] = selected;
               }
            }

            y += 61;
            y += 3;

            for(int row = Game.work[0]; row < Game.work[0] + 4; ++row) {
               // The highlight is hidden while confirmPending is set.
               if (selected >= 2 && row == selected && !confirmPending) {
                  Game.drawBar(120, y, 0, true);
               } else {
                  Game.drawBar(120, y, 5, false);
               }

               if (Promo.enabled) {
                  if (row == 3) {
                     Game.sprites[1].setPalette(10);
                  } else {
                     Game.sprites[1].setPalette(6);
                  }
               }

               Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], 120, y + (20 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 0 - 2, 17);
               if (Game.getSaveByte(809) == 0 && row == 2) {
                  Game.icons[0].paintFrame(Game.graphics, 30, 210, y + 2 - 5, 0, 0, 0);
               }

               y += 30;
            }

            // Both arrows appear once a list row is selected. With row 0 or 1 selected, the value
            // stays below work[0], which is at least 2, so no arrows are drawn. The down arrow is
            // left out on the last row.
            if (selected == Game.work[0]) {
               Game.drawArrow(Game.sprites[10], 0, 120, 162, 0, -1, 8);
               if (selected < count - 1) {
                  Game.drawArrow(Game.sprites[10], 1, 120, y - 5 + 3 - 1, 0, 1, 8);
               }
            } else if (selected > Game.work[0]) {
               Game.drawArrow(Game.sprites[10], 0, 120, 162, 0, -1, 8);
               if (selected < count - 1) {
                  Game.drawArrow(Game.sprites[10], 1, 120, y - 5 + 3 - 1, 0, 1, 8);
               }
            }

            Game.graphics.setClip(0, 0, 240, 320);
            break;
         }
         case 2:
         case 3:
            if (rotationChosen) {
               drawRangeBar(9283295, 68, 68 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() << 1), false);
            }

            if (rotationChosen) {
               Game.sprites[1].drawString(Game.graphics, Game.strings[618], 120, 68 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1), 17);

               // Three icons of the six-slot ring are drawn 46 pixels apart from x 54, shifted by
               // slideOffset. The middle one is frame 9 + rotationCategory(), so it matches the
               // blinking frame at x 99 and the label below.
               for(int slot = 1; slot < 4; ++slot) {
                  Game.icons[0].paintFrame(Game.graphics, 9 + (carouselIndex + slot) % 6, 5 + slot * 46 + 3 + slideOffset, 102, 0, 0, 0);
               }

               Game.drawArrow(Game.sprites[10], 3, 32, 114, 1, 0, 8);
               Game.drawArrow(Game.sprites[10], 2, 208, 114, -1, 0, 8);
               // frameCount % 20 < 10 shows the frame for ten frames and hides it for the next
               // ten.
               if (rotationChosen && Game.frameCount % 20 < 10) {
                  Game.drawFrameRect(99, 102, 40, 26, 2, 15658734);
               }

               if (rotationChosen) {
                  Game.sprites[1].drawString(Game.graphics, Game.strings[66 + rotationCategory()], 120, 140, 17);
               }
            } else {
               fillBand(9283295, 0, 240, 67, 67 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() << 1), false);
               Game.sprites[1].drawString(Game.graphics, Game.strings[619], 120, 67 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1), 17);

               for(int slot = 0; slot < 2; ++slot) {
                  int x = 78 + slot * 46;
                  Game.icons[0].paintFrame(Game.graphics, 15 + slot, x, 104, 0, 0, 0);
                  // The two side icons sit at x 78 and x 124. The chosen one blinks, and a side
                  // with a zero mask also gets the lock frame.
                  if (!rotationChosen && (slot == 0 && leftChosen || slot == 1 && !leftChosen) && Game.frameCount % 20 < 10) {
                     Game.drawFrameRect(x - 1, 104, 40, 26, 2, 15658734);
                  }

                  if ((slot == 0 ? leftAvailable : rightAvailable) == 0) {
                     Game.icons[0].paintFrame(Game.graphics, 30, x, 104, 0, 0, 0);
                  }
               }

               Game.sprites[1].drawString(Game.graphics, leftChosen ? Game.strings[620] : Game.strings[621], 120, 139, 17);
            }

            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            break;
         case 4:
         case 5:
         case 6:
         case 7: {
            int y = 40;
            // quietAdvisor is raised only around these setAdvisorText calls, which run on every
            // paint to follow the selected row.
            Game.quietAdvisor = true;
            switch(selected) {
            case 0:
               Game.setAdvisorText("", Game.strings[652]);
               break;
            case 1:
               Game.setAdvisorText("", Game.strings[653]);
            }

            Game.quietAdvisor = false;

            for(int row = 0; row < count; ++row) {
               if (row == selected) {
                  Game.drawButton(120, y + 2 + 1, 0, true);
               } else {
                  Game.drawButton(120, y + 2 + 1, 5, false);
               }

               int textX = 120;
               int textY = y + (41 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 3;
               int anchor = 1;
               // In sub-state 5, row 0 adds the level badge and right-aligns its text at x 210.
               // Row 1 adds the trial gauge and left-aligns its text at x 30.
               if (Game.subState == 5) {
                  if (row == 0) {
                     Game.compactBadge = true;
                     Game.drawLevelBadge(55, 54, Game.lastLevel, true);
                     Game.compactBadge = false;
                     textX = 210;
                     anchor = 8;
                  } else if (row == 1) {
                     drawGauge(Game.icons[2], 185, 130, lastTestPercent, false);
                     textX = 30;
                     anchor = 4;
                  }
               }

               int textAnchor = anchor | 16;
               int shift = 0;
               // For languages 1, 3, 4, 5 and 6, the first trial row's text moves 15 pixels right.
               if (row == 0 && (Game.language == 4 || Game.language == 1 || Game.language == 6 || Game.language == 3 || Game.language == 5) && Game.subState == 5) {
                  shift = 15;
               }

               Game.sprites[1].setPalette(6);
               Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], textX + shift + 0, textY, textAnchor);
               y += 59;
            }
            break;
         }
         case 8:
         case 9:
            drawRows(40, 0, count);
            break;
         case 10:
         case 11:
            Game.graphics.setClip(0, 0, 240, 320);
            Game.icons[0].paintFrame(Game.graphics, 9 + Game.category, 25, 88, 0, 0, 0);
            drawRows(40, Game.category, count);
            break;
         case 12:
         case 13: {
            Game.icons[0].paintFrame(Game.graphics, 9 + Game.category, 100, 33, 0, 0, 0);
            Game.sprites[1].drawString(Game.graphics, Game.strings[selectedEntry - 15], 120, 68, 17);
            int y = 98;
            Game.sprites[1].setPalette(6);

            for(int row = 0; row < count; ++row) {
               if (row == selected) {
                  Game.drawCategoryBar(120, y + 2 + 1, Game.category, true);
               } else {
                  Game.drawCategoryBar(120, y + 2 + 1, 5, false);
               }

               int textY = y + (26 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 3 - 3;
               Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], 55, textY - 3, 20);
               // Records live in saveInts from 391, four bytes each, indexed by category * 12 +
               // stage * 3 + difficulty row. Category 1, stage 2, row 0 reads address 391 + 18 * 4
               // = 463, the same slot stateResults writes.
               int record = Game.getSaveInt(391 + (Game.category * 4 * 3 + Game.stage * 3 + row) * 4);
               Game.sprites[1].drawNumber(Game.graphics, record, 185, textY - 3, 24);
               y += 30;
            }
            break;
         }
         }

         Game.paintAdvisor(Game.graphics, Game.category, 70);
         if (cheatMessageTimer > 0) {
            Game.sprites[1].setPalette(10);
            // The message starts at y 320 when the timer is 10 and rises one pixel per paint, to y
            // 311.
            Game.sprites[1].drawString(Game.graphics, Game.cheatEnabled ? "cheat is on" : "cheat is off", 120, 320 - (10 - cheatMessageTimer), 3);
            --cheatMessageTimer;
         }

         Game.paintSoftKeys();
      }

   }

  // ---- GameState.4 ----
  // Menu, setup, stage, title, results and prompt phases of the game, plus the drawing of the
  // score graph and the bar chart.
    public static int stateCode;
    public static boolean stateFlag;
    public static int stateIndex;
    public static Entity[] entities;
    public static int startValue;
    public static int endValue;
    public static int scrollOffset; // first line shown by the prompt's wrapped text
    public static int messageTextIndex; // text id for the dialog the menu opens



    static int idleTicks;


    /**
     * Draws the chart frame, then one red dot per entry with three-pixel lines between them.
     * Entries come from scores[offset + 1] to scores[offset + lastIndex], placed 24 pixels apart
     * from x 39. Each dot's y is 173 - (value + 2) * 122 / 100, because 320 / 320 and 240 / 240
     * cancel; a value of 50 lands at 173 - 63 = 110. Game.work[0] to work[3] hold the current and
     * previous points, so work needs at least four entries.
     */
    static final void drawScoreGraph(int lastIndex, byte[] scores, int offset) {
        Game.sprites[1].setPalette(6);
        Game.drawChart(41, 176, 168, 122, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
        Game.graphics.setColor(16711680);
        Game.work[1] = 173 - (0 + scores[offset + 1] + 2) * 122 * 320 / 320 / 100;
        Game.graphics.fillArc(39, Game.work[1], 6, 6, 0, 360);
        Game.work[2] = 39;
        Game.work[3] = Game.work[1];

        // The first dot comes from scores[offset + 1], and the loop reads from offset + 2 to
        // offset + lastIndex. A lastIndex below 2 draws only the first dot.
        for (int point = 2; point <= lastIndex; ++point) {
            Game.work[1] = 173 - (0 + scores[offset + point] + 2) * 122 * 320 / 320 / 100;
            System.out.println("score  = " + scores[offset + point]);
            // The second entry lands at x 63 and the ninth at x 231.
            Game.work[0] = 39 + (point - 1) * 24 * 240 / 240;
            // The ring appears only on the last point, and only once timer reaches 3000.
            if (point == lastIndex && Game.timer >= 3000) {
                // pulsing ring around the latest point
                int pulse = Game.frameCount % 8;
                // pulse runs from 0 to 7, so the ring grows from the dot's size by up to 7 pixels.
                // It stays centred by moving up and left by half of that.
                Game.graphics.drawArc(Game.work[0] - (pulse >> 1), Game.work[1] - (pulse >> 1), 6 + pulse, 6 + pulse, 0, 360);
            }

            // three pixel thick line to the previous point
            for (int thickness = -1; thickness < 2; ++thickness) {
                Game.graphics.drawLine(Game.work[0], Game.work[1] + 3 + thickness, Game.work[2], Game.work[3] + 3 + thickness);
            }

            Game.graphics.fillArc(Game.work[0], Game.work[1], 6, 6, 0, 360);
            Game.work[2] = Game.work[0];
            Game.work[3] = Game.work[1];
        }

    }

    /**
     * Draws five bars from the current percentages in save bytes 631 to 635. A bar is percent *
     * 128 / 100 pixels tall and stands on y 177; bar i starts at x 15 + 43i and is 41 pixels wide.
     * 75 percent gives 96 pixels, with the top at 81. A label box with the percentage sits above
     * each bar, and category icon 9 + i below it.
     */
    static final void drawCategoryBars() {
        Game.drawChart(12, 177, 211, 128, false, true, 0, 4, 12, 5, false, -1, 0, "", "%");

        for (int bar = 0; bar < 5; ++bar) {
            byte percent;
            int barHeight = (percent = Game.saveBytes[631 + bar]) * 128 / 100;
            int barX = 12 + 43 * bar + 3;
            int barY = 177 - barHeight;
            Game.graphics.setColor(barColors[bar << 1]);
            Game.graphics.fillRect(barX, barY, 41, barHeight);
            Game.graphics.setColor(0);
            Game.graphics.drawRect(barX, barY, 41, barHeight);
            Game.graphics.setColor(barColors[(bar << 1) + 1]);
            Game.graphics.fillRect(barX, barY - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2);
            Game.graphics.setColor(0);
            Game.graphics.drawRect(barX, barY - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2);
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, "" + percent + "%", barX + 20, barY - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 1 - 1 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 >> 1), 3);
            Game.icons[0].paintFrame(Game.graphics, 9 + bar, barX + 20 - 19, 181, 0, 0, 0);
        }

    }

    /**
     * Menu screen phase.
     * <ul>
     * <li>0 — initialize menu labels array
     * <li>1 — handle item selection
     * <li>2 — render menu list with highlight
     * <li>3 — release menu label array
     * </ul>
     */
    public static final void statePauseMenu(int phase) {
        if (phase == 0) {
            Game.stopSound();
            // Seven rows, all enabled by mask 255. inMenu makes stateHelp and stateRecords draw as
            // dialogs over this menu; stateHelp also ignores navigation keys while it is set.
            Game.initMenu(0, 7, 0, 255);
            menuLabels = new String[7];
            menuLabels[0] = Game.strings[31];
            menuLabels[1] = Game.strings[33];
            menuLabels[2] = Game.strings[32];
            menuLabels[3] = Game.strings[41];
            menuLabels[4] = Game.strings[40];
            menuLabels[5] = Game.strings[34];
            menuLabels[6] = Game.strings[309];
            inMenu = true;
        }

        if (phase == 1) {
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.updateInput();

            boolean leaveMenu = false;
            if (Game.softKeyAction == 1) {
                leaveMenu = true;
            }

            int selected = Game.menuIndex;
            // justClosed is cleared on every update and set again only when a dialog result carries
            // out an item, so phase 2 skips exactly one draw after that.
            justClosed = false;
            // pendingAction comes back from stateConfirm. After a confirm (2), row 1 moves to the
            // next state, row 6 clears flag bit 0, and row 2 resets progress and queues state 6.
            // After a back-out (1) it is only cleared and the menu stays.
            if (pendingAction > 0) {
                if (pendingAction == 2) {
                    if (selected == 1) {
                        Game.nextState();
                        Game.setSoftKeys(-5, -5);
                    } else if (selected == 6) {
                        Game.flags &= -2;
                        Game.setSoftKeys(-5, -5);
                    } else if (selected == 2) {
                        Game.resetProgress();
                        Game.pushState(6, true);
                        Game.nextState();
                        Game.setSoftKeys(-5, -5);
                    }

                    justClosed = true;
                }

                pendingAction = 0;
            } else if (Game.menuConfirmed()) {
                if (selected == 0) {
                    leaveMenu = true;
                } else if (selected == 2) {
                    // Items 2 and 1 open a dialog first. Their action runs only later, once the
                    // dialog leaves pendingAction at 2.
                    messageTextIndex = 311;
                    Game.openScreen(41);
                } else if (selected == 1) {
                    messageTextIndex = 312;
                    Game.openScreen(41);
                } else if (selected == 3) {
                    Game.soundOn = !Game.soundOn;
                    // Settings persist at bytes 946 and 947 as 1 or 0. Only the vibration toggle
                    // calls writeSave here.
                    Game.setSaveByte(946, Game.soundOn ? 1 : 0);
                    if (!Game.soundOn) {
                        Game.stopSound();
                    } else {
                        // inMenu is false only for the playSound(13) call and is set again right
                        // after it.
                        inMenu = false;
                        Game.stopSound();
                        Game.playSound(13);
                        inMenu = true;
                    }
                } else if (selected == 4) {
                    Game.vibrationOn = !Game.vibrationOn;
                    Game.setSaveByte(947, Game.vibrationOn ? 1 : 0);
                    Game.writeSave(true);
                    if (Game.vibrationOn) {
                        Game.startVibration();
                    }
                } else if (selected == 5) {
                    Game.openScreen(10);
                } else if (selected == 6) {
                    Game.flags &= -2;
                    Game.setSoftKeys(-5, -5);
                }
            }

            // Leaving by row 0 or by the back soft key pops back to the state below the menu.
            if (leaveMenu) {
                Game.setSoftKeys(-1, -5);
                Game.popState();
            }
        }

        if (phase == 2) {
            if (justClosed) {
                justClosed = false;
                return;
            }

            if (Game.getState() == 6) {
                return;
            }

            // stateStack is a 32-slot ring. The entry after stateIndex is a command id, and subtracting
            // 15 turns it into a text index.
            Game.paintTitle(Game.graphics, Game.strings[0 + Game.stateStack[(Game.stateIndex + 1) % 32] - 15]);
            Game.paintBelow();
            Game.dimScreen();
            Game.paintDialog(0, 75, 240, 170);
            if (!Game.overlayActive) {
                Game.paintSoftKeys();
            }

            int selected;
            // Rows are one and a half baselines apart, and the seven-row block is centred in the
            // 170-pixel dialog that starts at y 79. With a 10-pixel baseline the step is 15 and
            // the block 105, so its top is 79 + 32 = 111. The highlight for row r is at 15r + 109
            // and its text at 15r + 110. The up arrow sits at 104 when the selection is below row
            // 0.
            if ((selected = Game.menuIndex) > 0) {
                Game.drawArrow(Game.sprites[10], 0, 120, 79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1) - 4 - 3, 0, -1, 8);
            }

            if (selected < 6) {
                Game.drawArrow(Game.sprites[10], 1, 120, 79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1) - 4 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) * 6 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) + 3, 0, 1, 8);
            }

            Game.sprites[1].setPalette(6);

            for (int row = 0; row < 7; ++row) {
                if (row == selected) {
                    // The highlight takes categoryColors[Game.category], so the category must be a
                    // valid index while the menu is painted.
                    Game.graphics.setColor(Game.categoryColors[Game.category]);
                    Game.graphics.fillRect(0, (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1)) - 4 + 2, 240, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1));
                }

                if (row == 3) {
                    // Rows 3 and 4 append a suffix chosen by soundOn or vibrationOn.
                    Game.sprites[1].drawString(Game.graphics, menuLabels[0 + row] + Game.strings[Game.soundOn ? 42 : 43], 120, (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                } else if (row == 4) {
                    Game.sprites[1].drawString(Game.graphics, menuLabels[0 + row] + Game.strings[Game.vibrationOn ? 42 : 43], 120, (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                } else {
                    Game.sprites[1].drawString(Game.graphics, menuLabels[0 + row], 120, (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) * row + (79 + (170 - 7 * (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1)) >> 1)) - 1, 17);
                }
            }
        }

        if (phase == 3) {
            menuLabels = null;
            inMenu = false;
        }

    }

    static boolean showingBanner;

    /**
     * Moves to the next category and queues its level. Entry increments Game.category and picks
     * the stage from a per-category counter. It then queues the level id, followed by state 14 for
     * category 4 or state 7 otherwise. For category 3, entry also loads an animated background and
     * shows a banner, and updates wait for advisorFinished before moving on; other categories move
     * on at the first update.
     */
    public static final void stateNextCategory(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // category advances on every entry. The animation and the showingBanner wait happen only
            // for category 3.
            Game.category++;
            if (Game.category == 3) {
                // A one-slot array is created only when none exists. An existing array keeps its
                // other layers, and only slot 0 is replaced.
                if (Game.backgrounds == null) {
                    Game.backgrounds = new Sprite[1];
                }

                Game.backgrounds[0] = new Sprite(Game.loadResource(20, true), 0);
                Game.backgrounds[0].play(1, true);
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
            // The post-increment advances the stored counter on each visit, so stage cycles
            // 0, 1, 2, 3. The counter is a byte, so past 127 it turns negative and Java's % then
            // yields 0 to -3.
            Game.stage = Game.saveBytes[686 + Game.category]++ % 4;
            // Command id is 15 + category * 4 + stage; category 2 at stage 1 gives 24.
            Game.pushState(15 + Game.category * 4 + Game.stage, true);
            if (Game.category == 4) {
                Game.pushState(14, true);
            } else {
                Game.pushState(7, true);
            }
        }

        if (phase == 1) {
            if (Game.category == 3) {
                if (Game.advisorFinished()) {
                    Game.nextState();

                    // showingBanner stays true, keeping the message drawn, until advisorFinished returns
                    // true.
                    showingBanner = false;
                }
            } else {
                Game.nextState();
            }
        }

        if (phase == 2 && showingBanner) {
            Game.paintTitle(Game.graphics, Game.strings[39]);
            Game.paintBanner(false);
        }

    }

    static boolean justClosed;


    /**
     * Runs the trial one level at a time. Each entry moves sequenceIndex one pair further through
     * stageSequence and sets stage, category and mode from that pair. It queues the pair's level
     * id, followed by 140 after the sixth pair and 100 otherwise. The first update calls
     * nextState. Pair 3, for example, is id 33 with mode 2, which gives category 4 and stage 2.
     */
    public static final void stateTrainingSequence(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // Entries are pairs of command id and mode. Because of the pre-increment, a
            // position starting at -1 reads pair 0 first.
            ++sequenceIndex;
            Game.stage = (stageSequence[2 * sequenceIndex] - 15) % 4;
            Game.category = GameState.categoryOf(stageSequence[2 * sequenceIndex]);
            Game.mode = stageSequence[2 * sequenceIndex + 1];
            Game.pushState(stageSequence[2 * sequenceIndex], true);
            if (sequenceIndex == 5) {
                Game.pushState(140, true);
            } else {
                Game.pushState(100, true);
            }

        }

        if (phase == 1) {
            Game.nextState();
        }
    }

    // Advances to the next level
    static final void nextAltStage() {
        // Setting nextSubState to 1 stops the title handling in stateDailyIntro, which runs only
        // while it is 0. Pair 2 (id 26) gives category 2 and stage 3.
        Game.configureRound(0, 60);
        Game.nextSubState = 1;
        // Uses the same pair layout and stage rule as stateTrainingSequence. Index 4 also queues 141
        // and 44.
        ++altIndex;
        Game.stage = (altSequence[2 * altIndex] - 15) % 4;
        Game.category = GameState.categoryOf(altSequence[2 * altIndex]);
        Game.gameType = 0;
        Game.mode = altSequence[2 * altIndex + 1];
        Game.pushState(altSequence[2 * altIndex], true);
        if (altIndex == 4) {
            Game.pushState(141, true);
            Game.pushState(44, true);
        } else {
            Game.pushState(101, true);
        }

        Game.nextState();

    }

    /**
     * When altIndex is -1, entry builds the title: category 0 background, the advisor sliding in
     * with strings[704], nextSubState 0 and trialScore cleared. Any other altIndex starts the next
     * pair at once. While nextSubState is 0, updates animate the advisor and a key starts the
     * first pair, and paint draws the title, the advisor and a blinking strings[222].
     */
    public static final void stateDailyIntro(int phase) {
        if (phase == 0) {
            Menu.clearMenu();
            // An altIndex of -1 means no level has started; only then is the title built.
            // Otherwise the next level starts at once.
            if (altIndex == -1) {
                Game.category = 0;
                GameState.updateBackground();
                Game.resetAdvisor();
                Game.setAdvisorStart(30, 480);
                Game.setAdvisorTarget(30, 270);
                Game.setAdvisorPosition(245, 300);
                Game.queueAdvisorAnim(0, 1);
                Game.queueAdvisorAnim(3, 1);
                Game.queueAdvisorAnim(0, 0);
                Game.startAdvisor();
                Game.setAdvisorFont(Game.sprites[1], 107);
                Game.setAdvisorText("", Game.strings[704]);
                Game.showAdvisor(true);
                Game.nextSubState = 0;
                Game.trialScore = 0;
            } else {
                GameState.nextAltStage();
            }
        }

        if (phase == 1) {
            ++idleTicks;
            // The clamp keeps idleTicks non-negative after it wraps past Integer.MAX_VALUE.
            if (idleTicks < 0) {
                idleTicks = 0;
            }

            // Only while nextSubState is 0 does the update animate the advisor and wait for a key.
            if (Game.nextSubState == 0) {
                Game.updateAdvisor();
                if ((Game.keysPressed | Game.keysHeld) != 0) {
                    // Any key press or repeat leaves the title; nextAltStage then moves altIndex
                    // from -1 to 0.
                    GameState.nextAltStage();
                }
            }
        }

        if (phase == 2 && Game.nextSubState == 0) {
            Game.paintTitle(Game.graphics, "");
            Game.paintAdvisor(Game.graphics, Game.category, 70);
            if (Game.frameCount % 20 < 10) {
                Game.sprites[1].setPalette(6);
                Game.sprites[1].drawString(Game.graphics, Game.strings[222], 120, 120, 1);
            }
        }

    }



    /**
     * Shows the progress charts as nine pages. Entry turns the nine stored entries at 697 and 706
     * into scores, builds the page labels in texts[0] to texts[8], and opens on page 5, or page 7
     * in test mode. Left and right move between pages with wrap-around. Paint draws page 6 as the
     * category bars, pages 7 and 8 as trial graphs, and pages 0 to 5 as history series. The back
     * soft key leaves, and leave restores the highlight and panel colours.
     */
    public static final void stateProgressCharts(int step) {
        if (step == 0) {
            scoreA = new byte[9];
            scoreB = new byte[9];

            for (int entry = 0; entry < 9; ++entry) {
                // Each score is 100 minus the stored byte, so a stored 30 becomes 70.
                scoreA[entry] = (byte) (100 - Game.getSaveByte(697 + entry));
                scoreB[entry] = (byte) (100 - Game.getSaveByte(706 + entry));
            }

            if (Game.getState() == 6) {
                Game.highlightColor = 5328205;
                Game.setSoftKeys(-2, -5);
            } else {
                Game.highlightColor = 1079149;
                Game.setSoftKeys(-2, -5);
            }

            Game.panelColor = 6858447;
            Game.work = new int[8];
            Game.texts = new String[13];
            // Bonus rounds open on page 7 and others on page 5. nextSubState is the selected page, 0
            // to 8.
            if (Game.testMode) {
                Game.subState = 7;
                Game.nextSubState = 7;
            } else {
                Game.subState = 5;
                Game.nextSubState = 5;
            }

            Game.texts[0] = Game.strings[66];
            Game.texts[1] = Game.strings[67];
            Game.texts[2] = Game.strings[68];
            Game.texts[3] = Game.strings[69];
            Game.texts[4] = Game.strings[70];
            Game.texts[5] = Game.strings[375];
            Game.texts[6] = Game.strings[315];
            // Page 7 is labelled strings[621] and graphs scoreB, taken from bytes 706 on. Page 8
            // is labelled strings[620] and graphs scoreA, taken from 697 on.
            Game.texts[8] = Game.strings[620];
            Game.texts[7] = Game.strings[621];
            Game.sprites[1].setPalette(6);
            Game.sprites[1].measure(Game.texts[0 + Game.subState]);
            Game.work[4] = Sprite.textWidth;
            // work[7] gates painting. It is cleared when softKeyAction 2 pops from state 6, so
            // nothing is drawn on the way out.
            Game.work[7] = 1;
            Game.resetAdvisor();
            Game.setAdvisorText("", Game.strings[186]);
            Game.setAdvisorPosition(245, 300);
            Game.setAdvisorStart(30, 480);
            Game.setAdvisorTarget(30, 285);
            Game.queueAdvisorAnim(0, 1);
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);
            inputReady = false;
        }

        if (step == 1) {
            // subState takes the page chosen in the previous update before navigation runs, so
            // the chart in step 2 follows nextSubState one update later than the label and arrows
            // do.
            Game.subState = Game.nextSubState;
            Game.updateAdvisor();
            if ((Game.keysPressed | Game.keysHeld) != 0) {
                int sound = -1;
                // Left or right bits in keysHeld suppress page changes for this update; the page
                // moves only on a press without them.
                if ((Game.keysHeld & 0x8010) != 0 || (Game.keysHeld & 0x10040) != 0) {
                    sound = -1;
                } else if ((Game.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    // inputReady is false until the first key after entry, so that key shows the
                    // label and arrows without moving the page.
                    if (inputReady) {
                        // Adding 9 before the modulo keeps the result non-negative, so page 0
                        // wraps to 8.
                        Game.nextSubState = (Game.subState - 1 + 9) % 9;
                    }
                } else if ((Game.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (inputReady) {
                        Game.nextSubState = (Game.subState + 1) % 9;
                    }
                } else if (Game.updateInput()) {
                    sound = -1;
                    if (Game.softKeyAction == 2) {
                        if (Game.getState() == 6) {
                            Game.work[7] = 0;
                            Game.nextSubState = 0;
                            Game.popState();
                        }
                    } else if (Game.softKeyAction == 1) {
                        if (Game.getState() != 14 && Game.getState() != 140) {
                            if (Game.getState() != 6) {
                                // The two ring slots below stateTop are checked, with 32 added
                                // before the modulo so that stateTop 1 reads slot 31. State 6 is
                                // queued only when neither slot holds 1000.
                                if (Game.stateStack[(Game.stateTop - 2 + 32) % 32] != 1000 && Game.stateStack[(Game.stateTop - 1 + 32) % 32] != 1000) {
                                    Game.pushState(6, true);
                                }

                                Game.nextState();
                            }
                        } else {
                            // Leaving from state 14 or 140 sets backFromCharts, so
                            // stateTestResults opens in its two-option menu without writing
                            // history again.
                            Game.setSoftKeys(-5, -5);
                            backFromCharts = true;
                            Game.nextState();
                        }
                    }
                }

                inputReady = true;
                if (sound != -1) {
                    Game.playSound(sound);
                }

                // Pages 7 and 8 show strings[753] and pages 0 to 5 show strings[754]. Page 6 keeps
                // the previous text.
                if (Game.nextSubState == 7 || Game.nextSubState == 8) {
                    Game.setAdvisorText("", Game.strings[753]);
                }

                if (Game.nextSubState >= 0 && Game.nextSubState <= 5) {
                    Game.setAdvisorText("", Game.strings[754]);
                }

                // Game.saveBytes holds rows of 6 bytes from 631, with the last row index at
                // 685. This reads column 5 of that row. selectedLevel is 4 for a score of 24 and -1
                // for a score of 3.
                selectedLevel = (Game.saveBytes[631 + Game.saveBytes[685] * 6 + 5] + 1) / 5 - 1;
                if (selectedLevel < 0) {
                    Game.setAdvisorText("", "");
                } else {
                    Game.setAdvisorText("", "");
                }

                Game.sprites[1].setPalette(6);
                Game.sprites[1].measure(Game.texts[0 + Game.nextSubState]);
                Game.work[4] = Sprite.textWidth;
            }
        }

        if (step == 2 && Game.work[7] == 1) {
            Game.paintTitle(Game.graphics, Game.strings[28]);
            Game.paintHeader(0, false);
            int headerY = 29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1;
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, headerY, 24);
            Game.sprites[1].setPalette(6);
            if (inputReady) {
                Game.sprites[1].setPalette(6);
                Game.sprites[1].drawString(Game.graphics, Game.texts[0 + Game.nextSubState], 165, 239 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 5, 17);
                Game.sprites[10].setPalette(0);
                Game.drawArrow(Game.sprites[10], 3, 165 - Game.work[4] / 2 - 2, 239 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 5 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2 + 0, -1, 0, 8);
                Game.drawArrow(Game.sprites[10], 2, 165 + Game.work[4] / 2 + 2, 239 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 5 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2 + 0, 1, 0, 8);
            }

            if (Game.subState == 6) {
                GameState.drawCategoryBars();
            } else {
                Game.drawChart(41, 176, 168, 122, true, true, 7, 5, 10, 10, true, 0, 2, Game.language == 2 ? "Z" : "T", "%");
            }

            // work[5] and work[6] are the first and last series. Both equal the page, so the loop
            // draws one series in colour barColors[2 * page].
            Game.work[5] = Game.work[6] = Game.subState;
            if (Game.subState == 7) {
                GameState.drawScoreGraph(Game.getSaveByte(715), scoreB, 0);
            }

            if (Game.subState == 8) {
                GameState.drawScoreGraph(Game.getSaveByte(715), scoreA, 0);
            }

            if (Game.subState <= 5) {
                for (int series = Game.work[5]; series <= Game.work[6]; ++series) {
                    Game.graphics.setColor(barColors[series << 1]);
                    int skipFirst = 0;
                    // With eight rows stored, row 1 is the first dot at x 39, and row p lands at x
                    // 39 + 24(p - 1). With fewer rows, a fixed dot at y 171 (where a value of 0
                    // would land) takes x 39, and row p lands at 39 + 24p. Each row supplies the
                    // column of its six-byte record that matches the series.
                    if (Game.saveBytes[685] >= 8) {
                        Game.work[1] = 173 - (0 + Game.saveBytes[637 + series] + 2) * 122 * 320 / 320 / 100;
                        skipFirst = 1;
                    } else {
                        Game.work[1] = 171;
                    }

                    Game.graphics.fillArc(39, Game.work[1], 6, 6, 0, 360);
                    Game.work[2] = 39;
                    Game.work[3] = Game.work[1];

                    for (int point = 1 + skipFirst; point <= Game.saveBytes[685]; ++point) {
                        Game.work[1] = 173 - (0 + Game.saveBytes[631 + 6 * point + series] + 2) * 122 * 320 / 320 / 100;
                        Game.work[0] = 39 + 24 * (point - skipFirst);
                        Game.graphics.drawLine(Game.work[0], Game.work[1] + 3, Game.work[2], Game.work[3] + 3);
                        Game.graphics.fillArc(Game.work[0], Game.work[1], 6, 6, 0, 360);
                        Game.work[2] = Game.work[0];
                        Game.work[3] = Game.work[1];
                    }
                }
            }

            Game.paintAdvisor(Game.graphics, Game.category, 70);
            if (inputReady && Game.subState < 5) {
                // Pages 0 to 4 also show their category icon in the corner.
                Game.icons[0].paintFrame(Game.graphics, 9 + Game.subState, 199, 270, 0, 0, 0);
            }

            Game.paintSoftKeys();
        }

        if (step == 3) {
            // Leave restores the highlight and panel colours that entry changed.
            Game.highlightColor = 16089387;
            Game.panelColor = 6858447;
        }

    }

    /**
     * Shows strings[213] scrolling under the strings[35] header until the back soft key pops the
     * state. scrollOffset advances in paint: one step per frame while drawWrapped returns a
     * positive value, and five steps while a key in 0x40020 is down. Once drawWrapped returns 0 or
     * less, the text starts again from the top.
     */
    public static final void stateAbout(int step) {
        if (step == 0) {
            Game.setSoftKeys(-2, -5);
            Game.texts[0] = Game.strings[213];
        }

        if (step == 1) {
            Game.updateInput();
            if (Game.softKeyAction == 1) {
                Game.nextSubState = 0;
                Game.popState();
            }
        }

        if (step == 2) {
            Game.paintGradient(Game.category, 0, 320);
            Game.paintHeader(0, false);
            int headerY = 29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1;
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.strings[35], 120, headerY, 17);
            if (Game.sprites[1].drawWrapped(Game.graphics, Game.texts[0], 120, 174, 240, 262, scrollOffset, true) > 0) {
                scrollOffset++;
                if (((Game.keysPressed | Game.keysHeld) & 0x40020) != 0) {
                    scrollOffset += 4;
                }
            } else {
                scrollOffset = 0;
            }

            Game.paintSoftKeys();
        }

    }

  // ---- GameState.5 ----
	public static int auxValue;
	public static int auxState;

	static int lastLevelValue;
	static int profileView;
	static int profileAnimFrame;

	/** Settings screen: init (0), update (1) and paint (2). */
	public static final void stateOptions(int step)
    {
        if (step == 0) {
            // Entry allocates fresh work and texts arrays and slides the advisor in from y 480 to
            // 270. The menu itself is built by sub-state 0 on the first update.
            Game.work = new int[3];
            Game.texts = new String[13];
            Game.resetAdvisor();
            Game.setAdvisorStart(26, 480);
            Game.setAdvisorTarget(26, 270);
            Game.queueAdvisorAnim(0, 1);
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);

            Game.nextSubState = 0;
            Game.advisorFrame = 0;
        }
        if (step == 1) { // update
            Game.subState = Game.nextSubState;
            Game.updateAdvisor();
            Game.updateInput();
            int option;
            switch(Game.subState) {
                case 0:
                    Game.setAdvisorPosition(253, 300);
                    Game.initMenu(0, 7, 0, 255);

                    // Rows 4, 5 and 6 append strings[42] or strings[43]. For sound and vibration,
                    // 42 goes with the setting on; for byte 732, the suffix is 42 while the byte
                    // is 0.
                    Game.texts[4] = new StringBuffer().append(Game.strings[41]).append(Game.strings[Game.soundOn ? 42 : 43]).toString();
                    Game.texts[5] = new StringBuffer().append(Game.strings[40]).append(Game.strings[Game.vibrationOn ? 42 : 43]).toString();
                    Game.texts[6] = new StringBuffer().append(Game.strings[44]).append(Game.strings[Game.saveBytes[732] == 0 ? 42 : 43]).toString();
                    
                    Game.texts[7] = Game.strings[45];
                    Game.texts[8] = Game.strings[47];
                    Game.texts[9] = Game.strings[30];
                    Game.texts[10] = Game.strings[59];

                    Game.texts[0] = Game.strings[29];
                    Game.setAdvisorText("", Game.strings[215]);
                    Game.advisorFrame = 0;

                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);

                    // returnFlag 3 reopens the language list and 4 the profile list.
                    // stateProfileEdit sets 4 when it finishes a step it was opened at. The flag
                    // is cleared once used.
                    if (Game.returnFlag == 3) {
                        Game.nextSubState = 2;
                        Game.returnFlag = 0;
                    } else if (Game.returnFlag == 4) {
                        Game.nextSubState = 4;
                        Game.returnFlag = 0;
                    } else {
                        Game.nextSubState = 1;
                    }
                    return;
                case 1:
                    if (Game.softKeyAction == 1) {
                        Game.nextSubState = 0;
                        Game.popState();
                    }
                    option = Game.menuIndex;
                    // After the reset dialog (313) is confirmed on row 6, the save is cleared and
                    // written, and a second message (314) opens. stateConfirm closes that one by
                    // itself after 1500 ms, and the next branch then only clears pendingAction.
                    if (pendingAction > 0 && messageTextIndex == 313)
                    {
                        Game.setSoftKeys(-2, -3);
                        Game.setCommands(-2, -3, -5);
                        if (pendingAction == 2 && option == 6)
                        {
                            Game.clearSave(true);
                            Game.writeSave(true);
                            messageTextIndex = 314;
                            Game.openScreen(41);

                        }
                        pendingAction = 0;
                    }
                    if (pendingAction != 0 && messageTextIndex == 314)
                    {
                        Game.setSoftKeys(-2, -3);
                        Game.setCommands(-2, -3, -5);
                        pendingAction = 0;
                    }
                    if (Game.menuConfirmed()) {
                        if (option == 0) {
                            Game.soundOn = !Game.soundOn;
                            // 0x03B2 is 946 and 0x03B3 below is 947, the bytes stateStartup
                            // restores. 0x02DC is byte 732.
                            Game.setSaveByte(0x03B2, Game.soundOn ? 1 : 0);
                            if (Game.soundOn) {
                                Game.playSound(0);
                            } else {
                                Game.stopSound();
                            }

                            Game.texts[0 + (4)] = new StringBuffer().append(Game.strings[41]).append(Game.strings[Game.soundOn ? 42 : 43]).toString();

                        } else if (option == 1) {
                            Game.vibrationOn = !Game.vibrationOn;
                            Game.setSaveByte(0x03B3, Game.vibrationOn ? 1 : 0);
                            Game.writeSave(true);

                            if (Game.vibrationOn) {
                                Game.startVibration();
                            }

                            Game.texts[0 + (5)] = new StringBuffer().append(Game.strings[40]).append(Game.strings[Game.vibrationOn ? 42 : 43]).toString();
                        } else if (option == 2) {
                            // 1 - b swaps a stored 0 and 1. The same value is then passed to
                            // setSaveByte and written.
                            Game.saveBytes[732]= (byte)(1 - Game.saveBytes[732]);
                            Game.setSaveByte(0x02DC, Game.saveBytes[732]);
                            Game.writeSave(true);

                            Game.texts[0 + (6)] = new StringBuffer().append(Game.strings[44]).append(Game.strings[Game.saveBytes[732] == 0 ? 42 : 43]).toString();
                        } else if (option == 3) {
                            Game.playSound(3);
                            Game.nextSubState = 4;
                        } else if (option == 4) {
                            Game.playSound(3);
                            Game.nextSubState = 2;
                        } else if (option == 5) {
                            Game.stopSound();
                            Game.openScreen(11);
                        } else if (option == 6) {
                            Game.playSound(3);
                            messageTextIndex = 313;
                            Game.openScreen(41);
                        }
                    }

                    // The advisor text follows the highlighted row, but setAdvisorText is called
                    // only when the text differs, not on every update.
                    if (option == 0) {
                        if (!Game.getAdvisorText().equals(Game.strings[215])) {
                            Game.setAdvisorText("", Game.strings[215]);
                        }
                    } else if (option == 1) {
                        if (!Game.getAdvisorText().equals(Game.strings[60])) {
                            Game.setAdvisorText("", Game.strings[60]);
                        }
                    } else if (option == 2) {
                        if (!Game.getAdvisorText().equals(Game.strings[61])) {
                            Game.setAdvisorText("", Game.strings[61]);
                        }
                    } else if (option == 3) {
                        if (!Game.getAdvisorText().equals(Game.strings[62])) {
                            Game.setAdvisorText("", Game.strings[62]);
                        }
                    } else if (option == 4) {
                        if (!Game.getAdvisorText().equals(Game.strings[63])) {
                            Game.setAdvisorText("", Game.strings[63]);
                        }
                    } else if (option == 5) {
                        if (!Game.getAdvisorText().equals(Game.strings[30])) {
                            Game.setAdvisorText("", Game.strings[30]);
                        }
                    } else if (option == 6) {
                        if (!Game.getAdvisorText().equals(Game.strings[64])) {
                            Game.setAdvisorText("", Game.strings[64]);
                        }
                    }
                    return;
                case 2:
                	Game.setAdvisorPosition(260, 300);
                	// The language list has two rows, strings[48] and strings[58], the same two
                	// texts the first-launch prompt offers.
                	Game.initMenu(0, 2, 0, 0xff);

                    int year, day, month;


                    Game.texts[4] = Game.strings[48];
                    Game.texts[(0)+5] = Game.strings[58];

                    Game.texts[0 + (0)] = Game.strings[47];
                    Game.setAdvisorText("", Game.strings[63]);
                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);

                    Game.nextSubState = 3;
                    return;
                case 3:
                    if (Game.softKeyAction == 1) {
                        Game.nextSubState = 0;
                    }

                    if (Game.menuConfirmed()) {
                        option = 0 + Game.menuIndex;
                        // A new language is stored in byte 20 and saved, progress is reset, and
                        // state 42 is queued; stateLoadResources then picks font 64 plus that byte
                        // for it. Choosing the current language does nothing.
                        if (Game.language != option) {
                            Game.language = option;
                            Game.setSaveByte(20, Game.language);
                            Game.writeSave(true);
                            Game.resetProgress();
                            Game.pushState(42, true);
                            Game.nextState();
                        }
                    }
                    return;
                case 4:
                	Game.initMenu(0, 3, 0, 255);

                    Game.texts[4] = Game.strings[350]; 

                    Game.texts[5] = Game.strings[355];

                    Game.texts[6] = Game.strings[356];
                    Game.texts[7] = Game.strings[352];

                    // texts[8] to texts[10] hold the stored name, the byte 13 choice, and the date
                    // as month/day/year for the profile list.
                    Game.texts[8] = Game.getSaveString(7);
                    Game.texts[9] = Game.getSaveByte(13) == 0 ? Game.strings[348] : Game.strings[349];

                    year = Game.getSaveShort(14);
                    month = Game.getSaveByte(16);
                    day = Game.getSaveByte(17);
                    Game.texts[10] = new StringBuffer().append(month).append("/").append(day).append("/").append(year).toString();

                    Game.texts[0] = Game.strings[45];
                    Game.setAdvisorText("", Game.strings[62]);
                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);
                    Game.nextSubState = 5;
                    return;
                case 5:
                    if (Game.softKeyAction == 1) {
                        Game.nextSubState = 0;
                    }

                    if (Game.menuConfirmed()) {
                        Game.playSound(3);
                        // resumeState becomes 0, 2 or 4 for rows 0, 1 and 2. These are the name,
                        // choice and date steps of stateProfileEdit, which then returns here with
                        // returnFlag 4.
                        resumeState = Game.menuIndex * 2;
                        Game.nextSubState = 6;
                    }
                    return;
                case 6:
                    // Sub-state 6 resets progress and queues states 44 and 6 before moving on;
                    // paint draws nothing for it.
                    Game.resetProgress();
                    Game.pushState(44, false);
                    Game.pushState(6, false);
                    Game.nextState();
                    return;
                default:
                    return;
            }
        }

        if (step == 2) { // paint
            // Paint runs only when subState equals nextSubState, so the setup sub-states, which
            // move nextSubState on to the next one, are not drawn.
            if (Game.subState == Game.nextSubState) {
                if (Game.subState == 6) {
                    return;
                }

                int narrowLayout, rowY, row;

                Game.graphics.setClip(0, 0, 240, 320);
                Game.paintHeader(0, false);

                rowY = (29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 1;
                Game.sprites[1].setPalette(6);
                Game.sprites[1].drawString(Game.graphics, Game.clockText,
                        240 - 2, rowY, 24);

                Game.graphics.setClip(0, 29, 240, 320 - 29);

                Game.backgrounds[0].paintFrame(Game.graphics, 0, 240 >> 1, 320 >> 1, 0, 0, 0);
                Game.sprites[1].setPalette(6);

                rowY = 35;

                Game.sprites[1].setPalette(6);
                for (row = 0; row < Game.menuCount; ++row) {
                    // languages 3 to 6 use the narrow layout, except on the language list itself
                    if ((Game.language == 5 || Game.language == 4 || Game.language == 6 || Game.language == 3) && Game.subState != 3) {
                        narrowLayout = 1;
                    } else {
                        narrowLayout = 0;
                    }

                    if (narrowLayout != 0) {
                        if (Game.texts[4 + row].indexOf('|') > 0) {
                            if (row == Game.menuIndex) {
                                Game.drawButton(154, rowY + 2 + 1, 0, true);
                            } else {
                                Game.drawButton(154, rowY + 2 + 1, 5, false);
                            }
                        } else if (row == Game.menuIndex) {
                            Game.drawBar(154, rowY + 2 + 1, 0, true);
                        } else {
                            Game.drawBar(154, rowY + 2 + 1, 5, false);
                        }
                    } else if (Game.texts[4 + row].indexOf('|') > 0) {
                        if (row == Game.menuIndex) {
                            Game.drawButton(140, rowY + 2 + 1, 0, true);
                        } else {
                            Game.drawButton(140, rowY + 2 + 1, 5, false);
                        }
                    } else if (row == Game.menuIndex) {
                        Game.drawBar(140, rowY + 2 + 1, 0, true);
                    } else {
                        Game.drawBar(140, rowY + 2 + 1, 5, false);
                    }

                    if (narrowLayout != 0) {
                        if (Game.texts[4 + row].indexOf('|') > 0) {
                            rowY += 4;
                        }

                        Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], 53, rowY + (26 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 1, 20);
                    } else {
                        if (Game.texts[4 + row].indexOf('|') > 0) {
                            rowY += 4;
                        }

                        Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], 74, rowY + (26 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 1 - 3, 20);
                    }

                    if (Game.texts[4 + row].indexOf('|') > 0) {
                        rowY += 45;
                    } else {
                        rowY += 29;
                    }
                }

                Game.paintAdvisor(Game.graphics, Game.category, 70);
                Game.paintSoftKeys();
            }
        }
    }


	/** Stats screen: init (0), update (1) and paint (2). */
	public static final void stateProfile(int step)
    {
        // Entry takes the name, the level from the newest history row and the statistics from
        // computeStats, and formats them as text. It starts in view 0, which builds the four-row
        // menu on the first update.
        if (step == 0) {
            profileAnimFrame = 0;
            pageIndex = 0;
            playerName = Game.getSaveString(7);
            // The level comes from column 5 of the newest history row. A stored 24 gives (24 + 1)
            // / 5 - 1 = 4, and values 0 to 3 give -1.
            lastLevelValue = Game.saveBytes[631 + Game.saveBytes[685] * 6 + 5];
            selectedLevel = (lastLevelValue + 1) / 5 - 1;

            Game.updateClock();
            Game.computeStats();

            Game.answerCountText = new StringBuffer().append("").append(Game.answerCount).toString();

            // playSeconds is split into hours, minutes and seconds, each padded to two digits;
            // 3725 seconds gives 01:02:05.
            int hours = Game.playSeconds / 3600;
            int minutes = Game.playSeconds % 3600 / 60;
            int seconds = Game.playSeconds % 3600 % 60;
            Game.playTimeText = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).
                    append(":").append(minutes < 10 ? "0" : "").append(minutes).
                    append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();


            // Zero answers give 0 percent. Otherwise, 7 right out of 9 gives 700 / 9 = 77.
            int accuracy = Game.answerCount == 0 ? 0 : Game.rightAnswerCount * 100 / Game.answerCount;
            Game.accuracyText = Game.answerCount == 0 ? "0%" : new StringBuffer().append(accuracy).append("%").toString();


            // The average answer time is in milliseconds, split into seconds and a zero-padded
            // remainder after a comma: 1005 gives 1,005 and 45 gives 0,045.
            int wholeSeconds = Game.answerCount == 0 ? 0 : Game.totalAnswerTime / Game.answerCount / 1000;
            int millis = Game.answerCount == 0 ? 0 : Game.totalAnswerTime / Game.answerCount % 1000;
            Game.averageTimeText = new StringBuffer().append(Game.answerCount == 0 ? "0" : new StringBuffer().append(wholeSeconds).append(",").append(millis < 100 ? "0" : "").append(millis < 10 ? "0" : "").append(millis).toString()).
                    append(" ").append(Game.strings[637]).toString();

            Game.bestCategoryText = Game.bestCategoryCount == 0 ? Game.strings[638] : Game.strings[66 + Game.bestCategory];


            Game.bestGameText = Game.bestGameCount == 0 ? Game.strings[638] : Game.strings[0 + Game.bestGame];


            // Labels and values share indexes, assigned out of order. Page 0 of the stats view
            // shows entries 0 to 3, and page 1 shows entries 4 to 7.
            statLabels = new String[8];
            GameState.statLabels[0] = Game.strings[628];
            GameState.statLabels[2] = Game.strings[629];
            GameState.statLabels[1] = Game.strings[630];
            GameState.statLabels[5] = Game.strings[631];
            GameState.statLabels[6] = Game.strings[632];
            GameState.statLabels[7] = Game.strings[633];
            GameState.statLabels[3] = Game.strings[634];
            GameState.statLabels[4] = Game.strings[635];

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
            Game.texts = new String[13];
            Game.setSoftKeys(-2, -3);
            Game.setCommands(-2, -3, -5);
            Game.initMenu(0, 4, 0, 0xff);

            profileView = 0;
        }

        if (step == 1) {
            // clockTicks drives the colon blink in paint: the colon is shown for 9 ticks and
            // hidden for 9.
            ++GameState.clockTicks;
            Game.updateClock();

            Game.subState = Game.nextSubState;
            Game.updateInput();

            switch(profileView) {
                case 0:
                    // View 0 rebuilds the menu and moves to view 1, so returning from a sub-view
                    // sets the labels again.
                    Game.initMenu(0, 4, 0, 0xff);

                    Game.texts[4] = Game.strings[640];

                    Game.texts[5] = Game.strings[28];

                    Game.texts[6] = Game.strings[641];

                    Game.texts[7] = Game.strings[36];
                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);
                    GameState.profileView = 1;
                    return;
                case 1:
                    // Row 1 opens screen 8, and row 3 opens screen 9 and resets the view. Row 2
                    // shows the two stats pages and row 0 the level view. The back soft key queues
                    // state 6 and moves on.
                    GameState.selectedIndex = Game.menuIndex;
                    if (Game.menuConfirmed()) {
                        Game.playSound(3);
                        if (GameState.selectedIndex == 1) {
                            Game.openScreen(8);
                        } else if (GameState.selectedIndex == 3) {
                            GameState.selectedIndex= 0;
                            GameState.profileView = 0;
                            Game.openScreen(9);
                        } else if (GameState.selectedIndex == 2) {
                            GameState.selectedIndex = 0;
                            GameState.profileView = 2;
                            Game.setSoftKeys(-2, -5);
                        } else if (GameState.selectedIndex == 0) {
                            GameState.profileView = 3;
                            Game.setSoftKeys(-2, -5);
                        }
                    } else if (Game.softKeyAction == 1) {
                        Game.nextSubState = 0;
                        Game.pushState(6, true);
                        Game.nextState();
                    }
                    return;
                case 2:
                    if ((Game.keysPressed | Game.keysHeld) != 0) {
                        if ((Game.keysPressed & 0x8010) != 0) {
                            Game.playSound(1);
                            --GameState.pageIndex;
                        } else if ((Game.keysPressed & 0x10040) != 0) {
                            Game.playSound(1);
                            ++GameState.pageIndex;
                        }
                    }

                    // The stats page wraps between 0 and 1.
                    if (GameState.pageIndex > 1) {
                        GameState.pageIndex = 0;
                    } else if (GameState.pageIndex < 0) {
                        GameState.pageIndex =1;
                    }

                    if (Game.softKeyAction == 1) {
                        GameState.pageIndex = 0;
                        GameState.profileView = 0;
                    }
                    return;
                case 3:
                    // With the cheat on, left and right change the shown level between -1 and 19.
                    // All key fields are then cleared, so nothing else acts on the press.
                    boolean cheatLevelKey = Game.cheatEnabled && ((Game.keysPressed & 0x8010) != 0 || (Game.keysPressed & 0x10040) != 0);
                    if (cheatLevelKey) {

                        if ((Game.keysPressed & 0x8010) != 0) {
                            if (GameState.selectedLevel >= 0) {
                                --GameState.selectedLevel;
                            }
                        } else if ((Game.keysPressed & 0x10040) != 0 && GameState.selectedLevel < 19) {
                            ++GameState.selectedLevel;
                        }

                        Game.keysHeld = 0;
                        Game.keysPressed = 0;
                        Game.keysUp = 0;
                        Game.keysDown = 0;
                        Game.keysReleased = 0;
                        Game.keysTyped = 0;
                    } else if (Game.softKeyAction == 1) {
                        GameState.profileView = 0;
                    }
                    return;
                default:
                    return;
            }
        }

        if (step == 2) {
            Game.paintHeader(0, false);
            Game.graphics.setClip(0, 0, 240, 320);

            int textY = (29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 1;
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.clockText,
                    240 - 2, textY, 24);


            Game.graphics.setClip(0, 29, 240, 320 - 29);
            Game.backgrounds[0].setPalette(0x0000);
            Game.backgrounds[0].paintFrame(Game.graphics, 0, 240 >> 1, 320 >> 1, 0, 0, 0);

            drawRangeBar(9151709, 27, 64, false);

            // The icon shows frame 0 from 7:00 to 19:59 and frame 1 otherwise.
            boolean daytime = 7 <= Game.clockHour && Game.clockHour < 20;
            Game.sprites[16].paintFrame(Game.graphics, daytime ? 0 : 1, 7, 28, 0, 0, 0);

            
            // clockText is rebuilt on each paint with the minute padded to two digits, for example
            // 9:05. On alternate 9-tick spans the colon is replaced by a space.
            String separator = GameState.clockTicks % 18 < 9 ? ":" : " ";
            String minuteText = Game.clockMinute < 10 ? new StringBuffer().append("0").append(Game.clockMinute).toString() : new StringBuffer().append("").append(Game.clockMinute).toString();
            GameState.clockText = new StringBuffer().append(Game.clockHour).append(separator).append(minuteText).toString();
            Game.sprites[1].drawString(Game.graphics, GameState.clockText, 48, 45, 6);
            
            switch(profileView) {
                case 1:
                    Game.sprites[1].drawString(Game.graphics, Game.strings[26], 240 - 5, 45, 10);

                    int row;

                    int rowY = 130;
                    for(row = 0; row < 4; ++row) {
                        if (row == GameState.selectedIndex) {
                            Game.drawBar(120, rowY, 0, true);
                        } else {
                            Game.drawBar(120, rowY, 5, false);
                        }
                        Game.sprites[1].drawString(Game.graphics, Game.texts[4 + row], 240 >> 1, rowY + (20 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + 0 - 2, 17);
                        rowY += 36;
                    }
                    break;
                case 2:
                    Game.sprites[1].drawString(Game.graphics, Game.strings[641], 240 - 5, 45, 10);
                    Game.sprites[1].setPalette(6);
                    Game.sprites[10].setPalette(0x0000);
                    Game.sprites[1].drawString(Game.graphics, new StringBuffer().append(pageIndex + 1).append(" / ").append(2).toString(), 120, 310, 3);
                    // The arrows sit 25 pixels either side of the page counter, which reads 1 / 2
                    // or 2 / 2.
                    Game.drawArrow(Game.sprites[10], 3, 120 - 25, 310, -1, 0, 8);
                    Game.drawArrow(Game.sprites[10], 2, 120 + 25, 310, 1, 0, 8);
                    textY = 84;
                    if (pageIndex == 0) {
                        int stat;

                        // Each stat takes a label line of 20 pixels, then a value line in palette
                        // 8 followed by the font height, the line gap and 5 more pixels.
                        for(stat = 0; stat < 4; ++stat) {
                            Game.sprites[1].setPalette(6);
                            Game.sprites[1].drawString(Game.graphics, GameState.statLabels[stat], 4, textY, 20);
                            textY += 20;
                            Game.sprites[1].setPalette(8);
                            Game.sprites[1].drawString(Game.graphics, GameState.statValues[stat], 4, textY, 20);
                            textY += Sprite.lineGap + Game.sprites[1].fontHeight + 5;
                        }
                    } else if (pageIndex == 1) {
                        int stat;

                        for(stat = 4; stat < 8; ++stat) {
                            Game.sprites[1].setPalette(6);
                            Game.sprites[1].drawString(Game.graphics, GameState.statLabels[stat], 4, textY, 20);
                            textY += 20;
                            Game.sprites[1].setPalette(8);
                            Game.sprites[1].drawString(Game.graphics, GameState.statValues[stat], 4, textY, 20);
                            textY += Sprite.lineGap + Game.sprites[1].fontHeight + 5;
                        }
                    }
                    break;
                case 3:
                    Game.sprites[1].drawString(Game.graphics, Game.strings[640], 240 - 5, 45, 10);
                    Game.sprites[1].drawString(Game.graphics, GameState.playerName, 240 >> 1, 89, 17);

                    if (GameState.selectedLevel < 0) {
                        Game.sprites[1].drawWrapped(Game.graphics, new StringBuffer().append(Game.strings[639]).append("|").append(Game.strings[638]).toString(), 240 >> 1, 320 - 104, 234, 320, 0, true);
                        break;
                    }

                    // The level view draws sprite 17 at frame selectedLevel, two animated frames
                    // cycling 0 to 4, and strings[487 + level] under strings[639]. A negative
                    // level shows strings[638] instead.
                    Game.sprites[17].paintFrame(Game.graphics, GameState.selectedLevel, 240 >> 1, 160 - 18, 0, 0, 0);
                    Game.sprites[14].paintAnimFrame(Game.graphics, 3, GameState.profileAnimFrame, 50, 160 - 3, 0, 0, 0);
                    Game.sprites[14].paintAnimFrame(Game.graphics, 3, GameState.profileAnimFrame, 190, 160 - 3, 0, 0, 0);
                    ++GameState.profileAnimFrame;
                    if (GameState.profileAnimFrame > 4) {
                        GameState.profileAnimFrame = 0;
                    }
                    Game.sprites[1].drawWrapped(Game.graphics, new StringBuffer().append(Game.strings[639]).append("|").append(Game.strings[selectedLevel + 487]).toString(), 240 >> 1, 320 - 104, 234, 320, 0, true);
                    break;
                default:
                    break;
            }
        }

        // The soft keys are drawn after every view, as a separate step-2 block.
        if (step == 2) {
            Game.paintSoftKeys();
        }

    }

  // ---- GameState.6 ----

    static boolean isNewRecord;
    static int recordScore;
    static boolean badgeSoundPlayed;
    static int sliderPos;

    /**
     * Result screen state handler: 0 = setup, 1 = per-tick update, 2 = draw, 3 = leave.
     */
    public static final void stateResults(int step) {
        if (step == 0) {
            // setup
            Game.work = new int[7];
            // work holds this screen's scratch values: [0] stage timer, [1] hit percentage,
            // [2] value shown while counting up, [3] count-up step, [4] underline width, [5] sound
            // stage, [6] sound timer.
            Game.work[0] = 0;
            Game.work[2] = 0;
            Game.work[3] = 1;
            // A negative score is raised to 0 before the record test and the count-up.
            if (Game.score < 0) {
                Game.score = 0;
            }
            Game.work[1] = 0;
            if ((Game.correctCount + Game.wrongCount) > 0) {
                // Integer percentage of right answers: 7 right and 3 wrong give 70. With no
                // answers it stays 0.
                Game.work[1] = (Game.correctCount * 100) / (Game.correctCount + Game.wrongCount);
            }
            Game.sprites[7].measure(Game.strings[90]);
            Game.work[4] = Sprite.textWidth;
            Game.nextSubState = 0;
            Game.work[5] = 0;
            Game.work[6] = 0;
            // stored best value for the current category / stage / difficulty
            recordScore = Game.getSaveInt(391 + 4 * ((Game.category * 4 * 3) + (Game.stage * 3) + Game.difficulty));
            // A tie also overwrites the record. isNewRecord needs an earlier record above 0, so a
            // first score is saved but not reported as new.
            isNewRecord = (Game.score >= recordScore) && recordScore > 0;
            if (Game.score >= recordScore) {
                // The int and byte are written first, then writeSave persists both.
                Game.setSaveInt(391 + 4 * ((Game.category * 4 * 3) + (Game.stage * 3) + Game.difficulty), Game.score);
                // The rank is kept at byte 744 plus the same index, beside the score int.
                Game.setSaveByte(744 + ((Game.category * 4 * 3) + (Game.stage * 3) + Game.difficulty), Game.rank);
                Game.writeSave(true);
            }
            Game.resetAdvisor();
            Game.setAdvisorText("", "");
            Game.setAdvisorPosition(245, 300);
            Game.setAdvisorStart(30, 480);
            Game.setAdvisorTarget(30, 270);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);
        }
        if (step == 1) {
            // per-tick update
            Game.subState = Game.nextSubState; // current sub-state
            Game.updateAdvisor();
            switch (Game.subState) {
                case 0:
                    // wait, then start counting up the value
                    Game.work[0] += Game.frameTime;
                    // After 2000 ms the count-up starts, and work[0] is reset for reuse in
                    // sub-state 2.
                    if (Game.work[0] > 2000) {
                        Game.work[0] = 0;
                        Game.nextSubState = 1;
                    }
                    break;
                case 1:
                    // count up with growing step until reached or skipped by a key press
                    Game.work[2] += Game.work[3];
                    Game.work[3]++;
                    if (Game.work[2] < Game.score) {
                        // Counting continues only while below the target and no usable key is
                        // pressed. A key press while keysBlocked is 0 skips straight to the final
                        // value.
                        if (((Game.keysPressed | Game.keysHeld) == 0) || Game.keysBlocked != 0) {
                            break;
                        }
                    }
                    // This clamps the overshoot from the growing step, so the shown value ends
                    // exactly at score.
                    Game.work[2] = Game.score;
                    Game.nextSubState = 2;
                    Game.playSound(6);
                    break;
                case 2:
                    // play a sound, then after a second a second one chosen by rank
                    if (Game.work[5] == 0) {
                        Game.playSound(1);
                        Game.work[5] = 1;
                    } else {
                        if (Game.work[5] == 1) {
                            Game.work[6] += Game.frameTime;
                            if (Game.work[6] >= 1000 && Game.work[5] == 1) {
                                Game.work[5] = 2;
                                switch (Game.rank) {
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
                                }
                            }
                        }
                    }
                    Game.work[0] += Game.frameTime;
                    if (Game.work[0] > 2000) {
                        Game.work[0] = 0;
                        Game.nextSubState = 3;
                    }
                    break;
                case 3:
                    // show the result message once, with a random text for the streak level
                    if (Game.work[0] == 0) {
                        Game.resetAdvisor();
                        // A new record with rank 0, 1 or 2 gets strings[643]. Otherwise rank r
                        // picks one of strings[145 + 3r] to strings[147 + 3r] at random, so rank 2
                        // picks from 151 to 153.
                        if (isNewRecord && (Game.rank == 0 || Game.rank == 1|| Game.rank == 2)) {
                            Game.setAdvisorText("", Game.strings[643]);
                        } else {
                            Game.setAdvisorText("", Game.strings[145 + 3 * Game.rank + (Game.random.nextInt() & 0xFF) % 3]);
                        }
                        Game.setAdvisorStart(30, 270);
                        if (Game.rank == 0) {
                            Game.queueAdvisorAnim(3, 1);
                            Game.queueAdvisorAnim(6, 1);
                            Game.queueAdvisorAnim(0, 0);
                        } else {
                            if (Game.rank == 1 || Game.rank == 2) {
                                Game.queueAdvisorAnim(3, 1);
                                Game.queueAdvisorAnim(0, 0);
                            } else {
                                if (Game.rank == 3 || Game.rank == 4) {
                                    Game.queueAdvisorAnim(5, 1);
                                    Game.queueAdvisorAnim(2, 0);
                                } else {
                                    Game.queueAdvisorAnim(4, 1);
                                    Game.queueAdvisorAnim(1, 0);
                                }
                            }
                        }
                        Game.startAdvisor();
                        Game.showAdvisor(true);
                        Game.work[0]++;
                    }
                    // Sub-state 3 lasts one update. work[0] is 1 afterwards, so the message is not
                    // set up again.
                    Game.nextSubState = 4;
                    break;
                case 4:
                    // wait for a key press
                    if ((Game.keysPressed | Game.keysHeld) != 0
                            && Game.keysBlocked == 0) {
                        // On a key, checkRanking decides. If it returns true, the ranking is shown
                        // (sub-state 6) and the next key moves on; if false, the state moves on at
                        // once.
                        if (Game.checkRanking()) {
                            Game.nextSubState = 6;
                        } else if (Game.saveBytes[732] == 1) {
                            Game.nextState();
                        } else if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
                            Game.nextState();
                        }
                    }
                    break;
                case 5:
                    if (Game.advisorFinished()) {
                        Game.nextState();
                    }
                    break;
                case 6:
                    // wait for a key press
                    if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
                        Game.nextState();
                    }
                    break;
                case 7:
                    // open the two-option menu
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
            }
        }
        if (step == 2) {
            if (Game.subState <= 4) {
                Game.paintTitle(Game.graphics, Game.strings[38]);
                int extraOffset = (0 - 0);
                // The panel is seven baselines tall from y 53, with label rows at one, three and
                // five baselines. With a 10-pixel baseline the score title sits at 53 + 70 + 34 =
                // 157.
                int panelHeight = (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 7 + extraOffset;
                Game.graphics.setColor(Game.panelColor);
                Game.graphics.fillRect(0, 53, 240, panelHeight);
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(0, 54, 240, 1);
                Game.graphics.fillRect(0, 53 + panelHeight - 2, 240, 1);
                Game.sprites[1].setPalette(6);
                int y = 53;
                Game.sprites[1].drawString(Game.graphics, Game.strings[87], 40, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + extraOffset, 0);
                Game.sprites[1].drawString(Game.graphics, Game.strings[88], 40, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 3 + extraOffset, 0);
                Game.sprites[1].drawString(Game.graphics, Game.strings[89], 40, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 5 + extraOffset, 0);
                Game.sprites[1].drawNumber(Game.graphics, Game.correctCount, 180, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + extraOffset, 24);
                Game.sprites[1].drawNumber(Game.graphics, Game.wrongCount, 180, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 3 + extraOffset, 24);
                Game.sprites[1].drawNumber(Game.graphics, Game.work[1], 180, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 5 + extraOffset, 24);
                Game.sprites[1].drawString(Game.graphics, "%", 181, y + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 5 + extraOffset, 0);
                int scoreY = y + panelHeight + 34;
                if (Game.subState >= 1) {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[90], 60, scoreY, 17);
                    Game.sprites[1].drawNumber(Game.graphics, Game.work[2], 60, scoreY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1) + extraOffset, 17);
                    Game.graphics.setColor(Game.highlightColor);
                    // The underline width was measured from strings[90] during setup; subtracting
                    // half of it centres the line on x 60.
                    Game.graphics.fillRect((60 - (Game.work[4] >> 1) + extraOffset), scoreY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 2), Game.work[4], 1);
                }
                if (Game.subState >= 2) {
                    // Streak level 0 shows frame 1 of icons[1] alone. Higher levels draw frame 0
                    // plus frame rank-1 of icons[0].
                    if (Game.rank == 0) {
                        Game.icons[1].setPalette(1);
                        Game.icons[1].paintFrame(Game.graphics, 1, 180, scoreY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 2), 0, 0, 0);
                    } else {
                        Game.icons[1].setPalette(0);
                        Game.icons[1].paintFrame(Game.graphics, 0, 180, scoreY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 2), 0, 0, 0);
                        Game.icons[0].paintFrame(Game.graphics, Game.rank - 1, 180, scoreY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) >> 2), 0, 0, 0);
                    }
                }
            } else {
                if (Game.subState == 5 || Game.subState == 7) {
                    Game.paintTitle(Game.graphics, Game.strings[39]);
                    Game.paintBanner(true);
                } else if (Game.subState == 6) {
                    Game.paintTitle(Game.graphics, "");
                    Game.paintRanking();
                }
            }
            // In command state 5 the menu is left to paintBanner.
            if (Game.subState != 5) {
                Game.paintAdvisor(Game.graphics, Game.category, 70);
            }
            // The key hint shows from sub-state 3 on, except during 5.
            if (Game.subState != 5 && Game.subState >= 3) {
                Game.sprites[1].setPalette(6);
                Game.drawKeyHint(Game.sprites[1], (120), 320 - (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) - 5, 17);
            }
        }
        if (step == 3) {
            // Leave resets type, category, stage and difficulty to -1.
            Game.gameType = -1;
            Game.category = -1;
            Game.stage = -1;
            Game.difficulty = -1;
            Game.showAdvisor(false);
        }
    }

    // Draws the two score bars sliding apart; the right one shows a percentage until it is full.
    static final void drawLevelCompare(boolean withText, boolean withBar) {
        // The bars start to separate only after sliderPos passes 18.
        int shift = (sliderPos - 18);
        if (shift < 0) {
            shift = 0;
        }
        // sliderPos grows only after the count-up is complete, by a step that itself grows: from 0
        // it goes 1, 2, 3, 4, 5, 7, 9, 11, 14. It stops growing once it is 240 or more.
        if (((Game.work[14] + Game.work[15]) == Game.work[13]) && sliderPos < 240) {
            sliderPos += ((sliderPos * 20) / 100) * 20 /18 + 1;
        }
        if (withText) {
            // left bar
            Game.drawLevelBadge(60 - shift, 77 - 1, Game.work[14], false);
        }
        if (withBar) {
            // right bar
            int x = (180 - shift);
            // The right bar stops at x 120 while the left bar keeps moving. The badgeSoundPlayed flag
            // limits sound 7 to its first arrival until the flag is cleared.
            if (x < 120) {
                x = 120;
                if (!badgeSoundPlayed) {
                    badgeSoundPlayed = true;
                    Game.playSound(7);
                }
            }
            // With no gain (work[14] at or above work[13]), the right badge shows the total.
            // Otherwise it shows a percentage gauge: frame 3 + pct / 10 runs from 3 to 13 over 0
            // to 100 percent, and a negative pct is printed as 0%.
            if (Game.work[14] >= Game.work[13]) {
                Game.drawLevelBadge(x, 77 - 1, Game.work[14] + Game.work[15], false);
            } else {
                int textY = 76 - (19 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1);
                int pct = Game.work[14] + Game.work[15];
                //100% guard
                if (pct > 100) {
                    pct = 100;
                }
                Game.sprites[0].paintFrame(Game.graphics, 0, x, 77 - 1, 0, 0, 0);
                Game.sprites[0].paintFrame(Game.graphics, 3 + (pct / 10), x, 77 - 1, 0, 0, 0);
                Game.sprites[1].setPalette(14);
                Game.icons[2].drawString(Game.graphics, "" + (pct > 0 ? pct : 0) + "%", x, textY, 17);
                Game.sprites[1].setPalette(6);
            }

        }
        if (Game.subState == 4) {
            // The marker is drawn only when sliderPos is 0 and work[10] is a multiple of 3.
            if ((Game.work[10] % 3) == 0 && sliderPos == 0) {
                Game.sprites[10].setPalette(0);
                Game.sprites[10].paintFrame(Game.graphics, 2, 120, 77 - 1, 0, 0, 0);
            }
        }
    }

    // True when work[14] is in a lower group of five than work[13].
    static final boolean levelImproved() {
        // Levels are groups of five: work[14] 9 gives 1 and work[13] 14 gives 2, so this returns
        // true. A work[13] below 4 makes currentLevel negative, and the result is false.
        int previousLevel = ((Game.work[14] + 1) / 5) - 1;
        int currentLevel = ((Game.work[13] + 1) / 5) - 1;

        if (previousLevel < currentLevel && currentLevel > -1) {
            return true;
        }
        return false;
    }

  // ---- GameState.7 ----
  /**
   * Holds only static state. stateDailyResults drives the screen through Game.nextSubState.
   */
	static int oldLevelIndex = 0;

	/**
	 * When set, entry skips every save write (the day marker, history row, total and average). It
	 * opens in the two-option menu (sub-state 10) and then clears the flag.
	 */
	static boolean isInitialized = false;



	/**
	 * Weakest and strongest category found on entry. Index 6 means no category passed the
	 * comparison; when every score is 0, for example, no maximum is recorded.
	 */
	static int minIndex = 0;

	static int maxIndex = 0;
	static int minValue = 0;
	static int maxValue = 0;



	static int newLevelIndex = 0;

	static int tapCount = 0;

	public static boolean showLevelUp = false;

	static boolean active = false;

	static boolean firstFrame = false;


	public static int stageId = 0;




	/**
	 * Cleared once sub-state 8 has shown the banner and set up the menu.
	 */
	static boolean waitingForGo = false;

	// mode: 0 = enter, 1 = update, 2 = paint, 3 = leave
	public static final void stateDailyResults( final int step )
	{
		if ( step == 0 )
		{
			// Entry resets the level animation and the cheat offset, and loads an animated
			// background into slot 0. Unless isInitialized is set, it stamps the day in byte 804
			// and the day count in saveInt 937.
			levelCheatOffset = 0;
			resultsAnimFrame = 0;
			firstFrame = true;
			badgeSoundPlayed = false;
			active = true;

			if ( Game.backgrounds == null )
				Game.backgrounds = new Sprite[1];

			Game.backgrounds[ 0 ] = new Sprite( Game.loadResource( 20, true ), 0 );
			Game.backgrounds[ 0 ].play( 1, true );
			waitingForGo = true;
			Game.advisorFrame = 0;
			Game.nextSubState = 5;
			Game.advisorMode = 2;

			Game.resetAdvisor();

			Game.setAdvisorPosition( 6, 181 );
			Game.setAdvisorStart( 0, 270 );
			Game.setAdvisorTarget( 70, 270 );
			Game.queueAdvisorAnim( 7, 1 );
			Game.queueAdvisorAnim( 8, 1 );
			Game.queueAdvisorAnim( 0, 0 );
			Game.startAdvisor();

			if ( !isInitialized )
			{
				Game.setSaveByte( 804, Game.currentDay );
				// currentTimeMillis is reduced to whole hours and then to whole days since 1970.
				Game.setSaveInt( 937, ( int ) (  System.currentTimeMillis() / 1000L / 60L / 60L ) / 24 );
				Game.writeSave( true );
			}

			Game.work = new int[ 41 ];
			Game.texts = new String[ 5 ];
			Game.work[ 0 ] = 0;
			Game.work[ 1 ] = 1;
			Game.nextSubState = 4;
			Game.timer = 0;
			Game.work[ 10 ] = 0;
			Game.work[ 2 ] = 0;
			Game.work[ 3 ] = 0;
			Game.work[ 4 ] = 0;

			int i;

			for ( i = 0; i < 5; i++ )
			{
				// work[4] starts as the highest category score. Above 1500 the scale divisor
				// work[9] is that score / 120, so 2400 gives 20; otherwise the maximum is set to
				// 1500 with divisor 12.
				if ( Game.work[ 4 ] < Game.categoryScores[ i ] )
					Game.work[ 4 ] = Game.categoryScores[ i ];

			}

			if ( Game.work[ 4 ] > 1500 )
			{
				Game.work[ 9 ] = Game.work[ 4 ] / 120;
			}
			else
			{
				Game.work[ 4 ] = 1500;
				Game.work[ 9 ] = 12;
			}

			Game.texts[ 0 ] = Game.strings[ 72 ];
			Game.texts[ 1 ] = Game.strings[ 73 ];
			Game.texts[ 2 ] = Game.strings[ 74 ];
			Game.texts[ 3 ] = Game.strings[ 75 ];
			Game.texts[ 4 ] = Game.strings[ 76 ];

			if ( !isInitialized )
			{
				// Byte 685 counts history rows, up to 8. At 8, rows 2 to 8 (from byte 643) move
				// down one row, dropping row 1, and the new entry reuses row 8. The row then
				// copies the current values from bytes 631 to 635 and clears column 5.
				if ( Game.saveBytes[ 685 ] < 8 )
					Game.saveBytes[ 685 ]++;
				else
					System.arraycopy( Game.saveBytes, 643, Game.saveBytes, 637, 42 );

				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 0 ] = Game.saveBytes[ 631 ];
				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 1 ] = Game.saveBytes[ 632 ];
				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 2 ] = Game.saveBytes[ 633 ];
				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 3 ] = Game.saveBytes[ 634 ];
				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 4 ] = Game.saveBytes[ 635 ];
				Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 5 ] = 0;

				Game.writeSave( true );
			}

			Game.work[ 17 ] = 0;
			Game.work[ 18 ] = 0;

			for ( i = 0; i < 5; i++ )
			{
				// work[18] sums the five current bytes and work[17] the five category scores. The
				// average is work[18] / 5.
				Game.work[ 18 ] += Game.saveBytes[ 631 + i ];
				Game.work[ 17 ] += Game.categoryScores[ i ];
			}

			final int lastTotal = Game.getSaveInt( 805 );
			final int total = Game.work[ 17 ];
			int prevAverage1 = 0;
			int prevAverage2 = 0;
			int prevAverage3 = 0;
			final int average = Game.work[ 18 ] / 5;
			
			// prevAverage1 to prevAverage3 are column 5 of the previous three rows, or 0 when
			// fewer rows exist.
			if (Game.saveBytes[ 685 ] > 1)
				prevAverage1 = Game.saveBytes[ 631 + ( ( Game.saveBytes[ 685 ] - 1 ) * 6 ) + 5 ];

			if (Game.saveBytes[ 685 ] > 2)
				prevAverage2 = Game.saveBytes[ 631 + ( ( Game.saveBytes[ 685 ] - 2 ) * 6 ) + 5 ];

			if (Game.saveBytes[ 685 ] > 3)
				prevAverage3 = Game.saveBytes[ 631 + ( ( Game.saveBytes[ 685 ] - 3 ) * 6 ) + 5 ];

			Game.clearComments();

			// First comment: the same total as last time gives strings[685] and a higher one 686.
			// A lower total with an average above the previous one gives 687.
			if ( total == lastTotal )
			{
				Game.addComment( Game.strings[ 685 ] );
			}
			else if ( total > lastTotal )
			{
				Game.addComment( Game.strings[ 686 ] );
			}
			else if ( average > prevAverage1 )
			{
				Game.addComment( Game.strings[ 687 ] );
			}

			// Second comment: averages falling over three rows give 688, over two rows 689, and
			// against the previous one only 690.
			if ( average < prevAverage1 && prevAverage1 < prevAverage2 && prevAverage2 < prevAverage3 )
			{
				Game.addComment( Game.strings[ 688 ] );
			}
			else if ( average < prevAverage1 && prevAverage1 < prevAverage2 )
			{
				Game.addComment( Game.strings[ 689 ] );
			}
			else if ( average < prevAverage1 )
			{
				Game.addComment( Game.strings[ 690 ] );
			}

			minIndex = 6;
			maxIndex = 6;
			minValue = 0x7fffffff;
			maxValue = 0;

			// Strict comparisons keep the first category on ties. maxValue starts at 0, so
			// all-zero scores leave maxIndex at 6, but maxIndex is used only when the maximum is
			// above 800.
			for ( i = 0; i < 5; i++ )
			{
				if ( Game.categoryScores[ i ] < minValue )
				{
					minIndex = i;
					minValue = Game.categoryScores[ i ];
				}

				if ( Game.categoryScores[ i ] > maxValue )
				{
					maxIndex = i;
					maxValue = Game.categoryScores[ i ];
				}
			}

			String summary = "";

			// The summary names the strongest category when it is above 800 and the weakest when
			// it is below 600, joined by '|'. With neither, an empty comment is still added.
			if (maxValue > 800)
			{
				summary = Game.strings[ 691 + maxIndex ];
			}

			if ( minValue < 600 )
			{
				summary = summary + "|" + Game.strings[ 696 + minIndex ];
			}

			Game.addComment( summary );

			if ( !isInitialized )
			{
				// The new total and the average in column 5 are saved, so the next visit compares
				// against them.
				Game.setSaveInt( 805, Game.work[ 17 ] );
					Game.work[ 16 ] = 0;

					// store the average per level in the history slot
					Game.saveBytes[ 631 + ( Game.saveBytes[ 685 ] * 6 ) + 5 ] = ( byte ) ( Game.work[ 18 ] / 5 );
					Game.work[ 10 ] = 0;

					Game.writeSave( true );
			}

			// work[13] is the new average, and work[14] the previous row's average, or 0 with a
			// single row. drawLevelCompare and sub-state 4 count from one to the other.
			Game.work[ 14 ] = Game.work[ 13 ] = Game.saveBytes[ 631 + ( ( Game.saveBytes[ 685 ] ) * 6 ) + 5 ];

			if ( Game.saveBytes[ 685 ] > 1 )
				Game.work[ 14 ] = Game.saveBytes[ 631 + ( ( Game.saveBytes[ 685 ] - 1 ) * 6 ) + 5 ];
			else
				Game.work[ 14 ] = 0;

			particles = new Particle[ 10 ];
			Game.work[ 39 ] = 0;

			for ( i = 0; i < particles.length; i++ )
			{
				Game.icons[ 1 ].resetModule( i, 0, true );
				particles[ i ] = new Particle( i % 4, i );
			}

			Game.resetAdvisor();
			Game.setAdvisorText( "", "" );

			Game.setAdvisorPosition( 245, 300 );
			Game.setAdvisorStart( 30, 480 );
			Game.setAdvisorTarget( 30, 270 );
			Game.queueAdvisorAnim( 0, 0 );
			Game.startAdvisor();
			Game.showAdvisor( true );
			tapCount = 0;
			sliderPos = 0;

			if ( isInitialized )
			{
				Game.nextSubState = 10;
				isInitialized = false;
				Game.setSoftKeys( -5, -3 );
				Game.setCommands( -5, -3, -5 );
			}
		}

		if ( step == 1 )
		{
			// Painting reads idleTicks, so it draws the state this frame's update started in,
			// even if lastAction changed meanwhile.
			Game.subState = Game.nextSubState;

			switch ( Game.subState )
			{
				case 7:  // '\007'
					Game.setAdvisorPosition( 6, 181 );
					// Sub-state 7 shows the first comment and then waits in sub-state 9.
					Game.nextComment();
					Game.nextSubState = 9;
				break;
				case 0:  // '\0'
					if ( Game.work[ 0 ] == 0 )
						Game.playSound( 8 );

					Game.work[ 0 ] += Game.work[ 1 ];
					Game.work[ 1 ]++;
					Game.work[ 16 ] += Game.work[ 17 ] * Game.work[ 1 ] / Game.work[ 4 ];

					if ( Game.work[ 16 ] < Game.work[ 17 ] && Game.work[ 0 ] < Game.work[ 4 ] && ( ( Game.keysPressed | Game.keysHeld ) == 0 || Game.keysBlocked != 0 ) )
						break;

					Game.work[ 16 ] = Game.work[ 17 ];
					Game.work[ 0 ] = Game.work[ 4 ];
					Game.nextSubState = 1;
					Game.playSound( 6 );
					Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
				break;
				case 1:  // '\001'
					if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 )
					{
						Game.advisorFrame = 0;

						if ( Game.checkRanking() )
							Game.nextSubState = 2;
						else
							Game.nextSubState = 7;

						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
				break;
				case 2:  // '\002'
					if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 )
					{
						Game.nextSubState = 7;
						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
				break;
				case 3:  // '\003'
					if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 )
					{
						Game.nextSubState = 7;
						Game.timer = Game.work[ 10 ] = 0;
						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
						break;
					}

					Game.work[ 10 ]++;
				break;
				case 4:  // '\004'
					if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 && Game.work[ 14 ] + Game.work[ 15 ] == Game.work[ 13 ] )
					{
						if ( levelImproved() || Game.cheatEnabled )
							Game.nextSubState = 5;
						else
							Game.nextSubState = 0;

						Game.setAdvisorText( "", Game.strings[ Game.levelTextIndex( Game.work[ 14 ], Game.work[ 13 ] ) ] );
						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
					else if ( Game.work[ 14 ] + Game.work[ 15 ] == Game.work[ 13 ] && Game.work[ 10 ] == 50 )
					{
						Game.work[ 15 ] = Game.work[ 13 ] - Game.work[ 14 ];
						Game.work[ 10 ] = -1;
					}
					else if ( Game.work[ 14 ] + Game.work[ 15 ] != Game.work[ 13 ] )
					{
						Game.work[ 15 ] = ( Game.work[ 13 ] - Game.work[ 14 ] ) * Game.timer / 3000;
						Game.timer += Game.frameTime;

						if ( Game.timer > 3000 )
							Game.timer = 3000;

						if ( Game.work[ 14 ] + Game.work[ 15 ] == Game.work[ 13 ] )
							Game.work[ 10 ] = 0;
					}

					Game.work[ 10 ]++;
				break;
				case 5:  // '\005'
					// tapCount counts presses in state 5. From 1 the details are drawn, from 2
					// the menu is drawn and input updated, and the 3rd press returns to state 0.
					if ( tapCount >= 2 )
						Game.updateAdvisor();

					if ( Game.cheatEnabled && ( ( Game.keysPressed & 0x8010 ) != 0 || ( Game.keysPressed & 0x10040 ) != 0 ) )
					{
						// levelCheatOffset only moves while newLevelIndex stays within 0..19.
						if ( ( Game.keysPressed & 0x8010 ) != 0 )
						{
							if ( newLevelIndex > 0 )
								levelCheatOffset--;
						}
						else if ( ( Game.keysPressed & 0x10040 ) != 0 )
						if ( newLevelIndex < 19 )
								levelCheatOffset++;

						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
					else if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 )
					{
						tapCount++;

						if ( tapCount == 3 )
						{
							Game.nextSubState = 0;
							Game.playSound( 8 );
						}

						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
				break;
				case 8:  // '\b'
					if ( Game.saveBytes[ 732 ] == 0 )
					{
						if ( Game.advisorFinished() )
						{
							Game.advisorFrame = 0;
							Game.resetAdvisor();
							Game.setAdvisorPosition( 245, 300 );
							Game.setAdvisorStart( 30, 480 );
							Game.setAdvisorTarget( 30, 270 );
							Game.queueAdvisorAnim( 0, 1 );
							Game.queueAdvisorAnim( 3, 1 );
							Game.queueAdvisorAnim( 0, 0 );
							Game.startAdvisor();
							Game.showAdvisor( true );
							Game.nextSubState = 10;
							Game.setSoftKeys( -5, -3 );
							Game.setCommands( -5, -3, -5 );

							waitingForGo = false;
							Game.resetAdvisor();
							Game.setAdvisorText( "", "" );
							Game.setAdvisorPosition( 245, 300 );
							Game.setAdvisorStart( 30, 480 );
							Game.setAdvisorTarget( 30, 270 );
							Game.queueAdvisorAnim( 0, 0 );
							Game.startAdvisor();
							Game.showAdvisor( true );
						}
					}
					else if ( Game.saveBytes[ 732 ] == 1 )
					{
						Game.nextSubState = 10;
						Game.resetAdvisor();
						Game.setAdvisorText( "", "" );
						Game.setAdvisorPosition( 245, 300 );
						Game.setAdvisorStart( 30, 480 );
						Game.setAdvisorTarget( 30, 270 );
						Game.queueAdvisorAnim( 0, 0 );
						Game.startAdvisor();
						Game.showAdvisor( true );
					}
				break;
				case 9:  // '\t'
					Game.updateAdvisor();

					if ( ( Game.keysPressed | Game.keysHeld ) != 0 && Game.keysBlocked == 0 )
					{
						if ( Game.nextComment() )
						{
							if ( Game.saveBytes[ 732 ] == 0 )
								Game.nextSubState = 8;
							else if ( Game.saveBytes[ 732 ] == 1 )
							{
								Game.nextSubState = 10;
								Game.resetAdvisor();
								Game.setAdvisorText( "", "" );
								Game.setAdvisorPosition( 245, 300 );
								Game.setAdvisorStart( 30, 480 );
								Game.setAdvisorTarget( 30, 270 );
								Game.queueAdvisorAnim( 0, 0 );
								Game.startAdvisor();
								Game.showAdvisor( true );
							}
						}

						Game.keysHeld = Game.keysPressed = Game.keysUp = Game.keysDown = Game.keysReleased = Game.keysTyped = 0;
					}
				break;
				case 10:  // '\n'
					Game.updateAdvisor();
					Game.setSoftKeys( -5, -3 );
					Game.setCommands( -5, -3, -5 );

					if ( ( Game.keysPressed & 0x4004 ) != 0 && selectedIndex == 1 )
					{
						selectedIndex = 0;
						Game.playSound( 1 );
					}

					if ( ( Game.keysPressed & 0x20100 ) != 0 && selectedIndex == 0 )
					{
						selectedIndex = 1;
						Game.playSound( 1 );
					}

					if ( ( Game.keysPressed & 0x40020 ) != 0 || ( Game.updateInput() && Game.softKeyAction == 262144 ) )
					{
						if ( selectedIndex == 0 )
						{
							Game.pushState( 8, false );
							Game.pushState( 14, false );
						}
						else
							Game.pushState( 6, true );

						Game.nextState();
						Game.playSound( 3 );
					}
				break;
			}
		}

		if ( step == 2 )
		{
			String hint = Game.subState < 4 ? ( Game.strings[ 92 ] ) : ( Game.strings[ 94 ] );

			if ( Game.subState == 5 )
			{
				hint = Game.strings[ 508 ];

				if ( tapCount == 0 && Game.frameCount % 20 < 10 )
					hint = "";
			}

			Game.paintTitle( Game.graphics, hint );

			if ( Game.subState == 5 && firstFrame )
			{
				firstFrame = false;
			}

			// Groups of five. For example, [14] = 9 gives 1 and [14] = 0 gives -1, while [13] = 24
			// gives 4 before levelCheatOffset is added.
			oldLevelIndex = ( Game.work[ 14 ] + 1 ) / 5 - 1;
			newLevelIndex = ( Game.work[ 13 ] + 1 ) / 5 - 1 + levelCheatOffset;

			if ( newLevelIndex < 0 || newLevelIndex > 19 )
				newLevelIndex = 0;

			// && binds tighter than ||, so locked alone is enough to set showLevelUp.
			showLevelUp = oldLevelIndex < newLevelIndex && newLevelIndex > -1 || Game.cheatEnabled;

			if ( Game.subState == 5 && showLevelUp )
			{
				drawLevelCompare( true, true );

				if ( tapCount > 0 )
				{
					Game.sprites[ 17 ].paintFrame( Game.graphics, newLevelIndex, 120, 165, 0, 0, 0 );
					Game.sprites[ 14 ].paintAnimFrame( Game.graphics, 3, resultsAnimFrame, 50, 157, 0, 0, 0 );
					Game.sprites[ 14 ].paintAnimFrame( Game.graphics, 3, resultsAnimFrame, 190, 157, 0, 0, 0 );
					resultsAnimFrame++;

					// resultsAnimFrame cycles through 0..4.
					if ( resultsAnimFrame > 4 )
						resultsAnimFrame = 0;

					Game.sprites[ 1 ].setPalette( 6 );
					Game.sprites[ 1 ].drawWrappedAligned( Game.graphics, Game.strings[ 487 + newLevelIndex ], 120, 204, 139, 5 * ( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Game.sprites[ 1 ].fontHeight ), 0, true, 1 );
					updateParticles();
				}

				if ( tapCount >= 2 )
				{
					Game.showAdvisor( true );
					Game.paintAdvisor( Game.graphics, Game.category, 70 );
				}

				Game.sprites[ 1 ].setPalette( 6 );
				Game.drawKeyHint( Game.sprites[ 1 ], 120, 319, 33 );
			}

			
			if ( Game.subState <= 1 )
			{
				Game.drawChart( 21, 265, 149, 1500 / Game.work[ 9 ], false, true, 0, 5, 10, 41, false, -1, 1, "", "" );

				for ( int i = 0; i < 5; i++ )
				{
					Game.work[ 5 ] = Game.work[ 0 ] > Game.categoryScores[ i ] ? Game.categoryScores[ i ] : Game.work[ 0 ];
					// barColors holds one pair per bar: the even entry fills the bar and the odd
					// one fills its label, so it needs at least 10 entries.
					Game.graphics.setColor( barColors[ i << 1 ] );
					Game.work[ 8 ] = Game.work[ 5 ] / Game.work[ 9 ];
					Game.work[ 6 ] = 23 + 43 * i;
					Game.work[ 7 ] = 266 - Game.work[ 8 ];
					Game.graphics.fillRect( Game.work[ 6 ], Game.work[ 7 ], 41, Game.work[ 8 ] );
					Game.graphics.setColor( 0 );
					Game.graphics.drawRect( Game.work[ 6 ], Game.work[ 7 ], 41, Game.work[ 8 ] );
					Game.graphics.setColor( barColors[ ( i << 1 ) + 1 ] );
					Game.graphics.fillRect( Game.work[ 6 ], Game.work[ 7 ] - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 );
					Game.graphics.setColor( 0 );
					Game.graphics.drawRect( Game.work[ 6 ], Game.work[ 7 ] - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 );
					Game.sprites[ 1 ].setPalette( 6 );
					Game.sprites[ 1 ].drawNumber( Game.graphics, Game.work[ 5 ], Game.work[ 6 ] + 20, Game.work[ 7 ] - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 1 + ( ( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 ) >> 1 ), 3 );
					Game.icons[ 0 ].paintFrame( Game.graphics, 9 + i, Game.work[ 6 ] + 20 - 19, 269, 0, 0, 0 );
				}

				Game.drawKeyHint( Game.sprites[ 1 ], 120, 319, 33 );
				Game.sprites[ 3 ].setPalette( 6 );
				Game.sprites[ 3 ].drawString( Game.graphics, Game.strings[ 37 ], 120, 38, 17 );
				Game.sprites[ 3 ].setPalette( 8 );
				Game.sprites[ 3 ].drawNumber( Game.graphics, Game.work[ 16 ], 120, 61, 17 );
			}
			else if ( Game.subState >= 3 && Game.subState <= 4 || Game.subState == 5 && newLevelIndex < 0 )
			{
				Game.sprites[ 1 ].setPalette( 6 );
				Game.graphics.setClip( 0, 0, 240, 320 );
				drawLevelCompare( Game.subState >= 3 && Game.subState < 5, Game.subState == 4 );

				if ( Game.subState != 10 && Game.work[ 14 ] + Game.work[ 15 ] == Game.work[ 13 ] )
				{
					Game.sprites[ 1 ].setPalette( 6 );
					Game.drawKeyHint( Game.sprites[ 1 ], 120, 320 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2, 33 );

				}
			}
			else if ( Game.subState == 2 )
			{
				Game.paintTitle( Game.graphics, "" );
				Game.paintRanking();
				Game.updateAdvisor();
				Game.paintAdvisor( Game.graphics, Game.category, 70 );
				Game.sprites[ 1 ].setPalette( 9 );
				Game.drawKeyHint( Game.sprites[ 1 ], 120, 320 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 3 + 13, 17 );
			}
			if ( Game.subState == 9 )
			{
				Game.showAdvisor( true );
				Game.paintAdvisor( Game.graphics, Game.category, 10 );
				Game.sprites[ 1 ].setPalette( 6 );
				Game.drawKeyHint( Game.sprites[ 1 ], 120, 320 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2, 33 );

			}
			else if ( Game.subState == 8 )
			{
				Game.paintTitle( Game.graphics, Game.strings[ 39 ] );
				Game.paintBanner( false );
			}

			else if ( Game.subState == 10 )
			{
				if ( selectedIndex > 1 || selectedIndex < 0 )
					selectedIndex = 0;

				Game.quietAdvisor = true;

				if ( selectedIndex == 0 )
					Game.setAdvisorText( "", Game.strings[ 751 ] );
				else
					Game.setAdvisorText( "", Game.strings[ 752 ] );

				Game.quietAdvisor = false;
				Game.paintAdvisor( Game.graphics, Game.category, 75 );
				int rowY = 80;
				Game.sprites[ 1 ].setPalette( 6 );

				for ( int k = 0; k < 2; k++ )
				{
					if( selectedIndex == k )
						Game.drawBar( 120, rowY, 0, true );
					else
						Game.drawBar( 120, rowY, 5, false );

					Game.sprites[ 1 ].drawString( Game.graphics, Game.strings[ 509 + k ], 120, rowY + ( ( 20 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() ) >> 1 ), 17 );
					rowY += 30;
				}

				Game.paintSoftKeys();
			}
		}

		if ( step == 3 )
		{
			active = false;
			Game.gameType = -1;
			Game.category = -1;
			Game.stage = -1;
			Game.difficulty = -1;

			Game.showAdvisor( false );
		}
	}


  // ---- GameState.8 ----
  /**
   * Both screens allocate a fresh Game.work and keep their state in static fields, so only
   * one of them can be active at a time.
   */



  /**
	 * Percentage gauge screen: phase 0 starts it, 1 updates, 2 draws and 3
	 * ends it.
	 * 
	 */
  public static final void stateTestResults(int step) {
    int i, entry, bar;

    // Init...
    if (step == 0) {
      Game.work = new int[41];

      Game.work[0] = 0; // Current gauge value
      Game.work[1] = 1; // Gauge delta tracker

      // Get max gauge values
      testBarValues[0] = Game.getSaveInt(717) / 3;
      testBarValues[1] = Game.getSaveInt(722) / 3;

      // Set gauge
      int slot = Game.getSaveByte(715);
      // Byte 715 counts history entries, and entries 1..8 are kept at 697+n and 706+n. At 8
      // entries both rows shift down one slot, dropping the oldest, and the new values go into
      // slot 8. Otherwise the count grows and the new values go into the next slot. None of this
      // happens while backFromCharts is set.
      if (!backFromCharts) {
        if (slot == 8) {
          for (entry = 0; entry < 8; entry++) {
            Game.setSaveByte(697 + entry, Game.getSaveByte(697 + entry + 1));
            Game.setSaveByte(706 + entry, Game.getSaveByte(706 + entry + 1));
          }
        } else {
          slot++;
          Game.setSaveByte(715, slot);
        }
        Game.setSaveByte(697 + slot, Game.getSaveByte(716) / 3);
        Game.setSaveByte(706 + slot, Game.getSaveByte(721) / 3);
        Game.writeSave(true);
      }

      // Set up max gauge
      Game.work[4] = 0; // Max value
      for (i = 0; i < 2; i++) {
        if (Game.work[4] < testBarValues[i]) {
          Game.work[4] = testBarValues[i];
        }
      }
      // This scales the bars so the tallest is about 120 px. Above 1500 the divisor is max/120, so
      // 3000 gives 25 and a bar of 120 px. Otherwise the max is raised to 1500 with divisor 12,
      // giving at most 125 px. After this work[4] is at least 1500 and work[9] at least
      // 12, so the later divisions by them never divide by zero.
      if (Game.work[4] > 1500) {
        Game.work[9] = Game.work[4] / 120;
      } else {
        Game.work[4] = 1500;
        Game.work[9] = 12;
      }

      Game.timer = 0;
      Game.nextSubState = 0;

      int rowSlot = Game.getSaveByte(715);
      targetPercent = (100 - (Game.getSaveByte(697 + rowSlot) + Game.getSaveByte(706 + rowSlot) >> 1));
      displayPercent = 100;
      if (targetPercent < 0) {
        targetPercent = 0;
      }
      if (targetPercent > 100) {
        targetPercent = 100;
      }

      // Set up suitable comment text
      if (targetPercent == 0) {
        i = 114;
      } else if (targetPercent <= 5) {
        i = 115;
      } else if (targetPercent <= 10) {
        i = 116;
      } else {
        i = 117 + ((targetPercent / 10) - 1);
      }

      Game.resetAdvisor();
      Game.setAdvisorPosition(245, 300);
      Game.setAdvisorStart(30, 480);
      Game.setAdvisorTarget(30, 270);
      Game.setAdvisorText("", Game.strings[i]);
      Game.queueAdvisorAnim(0, 1);
      Game.queueAdvisorAnim(3, 1);
      Game.queueAdvisorAnim(0, 0);
      Game.startAdvisor();
      Game.showAdvisor(true);

      // With backFromCharts set, the gauge is skipped and the screen opens straight in the two-option
      // menu. The flag is cleared so the next start runs normally.
      if (backFromCharts) {
        Game.nextSubState = 3;
        backFromCharts = false;
        Game.setSoftKeys(-5, -3);
      }
    }

    // Logic...
    if (step == 1) {
      // subState keeps the state this update started in, and the draw phase reads it. The frame
      // that changes nextSubState is therefore still drawn in its old state.
      Game.subState = Game.nextSubState;
      switch (Game.subState) {
      // Percentage rolling event (wait)
        case 0:
          Game.updateAdvisor();

          if (displayPercent != targetPercent) {
            displayPercent += ((targetPercent - displayPercent) >> 5);
            if (displayPercent < targetPercent) {
              displayPercent++;
            } else if (displayPercent > targetPercent) {
              displayPercent--;
            }
            break;
          }

          // Keys are ignored while the value is still rolling or while keysBlocked is non-zero.
          if ((Game.keysPressed | Game.keysHeld) == 0 || Game.keysBlocked != 0) {
            break;
          }

          Game.nextSubState = 1;
          Game.playSound(8);

          Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
          Game.keysReleased = (Game.keysTyped = 0);

          break;

        // Animate gauge filling process
        case 1:
          // timer stops growing once it reaches 3000, so it may end slightly above 3000.
          if (Game.timer < 3000) {
            Game.timer += Game.frameTime;
          }

          Game.work[0] += Game.work[1];
          Game.work[1]++;
          Game.work[16] += Game.work[17] * Game.work[1] / Game.work[4];

          if (Game.work[0] < Game.work[4]
              && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keysBlocked != 0)) {
            break;
          }

          Game.work[16] = Game.work[17];
          Game.work[0] = Game.work[4];
          Game.nextSubState = 2;
          Game.playSound(6);
          Game.timer = 0;

          Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
          Game.keysReleased = (Game.keysTyped = 0);

          break;

        // Wait for a key, then open the option menu
        case 2:
          if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
            Game.resetAdvisor();
            Game.setAdvisorPosition(245, 300);
            Game.setAdvisorStart(30, 480);
            Game.setAdvisorTarget(30, 270);
            Game.queueAdvisorAnim(0, 1);
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);

            Game.advisorFrame = 0;
            Game.nextSubState = 3;
            Game.setSoftKeys(-5, -3);

            Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
            Game.keysReleased = (Game.keysTyped = 0);
          }
          break;

        // Two-option menu
        case 3:
          Game.updateAdvisor();
          if ((Game.keysPressed & (1 << 14 | 1 << 2)) != 0 && selectedIndex == 1) {
            selectedIndex = 0;
            Game.playSound(1);
          }
          if ((Game.keysPressed & (1 << 8 | 1 << 17)) != 0 && selectedIndex == 0) {
            selectedIndex = 1;
            Game.playSound(1);
          }

          // Bits 5 or 18, or updateInput() together with softKeyAction 2, confirm the current option.
          if ((Game.keysPressed & (1 << 5 | 1 << 18)) != 0
              || (Game.updateInput() && Game.softKeyAction == 2)) {
            if (selectedIndex == 0) {
              Game.pushState(8, false);
              Game.pushState(140, false);
            } else {
              Game.pushState(6, true);
            }

            Game.nextState();
          }

          break;
      }
    }

    // Draw...
    if (step == 2) {
      Game.category = 0;
      updateBackground();
      Game.paintTitle(Game.graphics, Game.strings[92]);

      if (Game.subState == 0) {
        drawTestGauge();
      } else if (Game.subState == 1 || Game.subState == 2) {
        Game.drawChart(51, 265, 149, 1500 / Game.work[9], false, true, 0, 5,
            10, 41, false, -1, 1, "", "");

        // Draw the filling gauge(s)
        for (bar = 0; bar < 2; bar++) {
          // Each bar stops at its own value while work[0] keeps rising toward the larger one.
          // Bars grow upward from y 266, with height value / work[9]. Each bar sits 43 px to
          // the right of the previous one, starting at x 53, and the 41 px width leaves a 2 px gap
          // between them.
          Game.work[5] = Game.work[0] > testBarValues[bar] ? testBarValues[bar]
              : Game.work[0];
          Game.graphics.setColor(barColorA[bar]);
          Game.work[8] = Game.work[5] / Game.work[9];
          Game.work[6] = 53 + (bar * 43);
          Game.work[7] = 266 - Game.work[8];
          Game.graphics.fillRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7], 41, Game.work[8]);

          // Draw score/score titles
          Game.graphics.setColor(barColorB[bar]);
          Game.graphics.fillRect(Game.work[6], Game.work[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawNumber(Game.graphics, Game.work[5],
              Game.work[6] + 20, Game.work[7] - 0, 33);
          Game.icons[0].paintFrame(Game.graphics, 15 + bar, Game.work[6] + 20 - 19, 269, 0, 0, 0);
        }

        Game.drawKeyHint(Game.sprites[1], 120, 319, 33);
      }

      if (Game.subState == 3) {
        if (selectedIndex > 1 || selectedIndex < 0) {
          selectedIndex = 0;
        }
        Game.quietAdvisor = true;
        if (selectedIndex == 0) {
          Game.setAdvisorText("", Game.strings[751]);
        } else {
          Game.setAdvisorText("", Game.strings[752]);
        }
        Game.quietAdvisor = false;

        // Draw menu options
        int rowY = 80;
        Game.paintAdvisor(Game.graphics, Game.category, 70);
        Game.sprites[1].setPalette(6);
        for (i = 0; i < 2; i++) {
          if (selectedIndex == i) {
            Game.drawBar(120, rowY, 0, true);
          } else {
            Game.drawBar(120, rowY, 5, false);
          }
          Game.sprites[1].drawString(Game.graphics, Game.strings[509 + i], 120, rowY
              + (20 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() >> 1),
              Graphics.TOP | Graphics.HCENTER);
          rowY += 30;
        }
        Game.paintSoftKeys();
      }
    }

    // Terminate...
    if (step == 3) {
      Game.gameType = Game.category = Game.stage = Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }

  /**
	 * Draws the percentage gauge screen.
	 * 
	 */
  static final void drawTestGauge() {
    Game.icons[3].paintFrame(Game.graphics, 3, 120, 128, 0, 0, 0);

    drawGauge(Game.icons[4], 55, 179, displayPercent, true);
    Game.sprites[1].setPalette(6);
    Game.sprites[1].drawString(Game.graphics, Game.strings[95], 75, 91,
        6);
    if (displayPercent == targetPercent) {
      int frame = 0;
      frame += (targetPercent / 34); // 0, 1, 2

      Game.icons[3].paintFrame(Game.graphics, frame, 190, 167, 0, 0, 0);
    }

    Game.sprites[4].setPalette(1);
    Game.sprites[4].drawString(Game.graphics, Integer.toString(displayPercent), 130, 125,
        3);
    Game.sprites[1].setPalette(6);

    Game.paintAdvisor(Game.graphics, Game.category, 70);

    if (displayPercent == targetPercent) {
      Game.drawKeyHint(Game.sprites[1], 120, 319, 33);
    }
  }

  /**
	 * Draws a gauge filled to the given percentage.
	 * 
	 * @param gauge
	 *          the gauge image to use
	 * @param x
	 *          the x
	 * @param y
	 *          the y
	 * @param percent
	 *          the current % (0-100)
	 * @param large
	 *          true for the large gauge with a scale, false for the small one
	 *          with a value label
	 */
  static final void drawGauge(Sprite gauge, int x, int y, int percent, boolean large) {
    if (percent > 100) {
      percent = 100;
    }

    int baseFrame = 0;
    int fillFrame = 0;
    int fillHeight = 0;
    int fillOffset = 0;

    // Large gauge...
    if (large) {
      baseFrame = 0;
      fillFrame = 1;
      fillHeight = 122;
      fillOffset = -115;
    }

    // Small gauge...
    else {
      baseFrame = 2;
      fillFrame = 3;
      fillHeight = 38;
      fillOffset = -31;
    }

    // Draw background
    Game.graphics.setColor(0xff0000);
    gauge.paintFrame(Game.graphics, baseFrame, x, y, 0, 0, 0);

    // Draw fill
    if (percent > 0) {
      int clipX = Game.graphics.getClipX();
      int clipY = Game.graphics.getClipY();
      int clipWidth = Game.graphics.getClipWidth();
      int clipHeight = Game.graphics.getClipHeight();

      // The fill is revealed from the bottom, and cut is the hidden top part. For a large gauge at
      // 40%, 122 * 60 / 100 hides 73 px, so the clip starts 73 px below y - 115 and is 49 px high.
      int cut = fillHeight * (100 - percent) / 100;
      Game.graphics.setClip(x - 6, y + fillOffset + cut, 14, fillHeight - cut);
      gauge.paintFrame(Game.graphics, fillFrame, x, y, 0, 0, 0);

      Game.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Scale for the large gauge...
    if (large) {
      int color = Game.gaugeColors[Game.category];

      for (int mark = 20; mark <= 100; mark += 20) {
        Game.sprites[1].setPalette((mark == 100) ? 0 : 6);

        // Tick y is based on the constant 179, not on y, so the scale lines up only with a gauge
        // drawn at y 179, as drawTestGauge does. fillHeight - 7 is 115, the same as -fillOffset,
        // so 100 lands at y 64 and 20 at y 156.
        int markY = 179 - mark * (fillHeight - 7) / 100;
        Shapes.fillBox(Game.graphics, color, 17, markY - 8, 32, 16, true);
        Game.sprites[1].drawString(Game.graphics, Integer.toString(mark), 33, markY,
            3);
        Game.sprites[1].setPalette(6);
      }
    }

    // Draw value label as well...
    else {
      Game.sprites[1].setPalette(((percent == 100) ? 0 : 8));
      // For the small gauge the label is centred 19 px above y.
      Game.sprites[1].drawString(Game.graphics, Integer.toString(percent), x, y - fillHeight / 2, 3);
      Game.sprites[1].setPalette(6);
    }
  }


  /**
	 * Frames since the last particle was spawned.
	 */
  public static int particleTimer;

  /**
	 * Updates and draws the particles.
	 * 
	 */
  static final void updateParticles() {
    int x = 0;
    int y = 0;

    x = (Game.random.nextInt() & 0x7fffffff) % 1801 + 0;
    x /= 4;
    x += 150 + 1;
    y = (Game.random.nextInt() & 0x7fffffff) % 65 + 0;
    y /= 2;
    y += 32 + 1;

    // particleTimer counts frames since the last spawn, and a slot spawns only after more than 4 such
    // frames. Resetting it to 0 stops any later slot from also spawning in the same frame. The
    // last spawn argument is true for about one spawn in four.
    particleTimer++;

    for (int k = 0; k < 10; k++) {
      if (particles[k].finished && particleTimer > 4) {
        particles[k].spawn(x, y, (Game.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
        particleTimer = 0;
      }
      particles[k].update();
    }

    Game.graphics.setClip(0, 0, 240, 320);

    if (++Game.work[39] > 6) {
      Game.work[39] = 0;

      Game.random.nextInt();
      for (int k = 0; k < 10; k++) {
        Game.icons[1].resetModule(k, 0, true);
      }
    }

    for (int k = 0; k < 10; k++) {
      particles[k].paint(Game.graphics);
    }
  }


  /**
	 * Target percentage shown by the gauge.
	 */
  static int targetPercent;

  /**
	 * The approximate currently drawn percentage.
	 */
  static int displayPercent;

  /**
	 * Result value computed from the turns used.
	 */
  static int trialLevel;





  /**
	 * Results screen: phase 0 starts it, 1 updates, 2 draws and 3 ends it.
	 */
  public static final void stateTrialResults(int step) {
    int i, bar;
    String hint;

    if (step == 0) {
      firstFrame = true;
      Game.category = 0;

      if (Game.backgrounds == null) {
        Game.backgrounds = new Sprite[1];
      }

      Game.backgrounds[0] = new Sprite(Game.loadResource(20, true), 0);
      Game.backgrounds[0].play(1, true);

      Game.work = new int[41];
      Game.texts = new String[5];

      // Set up some variables
      Game.work[0] = 0; // Current gauge value
      Game.work[1] = 1; // Gauge delta tracker
      Game.nextSubState = 4;
      Game.work[2] = 0; // Counters
      Game.work[3] = 0;

      // Set up max gauge
      Game.work[4] = 0; // Max value
      for (i = 0; i < 5; i++) {
        if (Game.work[4] < Game.categoryScores[i]) {
          Game.work[4] = Game.categoryScores[i];
        }
      }

      if (Game.work[4] > 1500) {
        Game.work[9] = Game.work[4] / 120;
      } else {
        Game.work[4] = 1500;
        Game.work[9] = 12;
      }

      // Set up judges/their scores
      Game.texts[0] = Game.strings[72];
      Game.texts[1] = Game.strings[73];
      Game.texts[2] = Game.strings[74];

      Game.texts[3] = Game.strings[75];
      Game.texts[4] = Game.strings[76];

      // The result is 8 × trialScore / 15, so 30 turns give 16. It is stored as bytes, so any value
      // above 127 wraps when written to saveBytes.
      trialLevel = (5 + 3) * Game.trialScore / 15;
      for (i = 0; i < 5; i++) {
        Game.saveBytes[631 + i] = (byte) trialLevel;
      }

      if (Game.saveBytes[685] < 8) {
        Game.saveBytes[685]++;
      } else {
        System.arraycopy(Game.saveBytes, 631 + 12, Game.saveBytes, 631 + 6, 6 * 7);
      }

      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 0] = Game.saveBytes[631 + 0];
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 1] = Game.saveBytes[631 + 1];
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 2] = Game.saveBytes[631 + 2];
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 3] = Game.saveBytes[631 + 3];
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 4] = Game.saveBytes[631 + 4];
      // The sixth byte stays 0 until phase 3 writes trialLevel into it.
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 5] = 0;

      // Calculate score set/points earned
      Game.work[17] = 0;
      Game.work[18] = 0;

      for (i = 0; i < 5; i++) {
        // saveBytes bytes are signed, so each term in this sum lies in -128..127.
        Game.work[18] += Game.saveBytes[631 + i];
        Game.work[17] += Game.categoryScores[i];
      }
      // work[16] animates from 0 up to work[17], which is the sum of the stage targets.
      Game.work[16] = 0;

      Game.work[10] = 0;
      Game.work[14] = 0; // Set tracker
      Game.work[13] = trialLevel; // Set max

      particles = new Particle[10];

      Game.work[39] = 0;
      for (i = 0; i < 10; i++) {
        Game.icons[1].resetModule(i, 0, true);
        particles[i] = new Particle(i % 4, i);
      }

      tapCount = 0;
    }

    // Logic...
    if (step == 1) {
      Game.subState = Game.nextSubState;
      switch (Game.subState) {
      // Animate gauge filling, other stuff
        case 0:
          if (Game.work[0] == 0) {
            Game.playSound(8);
          }

          Game.work[0] += Game.work[1];
          Game.work[1]++;
          Game.work[16] += Game.work[17] * Game.work[1] / Game.work[4];

          if (Game.work[16] < Game.work[17]
              && Game.work[0] < Game.work[4]
              && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keysBlocked != 0)) {
            break;
          }

          Game.work[16] = Game.work[17];
          Game.work[0] = Game.work[4];
          Game.nextSubState = 1;
          Game.playSound(6);

          Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
          Game.keysReleased = (Game.keysTyped = 0);

          break;

        // Brief "press any key" segment
        case 1:
          if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
            Game.advisorFrame = 0;
            Game.nextState();

            Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
            Game.keysReleased = (Game.keysTyped = 0);
          }
          break;

        // Short wait that a key press ends early
        case 3:
          if (Game.work[10] <= 10
              && ((Game.keysPressed | Game.keysHeld) == 0 || Game.keysBlocked != 0)) {
            Game.work[10]++;
            break;
          }
          Game.timer = 0;
          Game.work[10] = 0;

          Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
          Game.keysReleased = (Game.keysTyped = 0);

          break;

        // Count the result up to its target
        case 4:
          if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0
              && Game.work[14] + Game.work[15] == Game.work[13]) {
            if ((Game.work[13] + 1) / 5 - 1 < 0) {
              Game.nextSubState = 0;
              Game.playSound(8);
            } else {
              Game.nextSubState = 5;

              Game.resetAdvisor();
              Game.setAdvisorPosition(245, 300);
              Game.setAdvisorText("", Game.strings[131]);
              Game.setAdvisorStart(0, 270);
              Game.setAdvisorTarget(30, 270);
              Game.queueAdvisorAnim(3, 1);
              Game.queueAdvisorAnim(0, 0);
              Game.startAdvisor();
            }

            Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
            Game.keysReleased = (Game.keysTyped = 0);
            Game.setSoftKeys(-5, -3);
          }

          else if (Game.work[14] + Game.work[15] == Game.work[13]
              && Game.work[10] == 50) {
            Game.work[15] = Game.work[13] - Game.work[14];
            Game.work[10] = -1;
          } else if (Game.work[14] + Game.work[15] != Game.work[13]) {
            // The count is linear in timer and reaches the full amount when timer hits its
            // 3000 cap. For example, with 16 to go and timer at 1500, the count shows 8.
            Game.work[15] = (Game.work[13] - Game.work[14]) * Game.timer
                / 3000;
            Game.timer += Game.frameTime;
            if (Game.timer > 3000) {
              Game.timer = 3000;
            }
            if (Game.work[14] + Game.work[15] == Game.work[13]) {
              Game.work[10] = 0;
            }
          }

          Game.work[10]++;
          break;

        case 5:
          if (tapCount >= 2) {
            Game.updateAdvisor();
          }

          if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
            tapCount++;

            // %1 = result value, capped at 100
            if (tapCount == 3) {
              Game.setAdvisorText(
                  "",
                  Game.replace(
                      Game.strings[642],
                      "%1",
                      Integer.toString((Game.work[14] + Game.work[15]) > 100 ? 100
                          : (Game.work[14] + Game.work[15]))));
              Game.nextSubState = 6;
            }

            Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
            Game.keysReleased = (Game.keysTyped = 0);
          }

          break;

        case 6:
          if ((Game.keysPressed | Game.keysHeld) != 0 && Game.keysBlocked == 0) {
            Game.nextSubState = 0;
            Game.playSound(8);

            Game.keysHeld = (Game.keysPressed = (Game.keysUp = Game.keysDown = 0));
            Game.keysReleased = (Game.keysTyped = 0);
          }
          break;
      }
    }

    // Draw...
    if (step == 2) {
      // Talking...
      hint = Game.strings[(Game.subState < 4) ? 92 : 94];

      // Blink the prompt until the first key press
      if (Game.subState == 5) {
        hint = Game.strings[508];
        // Until the first key press, the prompt is hidden for 10 out of every 20 frameCount values.
        if (tapCount == 0 && (Game.frameCount % 20) < 10) {
          hint = "";
        }
      }

      Game.paintTitle(Game.graphics, hint);

      if (Game.subState == 5 || Game.subState == 6) {
        drawLevelCompare(true, true);

        if (tapCount >= 2) {
          Game.paintAdvisor(Game.graphics, Game.category, 70);
        }

        if (firstFrame) {
          firstFrame = false;
        }

        int level = (Game.work[13] + 1) / 5 - 1;
        if (level < 0) {
          level = 0;
        }

        if (tapCount > 0) {
          Game.sprites[17].paintFrame(Game.graphics, level, 120, 165, 0, 0, 0);

          Game.sprites[1].setPalette(6);
          // Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) is the proportional, plain, small font, and the height allows
          // for two lines.
          Game.sprites[1].drawWrappedAligned(Game.graphics, Game.strings[487 + level], 120,
              204, 218,
              (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Game.sprites[1].fontHeight)
                  * 2, 0, true, 17);
        }

        updateParticles();
      } else if (Game.subState <= 1) {
        Game.drawChart(21, 265, 149, 1500 / Game.work[9], false, true, 0, 5,
            10, 41, false, -1, 1, "", "");

        // Draw the filling gauges
        for (bar = 0; bar < 5; bar++) {
          Game.work[5] = Game.work[0] > Game.categoryScores[bar] ? Game.categoryScores[bar]
              : Game.work[0];
          // barColors holds pairs: entry 2i fills bar i and entry 2i+1 fills its title box. Bars
          // are 43 px apart, starting at x 23.
          Game.graphics.setColor(barColors[bar << 1]);
          Game.work[8] = Game.work[5] / Game.work[9];
          Game.work[6] = 23 + (bar * 43);
          Game.work[7] = 266 - Game.work[8];
          Game.graphics.fillRect(Game.work[6], Game.work[7], 41, Game.work[8]);

          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7], 41, Game.work[8]);
          Game.graphics.setColor(barColors[(bar << 1) + 1]);
          Game.graphics.fillRect(Game.work[6], Game.work[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Game.graphics.setColor(0);
          Game.graphics.drawRect(Game.work[6], Game.work[7]
              - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                  Font.SIZE_SMALL).getBaselinePosition() - 2 - 1, 41, Font.getFont(
              Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
              .getBaselinePosition() + 2);
          Game.sprites[1].setPalette(6);
          Game.sprites[1].drawNumber(Game.graphics, Game.work[5],
              Game.work[6] + 20, Game.work[7]
                  - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL).getBaselinePosition() - 2 - 1
                  + (0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                      Font.SIZE_SMALL).getBaselinePosition() + 2 >> 1), 
          			3);
          Game.icons[0].paintFrame(Game.graphics, 9 + bar, Game.work[6] + 20 - 19, 269, 0, 0, 0);
        }

        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 319, 33);
        Game.sprites[3].setPalette(4);

        // Draw the score title
        Game.sprites[3].drawString(Game.graphics, Game.strings[37], 120, 58, Graphics.TOP | Graphics.HCENTER);

        // Draw current score
        Game.sprites[3].setPalette(5);
        Game.sprites[3].drawNumber(Game.graphics, Game.work[16], 120, 81, Graphics.TOP | Graphics.HCENTER);
      } else if (Game.subState >= 3 && Game.subState <= 4) {
        // Draw score/score titles

        Game.sprites[1].setPalette(6);

        Game.graphics.setClip(0, 0, 240, 320);

        drawLevelCompare(Game.subState >= 3 && Game.subState < 5,
            Game.subState >= 4);

        if (Game.subState != 7 && Game.work[14] + Game.work[15] == Game.work[13]) {
          Game.sprites[1].setPalette(6);
          Game.drawKeyHint(Game.sprites[1], 120, 319, 33);
        }

        if (Game.subState == 5 && Game.work[14] / 5 < Game.work[13] / 5
            && Game.work[13] > 4) {
          int spawnX = 0, spawnY = 0;

          spawnX = (Game.random.nextInt() & 0x7fffffff) % 1801 + 0;
          spawnX /= 4;
          spawnX += 150 + 1;
          spawnY = (Game.random.nextInt() & 0x7fffffff) % 65 + 0;
          spawnY /= 2;
          spawnY += 32 + 1;

          particleTimer++;

          for (int k = 0; k < 10; k++) {
            if (particles[k].finished && particleTimer > 4) {
              particles[k].spawn(spawnX, spawnY,
                  (Game.random.nextInt() & 0x7fffffff) % 4 + 0 == 0);
              particleTimer = 0;
            }
            particles[k].update();
          }

          Game.graphics.setClip(0, 0, 240, 320);

          if (++Game.work[39] > 6) {
            Game.work[39] = 0;

            Game.random.nextInt();
            for (int k = 0; k < 10; k++) {
              Game.icons[1].resetModule(k, 0, true);
            }
          }

          for (int k = 0; k < 10; k++) {
            particles[k].paint(Game.graphics);
          }
        }
      }

      if (Game.subState == 5 || Game.subState == 6) {
        if (tapCount >= 2) {
          Game.paintAdvisor(Game.graphics, Game.category, 70);
        }
        Game.sprites[1].setPalette(6);
        Game.drawKeyHint(Game.sprites[1], 120, 319, 33);
      }
    }

    // Terminate...
    if (step == 3) {
      // This fills the sixth byte of the record written at start with trialLevel.
      Game.saveBytes[631 + Game.saveBytes[685] * 6 + 5] = (byte) trialLevel;
      Game.setSaveByte(809, 1);

      Game.gameType = Game.category = Game.stage = Game.difficulty = -1;
      Game.showAdvisor(false);
    }
  }





  public static int scrollOffsets;


  // ---- GameState.9 ----
  /**
   * Each run method takes a mode: 0 allocates and sets up the screen, 1 handles keys, 2 draws, and 3
   * ends the screen.
   */
    // ============ Constants: Key Bits ============
    private static final int KEY_MENU = 1 << 12;       // bit 12

    public static int phase;            // sub-state within a screen
    public static int[] cursor;         // [0]=menu item, [1]=sub index, [2]=description page, [3]=row, [4]=text width
    public static String[] menuItems;     // menu text labels
    static boolean redrawNeeded;

    // ============ Filled bar with lines above and below ============
    static final void drawRangeBar(int color, int top, int bottom, boolean outline) {
        fillBand(color, 0, 240, top, bottom, outline);
    }

    static final void fillBand(int color, int left, int right, int top, int bottom, boolean outline) {
        Game.graphics.setColor(color);
        Game.graphics.fillRect(left, top, right - left, bottom - top);
        Game.graphics.drawLine(left, top - 2, right, top - 2);
        Game.graphics.drawLine(left, bottom + 1, right, bottom + 1);
        if (outline) {
            Game.graphics.setColor(0);
            Game.graphics.drawLine(left, top - 1, right, top - 1);
            Game.graphics.drawLine(left, bottom, right, bottom);
        }
    }

    // ============ Timed/Transition Screen ============
    public static final void runTimedScreen(int mode) {
        if (mode == 0) {
            Game.work = new int[1];
            soundChoice = 0;
            Game.work[0] = 0;
            if (firstTextId == 215) Game.work[0] = 1;

            timeAccumulator = 0;
            phase = 1;

            Game.setCommands(309, -3, -5);

            if (Game.getSaveByte(945) == 1) {
                Game.soundOn = Game.getSaveByte(946) == 1;
                Game.vibrationOn = Game.getSaveByte(947) == 1;
                Game.nextState();
            }
        }
        if (mode == 1) {
            if ((Game.keysPressed & KEY_MENU) != 0) {
                Game.flags &= ~1;
            }

            if (phase == 0) {
                timeAccumulator = (int) (timeAccumulator + Game.frameTime);
                if (timeAccumulator > 4000) {
                    phase = 1;

                    Game.setSoftKeys(-5, -3);
                    Game.setCommands(-5, -3, -5);
                }
            } else {
                Game.updateInput();

                if ((Game.keysPressed & 0x40020) != 0) {
                    if (Game.work[0] == 1) {
                        soundChoice = 1;
                    } else {
                        soundChoice = 0;
                    }

                    Game.soundOn = soundChoice == 0;
                    Game.setSaveByte(946, Game.soundOn ? 1 : 0);
                    Game.setSaveByte(945, 1);
                    Game.vibrationOn = Game.soundOn;
                    Game.setSaveByte(947, Game.vibrationOn ? 1 : 0);
                    Game.writeSave(true);
                    Game.nextState();
                } else if ((Game.keysPressed & 0x20100) != 0 || (Game.keysPressed & 0x4004) != 0) {
                    Game.work[0] = (Game.work[0] + 1) % 2;
                }
            }
        }
        if (mode != 2 || (Game.getSaveByte(945) != 0 && firstTextId == 215)) {
            if (mode == 3) {
                Game.setSoftKeys(-5, -5);
            }
            return;
        }
        Game.graphics.setClip(0, 0, 240, 320);
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, 240, 320);
        if (phase == 0) {
            // Block height is two lines of 1.5 baselines plus four baselines, and blockTop centres it in
            // 320 pixels. With a 12-pixel baseline: (12 + 6) * 2 + 48 = 84, so blockTop = 118.
            int blockHeight = ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2) * 2 + 4 * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition());
            int blockTop = (320 - blockHeight) / 2;

            // The second bound is 320 - blockTop, so the header spans the same margin above and below.
            Game.paintGradient(Game.category, blockTop + 0, 160 + (160 - blockTop));

            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawWrapped(Game.graphics, Game.strings[213], 120, 160, 210, 320 - 2 * blockTop, 0, true);
        } else {
            // Same as above with five baselines: a 12-pixel baseline gives 96, so blockTop = 112.
            int blockHeight = ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2) * 2 + 5 * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition());
            int blockTop = (320 - blockHeight) / 2;

            Game.paintGradient(Game.category, blockTop, 160 + (160 - blockTop));

            Game.sprites[1].setPalette(6);
            // With a 12-pixel baseline and blockTop = 112: textTop is 124, the prompt is drawn at 136, the
            // first option at 160 and the second at 178.
            int textTop = blockTop + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition());
            Game.sprites[1].drawWrapped(Game.graphics, Game.strings[firstTextId], 120, textTop + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition(), 240, 50, 0, true);

            int boxY = (textTop + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 3);
            int boxH = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2;
            int highlightOffset = -1;
            Game.graphics.setColor(11250603);
            if (Game.work[0] == 1) {
                highlightOffset = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2 - 1;
            }
            int fillY = boxY + highlightOffset;
            int fillH = boxH + 3;
            Game.graphics.fillRect(0, fillY, 240, fillH);

            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.strings[secondTextId], 120, boxY, 17);

            int secondOptionY = boxY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2);

            Game.sprites[1].drawString(Game.graphics, Game.strings[thirdTextId], 120, secondOptionY, 17);
            Game.paintSoftKeys();
        }
    }

    // ============ Sublevel/Stage Selection Menu ============
    public static final void stateHelp(int mode) {
        if (mode == 0) {
            menuItems = new String[59];
            cursor = new int[5];

            Game.setSoftKeys(-2, -5);

            if (!inMenu) {
                cursor[0] = 0;
                cursor[1] = 0;
            } else if (Game.mode == 1) {
                cursor[0] = 5;
                if (Game.category == 0) cursor[1] = 0;
                if (Game.category == 3) {
                    if (Game.stage == 0) cursor[1] = 1;
                    else cursor[1] = 2;
                }
            } else if (Game.mode == 2) {
                cursor[0] = 6;
                if (Game.category == 1) cursor[1] = 1;
                else if (Game.category == 4) cursor[1] = 0;
                else if (Game.category == 0) cursor[1] = 2;
            } else {
                cursor[0] = Game.category;
                cursor[1] = Game.stage;
            }

            // menuItems layout: 0..6 group names; 7..26 item names, four per group 0..4; 27..32 item
            // names, three per group 5 and 6; 33..52 and 53..58 descriptions in the same order,
            // each two texts joined by "||".
            menuItems[0] = Game.strings[66];
            menuItems[1] = Game.strings[67];
            menuItems[2] = Game.strings[68];
            menuItems[3] = Game.strings[69];
            menuItems[4] = Game.strings[70];
            menuItems[5] = Game.strings[620];
            menuItems[6] = Game.strings[621];

            for (int i = 0; i < 20; i++) {
                menuItems[7 + i] = Game.strings[0 + i];
                String setupTxt = Game.strings[166 + i];
                String infoTxt = Game.strings[191 + i];
                menuItems[33 + i] = setupTxt + "||" + infoTxt;
            }

            menuItems[27] = Game.strings[0];
            menuItems[28] = Game.strings[12];
            menuItems[29] = Game.strings[15];
            menuItems[30] = Game.strings[18];
            menuItems[31] = Game.strings[7];
            menuItems[32] = Game.strings[3];

            menuItems[53] = Game.strings[703] + "||" + Game.strings[191];
            menuItems[54] = Game.strings[701] + "||" + Game.strings[203];
            menuItems[55] = Game.strings[702] + "||" + Game.strings[206];
            menuItems[56] = Game.strings[184] + "||" + Game.strings[209];
            menuItems[57] = Game.strings[173] + "||" + Game.strings[198];
            menuItems[58] = Game.strings[169] + "||" + Game.strings[194];

            Game.sprites[1].setPalette(6);
            Game.sprites[1].measure(menuItems[0 + cursor[0]]);
            cursor[4] = Sprite.textWidth;
        }
        if (mode == 1) {
            Game.updateInput();

            if ((Game.keysPressed | Game.keysHeld) != 0 && !inMenu) {
                int sound = 2;
                if ((Game.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    if (cursor[3] == 0) {
                        cursor[1] = 0;
                        cursor[0]--;
                        if (cursor[0] < 0) {
                            cursor[0] = 6;
                        }
                    } else if (cursor[0] == 5 || cursor[0] == 6) {
                        cursor[1]--;
                        if (cursor[1] < 0) cursor[1] = 2;
                    } else {
                        cursor[1]--;
                        if (cursor[1] < 0) {
                            cursor[1] = 3;
                        }
                    }
                    cursor[2] = 0;
                    redrawNeeded = true;
                } else if ((Game.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (cursor[3] == 0) {
                        cursor[1] = 0;
                        cursor[0]++;
                        if (cursor[0] >= 7) {
                            cursor[0] = 0;
                        }
                    } else if (cursor[0] == 5 || cursor[0] == 6) {
                        cursor[1]++;
                        if (cursor[1] >= 3) cursor[1] = 0;
                    } else {
                        cursor[1]++;
                        if (cursor[1] >= 4) {
                            cursor[1] = 0;
                        }
                    }
                    cursor[2] = 0;
                    redrawNeeded = true;
                } else if ((Game.keysPressed & 0x4004) != 0) {
                    sound = 1;
                    cursor[3]--;
                    if (cursor[3] < 0) {
                        cursor[3] = 1;
                    }
                } else if ((Game.keysPressed & 0x20100) != 0) {
                    sound = 1;
                    cursor[3]++;
                    if (cursor[3] >= 2) {
                        cursor[3] = 0;
                    }
                }
                if (Game.softKeyAction == 0 && sound == 1) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                    }
                    Game.playSound(sound);
                }
                Game.sprites[1].setPalette(6);
                if (cursor[3] == 0) {
                    Game.sprites[1].measure(menuItems[0 + cursor[0]]);
                } else {
                    int labelIndex = 7 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                    Game.sprites[1].measure(menuItems[labelIndex]);
                }
                cursor[4] = Sprite.textWidth;
            }

            if (Game.softKeyAction != 1) {
                return;
            }
            if (!inMenu) {
                Game.nextSubState = 0;
            }
            Game.popState();
            Game.setSoftKeys(-5, -3);
        }
        if (mode == 2) {
            Game.graphics.setClip(0, 0, 240, 320);

            int rowY = 0;
            if (inMenu) {
                String menuTxt = Game.strings[0 + Game.stateStack[(Game.stateIndex + 2) % 32] - 15];
                Game.paintTitle(Game.graphics, menuTxt);
                Game.paintBelow();
                Game.dimScreen();
                Game.paintDialog(0, 75, 240, 170);
            } else {
                if (redrawNeeded) {
                    Game.paintGradient(Game.category, 0, 320);
                } else {
                    Game.paintStripes(4355327, 4553983, 90, 175, 43, 65, 2);
                    Game.paintDecor();
                }
                Game.paintHeader(0, false);
            }
            rowY = 29 + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() << 1);

            if (!inMenu) {
                Game.sprites[1].setPalette(6);
                Game.sprites[1].drawString(Game.graphics, Game.strings[35], 120, 29 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1, 17);

                Game.sprites[1].setPalette(6);
                if (Game.language == 7) {
                    Game.sprites[1].drawString(Game.graphics, menuItems[0 + cursor[0]], 209, rowY, 24);
                } else if (Game.language == 3) {
                    Game.sprites[1].drawString(Game.graphics, menuItems[0 + cursor[0]], 226, rowY, 24);
                } else {
                    Game.sprites[1].drawString(Game.graphics, menuItems[0 + cursor[0]], 224, rowY, 24);
                }

                Game.sprites[10].setPalette(0);
                if (cursor[3] == 0) {
                    if (Game.language == 7) {
                        Game.drawArrow(Game.sprites[10], 3, 224 - cursor[4] - 2 - 15, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                    } else if (Game.language == 3) {
                        Game.drawArrow(Game.sprites[10], 3, 224 - cursor[4] - 2 + 2, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                    } else {
                        Game.drawArrow(Game.sprites[10], 3, 224 - cursor[4] - 2, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                    }
                    if (Game.language == 3) {
                        Game.drawArrow(Game.sprites[10], 2, 226 + 2, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 1, 0, 8);
                    } else {
                        Game.drawArrow(Game.sprites[10], 2, 226, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 1, 0, 8);
                    }
                }
                if (Game.language == 7) {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[78], -2, rowY, 20);
                } else if (Game.language == 3) {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[78], 3, rowY, 20);
                } else {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[78], 8, rowY, 20);
                }

                rowY += ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1));
                Game.sprites[1].setPalette(6);
                rowY += 10;
                int labelIndex = 7 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                Game.sprites[1].drawString(Game.graphics, menuItems[labelIndex], 224, rowY, 24);

                if (cursor[3] == 1) {
                    Game.drawArrow(Game.sprites[10], 3, 224 - cursor[4] - 3, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                    Game.drawArrow(Game.sprites[10], 2, 226, rowY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 1, 0, 8);
                }

                if (Game.language == 3) {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[77], 3, rowY, 20);
                } else {
                    Game.sprites[1].drawString(Game.graphics, Game.strings[77], 8, rowY, 20);
                }

                Game.highlightColor = 16089387;
                Game.panelColor = 6858447;
            } else {
                rowY += ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1));
            }
            // The description is drawn only once redrawNeeded is set. It starts false and is set by
            // navigation, by each paint and by teardown.
            if (redrawNeeded) {
                Game.sprites[1].setPalette(6);
                rowY += (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1);
                Game.sprites[1].setPalette(6);
                if (inMenu) {
                    Game.graphics.setClip(0, 78, 240, 164);
                } else {
                    Game.graphics.setClip(0, rowY, 240, 320 - rowY);
                }
                int descIndex = 33 + (cursor[0] < 5 ? 4 * cursor[0] : 20 + 3 * (cursor[0] - 5)) + cursor[1];
                int halfRowY = 0 + (rowY - 0) / 2;
                int areaH = 320 - rowY;
                if (Game.sprites[1].drawWrapped(Game.graphics, menuItems[descIndex], 120, 160 + (inMenu ? 2 : halfRowY), inMenu ? 186 : 216, inMenu ? 156 : areaH, cursor[2], true) > 0) {
                    cursor[2]++;
                } else {
                    cursor[2] = 0;
                }
                redrawNeeded = true;
            }
            Game.paintSoftKeys();
        }
        if (mode != 3) {
            return;
        }
        // Drops the arrays so the next entry rebuilds them in mode 0. redrawNeeded stays set for that
        // entry.
        menuItems = null;
        cursor = null;
        redrawNeeded = true;
    }

    // ============ Records Screen ============
    public static final void stateRecords(int mode) {
        if (mode == 0) {
            recordsLabels = new String[25];
            recordsCursor = new int[13];

            Game.setSoftKeys(-2, -5);

            Game.resetAdvisor();
            Game.setAdvisorPosition(245, 300);
            Game.setAdvisorStart(30, 480);
            Game.setAdvisorTarget(30, 270);
            Game.setAdvisorText("", Game.strings[80]);
            Game.queueAdvisorAnim(0, 1);
            Game.queueAdvisorAnim(3, 1);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);
            recordsCursor[0] = 0;
            recordsCursor[1] = 0;

            recordsLabels[0] = Game.strings[66];
            recordsLabels[1] = Game.strings[67];
            recordsLabels[2] = Game.strings[68];
            recordsLabels[3] = Game.strings[69];
            recordsLabels[4] = Game.strings[70];

            for (int i = 0; i < 20; i++) {
                recordsLabels[5 + i] = Game.strings[0 + i];
            }

            Game.sprites[1].measure(recordsLabels[0 + recordsCursor[0]]);
            recordsCursor[4] = Sprite.textWidth + 22;
        }
        if (mode == 1) {
            if (!inMenu) {
                Game.updateAdvisor();
            }
            Game.updateInput();
            if (Game.softKeyAction == 1) {
                if (!inMenu) Game.nextSubState = 0;
                Game.popState();
            }
            if ((Game.keysPressed | Game.keysHeld) != 0) {
                int sound = 2;
                if ((Game.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    if (recordsCursor[3] == 0) {
                        recordsCursor[1] = 0;
                        recordsCursor[0]--;
                        if (recordsCursor[0] < 0) {
                            recordsCursor[0] = 4;
                        }
                    } else {
                        recordsCursor[1]--;
                        if (recordsCursor[1] < 0) {
                            recordsCursor[1] = 3;
                        }
                    }
                } else if ((Game.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (recordsCursor[3] == 0) {
                        recordsCursor[1] = 0;
                        recordsCursor[0]++;
                        if (recordsCursor[0] >= 5) {
                            recordsCursor[0] = 0;
                        }
                    } else {
                        recordsCursor[1]++;
                        if (recordsCursor[1] >= 4) {
                            recordsCursor[1] = 0;
                        }
                    }
                } else if ((Game.keysPressed & 0x4004) != 0) {
                    sound = 1;
                    recordsCursor[3]--;
                    if (recordsCursor[3] < 0) {
                        recordsCursor[3] = 1;
                    }
                } else if ((Game.keysPressed & 0x20100) != 0) {
                    sound = 1;
                    recordsCursor[3]++;
                    if (recordsCursor[3] >= 2) {
                        recordsCursor[3] = 0;
                    }
                }
                // sound is 1 after a navigation key and 2 for any other key, so with pulseMode 0
                // every key press plays a sound.
                if (sound != -1 && Game.softKeyAction == 0) {
                    Game.playSound(sound);
                }
                if (recordsCursor[3] == 0) {
                    Game.sprites[1].measure(recordsLabels[0 + recordsCursor[0]]);
                    Game.setAdvisorText("", Game.strings[80]);
                } else {
                    Game.sprites[1].measure(recordsLabels[5 + 4 * recordsCursor[0] + recordsCursor[1]]);
                    Game.setAdvisorText("", Game.strings[79]);
                }
                recordsCursor[4] = Sprite.textWidth + 22;
            }
        }
        if (mode == 2) {
            if (inMenu) {
                Game.paintDialog(37, 75, 166, 170);
            } else {
                Game.graphics.setClip(0, 0, 240, 320);
                Game.paintHeader(0, false);
                Game.graphics.setClip(0, 29, 240, (320 - 29));
                Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 160, 0, 0, 0);
                Game.graphics.setClip(0, 0, 240, 320);
                int headerTop = 0;
                int headerHeight = 29;
                // Parsed as (headerTop + headerHeight - baseline) >> 1, the same centring as the menu title inside
                // the 29-pixel bar; with a 12-pixel baseline it gives 8.
                int clockY = headerTop + headerHeight - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1;
                Game.sprites[1].setPalette(6);
                Game.sprites[1].drawString(Game.graphics, Game.clockText, 238, clockY, 24);
            }
            int rowY = 0;
            rowY += 29;
            rowY += (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition());
            rowY += 0;
            if (recordsCursor[3] == 0) {
                Game.sprites[1].setPalette(10);
            } else {
                Game.sprites[1].setPalette(6);
            }
            Game.sprites[1].drawString(Game.graphics, recordsLabels[0 + recordsCursor[0]], 120, rowY + 0, 17);
            Game.sprites[10].setPalette(0);
            if (recordsCursor[3] == 0) {
                Game.drawArrow(Game.sprites[10], 3, 120 - recordsCursor[4] / 2 - 2, rowY + 0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                Game.drawArrow(Game.sprites[10], 2, 120 + recordsCursor[4] / 2 + 2, rowY + 0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 1, 0, 8);
            }
            rowY += 0;
            if (recordsCursor[3] == 1) {
                Game.sprites[1].setPalette(10);
            } else {
                Game.sprites[1].setPalette(6);
            }
            rowY += ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() >> 1));
            Game.sprites[1].drawString(Game.graphics, recordsLabels[5 + 4 * recordsCursor[0] + recordsCursor[1]], 120, rowY + 0, 17);
            if (recordsCursor[3] == 1) {
                Game.drawArrow(Game.sprites[10], 3, 120 - recordsCursor[4] / 2 - 2, rowY + 0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, -1, 0, 8);
                Game.drawArrow(Game.sprites[10], 2, 120 + recordsCursor[4] / 2 + 2, rowY + 0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2, 1, 0, 8);
            }
            rowY += 0;
            rowY += (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 2;
            Game.sprites[1].setPalette(6);
            Game.sprites[1].drawString(Game.graphics, Game.strings[36], 120, rowY, 17);
            rowY += (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()) * 2;
            Game.sprites[1].setPalette(6);
            for (int i = 0; i < 3; i++) {
                Game.sprites[1].drawString(Game.graphics, Game.strings[83 + i], 40, rowY + 0 + i * (0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 3 / 2), 20);
            }

            Game.sprites[1].setPalette(6);
            for (int i = 0; i < 3; i++) {
                int slot = 391 + ((4 * recordsCursor[0] + recordsCursor[1]) * 3 + i) * 4;
                Game.sprites[1].drawNumber(Game.graphics, Game.getSaveInt(slot), 200, rowY + 0 + i * (0 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 3 / 2), 24);
            }
            if (!inMenu) Game.paintAdvisor(Game.graphics, Game.category, 70);
            Game.paintSoftKeys();
        }
        if (mode != 3) {
            return;
        }
        Game.setSoftKeys(-2, -3);
        recordsLabels = null;
        recordsCursor = null;
    }


  // ---- GameState.10 ----
  // Static state and screen handlers for the settings screen and the message screen.






    // Text being edited and the text as it was on the previous update.
    public static StringBuffer inputBuffer;
    public static String lastInput;


    /**
     * Settings screen. Phase 0 sets it up, 1 updates it, 2 draws it and 3 tears it down.
     */
    public static final void stateProfileEdit(int step) {
        if (step == 0) {
            if (Game.getState() != 6) {
                Game.pushState(6, true);
            }
            // Reset input state
            Game.nextSubState = 0;
            // The arrays are created fresh on each opening. In work, slot 0 is the choice,
            // 3..10 are the date digits, 11 is the date cursor and 12 is a confirm flag.
            Game.texts = new String[3];
            Game.work = new int[13];
            // A non-negative resumeState starts the flow at that step. Any negative value starts
            // at step 0.
            if (resumeState >= 0) {
                Game.nextSubState = resumeState;
            } else if (resumeState != -2) {
                Game.nextSubState = 0;
            }
            Game.updateClock();
            Game.resetAdvisor();
            Game.setAdvisorText("", "");
            Game.setAdvisorPosition(245, 300);
            Game.setAdvisorStart(30, 480);
            Game.setAdvisorTarget(30, 270);
            Game.queueAdvisorAnim(0, 0);
            Game.startAdvisor();
            Game.showAdvisor(true);
        }

        if (step == 1) {
            Game.updateInput();
            Game.updateAdvisor();
            // The step is copied before the switch. A step that sets nextSubState only takes effect
            // on the next update, and the draw phase shows the copied step.
            Game.subState = Game.nextSubState;
            switch (Game.subState) {
                case 0: {
                    if (Game.getSaveByte(809) == 1) {
                        Game.setAdvisorText("", Game.strings[344]);
                    } else {
                        Game.setAdvisorText("", Game.strings[705]);
                    }
                    Game.setAdvisorStart(30, 270);
                    // Load the stored text into the edit buffer
                    if (inputBuffer == null) {
                        inputBuffer = new StringBuffer(Game.getSaveString(7));
                    } else {
                        inputBuffer.delete(0, inputBuffer.length());
                        inputBuffer.append(Game.getSaveString(7));
                    }
                    lastInput = null;
                    Game.editOriginal = Game.getSaveString(7);
                    Game.startTextEdit();
                    Game.work[0] = 0;
                    Game.work[1] = 0;
                    Game.work[2] = inputBuffer.length();
                    Game.setSoftKeys(-5, -5);
                    Game.work[12] = 0;
                    Game.texts[0] = Game.strings[342];
                    Game.texts[1] = Game.strings[220];
                    Game.texts[2] = Game.strings[345];
                    Game.nextSubState = 1;
                    break;
                }
                case 1: {
                    if (inputBuffer.length() > 0 && (Game.softKeyAction == 262144 || Game.work[12] == 1)) {
                        Game.setSaveString(7, inputBuffer.toString());
                        if (resumeState >= 0) {
                            Game.returnFlag = 4;
                            Game.nextState();
                        } else {
                            Game.nextSubState = 2;
                        }
                    } else if (Game.softKeyAction == 1 && resumeState >= 0) {
                        Game.returnFlag = 4;
                        Game.nextState();
                    }
                    // Refresh the soft keys when the text becomes empty or non-empty.
                    int textLen = inputBuffer.length();
                    int prevLen = (lastInput == null) ? 0 : lastInput.length();
                    if (textLen != prevLen || lastInput == null) {
                        int leftKey = resumeState >= 0 ? -2 : -5;
                        int rightKey = -3;
                        boolean rebuild = false;
                        if (textLen == 0) {
                            if (prevLen > 0 || lastInput == null) {
                                rightKey = -5;
                                rebuild = true;
                            }
                        } else if (textLen >= 0 && prevLen == 0) {
                            rebuild = true;
                        }
                        if (rebuild) {
                            Game.setSoftKeys(leftKey, rightKey);
                            Game.setCommands(leftKey, rightKey, -5);
                        }
                        lastInput = inputBuffer.toString();
                    }
                    // The buffer is refilled from editText after the edit. The length check
                    // above therefore compares the previous update's text with the one before it.
                    Game.updateTextEdit();
                    inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(Game.editText);
                    break;
                }
                case 2: {
                    Game.setAdvisorText("", Game.strings[353]);
                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);
                    Game.texts[0] = Game.strings[348];
                    Game.texts[1] = Game.strings[349];
                    // A stored value of 2 is shown as option 0. work[0] only ever holds 0 or
                    // 1 from here on.
                    Game.work[0] = Game.getSaveByte(13) == 2 ? 0 : Game.getSaveByte(13);
                    Game.nextSubState = 3;
                    break;
                }
                case 3: {
                    if ((Game.keysPressed & 0x40020) != 0) {
                        Game.setSaveByte(13, Game.work[0]);
                        if (resumeState >= 0) {
                            Game.returnFlag = 4;
                            Game.nextState();
                        } else {
                            Game.nextSubState = 4;
                        }
                    } else if (Game.softKeyAction == 1) {
                        if (resumeState > 0) {
                            Game.returnFlag = 4;
                            Game.nextState();
                        } else {
                            Game.nextSubState = 0;
                        }
                    }
                    if ((Game.keysPressed & 0x4004) != 0) { Game.work[0] = Game.work[0] + 1 & 1; }
                    else if ((Game.keysPressed & 0x8010) != 0) { Game.work[0] = Game.work[0] + 1 & 1; }
                    else if ((Game.keysPressed & 0x20100) != 0) { Game.work[0] = Game.work[0] + 1 & 1; }
                    else if ((Game.keysPressed & 0x10040) != 0) { Game.work[0] = Game.work[0] + 1 & 1; }
                    break;
                }
                case 4: {
                    // Date entry, kept as single digits in work[3..10]
                    Game.setAdvisorText("", Game.strings[351]);
                    Game.setSoftKeys(-2, -3);
                    Game.setCommands(-2, -3, -5);
                    Game.texts[0] = Game.strings[351];
                    int year = Game.getSaveShort(14);
                    if (year == 1900) year = 1980;
                    // Splits the year into one digit per box, for example 1987 gives 1, 9, 8, 7 in
                    // work[7..10].
                    Game.work[7] = year / 1000;
                    Game.work[8] = year / 100 % 10;
                    Game.work[9] = year / 10 % 10;
                    Game.work[10] = year % 10;
                    int month = Game.getSaveByte(16);
                    // Month and day take two digits each, for example month 12 gives 1 and 2 in
                    // work[3..4].
                    Game.work[3] = month / 10;
                    Game.work[4] = month % 10;
                    int day = Game.getSaveByte(17);
                    Game.work[5] = day / 10;
                    Game.work[6] = day % 10;
                    Game.work[11] = 0;
                    Game.nextSubState = 5;
                    break;
                }
                case 5: {
                    if (Game.softKeyAction == 262144 ||
                            (Game.work[11] == 7 && (Game.keysPressed & 0x40000) != 0)) {
                        int year = Game.work[7] * 1000 + Game.work[8] * 100
                                + Game.work[9] * 10 + Game.work[10];
                        int month = Game.work[3] * 10 + Game.work[4];
                        int day = Game.work[5] * 10 + Game.work[6];
                        Game.setSaveShort(14, year);
                        Game.setSaveByte(16, month);
                        Game.setSaveByte(17, day);
                        // nextState runs on every confirm. returnFlag is set only when the screen
                        // was opened at a given step.
                        if (resumeState >= 0) {
                            Game.returnFlag = 4;
                        }
                        Game.nextState();
                    } else if (Game.softKeyAction == 1) {
                        if (resumeState > 0) {
                            Game.returnFlag = 4;
                            Game.nextState();
                        } else {
                            Game.nextSubState = 2;
                        }
                    }
                    if ((Game.keysPressed | Game.keysHeld) != 0) {
                        if ((Game.keysPressed & 0x4000) != 0 || (Game.keysHeld & 0x4000) != 0
                                || (Game.keysPressed & 0x20000) != 0 || (Game.keysHeld & 0x20000) != 0) {
                            int delta = 1;
                            if ((Game.keysPressed & 0x4000) == 0 && (Game.keysHeld & 0x4000) == 0) {
                                delta = -1;
                            }
                            int slot = Game.work[11];
                            if (Game.language != 0) {
                                if (slot <= 1) slot += 2;
                                else if (slot <= 3) slot -= 2;
                            }
                            Game.work[3 + slot] = (Game.work[3 + slot] + delta + 10) % 10;
                            Game.markDigit(slot);
                        } else if ((Game.keysPressed & 0x8000) != 0) {
                            if (--Game.work[11] < 0) Game.work[11] = 0;
                        } else if ((Game.keysPressed & 0x10000) != 0 || (Game.keysPressed & 0x40000) != 0) {
                            if (++Game.work[11] > 7) Game.work[11] = 7;
                        } else if ((Game.keysPressed & 0x3ff) != 0) {
                            int slot = Game.work[11];
                            if (Game.language != 0) {
                                if (slot <= 1) slot += 2;
                                else if (slot <= 3) slot -= 2;
                            }
                            // clearDigit receives the digit being replaced. The digit key then
                            // overwrites it and the cursor advances.
                            Game.clearDigit(Game.work[3 + slot]);
                            Game.work[3 + slot] = Game.readDigit(9);
                            Game.markDigit(slot);
                            if (++Game.work[11] > 7) Game.work[11] = 7;
                        }
                    }
                    break;
                }
            }
        }

        if (step == 2) {
            Game.paintHeader(0, false);
            Game.graphics.setClip(0, 29, 240, 291);
            Game.backgrounds[0].paintFrame(Game.graphics, 0, 120, 160, 0, 0, 0);
            Game.graphics.setClip(0, 0, 240, 320);
            switch (Game.subState) {
                case 0:
                case 1: {
                    // input dialog rows
                    int promptY = 36 + (226 - (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 4
                            + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition()
                            + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2) - ((Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)
                            .getBaselinePosition() + 2) * 5 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2)) / 3
                            - 0;
                    Game.sprites[1].setPalette(6);
                    Game.sprites[1].drawString(Game.graphics, Game.texts[0], 120, promptY, 17);
                    int yField = promptY + (Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() / 2
                            + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 0);
                    Game.graphics.setClip(75, yField - 0 + 0, 90, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 * 2);
                    Game.graphics.setColor(3165023);
                    Game.graphics.drawRect(75, yField - 0 + 0, 89, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 * 2 - 1);
                    Game.graphics.setColor(10470638);
                    Game.graphics.fillRect(76, yField - 0 + 0 + 1, 88, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2 * 2 - 2);
                    // Alternating on editBlink parity makes the field blink between the two
                    // strings. The width always comes from editText, so the centred text does
                    // not shift while it blinks.
                    String toDraw = (Game.editBlink % 2 == 0) ? Game.editText : Game.editOriginal;
                    Game.sprites[1].measure(Game.editText);
                    int textW = Sprite.textWidth;
                    Game.sprites[1].drawString(Game.graphics, toDraw, 120 - textW / 2, yField - 0 + 0, 20);
                    Game.graphics.setClip(0, 0, 240, 320);
                    Game.sprites[1].drawWrappedAligned(Game.graphics, Game.strings[343], 120, 160, 216, 320, 0, true, 17);
                    break;
                }
                case 2:
                case 3: {
                    // two-option choice with check boxes
                    int top = 0;
                    Game.sprites[1].setPalette(6);
                    Game.sprites[1].drawString(Game.graphics, Game.texts[0], 116, 138, 40);
                    Game.sprites[1].drawString(Game.graphics, Game.texts[1], 116, 144, 24);
                    Game.graphics.setColor(10066346);
                    Game.graphics.drawRect(116 + 8, top + 142 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 1);
                    Game.graphics.drawRect(116 + 8, top + 144, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 1);
                    Game.graphics.setColor(16777164);
                    Game.graphics.fillRect(116 + 8 + 1, top + 142 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 + 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2);
                    Game.graphics.fillRect(116 + 8 + 1, top + 144 + 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2);
                    if (Game.work[0] == 0) {
                        Game.sprites[2].paintFrame(Game.graphics, 2, 116 + 7, top + 142 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 2 - 3, 0, 0, 0);
                    } else {
                        Game.sprites[2].paintFrame(Game.graphics, 2, 116 + 7, top + 141, 0, 0, 0);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // date entry boxes
                    Game.sprites[1].setPalette(6);
                    int baseY = 142;
                    Game.sprites[1].drawString(Game.graphics, Game.texts[0], 120, baseY - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() * 2 - 2 - 0 + 0, 3);
                    int fieldX = 45;
                    int fieldY = baseY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 0 + 0;
                    int slot = 0;
                    // i runs over 10 columns: 2 and 5 are separators and the other 8 are digit
                    // boxes. slot counts boxes only, so it runs 0..7 like the cursor in
                    // work[11].
                    for (int i = 0; i < 10; ++i) {
                        if (i == 2 || i == 5) {
                            // separator char
                            Game.sprites[1].drawString(Game.graphics, ".", fieldX, fieldY + 1, 17);
                        } else {
                            Game.graphics.setColor(10066346);
                            Game.graphics.drawRect(fieldX - 5, fieldY, 13, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 3);
                            if (slot == Game.work[11]) {
                                Game.graphics.setColor(10066346);
                            } else {
                                Game.graphics.setColor(16777164);
                            }
                            Game.graphics.fillRect(fieldX - 5 + 1, fieldY + 1, 12, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() + 2);
                            fieldY -= 2;
                            if (Game.language != 0) {
                                if (i <= 1) {
                                    Game.sprites[1].drawNumber(Game.graphics, Game.work[3 + slot + 2], fieldX + 2, fieldY + 2, 17);
                                } else if (i <= 4) {
                                    Game.sprites[1].drawNumber(Game.graphics, Game.work[3 + slot - 2], fieldX + 2, fieldY + 2, 17);
                                } else {
                                    Game.sprites[1].drawNumber(Game.graphics, Game.work[3 + slot], fieldX + 2, fieldY + 2, 17);
                                }
                                ++slot;
                            } else {
                                Game.sprites[1].drawNumber(Game.graphics, Game.work[3 + slot++], fieldX + 2, fieldY + 2, 17);
                            }
                            fieldY += 2;
                            if (slot - 1 == Game.work[11]) {
                                Game.drawArrow(Game.sprites[2], 5, fieldX - 0, fieldY - 0 - 6, 0, -1, 8);
                                Game.drawArrow(Game.sprites[2], 4, fieldX - 0, fieldY + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getBaselinePosition() - 0 + 7, 0, 1, 8);
                            }
                        }
                        fieldX += 15;
                    }
                    break;
                }
            }
            Game.paintAdvisor(Game.graphics, Game.category, 70);
            Game.paintSoftKeys();
        }

        if (step == 3) {
            Game.writeSave(true);
            // Reset for the next entry
            resumeState = -1;
            lastInput = null;
        }
    }

    /**
     * Message screen. Phase 0 sets it up, 1 updates it and 2 draws it.
     */
    public static final void stateConfirm(int step) {
        if (step == 0) {
            pendingAction = 0;
            elapsed = 0;
        }
        if (step == 1) {
            if (messageTextIndex == 314) {
                // This message closes by itself once enough time has passed.
                Game.setSoftKeys(-5, -5);
                // elapsed adds up frameTime per update until it passes 1500, and then the
                // message ends as if confirmed.
                elapsed = (int) (elapsed + Game.frameTime);
                if (elapsed > 1500) {
                    pendingAction = 2;
                    Game.popState();
                }
            } else {
                Game.setSoftKeys(-2, -3);
                Game.setCommands(-2, -3, -5);
                Game.updateInput();
                if (Game.softKeyAction != 0) {
                    // Confirming counts only while rightSoftKey is not -5, and backing out only while
                    // leftSoftKey is not -5.
                    if (Game.softKeyAction == 262144 && Game.rightSoftKey != -5) {
                        pendingAction = 2;
                        Game.popState();
                    } else if (Game.softKeyAction == 1 && Game.leftSoftKey != -5) {
                        pendingAction = 1;
                        Game.popState();
                    }
                }
            }
        }
        if (step == 2) {
            // Draw the background one frame ahead, then restore the counter.
            int savedIndex = Game.stateIndex;
            Game.stateIndex = (Game.stateIndex + 1) % 32;
            Game.paintState(2);
            Game.stateIndex = savedIndex;
            Game.paintDialog(0, 75, 240, 170);
            Game.sprites[1].setPalette(6);
            if (Game.language == 1 && messageTextIndex == 311) {
                Game.sprites[1].drawWrapped(Game.graphics, Game.strings[messageTextIndex], 120, 160, 150, 148, 0, true);
            } else {
                Game.sprites[1].drawWrapped(Game.graphics, Game.strings[messageTextIndex], 120, 160, 145, 148, 0, true);
            }
            Game.paintSoftKeys();
        }
    }

}
