import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The engine. It runs the states of a 32-slot ring, one update and one paint per frame, reads the
 * keys, keeps the save and the loaded resources, and holds the helpers the screens draw with.
 */
public final class Game extends Canvas
{
  // State ids that no caller names: the loading slot, the boot sound setup and the pause menu.
  static final int STATE_LOADING = 1;
  static final int STATE_SOUND_SETUP = 0;
  static final int STATE_MENU_INIT = 3;
  static final int STATE_PAUSE = 4;
  // Requested transitions, carried out once the frame is painted.
  static final int NEXT = 1;
  static final int POP = 2;
  static final int OPEN = 3;
  // Key codes of the phone, in key-bit order: digits 0..9, *, #, left and right soft keys, UP,
  // LEFT, RIGHT, DOWN and FIRE.
  static final int[] KEY_CODES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, -6, -7, -1, -3, -4, -2, -5 };
  // Multi-tap letters of the keypad keys 0..9.
  static final String[] KEYPAD = { "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
  static final String SAVE_NAME = "save";
  static final int SAVE_SIZE = 1024;
  // Save offsets of the engine's own data, in a gap the screens leave: two rankings of five ints
  // (free play, daily totals), then the statistics the stages record.
  static final int RANKING_FREE_PLAY = 812;
  static final int RANKING_DAILY = 832;
  static final int STAT_ANSWERS = 852;
  static final int STAT_RIGHT = 856;
  static final int STAT_SECONDS = 860;
  static final int STAT_ANSWER_TIME = 864;
  static final int STAT_CATEGORY_ROUNDS = 868;
  static final int STAT_STAGE_ROUNDS = 878;
  static final int STAT_FIRST_PLAY = 918;

  public static Graphics graphics;
  static Image buffer;
  public static int[] work;
  public static String[] texts;
  public static String[] strings;
  public static int language;
  public static Random random = new Random();
  public static long frameTime;
  public static int frameCount;
  public static int blinkCounter;
  public static int timer;
  public static int flags;

  public static int[] stateStack = new int[32];
  public static int stateIndex;
  public static int stateTop;
  public static int nextSubState;
  public static int subState;
  public static int returnFlag;
  static int pendingTransition;
  static int pendingState;

  public static int keysPressed;
  public static int keysHeld;
  public static int keysReleased;
  public static int keysUp;
  public static int keysDown;
  public static int keysTyped;
  public static int keysBlocked;
  static int keysRaw;
  static int keysLatched;
  static int keysPrevious;
  public static int softKeyAction;
  public static int leftSoftKey = -5;
  public static int rightSoftKey = -5;
  public static boolean overlayActive;
  public static int menuIndex;
  public static int menuCount;
  public static int menuMask;
  // The other versions' screens: the row their menu preselects, and their first-launch choice.
  public static int menuSelection;
  public static int menuCursor;
  public static boolean popupActive;

  public static byte[] saveBytes = new byte[SAVE_SIZE];

  public static int packCount;
  public static int[] packList = new int[0];
  public static int assetCount;
  public static int[] assetIds;
  public static int[] assetSlots;
  public static int spriteCount;
  public static int[] spriteList;
  public static int fontCount;
  public static int[] fontList;
  public static int animCount;
  public static int[] animList;
  public static boolean keepAssets;
  static int loadIndex;
  // The other versions' loader: its step total, its background layers as (resource, flag) pairs
  // and the sprites made from them, and whether a stage's assets are in.
  public static int loadStepCount;
  public static int backgroundResCount;
  public static int[] backgroundRes;
  public static Sprite[] stageSprites;
  public static boolean stageReady;
  static Hashtable packs = new Hashtable();
  public static Sprite[] sprites;
  public static Sprite[] icons;
  public static Sprite[] backgrounds;
  static Sprite[] fonts;
  static Sprite[] anims;

  public static boolean soundOn = true;
  public static boolean vibrationOn = true;
  static Player music;
  static Player effect;

  public static int advisorFrame;
  public static int advisorMode;
  public static boolean advisorLocked;
  public static boolean quietAdvisor;
  static int advisorX;
  static int advisorY;
  static int advisorStartX;
  static int advisorStartY;
  static int advisorTargetX;
  static int advisorTargetY;
  static int bubbleX;
  static int bubbleY;
  // Queued animations as anim << 1 | once.
  static int[] advisorQueue = new int[8];
  static int advisorCount;
  static int advisorStep;
  static int advisorTick;
  static String advisorText = "";
  static boolean advisorVisible;
  static Sprite advisorFont;
  static int advisorPalette;
  static String[] comments = new String[3];
  static int commentCount;
  static int commentIndex;

  public static int highlightColor = 16089387;
  public static int panelColor = 6858447;
  // Categories 0..4, then 5 for unselected rows and 6 for no category.
  public static int[] categoryColors = { 0x2E64B4, 0xB43C3C, 0xC8961E, 0x329650, 0x7846B4, 0x5A6478, 0x2E64B4 };
  public static int[] gaugeColors = categoryColors;
  public static boolean compactBadge;
  static int rankingBase = RANKING_FREE_PLAY;
  static int rankingSlot;

  public static int clockHour;
  public static int clockMinute;
  public static int currentDay;
  public static String clockText = "";
  public static int answerCount;
  public static int rightAnswerCount;
  public static int playSeconds;
  public static int totalAnswerTime;
  public static int bestCategory;
  public static int bestCategoryCount;
  public static int bestGame;
  public static int bestGameCount;
  public static String firstPlayText;
  public static String bestScoreText;
  public static String answerCountText;
  public static String playTimeText;
  public static String accuracyText;
  public static String averageTimeText;
  public static String bestCategoryText;
  public static String bestGameText;

  public static String editOriginal;
  public static String editText;
  public static int editBlink;
  static long editTime;

  public static int category;
  public static int stage;
  public static int difficulty;
  public static int gameType;
  public static int mode;
  public static boolean testMode;
  public static boolean dailyMode;
  // The other versions' choice of the shared stage text.
  public static boolean specialStage;
  public static int gameMode;
  public static int gameModeStep;
  public static int score;
  public static int rank;
  public static int correctCount;
  public static int wrongCount;
  public static int[] categoryScores = new int[5];
  public static int trialScore;
  // Milliseconds a stage round lasts, set by configureRound.
  static int roundTime = 60000;
  public static boolean showWelcome = true;
  public static int lastLevel;
  public static boolean cheatEnabled;

  Game()
  {
    setFullScreenMode(true);
  }

  /**
   * Runs frames until bit 0 of flags is cleared: boot queue loading, 3 (menu init), then 0 (sound
   * setup).
   */
  void run()
  {
    buffer = Image.createImage(240, 320);
    graphics = buffer.getGraphics();
    flags = 1;
    loadSave();
    stateStack[0] = -1;
    stateIndex = 0;
    stateTop = 1;
    pushState(STATE_MENU_INIT, true);
    pushState(STATE_SOUND_SETUP, false);
    nextState();
    long last = System.currentTimeMillis();
    while ((flags & 1) != 0)
    {
      long now = System.currentTimeMillis();
      frameTime = now - last;
      last = now;
      updateFrame();
      repaint();
      serviceRepaints();
      try
      {
        Thread.sleep(Math.max(10L, 50L - (System.currentTimeMillis() - now)));
      }
      catch (InterruptedException e)
      {
      }
    }
    stopSound();
  }

  /**
   * One frame: the running state's update, then its paint, then the transitions it asked for. Key
   * events wait for the frame to end.
   */
  static synchronized void updateFrame()
  {
    frameCount += 1;
    blinkCounter += 1;
    readKeys();
    paintState(1);
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 240, 320);
    paintState(2);
    while (pendingTransition != 0)
      applyTransition();
  }

  protected void paint(Graphics g)
  {
    if (buffer != null)
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  static void runState(int id, int step)
  {
    if ((id >= 15) && (id <= 34))
    {
      Stage.run(id, step);
      return;
    }
    switch (id)
    {
    case STATE_SOUND_SETUP:
      MenuScreens.stateSoundSetup(step);
      break;
    case STATE_LOADING:
      MenuScreens.stateLoading(step);
      break;
    case 2:
      MenuScreens.stateTitle(step);
      break;
    case STATE_MENU_INIT:
      MenuScreens.stateMenuInit(step);
      break;
    case STATE_PAUSE:
      MenuScreens.statePauseMenu(step);
      break;
    case 5:
      MenuScreens.stateSplash(step);
      break;
    case 6:
      MenuScreens.stateMainMenu(step);
      break;
    case 7:
      MenuScreens.stateNextCategory(step);
      break;
    case 8:
      MenuScreens.stateProgressCharts(step);
      break;
    case 9:
      MenuScreens.stateRecords(step);
      break;
    case 10:
      MenuScreens.stateHelp(step);
      break;
    case 11:
      MenuScreens.stateAbout(step);
      break;
    case 12:
      MenuScreens.stateOptions(step);
      break;
    case 13:
      MenuScreens.stateResults(step);
      break;
    case 14:
      MenuScreens.stateDailyResults(step);
      break;
    case 41:
      MenuScreens.stateConfirm(step);
      break;
    case 44:
      MenuScreens.stateProfileEdit(step);
      break;
    case 55:
      MenuScreens.stateSoundPrompt(step);
      break;
    case 56:
      MenuScreens.statePromo(step);
      break;
    case 100:
      MenuScreens.stateTrainingSequence(step);
      break;
    case 101:
      MenuScreens.stateDailyIntro(step);
      break;
    case 140:
      MenuScreens.stateTestResults(step);
      break;
    case 141:
      MenuScreens.stateTrialResults(step);
      break;
    case 1000:
      MenuScreens.stateProfile(step);
      break;
    default:
      break;
    }
  }

  // ---------------------------------------------------------------- the state ring

  /**
   * Appends id to the queue, after a loading slot when load is set.
   */
  public static void pushState(int id, boolean load)
  {
    if (load)
      pushState(STATE_LOADING, false);
    stateStack[stateTop] = id;
    stateTop = (stateTop + 1) % 32;
  }

  public static void nextState()
  {
    pendingTransition = NEXT;
  }

  /**
   * Closes a screen opened with openScreen; its opener resumes without entering again.
   */
  public static void popState()
  {
    pendingTransition = POP;
  }

  /**
   * Opens id in the slot before the running state, which stays underneath without leaving.
   */
  public static void openScreen(int id)
  {
    pendingTransition = OPEN;
    pendingState = id;
  }

  static void applyTransition()
  {
    int request = pendingTransition;
    pendingTransition = 0;
    if (request == OPEN)
    {
      stateIndex = (stateIndex + 31) % 32;
      stateStack[stateIndex] = pendingState;
    }
    else
    {
      paintState(3);
      stateIndex = (stateIndex + 1) % 32;
    }
    // A key still down from the old state does not count in the new one until it is released.
    keysBlocked = keysRaw;
    if (request != POP)
      paintState(0);
  }

  /**
   * The state after or under the running one, or -1 when nothing is queued.
   */
  public static int getState()
  {
    if ((stateIndex + 1) % 32 == stateTop)
      return -1;
    return stateStack[(stateIndex + 1) % 32];
  }

  /**
   * The running state.
   */
  public static int runningState()
  {
    return stateStack[stateIndex];
  }

  public static int getPreviousState()
  {
    return stateStack[(stateIndex + 31) % 32];
  }

  /**
   * Drops everything queued after the running state.
   */
  public static void resetProgress()
  {
    stateTop = (stateIndex + 1) % 32;
  }

  public static void paintState(int step)
  {
    runState(stateStack[stateIndex], step);
  }

  /**
   * Paints the nearest stage under the running overlay.
   */
  public static void paintBelow()
  {
    for (int i = (stateIndex + 1) % 32; i != stateTop; i = (i + 1) % 32)
      if ((stateStack[i] >= 15) && (stateStack[i] <= 34))
      {
        int savedIndex = stateIndex;
        stateIndex = i;
        paintState(2);
        stateIndex = savedIndex;
        return;
      }
  }

  // ---------------------------------------------------------------- keys and menus

  static int keyMask(int code)
  {
    for (int bit = 0; bit < KEY_CODES.length; bit++)
      if (KEY_CODES[bit] == code)
        return 1 << bit;
    return 0;
  }

  protected void keyPressed(int code)
  {
    setKey(keyMask(code), true);
  }

  protected void keyReleased(int code)
  {
    setKey(keyMask(code), false);
  }

  static synchronized void setKey(int mask, boolean down)
  {
    if (down)
      keysLatched |= mask;
    keysRaw = down ? keysRaw | mask : keysRaw & ~mask;
  }

  /**
   * A key pressed and released between two frames still counts as pressed for one frame.
   */
  static void readKeys()
  {
    int down = keysRaw | keysLatched;
    keysLatched = 0;
    keysPressed = down & ~keysPrevious;
    keysHeld = down & keysPrevious;
    keysPrevious = keysRaw;
    keysBlocked &= keysRaw;
  }

  public static void setSoftKeys(int left, int right)
  {
    leftSoftKey = left;
    rightSoftKey = right;
  }

  /**
   * Reads the soft keys into softKeyAction (1 left, 2 right) and moves the menu cursor with UP and
   * DOWN. True when a soft key or a cursor move was used.
   */
  public static boolean updateInput()
  {
    softKeyAction = 0;
    if ((keysPressed & 0x1000) != 0)
      softKeyAction = 1;
    else if ((keysPressed & 0x2000) != 0)
      softKeyAction = 2;
    if (((keysPressed & 0x4004) != 0) && (menuIndex > 0))
      menuIndex -= 1;
    else if (((keysPressed & 0x20100) != 0) && (menuIndex < menuCount - 1))
      menuIndex += 1;
    else
      return softKeyAction != 0;
    playSound(1);
    return true;
  }

  /**
   * The other versions set a third command beside the two soft keys; this phone shows only the two
   * that setSoftKeys sets.
   */
  public static void setCommands(int label, int left, int right)
  {
  }

  public static void initMenu(int index, int count, int p3, int mask)
  {
    menuIndex = index;
    menuCount = count;
    menuMask = mask;
  }

  /**
   * FIRE or the right soft key on a row whose bit is set in menuMask.
   */
  public static boolean menuConfirmed()
  {
    return (((keysPressed & 0x40020) != 0) || (softKeyAction == 2)) && ((menuMask & 1 << menuIndex) != 0);
  }

  public static void paintSoftKeys()
  {
    graphics.setClip(0, 297, 240, 23);
    graphics.setColor(0);
    graphics.fillRect(0, 297, 240, 23);
    sprites[1].setPalette(6);
    if (leftSoftKey != -5)
      sprites[1].drawString(graphics, "#" + leftSoftKey, 4, 318, Graphics.LEFT | Graphics.BOTTOM);
    if (rightSoftKey != -5)
      sprites[1].drawString(graphics, "#" + rightSoftKey, 236, 318, Graphics.RIGHT | Graphics.BOTTOM);
    graphics.setClip(0, 0, 240, 297);
  }

  // ---------------------------------------------------------------- save

  public static byte getSaveByte(int off)
  {
    return saveBytes[off];
  }

  public static short getSaveShort(int off)
  {
    return (short)((saveBytes[off] << 8) | (saveBytes[off + 1] & 0xFF));
  }

  public static int getSaveInt(int off)
  {
    return (getSaveShort(off) << 16) | (getSaveShort(off + 2) & 0xFFFF);
  }

  /**
   * The name field holds up to six characters, zero-padded.
   */
  public static String getSaveString(int off)
  {
    StringBuffer s = new StringBuffer();
    for (int i = off; (i < off + 6) && (saveBytes[i] != 0); i++)
      s.append((char)saveBytes[i]);
    return s.toString();
  }

  public static void setSaveByte(int off, int value)
  {
    saveBytes[off] = (byte)value;
  }

  public static void setSaveShort(int off, int value)
  {
    setSaveByte(off, value >> 8);
    setSaveByte(off + 1, value);
  }

  public static void setSaveInt(int off, int value)
  {
    setSaveShort(off, value >> 16);
    setSaveShort(off + 2, value);
  }

  public static void setSaveString(int off, String s)
  {
    for (int i = 0; i < 6; i++)
      setSaveByte(off + i, i < s.length() ? s.charAt(i) : 0);
  }

  /**
   * Stores saveBytes as the store's only record.
   */
  public static void writeSave(boolean flag)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
      if (store.getNumRecords() == 0)
        store.addRecord(saveBytes, 0, SAVE_SIZE);
      else
        store.setRecord(1, saveBytes, 0, SAVE_SIZE);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  static void loadSave()
  {
    clearSave(true);
    try
    {
      RecordStore store = RecordStore.openRecordStore(SAVE_NAME, true);
      if (store.getNumRecords() > 0)
        saveBytes = store.getRecord(1);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The defaults: no name, choice 2 and year 1900 (unset), no trial and no history, stage 0 of every
   * category open, and the first entry of both category lists.
   */
  public static void clearSave(boolean flag)
  {
    saveBytes = new byte[SAVE_SIZE];
    setSaveByte(13, 2);
    setSaveShort(14, 1900);
    setSaveInt(691, 0x11111);
    setSaveByte(695, 1);
    setSaveByte(696, 1);
  }

  // ---------------------------------------------------------------- resources

  static Sprite loadSprite(int id)
  {
    return new Sprite(loadResource(id, true));
  }

  /**
   * The image of asset id; nothing is cached, so keep changes nothing.
   */
  public static Image loadResource(int id, boolean keep)
  {
    try
    {
      return Image.createImage("/a" + id + ".png");
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * A pack is a count byte, then that many entries of a length short and the data. The entries
   * whose bit is set in mask stay loaded.
   */
  static void loadPack(int id, int mask)
  {
    try
    {
      DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/p" + id + ".bin"));
      byte[][] entries = new byte[in.readUnsignedByte()][];
      for (int i = 0; i < entries.length; i++)
      {
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        if ((mask & 1 << i) != 0)
          entries[i] = data;
      }
      in.close();
      packs.put(new Integer(id), entries);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Loads one item of the request lists per call: packs, assets into icons, sprites, fonts and
   * animations. When all are in, it clears the lists and returns true.
   */
  public static boolean loadStep()
  {
    if (!keepAssets)
    {
      packs.clear();
      keepAssets = true;
    }
    int i = loadIndex++;
    if (i < packCount)
    {
      loadPack(packList[2 * i], packList[2 * i + 1]);
      return false;
    }
    i -= packCount;
    if (i < assetCount)
    {
      loadAsset(i);
      return false;
    }
    i -= assetCount;
    if (i < spriteCount)
    {
      sprites[i] = spriteList[2 * i] < 0 ? null : loadSprite(spriteList[2 * i]);
      return false;
    }
    i -= spriteCount;
    if (i < fontCount)
    {
      fonts[i] = loadSprite(fontList[i]);
      return false;
    }
    i -= fontCount;
    if (i < animCount)
    {
      anims[i] = loadSprite(animList[2 * i]);
      return false;
    }
    packCount = assetCount = spriteCount = fontCount = animCount = loadIndex = 0;
    return true;
  }

  static void loadAsset(int i)
  {
    // Entries left at id 0, slot 0 are unused.
    if ((assetIds[i] != 0) || (assetSlots[i] != 0))
      icons[assetSlots[i]] = loadSprite(assetIds[i]);
  }

  /**
   * Loads the asset list into icons at once and clears it, so that loadStep does not load it again.
   */
  public static void loadTextResources()
  {
    for (int i = 0; i < assetCount; i++)
      loadAsset(i);
    assetCount = 0;
    stageReady = true;
  }

  /**
   * The text table of the saved language, the first font and the background, which every menu
   * screen needs from the sound prompt on.
   */
  public static void initMenuResources()
  {
    language = getSaveByte(20);
    strings = loadStrings("/lang" + language + ".txt");
    sprites = new Sprite[18];
    icons = new Sprite[9];
    fonts = new Sprite[2];
    anims = new Sprite[3];
    sprites[1] = loadSprite(59 + language);
    backgrounds = new Sprite[] { loadSprite(17) };
  }

  /**
   * One UTF-8 line per entry.
   */
  static String[] loadStrings(String name)
  {
    Vector lines = new Vector();
    try
    {
      InputStreamReader in = new InputStreamReader(Game.class.getResourceAsStream(name), "UTF-8");
      StringBuffer line = new StringBuffer();
      for (int c = in.read(); c >= 0; c = in.read())
        if (c == '\n')
        {
          lines.addElement(line.toString());
          line.setLength(0);
        }
        else
          line.append((char)c);
      in.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e.toString());
    }
    String[] table = new String[lines.size()];
    lines.copyInto(table);
    return table;
  }

  /**
   * A progress bar; no text, since the fonts may not be loaded yet.
   */
  public static void paintLoading(Graphics g)
  {
    int total = packCount + assetCount + spriteCount + fontCount + animCount;
    g.setColor(0xFFFFFF);
    g.drawRect(40, 150, 160, 10);
    if (total > 0)
      g.fillRect(42, 152, 157 * loadIndex / total, 7);
  }

  // ---------------------------------------------------------------- sound and vibration

  /**
   * Sound 0 is the looping menu music; the others are effects played over it. Silent with sound
   * off and while the pause menu is open.
   */
  public static void playSound(int id)
  {
    if ((!soundOn) || (MenuScreens.subMenuActive))
      return;
    try
    {
      InputStream in = Game.class.getResourceAsStream("/s" + id + ".wav");
      Player player = Manager.createPlayer(in, "audio/x-wav");
      if (id == 0)
      {
        stopSound();
        player.setLoopCount(-1);
        music = player;
      }
      else
      {
        if (effect != null)
          effect.close();
        effect = player;
      }
      player.start();
    }
    catch (Exception e)
    {
    }
  }

  public static void stopSound()
  {
    if (music != null)
      music.close();
    if (effect != null)
      effect.close();
    music = null;
    effect = null;
  }

  public static void startVibration()
  {
    Display.getDisplay(GloftMBRC.instance).vibrate(200);
  }

  // ---------------------------------------------------------------- the advisor

  public static void resetAdvisor()
  {
    advisorCount = 0;
    advisorStep = 0;
    advisorTick = 0;
    advisorText = "";
  }

  public static void setAdvisorStart(int x, int y)
  {
    advisorStartX = advisorX = x;
    advisorStartY = advisorY = y;
  }

  public static void setAdvisorTarget(int x, int y)
  {
    advisorTargetX = x;
    advisorTargetY = y;
  }

  /**
   * The corner of the speech bubble: bottom right when x is right of the centre, else bottom left.
   */
  public static void setAdvisorPosition(int x, int y)
  {
    bubbleX = x;
    bubbleY = y;
  }

  /**
   * Appends an animation that plays once (once 1) or loops (once 0, always the last).
   */
  public static void queueAdvisorAnim(int anim, int once)
  {
    advisorQueue[advisorCount++] = anim << 1 | once;
  }

  public static void startAdvisor()
  {
    advisorStep = 0;
    advisorTick = 0;
    advisorX = advisorStartX;
    advisorY = advisorStartY;
  }

  /**
   * Moves the advisor up to 12 px towards its target and plays its animations; one that plays
   * once gives way to the next after ten updates.
   */
  public static void updateAdvisor()
  {
    advisorX += Math.max(-12, Math.min(12, advisorTargetX - advisorX));
    advisorY += Math.max(-12, Math.min(12, advisorTargetY - advisorY));
    if ((++advisorTick >= 2 * Sprite.ANIM_FRAMES) && (advisorStep < advisorCount - 1) && ((advisorQueue[advisorStep] & 1) != 0))
    {
      advisorStep += 1;
      advisorTick = 0;
    }
  }

  /**
   * True once the animations that play once are over.
   */
  public static boolean advisorFinished()
  {
    return advisorStep >= advisorCount - 1;
  }

  public static void showAdvisor(boolean visible)
  {
    advisorVisible = visible;
  }

  /**
   * Sets the bubble text; unless quietAdvisor is set the advisor's animation starts over.
   */
  public static void setAdvisorText(String title, String text)
  {
    advisorText = text;
    if (!quietAdvisor)
      advisorTick = 0;
  }

  public static String getAdvisorText()
  {
    return advisorText;
  }

  public static void setAdvisorFont(Sprite font, int palette)
  {
    advisorFont = font;
    advisorPalette = palette;
  }

  static void paintAdvisorFigure(Graphics g)
  {
    anims[0].paintAnimFrame(g, advisorQueue[advisorStep] >> 1, advisorTick / 2 % Sprite.ANIM_FRAMES, advisorX, advisorY, 0, 0, 0);
  }

  /**
   * The advisor and, when it has text, its speech bubble, at least minHeight high and edged in the
   * category's colour.
   */
  public static void paintAdvisor(Graphics g, int category, int minHeight)
  {
    if (!advisorVisible)
      return;
    paintAdvisorFigure(g);
    if (advisorText.length() == 0)
      return;
    int left = bubbleX > 120 ? 60 : bubbleX;
    int width = (bubbleX > 120 ? bubbleX : 234) - left;
    int height = Math.max(minHeight, Sprite.wrap(advisorText, width - 8).size() * (advisorFont.fontHeight + Sprite.lineGap) + 8);
    g.setColor(0x102030);
    g.fillRoundRect(left, bubbleY - height, width, height, 10, 10);
    g.setColor(colorOf(category));
    g.drawRoundRect(left, bubbleY - height, width, height, 10, 10);
    advisorFont.setPalette(advisorPalette);
    advisorFont.drawWrappedAligned(g, advisorText, left + width / 2, bubbleY - height + 4, width - 8, height - 8, 0, true, Graphics.HCENTER | Graphics.TOP);
  }

  // ---------------------------------------------------------------- comments

  public static void clearComments()
  {
    commentCount = 0;
    commentIndex = 0;
  }

  /**
   * Empty comments are left out.
   */
  public static void addComment(String s)
  {
    if (s.length() > 0)
      comments[commentCount++] = s;
  }

  /**
   * Shows the next comment as the advisor's text; true when none was left.
   */
  public static boolean nextComment()
  {
    if (commentIndex >= commentCount)
      return true;
    setAdvisorText("", comments[commentIndex++]);
    return false;
  }

  // ---------------------------------------------------------------- drawing helpers

  static int colorOf(int category)
  {
    return categoryColors[(category >= 0) && (category <= 4) ? category : 0];
  }

  /**
   * Text is drawn with the palette set right before it, so a run of text needs no closing.
   */
  public static void endText()
  {
  }

  /**
   * Fills the screen above the soft keys in the category's colour, with the header and title.
   */
  public static void paintTitle(Graphics g, String title)
  {
    g.setClip(0, 0, 240, 297);
    g.setColor(colorOf(category));
    g.fillRect(0, 0, 240, 297);
    paintHeader(category, false);
    sprites[1].setPalette(6);
    sprites[1].drawString(g, title, 120, 8, Graphics.HCENTER | Graphics.TOP);
  }

  public static void paintHeader(int category, boolean flag)
  {
    graphics.setColor(0x182030);
    graphics.fillRect(0, 0, 240, 25);
    graphics.setColor(colorOf(category));
    graphics.fillRect(0, 23, 240, 2);
  }

  /**
   * From the category's colour at y0 down to black at y1.
   */
  public static void paintGradient(int category, int y0, int y1)
  {
    int rgb = colorOf(category);
    for (int y = y0; y < y1; y++)
    {
      int share = y1 - y;
      graphics.setColor(((rgb >> 16 & 0xFF) * share / (y1 - y0)) << 16 | ((rgb >> 8 & 0xFF) * share / (y1 - y0)) << 8 | (rgb & 0xFF) * share / (y1 - y0));
      graphics.drawLine(0, y, 239, y);
    }
  }

  public static void paintDialog(int x, int y, int w, int h)
  {
    graphics.setColor(panelColor);
    graphics.fillRect(x, y, w, h);
    graphics.setColor(0xFFFFFF);
    graphics.drawRect(x, y, w - 1, h - 1);
  }

  /**
   * Darkens the screen above the soft keys with black lines on every other row.
   */
  public static void dimScreen()
  {
    graphics.setColor(0);
    for (int y = 0; y < 297; y += 2)
      graphics.drawLine(0, y, 239, y);
  }

  /**
   * The interstitial band with the advisor, which it moves and animates itself.
   */
  public static void paintBanner(boolean flag)
  {
    updateAdvisor();
    graphics.setColor(panelColor);
    graphics.fillRect(0, 120, 240, 60);
    paintAdvisorFigure(graphics);
  }

  /**
   * The ranking checkRanking last looked at, with the entry it added highlighted.
   */
  public static void paintRanking()
  {
    paintDialog(20, 60, 200, 150);
    sprites[1].setPalette(6);
    for (int i = 0; i < 5; i++)
    {
      int y = 75 + 26 * i;
      if (i == rankingSlot)
      {
        graphics.setColor(highlightColor);
        graphics.fillRect(24, y - 2, 192, 22);
      }
      sprites[1].drawString(graphics, (i + 1) + ".", 34, y, Graphics.LEFT | Graphics.TOP);
      sprites[1].drawNumber(graphics, getSaveInt(rankingBase + 4 * i), 206, y, Graphics.RIGHT | Graphics.TOP);
    }
  }

  /**
   * A 216 x 24 menu row centred on cx; colorIndex 0..4 is a category, 5 the unselected colour.
   */
  public static void drawBar(int cx, int y, int colorIndex, boolean selected)
  {
    Shapes.fillBox(graphics, categoryColors[colorIndex], cx - 108, y, 216, 24, selected);
  }

  public static void drawButton(int cx, int y, int colorIndex, boolean selected)
  {
    Shapes.fillBox(graphics, categoryColors[colorIndex], cx - 110, y, 220, 46, selected);
  }

  public static void drawCategoryBar(int cx, int y, int colorIndex, boolean selected)
  {
    drawBar(cx, y, colorIndex, selected);
  }

  /**
   * Paints frame at (x, y), bobbing up to amp px along (dx, dy).
   */
  public static void drawArrow(Sprite s, int frame, int x, int y, int dx, int dy, int amp)
  {
    int offset = frameCount % (2 * amp);
    if (offset > amp)
      offset = 2 * amp - offset;
    s.paintFrame(graphics, frame, x + dx * offset, y + dy * offset, 0, 0, 0);
  }

  public static void drawFrameRect(int x, int y, int w, int h, int thickness, int rgb)
  {
    graphics.setColor(rgb);
    for (int i = 0; i < thickness; i++)
      graphics.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
  }

  /**
   * The level of a value, (v + 1) / 5 - 1, in a disc ("-" for none); trainingDue marks that today's daily
   * training is still to do.
   */
  public static void drawLevelBadge(int x, int y, int levelValue, boolean trainingDue)
  {
    int radius = compactBadge ? 12 : 18;
    int level = (levelValue + 1) / 5 - 1;
    graphics.setColor(highlightColor);
    graphics.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
    sprites[1].setPalette(6);
    sprites[1].drawString(graphics, level < 0 ? "-" : "" + (level + 1), x, y, Graphics.HCENTER | Graphics.VCENTER);
    if (trainingDue)
    {
      graphics.setColor(0xFF0000);
      graphics.fillArc(x + radius - 6, y - radius, 8, 8, 0, 360);
    }
  }

  /**
   * The blinking "press a key" mark in the font's palette.
   */
  public static void drawKeyHint(Sprite font, int x, int y, int anchor)
  {
    if (frameCount % 20 < 10)
      font.drawString(graphics, ">>>", x, y, anchor);
  }

  /**
   * Axes from (x, yBase), w wide and h high, with xSteps and ySteps ticks. Grid lines when grid is
   * set; x labels are xPrefix and the step number from 1, y labels the percentage of h followed by
   * ySuffix, when there is one.
   */
  public static void drawChart(int x, int yBase, int w, int h, boolean xLabels, boolean yLabels, int xSteps, int ySteps, int n3, int n4, boolean grid, int n5, int n6, String xPrefix, String ySuffix)
  {
    graphics.setColor(0xFFFFFF);
    graphics.drawLine(x, yBase, x + w, yBase);
    graphics.drawLine(x, yBase, x, yBase - h);
    sprites[1].setPalette(6);
    for (int i = 1; i <= ySteps; i++)
    {
      int y = yBase - h * i / ySteps;
      graphics.setColor(0xFFFFFF);
      graphics.drawLine(x - 3, y, grid ? x + w : x, y);
      if (yLabels && (ySuffix.length() > 0))
        sprites[1].drawString(graphics, 100 * i / ySteps + ySuffix, x - 4, y, Graphics.RIGHT | Graphics.VCENTER);
    }
    for (int i = 0; (xSteps > 0) && (i <= xSteps); i++)
    {
      int lineX = x + w * i / xSteps;
      graphics.setColor(0xFFFFFF);
      graphics.drawLine(lineX, yBase + 3, lineX, grid ? yBase - h : yBase);
      if (xLabels)
        sprites[1].drawString(graphics, xPrefix + (i + 1), lineX, yBase + 4, Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Only the help screen's alternative background calls these, which it never paints.
   */
  public static void paintStripes(int rgb1, int rgb2, int a, int b, int c, int d, int e)
  {
  }

  public static void paintDecor()
  {
  }

  // ---------------------------------------------------------------- clock and statistics

  public static void updateClock()
  {
    Calendar now = Calendar.getInstance();
    clockHour = now.get(Calendar.HOUR_OF_DAY);
    clockMinute = now.get(Calendar.MINUTE);
    currentDay = now.get(Calendar.DAY_OF_MONTH);
    clockText = clockHour + ":" + (clockMinute < 10 ? "0" : "") + clockMinute;
  }

  /**
   * Reads the statistics the stages record: answers, right answers, seconds played, answer time,
   * the rounds of each category and stage, and the day of the first round.
   */
  public static void computeStats()
  {
    answerCount = getSaveInt(STAT_ANSWERS);
    rightAnswerCount = getSaveInt(STAT_RIGHT);
    playSeconds = getSaveInt(STAT_SECONDS);
    totalAnswerTime = getSaveInt(STAT_ANSWER_TIME);
    bestCategoryCount = 0;
    for (int i = 0; i < 5; i++)
      if (getSaveShort(STAT_CATEGORY_ROUNDS + 2 * i) > bestCategoryCount)
      {
        bestCategory = i;
        bestCategoryCount = getSaveShort(STAT_CATEGORY_ROUNDS + 2 * i);
      }
    bestGameCount = 0;
    for (int i = 0; i < 20; i++)
      if (getSaveShort(STAT_STAGE_ROUNDS + 2 * i) > bestGameCount)
      {
        bestGame = i;
        bestGameCount = getSaveShort(STAT_STAGE_ROUNDS + 2 * i);
      }
    short year = getSaveShort(STAT_FIRST_PLAY);
    firstPlayText = year == 0 ? strings[635] : getSaveByte(STAT_FIRST_PLAY + 2) + "/" + getSaveByte(STAT_FIRST_PLAY + 3) + "/" + year;
    int best = 0;
    for (int i = 0; i < 60; i++)
      best = Math.max(best, getSaveInt(391 + 4 * i));
    bestScoreText = "" + best;
  }

  // ---------------------------------------------------------------- text and digit entry

  public static void startTextEdit()
  {
    editText = editOriginal;
    editTime = 0;
  }

  /**
   * Multi-tap entry of up to six characters: a digit key typed again within a second replaces the
   * last character with the key's next one, * deletes, and FIRE on a text that is not empty sets
   * work[12] to 1. work[0] holds
   * the last key plus one and work[1] its tap count. editOriginal becomes the text with a cursor,
   * which the editor shows every other blink.
   */
  public static void updateTextEdit()
  {
    long now = System.currentTimeMillis();
    int digits = keysPressed & 0x3FF;
    if (digits != 0)
    {
      int key = readDigit(9);
      String letters = KEYPAD[key];
      int length = editText.length();
      if ((work[0] == key + 1) && (now - editTime < 1000L) && (length > 0))
      {
        work[1] = (work[1] + 1) % letters.length();
        editText = editText.substring(0, length - 1) + letters.charAt(work[1]);
      }
      else if (length < 6)
      {
        work[1] = 0;
        editText += letters.charAt(0);
      }
      work[0] = key + 1;
      editTime = now;
    }
    if (((keysPressed & 0x400) != 0) && (editText.length() > 0))
    {
      editText = editText.substring(0, editText.length() - 1);
      work[0] = 0;
    }
    if (((keysPressed & 0x40000) != 0) && (editText.length() > 0))
      work[12] = 1;
    editOriginal = editText + "_";
    editBlink = frameCount / 8;
  }

  /**
   * The lowest digit key pressed this frame, at most max.
   */
  public static int readDigit(int max)
  {
    int digit = 0;
    while ((digit < 9) && ((keysPressed & 1 << digit) == 0))
      digit++;
    return Math.min(digit, max);
  }

  /**
   * The date boxes are redrawn from work[] every frame, so a replaced or marked digit needs nothing
   * more.
   */
  public static void clearDigit(int oldValue)
  {
  }

  public static void markDigit(int pos)
  {
  }

  // ---------------------------------------------------------------- rounds, ranking and texts

  /**
   * Sets how long each stage round lasts; newRun 1 starts a run and clears its category scores.
   */
  public static void configureRound(int newRun, int seconds)
  {
    roundTime = seconds * 1000;
    if (newRun == 1)
      categoryScores = new int[5];
  }

  /**
   * Clears the round's results before the stage enters again.
   */
  public static void restartGame()
  {
    score = 0;
    rank = 0;
    correctCount = 0;
    wrongCount = 0;
  }

  /**
   * Puts the result just shown, the free-play score or the daily total, into its ranking of five
   * when it beats an entry, and saves. True when it entered.
   */
  public static boolean checkRanking()
  {
    int value = score;
    rankingBase = RANKING_FREE_PLAY;
    if (gameType != 1)
    {
      value = 0;
      for (int i = 0; i < 5; i++)
        value += categoryScores[i];
      rankingBase = RANKING_DAILY;
    }
    for (rankingSlot = 0; rankingSlot < 5; rankingSlot++)
      if (value > getSaveInt(rankingBase + 4 * rankingSlot))
      {
        for (int i = 4; i > rankingSlot; i--)
          setSaveInt(rankingBase + 4 * i, getSaveInt(rankingBase + 4 * i - 4));
        setSaveInt(rankingBase + 4 * rankingSlot, value);
        writeSave(true);
        return true;
      }
    return false;
  }

  /**
   * The advisor's comment on a level value going from prevValue to newValue: 129 for a new level,
   * 130 for a rise within the level, 131 for no change and 132 for a fall.
   */
  public static int levelTextIndex(int prevValue, int newValue)
  {
    if ((newValue + 1) / 5 > (prevValue + 1) / 5)
      return 129;
    if (newValue > prevValue)
      return 130;
    return newValue == prevValue ? 131 : 132;
  }

  public static String welcomeText()
  {
    return strings[641] + " " + getSaveString(7);
  }

  public static String replace(String src, String token, String value)
  {
    StringBuffer result = new StringBuffer();
    int start = 0;
    for (int found = src.indexOf(token); found >= 0; found = src.indexOf(token, start))
    {
      result.append(src.substring(start, found)).append(value);
      start = found + token.length();
    }
    return result.append(src.substring(start)).toString();
  }
}
