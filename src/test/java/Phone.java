import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window, as the README's start does with one, and
 * presses its keys.
 */
final class Phone
{
  static final int UP = -1;
  static final int DOWN = -2;
  static final int LEFT = -3;
  static final int RIGHT = -4;
  static final int FIRE = -5;
  static final int SOFT_LEFT = -6;
  static final int SOFT_RIGHT = -7;
  static final int STAR = 42;
  static Game game;

  /**
   * Starts the program and plays through the sound prompt (sound on or off), the splash and the
   * title to the main menu, with its greeting closed. With trialDone the save says that the first
   * daily run is over, which opens the menu's rows 1 and 2.
   */
  static void startToMenu(boolean sound, boolean trialDone) throws Exception
  {
    start();
    waitFor(55);
    Game.setSaveByte(811, trialDone ? 1 : 0);
    while (Game.rightSoftKey != -3)
      Thread.sleep(20);
    if (sound)
      press(UP);
    press(FIRE);
    waitFor(2);
    while (!MenuScreens.fadeDone)
      Thread.sleep(20);
    press(FIRE);
    waitFor(6);
    waitForSubState(14);
    while (Game.subState != 1)
      press(FIRE);
  }

  /**
   * Moves the main menu's cursor to row and confirms it.
   */
  static void openMenuRow(int row) throws Exception
  {
    waitFor(6);
    press(UP, 8);
    press(DOWN, row);
    press(FIRE);
  }

  static void start() throws Exception
  {
    Headless.main(new String[] { "--appclassloader", "system", "GloftMBRC", "--propertiesjad", "GloftMBRC.jad" });
    while ((GloftMBRC.instance == null) || !(Display.getDisplay(GloftMBRC.instance).getCurrent() instanceof Game))
      Thread.sleep(20);
    game = (Game)Display.getDisplay(GloftMBRC.instance).getCurrent();
  }

  static boolean running()
  {
    return MIDletBridge.getMIDletContext(GloftMBRC.instance) != null;
  }

  /**
   * Presses and releases a key, then lets three frames pass.
   */
  static void press(int code) throws Exception
  {
    game.keyPressed(code);
    game.keyReleased(code);
    frames(3);
  }

  /**
   * Presses a key that should end the program, and waits up to 5 s for it to end.
   */
  static void pressToQuit(int code) throws Exception
  {
    game.keyPressed(code);
    game.keyReleased(code);
    long end = System.currentTimeMillis() + 5000;
    while (running() && (System.currentTimeMillis() < end))
      Thread.sleep(20);
  }

  static void press(int code, int times) throws Exception
  {
    for (int i = 0; i < times; i++)
      press(code);
  }

  /**
   * Waits for the next stage and answers it: right times FIRE, wrong times 1.
   */
  static void playStage(int right, int wrong) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while (((state() < 15) || (state() > 34)) && (System.currentTimeMillis() < end))
      Thread.sleep(20);
    int stage = state();
    press(FIRE, right);
    press('1', wrong);
    while ((state() == stage) && (System.currentTimeMillis() < end))
      Thread.sleep(20);
  }

  /**
   * Presses FIRE until the state is no longer id.
   */
  static void pressThrough(int id) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while ((state() == id) && (System.currentTimeMillis() < end))
      press(FIRE);
  }

  /**
   * From a run's results, waiting on their two-row choice (state id, substate choice): the charts,
   * back to the results, then the main menu.
   */
  static void chartsThenMenu(int id, int choice) throws Exception
  {
    long end = System.currentTimeMillis() + 30000;
    while ((Game.subState != choice) && (System.currentTimeMillis() < end))
      press(FIRE);
    press(FIRE);
    waitFor(8);
    press(SOFT_LEFT);
    waitFor(id);
    waitForSubState(choice);
    press(DOWN);
    press(FIRE);
    waitFor(6);
  }

  static void frames(int count) throws Exception
  {
    int end = Game.frameCount + count;
    while (Game.frameCount < end)
      Thread.sleep(10);
  }

  /**
   * The running state, read between frames: a screen may point stateIndex elsewhere while it paints.
   */
  static int state()
  {
    synchronized (Game.class)
    {
      return Game.stateStack[Game.stateIndex];
    }
  }

  /**
   * Waits up to 15 s for the running state.
   */
  static void waitFor(int id) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while ((state() != id) && (System.currentTimeMillis() < end))
      Thread.sleep(20);
    assertEquals("state", id, state());
  }

  /**
   * The last frame's colours in the row y from x on.
   */
  static int[] pixels(int x, int y, int width)
  {
    int[] row = new int[width];
    synchronized (Game.class)
    {
      Game.buffer.getRGB(row, 0, width, x, y, width, 1);
    }
    return row;
  }

  static void waitForSubState(int id) throws Exception
  {
    long end = System.currentTimeMillis() + 15000;
    while ((Game.subState != id) && (System.currentTimeMillis() < end))
      Thread.sleep(20);
    assertEquals("substate", id, Game.subState);
  }
}
