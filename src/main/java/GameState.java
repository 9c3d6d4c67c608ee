import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// State handlers: each one takes an action code (0 enter, 1 update, 2 paint, 3 leave).
public final class GameState {
    public static int currentState;
    public static int lastState;
    public static final int[] colorTable = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210,
            65535, 7967};
    public static int depth;
    static int tickCount;
    static int bitMaskWidth = 15;
    static int[] bitMasks = {2, 2, 8, 64, 512};
    /**
     * Entry n equals (1 << n) - 1. For example, entry 3 is 7, and the last entry equals
     * bitMaskWidth.
     */
    static int[] bitMasks2 = {0, 1, 3, 7, 15};
    static int counter = 0;
    public static boolean textReady;
    public static String[] textLines;
    public static int textLineCount;
    public static int[] menuColors;
    public static boolean menuVisible;
    public static int menuOffset;
    public static Frame[] frameSlots;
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
    public static int pendingAction;
    public static final byte[] monthDays;
    static boolean loadingDone;
    public static Image splashImage;
    public static Image logoImage;
    static int animFrame;
    static boolean animRunning;
    static int selectedItem;
    static boolean itemConfirmed;
    static int cursorX;
    static int cursorY;
    static int cursorStep;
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
    static int[] stateGroups;
    static int groupIndex;
    static int[] menuEntries;
    static int entryIndex;
    static int entryCount;
    static boolean dataLoaded;
    static byte[] saveData;
    static byte[] loadData;
    static boolean dirtyFlag;
    static String[] stageNames;
    static String[] hintTexts;
    static int hintIndex;
    static String clockText;
    static int animationStep;
    static String errorText;
    static int rankValue;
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
    static final int[] resolutionSize;
    static final int[] barColors;
    static final int[] barHighlights;
    static int fadeLevel;
    static int fadeStep;
    static int fadeTarget;
    static boolean firstRun;

    static {
        new StringBuffer().append(((MIDlet) GloftMBRC.midlet).getAppProperty("MIDlet-Version")).append("|").toString();
        menuColors = new int[]{44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
                16711935, 0};
        pendingAction = -1;
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        monthDays = new byte[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        loadingDone = false;
        animRunning = false;
        selectedItem = -1;
        firstGroupStates = new int[]{15, 27, 30};
        secondGroupStates = new int[]{33, 22, 18};
        visitCount = 0;
        popupShown = false;
        // These are pairs of a state id and a group number. Group 1 holds the states in
        // firstGroupStates and group 2 holds those in secondGroupStates, so all three arrays must
        // list the same states.
        stateGroups = new int[]{15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2};
        menuEntries = new int[]{27, 0, 20, 0, 26, 0, 17, 0, 31, 0};
        clockText = "";
        messageY = 0;
        bonusValue = 0;
        resolutionSize = new int[]{800, 500};
        barColors = new int[]{16776960, 16711680};
        barHighlights = new int[]{16777114, 16751258};
        int[] colors1 = {3692177, 8794430, 7689500, 2973241, 9253345};
        int[] colors2 = {3957247, 10892089, 14925343, 3397177, 10050038};
        int[] colors3 = {6210303, 16729689, 16765505, 9699169, 6098851};
        int[] colors4 = {435199, 14241374, 11824433, 1292120, 10050038};
        int[] colors5 = {418553, 12331838, 8668439, 166461, 6098851};
        int[] colors6 = {7328255, 15967151, 15969657, 6091920, 13280255};
        firstRun = true;
    }

    /**
     * This chooses the resource tables for the next state before Game loads them. currentState is
     * taken from the state that is queued next.
     */
    public static final void stateLoadResources(int action) {
        if (action == 0) {
            // Loading progress restarts from 0 on every entry. stateLoadFontAndText waits for
            // loadStep to reach loadStepCount.
            Game.loadStep = 0;
            System.out.println(new StringBuffer().append("peekNextState() = ").append(Game.peekNextState()).toString());
            // Only a following state of 61 gets soft key 309 while loading. The key handling in
            // action 1 is limited to that same case.
            if (Game.peekNextState() == 61) {
                Game.setSoftKeys(309, -5);
            } else {
                Game.setSoftKeys(-5, -5);
            }
            currentState = Game.peekNextState();
            // States 6, 1000 and 8 to 12 always get the fixed three-layer background. Any other
            // state reloads the background only when the stage differs from the one recorded in
            // lastState at leave.
            if (currentState == 6 || currentState == 1000 || lastState != Game.stageIndex || (currentState >= 8 && currentState <= 12)) {
                if (currentState == 6 || currentState == 1000 || (currentState >= 8 && currentState <= 12)) {
                    if (currentState == 8) {
                        Game.backgroundResCount = 3;
                        Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                        Game.gradientTopColor = 5328205;
                        Game.gradientBottomColor = 6858447;
                    } else {
                        Game.backgroundResCount = 3;
                        Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                        Game.gradientTopColor = 16089387;
                        Game.gradientBottomColor = 6858447;
                    }
                } else if (Game.stageIndex < 6) {
                    int slot = 0;
                    Game.backgroundResCount = 3;
                    Game.backgroundRes = new int[]{20, 1, 21, 1, 22, 1};
                    Game.backgroundRes[0] = 20;
                    if (Game.stageIndex >= 0) {
                        // Each stage reads a pair of colorTable entries for its gradient, top then
                        // bottom. Stage 2, for example, reads entries 4 and 5.
                        Game.gradientTopColor = colorTable[Game.stageIndex << 1];
                        Game.gradientBottomColor = colorTable[(Game.stageIndex << 1) + 1];
                    }
                }
            }
            switch (currentState) {
                case 2:
                    Game.commonResCount = 15;
                    Game.commonRes = new int[]{1, 11, 8, 255, 4, 1, 2, 4, -1, 1, -1, 1, 19, 1, -1, 1, 18, 4, -1, 1, 5, 3,
                            7, 1, -1, 0, 10, -1, 11, -1};
                    break;
                case 3:
                    Game.stateResCount = 0;
                    Game.stateRes = new int[0];
                    Game.stateResEnabled = false;
                    break;
                case 5:
                    Game.stateResCount = 1;
                    Game.stateRes = new int[]{66, 1};
                    Game.textResCount = 1;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 25;
                    Game.textResTypes[0] = 0;
                    Game.stateResEnabled = false;
                    break;
                case 6:
                    Game.stateResCount = 5;
                    Game.stateRes = new int[]{-1, 1, -1, 1, -1, 1, 23, 1, 70, 1};
                    Game.textResCount = 5;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 25;
                    Game.textResTypes[0] = 3;
                    Game.textResIds[1] = 90;
                    Game.textResTypes[1] = 0;
                    Game.textResTypes[2] = 1;
                    Game.textResIds[3] = 93;
                    Game.textResTypes[3] = 2;
                    break;
                case 7:
                    Game.stateResCount = 1;
                    Game.stateRes = new int[]{10, -1};
                    Game.stateResEnabled = false;
                    break;
                case 8:
                    Game.stateResCount = 1;
                    Game.stateRes = new int[]{23, 1};
                    Game.textResCount = 2;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 90;
                    Game.textResTypes[0] = 0;
                    break;
                case 9:
                    Game.stateResCount = 1;
                    Game.stateRes = new int[]{23, 1};
                    Game.textResCount = 2;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 90;
                    Game.textResTypes[0] = 0;
                    break;
                case 10:
                    Game.stateResCount = 2;
                    Game.stateRes = new int[]{23, 1};
                    Game.textResCount = 2;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 90;
                    Game.textResTypes[0] = 0;
                    break;
                case 13:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{67, 1, 68, 3, -1, 1, 0, 15};
                    Game.textResCount = 5;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[1] = 83;
                    Game.textResTypes[1] = 2;
                    Game.textResIds[2] = 84;
                    Game.textResTypes[2] = 3;
                    Game.textResIds[3] = 85;
                    Game.textResTypes[3] = 4;
                    Game.textResIds[4] = 86;
                    Game.textResTypes[4] = 5;
                    break;
                case 14:
                case 140:
                case 141:
                    Game.stateResCount = 7;
                    Game.stateResCount++;
                    Game.stateResCount++;
                    // The three cases share nine resource pairs (7 plus two increments), which is
                    // 18 ints. Each pair holds a resource id and a value. The count must equal the
                    // number of pairs in the array.
                    Game.stateRes = new int[]{12, 1, 15, 1, 3, 1, 23, 1, 13, 1, 6, 1, 69, 1, 70, 1, 17, 5};
                    Game.textResCount = 10;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[1] = 90;
                    Game.textResTypes[1] = 0;
                    Game.textResIds[3] = 93;
                    Game.textResTypes[3] = 2;
                    Game.textResIds[6] = 91;
                    Game.textResTypes[6] = 4;
                    Game.textResIds[7] = 92;
                    Game.textResTypes[7] = 4;
                    Game.textResIds[8] = 94;
                    Game.textResTypes[8] = 4;
                    break;
                case 15:
                    Game.stateResCount = 3;
                    Game.stateRes = new int[]{12, 1, 44, 255, 45, 1};
                    break;
                case 16:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 38, 1, -1, 1, 0, 15};
                    break;
                case 17:
                    Game.stateResCount = 2;
                    Game.stateRes = new int[]{12, 1, 37, 255};
                    break;
                case 18:
                    Game.stateResCount = 2;
                    Game.stateRes = new int[]{12, 1, 72, 1};
                    break;
                case 19:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 58, 255, 59, 255, 60, 255};
                    break;
                case 20:
                    Game.stateResCount = 6;
                    Game.stateRes = new int[]{12, 1, 52, 255, 53, 255, 54, 1, 55, 1, 56, 1};
                    break;
                case 21:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 62, 1, -1, 1, 0, 15};
                    break;
                case 22:
                    Game.stateResCount = 3;
                    Game.stateRes = new int[]{12, 1, 33, 255, 34, 15};
                    break;
                case 23:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 49, 255, 50, 1, 0, 15};
                    break;
                case 24:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 46, 1, 3, 1, 47, 1};
                    break;
                case 25:
                    Game.stateResCount = 3;
                    Game.stateRes = new int[]{12, 1, 35, 255, 36, 1};
                    break;
                case 26:
                case 33:
                case 34:
                    Game.stateResCount = 1;
                    Game.stateRes = new int[]{12, 1};
                    break;
                case 27:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 40, 255, 41, 255, 42, 1};
                    break;
                case 28:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 61, 255, -1, 1, 0, 15};
                    break;
                case 29:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, 48, 255, -1, 1, 0, 15};
                    break;
                case 30:
                    Game.stateResCount = 2;
                    Game.stateRes = new int[]{12, 1, 63, 1};
                    break;
                case 31:
                    Game.stateResCount = 9;
                    Game.stateRes = new int[]{12, 1, 71, 1, 16, 5, 0, 15, -1, 1, -1, 1, -1, 1, -1, 1, 17, 5};
                    break;
                case 32:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{12, 1, -1, 1, 16, 5, 0, 15};
                    break;
                case 42:
                    Game.soundResCount = 1;
                    // Record 20 holds the cursor saved by the sound prompt, which is clamped to 0
                    // or 1. This selects sound resource 64 or 65.
                    Game.soundRes = new int[]{64 + Game.getRecord(20)};
                    Game.stateResEnabled = false;
                    break;
                case 43:
                    Game.stateResEnabled = false;
                    break;
                case 55:
                    Game.stateResEnabled = false;
                    break;
                case 60:
                    Game.soundResCount = 2;
                    Game.soundRes = new int[]{-1, -1};
                    Game.stateResCount = 0;
                    Game.stateRes = new int[0];
                    Game.commonResCount = 2;
                    Game.commonRes = new int[]{1, 11, 8, 255};
                    Game.stateResEnabled = false;
                    break;
                // This uses the same state and text tables as case 6, so a change to one should be
                // made to the other. Unlike case 6, it also sets its own single-layer background,
                // gradient and common resources.
                case 61:
                    Game.backgroundResCount = 1;
                    Game.backgroundRes = new int[]{20, 1};
                    Game.gradientTopColor = 16089387;
                    Game.gradientBottomColor = 6858447;
                    Game.stateResCount = 5;
                    Game.stateRes = new int[]{-1, 1, -1, 1, -1, 1, 23, 1, 70, 1};
                    Game.textResCount = 5;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 25;
                    Game.textResTypes[0] = 3;
                    Game.textResIds[1] = 90;
                    Game.textResTypes[1] = 0;
                    Game.textResTypes[2] = 1;
                    Game.textResIds[3] = 93;
                    Game.textResTypes[3] = 2;
                    Game.commonResCount = 15;
                    Game.commonRes = new int[]{-1, 1, -1, 1, 4, 1, 2, 4, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 5, 3,
                            7, 1, -1, 0, -1, 1, 11, -1};
                    Game.stateResEnabled = false;
                    break;
                case 105:
                    Game.commonResCount = 1;
                    Game.commonRes = new int[]{4, 1};
                    Game.stateResEnabled = false;
                    break;
                case 1000:
                    Game.stateResCount = 4;
                    Game.stateRes = new int[]{14, 1, 15, 1, 3, 1, 23, 1};
                    Game.textResCount = 2;
                    Game.textResIds = new int[Game.textResCount];
                    Game.textResTypes = new int[Game.textResCount];
                    Game.textResIds[0] = 90;
                    Game.textResTypes[0] = 0;
                    Game.textResIds[1] = 90;
                    Game.textResTypes[1] = 1;
                    break;
                default:
                    Game.stateResEnabled = false;
                    break;
            }
            // Every state from 15 to 34 rebuilds the same 15-entry text table after the switch, so
            // any text table set for these states inside the switch is replaced. Slots that are
            // never assigned, such as 12, keep Java's default 0 in both arrays.
            if (currentState >= 15 && currentState <= 34) {
                // The common and sound tables are set only on the first entry into this range.
                // Later entries keep whatever those fields hold at that point.
                if (!loadingDone) {
                    loadingDone = true;
                    Game.commonResCount = 15;
                    Game.commonRes = new int[]{-1, 1, -1, 1, -1, 1, -1, 1, -1, 1, -1, 1, 19, 1, -1, 1, 18, 4, -1, 1, -1,
                            1, -1, 1, -1, 0, -1, 1, -1, 1};
                    Game.soundResCount = 2;
                    Game.soundRes = new int[]{-1, 9};
                }
                Game.textResCount = 15;
                Game.textResIds = new int[Game.textResCount];
                Game.textResTypes = new int[Game.textResCount];
                Game.textResIds[0] = 75;
                Game.textResTypes[0] = 7;
                Game.textResIds[1] = 76;
                Game.textResTypes[1] = 6;
                Game.textResIds[2] = 77;
                Game.textResTypes[2] = 8;
                Game.textResIds[3] = 78;
                Game.textResTypes[3] = 4;
                Game.textResIds[4] = 79;
                Game.textResTypes[4] = 5;
                Game.textResIds[5] = 80;
                Game.textResTypes[5] = 2;
                Game.textResIds[6] = 81;
                Game.textResTypes[6] = 2;
                Game.textResIds[7] = 82;
                Game.textResTypes[7] = 1;
                Game.textResIds[8] = 87;
                Game.textResTypes[8] = 1;
                Game.textResIds[9] = 88;
                Game.textResTypes[9] = 1;
                Game.textResIds[10] = 89;
                Game.textResTypes[10] = 1;
                Game.textResIds[11] = 90;
                Game.textResTypes[11] = 0;
                Game.textResIds[13] = 93;
                Game.textResTypes[13] = 1;
                int stageTextId = -1;
                // A special stage, or game mode 1 past its first step, always uses text 31. A
                // stageIndex outside 0 to 5 leaves stageTextId at -1, and slot 14 keeps its
                // default 0.
                if (!Game.specialStage && (Game.gameMode != 1 || Game.gameModeStep == 0)) {
                    if (Game.stageIndex == 0) {
                        stageTextId = 28;
                    } else if (Game.stageIndex == 1) {
                        stageTextId = 29;
                    } else if (Game.stageIndex == 2) {
                        stageTextId = 30;
                    } else if (Game.stageIndex == 3) {
                        stageTextId = 32;
                    } else if (Game.stageIndex == 4) {
                        stageTextId = 27;
                    } else if (Game.stageIndex == 5) {
                        stageTextId = 26;
                    }
                } else {
                    stageTextId = 31;
                }
                if (stageTextId != -1) {
                    Game.textResIds[14] = stageTextId;
                    Game.textResTypes[14] = 1;
                }
                // stageReady is cleared before the text load starts.
                Game.stageReady = false;
                Game.loadTextResources();
            }
        }
        if (action == 1) {
            if (Game.peekNextState() == 61) {
                if ((Game.keysPressed & 0x1000) != 0) {
                    // ANDing with -2 clears only bit 0 of stateFlags, and the other bits are kept.
                    Game.stateFlags &= -2;
                }
            }
            // The state advances only once Game reports that loading is finished. Until then every
            // update only checks the key and the flag.
            if (Game.isLoadDone()) {
                Game.nextState();
            }
        }
        if (action == 2) {
            Game.sprites[0].setFrame(103);
            Game.paintLoading(Game.graphics);
        }
        if (action == 3) {
            // Recording the stage here lets the next entry into this state skip reloading the
            // stage background while the stage is unchanged.
            if (currentState == 6 || lastState != Game.stageIndex || (currentState >= 8 && currentState <= 12)) {
                lastState = Game.stageIndex;
            }
            SpriteManager.updateSprites();
        }
    }

    public static final void stateUnloadResources(int action) {
        if (action == 0) {
            Game.freeResources();
            // Stage sprite data is dropped only when going to state 6 or when the stage changed.
            // Otherwise the sprites are kept for reuse. The loop tests for null on every pass, so
            // a null array skips it.
            if (currentState == 6 || lastState != Game.stageIndex) {
                for (int i = 0; Game.stageSprites != null && i < Game.stageSprites.length; i++) {
                    if (Game.stageSprites[i] != null) {
                        Game.stageSprites[i].data = null;
                    }
                }
                Game.stageSprites = null;
                Game.backgroundRes = null;
            }
            SpriteManager.updateSprites();
            depth = 0;
        }
        // Post-increment makes the test see 0 through 4 on the first five updates, so the state
        // advances on the sixth update after entering.
        if (action == 1 && depth++ >= 5) {
            Game.nextState();
        }
    }

    public static final void stateNext(int action) {
        if (action == 0) {
            Game.nextState();
        }
    }

    public static final void stateLoadFontAndText(int action) {
        if (action == 0) {
            System.out.println("STATE_LOAD_FONT_AND_TEXT");
            firstTextId = 215;
            secondTextId = 216;
            thirdTextId = 217;
        }
        if (action == 1 && Game.loadStep == Game.loadStepCount) {
            Game.nextState();
        }
    }

    public static final void stateFirstLaunch(int action) {
        if (action == 0) {
            // Record 19 is set to 1 and saved on the first pass through the else branch. Every
            // later launch therefore takes the first branch and queues only state 6.
            if (Game.getRecord(19) == 1) {
                Game.queueState(6, true);
                Game.menuSelection = 3;
            } else {
                // The flag is saved before any state is queued, so the first-launch branch runs
                // only once even if the sequence is interrupted.
                Game.setRecord(19, 1);
                Game.saveRecords(true);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.queueState(55, false);
                Game.queueState(3, true);
                Game.queueState(61, true);
                Game.queueState(6, false);
            }
            Game.nextState();
        }
    }

    public static final void stateSoundPrompt(int action) {
        if (action == 0) {
            // When record 19 is already set, the prompt is skipped and the saved cursor from
            // record 20 is reused. The remaining states are queued exactly as in stateStartup.
            if (Game.getRecord(19) == 1) {
                Game.menuCursor = Game.getRecord(20);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.queueState(55, true);
                Game.queueState(3, true);
                Game.queueState(61, true);
                Game.queueState(6, false);
                Game.nextState();
            } else {
                Game.menuCursor = 0;
                Game.setSoftKeys(-5, -3);
                Game.setCommands(309, -3, -5);
            }
        }
        if (action == 1 && (Game.keysPressed | Game.keysReleased) != 0) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.stateFlags &= -2;
            }
            // The cursor has only two positions. 0x4004 moves it down to no less than 0, and
            // 0x20100 moves it up to no more than 1.
            if ((Game.keysPressed & 0x4004) != 0) {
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
            // Confirming stores the choice in record 20 and saves it before moving on to state 42,
            // which reads that record.
            if ((Game.keysPressed & 0x40020) != 0) {
                Game.setRecord(20, Game.menuCursor);
                Game.saveRecords(true);
                Game.queueState(42, true);
                Game.nextState();
            }
        }
        // Painting happens only on the first launch. In every other case the enter action has
        // already moved to the next state.
        if (action == 2 && Game.getRecord(19) == 0) {
            Game.graphics.setClip(0, 0, 240, 320);
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, 240, 320);
            int top;
            // The choice box is centred on a 240x320 screen. With b as the font baseline, each
            // option step is b + b/2 and the box is 2 steps plus 4b tall. For b = 12 that gives a
            // step of 18, a height of 84, a top of (320 - 84) / 2 = 118 and a bottom of 202.
            int boxTop = top = (320 - ((Font.getFont(64, 0, 8).getBaselinePosition()
                    + Font.getFont(64, 0, 8).getBaselinePosition() / 2) * 2
                    + 4 * Font.getFont(64, 0, 8).getBaselinePosition())) / 2;
            int boxBottom = top + ((Font.getFont(64, 0, 8).getBaselinePosition()
                    + Font.getFont(64, 0, 8).getBaselinePosition() / 2) * 2
                    + 4 * Font.getFont(64, 0, 8).getBaselinePosition());
            Game.drawStageBackground(Game.stageIndex, boxTop, boxBottom);
            int textY = top + Font.getFont(64, 0, 8).getBaselinePosition();
            Game.beginText(6);
            Game.drawWrappedText(Game.sprites[0], Game.graphics, Game.texts[63], 120,
                    textY + Font.getFont(64, 0, 8).getBaselinePosition() / 2, 240, 157, 0, true);
            // The first option sits two baselines below textY, and the second sits one step lower.
            // For b = 12, textY is 130, the options are at 154 and 172, and the highlight starts
            // at 154 + menuCursor * 18 - 1 with a height of 17. The bar keeps pace with menuCursor
            // only while these step sizes stay equal.
            int optionY = textY + Font.getFont(64, 0, 8).getBaselinePosition() * 2;
            Game.graphics.setColor(11250603);
            // highlight bar behind the selected option
            Game.graphics.fillRect(0,
                    optionY + Game.menuCursor
                    * (Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2)
                    - 1, 240, Font.getFont(64, 0, 8).getBaselinePosition() + 5);
            Game.drawText(Game.sprites[0], Game.graphics, Game.texts[48], 120, optionY, 17);
            int secondOptionY = optionY
                    + (Font.getFont(64, 0, 8).getBaselinePosition() + Font.getFont(64, 0, 8).getBaselinePosition() / 2);
            Game.drawText(Game.sprites[0], Game.graphics, Game.texts[58], 120, secondOptionY, 17);
            Font.getFont(64, 0, 8).getBaselinePosition();
            Font.getFont(64, 0, 8).getBaselinePosition();
            Game.endText();
        }
    }

    public static final void stateStartup(int action) {
        if (action == 0) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.stateFlags &= -2;
            }
            // Record 945 decides whether the sound and vibration settings are restored from
            // records 946 and 947. In that branch state 55 is not queued. If record 19 was never
            // set, state 43 is queued.
            if (Game.getRecord(19) == 1 && Game.getRecord(945) == 1) {
                Game.soundOn = Game.getRecord(946) == 1;
                Game.vibrationOn = Game.getRecord(947) == 1;
                Game.menuCursor = Game.getRecord(20);
                Game.queueState(3, false);
                Game.queueState(61, true);
                Game.queueState(6, false);
                Game.nextState();
            } else if (Game.getRecord(19) == 1) {
                Game.menuCursor = Game.getRecord(20);
                firstTextId = 215;
                secondTextId = 216;
                thirdTextId = 217;
                Game.queueState(55, false);
                Game.queueState(3, false);
                Game.queueState(61, true);
                Game.queueState(6, false);
                Game.nextState();
            } else {
                Game.queueState(43, false);
                Game.nextState();
            }
        }
        if (action == 2) {
            Game.graphics.setColor(16777215);
            Game.graphics.setClip(0, 0, 240, 320);
            Game.graphics.fillRect(0, 0, 240, 320);
        }
    }

    public static final void stateFreeSplash(int action) {
        if (action == 0) {
            Game.nextState();
            // Clearing both references lets the images be collected once nothing else refers to
            // them.
            splashImage = null;
            logoImage = null;
        }
    }

    public static final void stateSplash(int action) {
        if (action == 0) {
            try {
                logoImage = Image.createImage("/glogo.png");
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
            // A single timer slot holds the time accumulated in the splash state.
            Game.timers = new int[1];
            Game.timers[0] = 0;
            Game.graphics.setClip(0, 0, 240, 320);
            Game.setCommands(309, -3, -5);
            Game.moreGamesEnabled = true;
            // The null test comes first, so compareTo is never called on a missing property. A
            // missing property or the value "DEL" both turn the entry off.
            if (((MIDlet) GloftMBRC.midlet).getAppProperty("URL-MOREGAMES") == null
                    || ((MIDlet) GloftMBRC.midlet).getAppProperty("URL-MOREGAMES").compareTo("DEL") == 0) {
                Game.moreGamesEnabled = false;
            }
        }
        if (action == 1) {
            if ((Game.keysPressed & 0x1000) != 0) {
                Game.stateFlags &= -2;
            }
            Game.timers[0] += Game.frameTime;
            // The splash image loads lazily during the first updates, and the next state begins
            // when the timer passes 1000 or a key in 0x40020 is pressed. A failed load leaves
            // splashImage null, so loading is retried on the next update inside that window.
            if (Game.timers[0] <= 1000 && (Game.keysPressed & 0x40020) == 0) {
                if (splashImage == null) {
                    try {
                        splashImage = Image.createImage("/splash.png");
                    } catch (IOException iOException) {
                        iOException.printStackTrace();
                    }
                }
            } else {
                Game.timers[0] += Game.frameTime;
                if (Game.timers[0] > 1000 || (Game.keysPressed & 0x40020) != 0) {
                    Game.nextState();
                }
            }
        }
        if (action == 2) {
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(0, 0, 240, 320);
            Game.graphics.setClip(0, 0, 240, 320);
            Game.beginText(6);
            // A failed logo load leaves logoImage null. The screen then shows only the white fill.
            if (logoImage != null) {
                Game.graphics.drawImage(logoImage, 120, 160, 3);
            }
            Game.endText();
        }
    }
}
