/*
 * Plays one stage in the headless emulator through Phone and walks the pause menu that the stage's
 * right soft key opens. Resume keeps the answers counted so far. Restart, the main-menu row and
 * exit each pass through confirmation state 41 first, told apart by its message index. Sound and
 * vibration toggle in place, and help returns to the pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
  static void openPause() throws Exception
  {
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(4);
  }

  static void startStage() throws Exception
  {
    Phone.openMenuRow(1);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(11);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(13);
    Phone.press(Phone.FIRE);
    Phone.waitFor(23);
  }

  @Test
  public void pauseMenuResumesRestartsLeavesAndQuits() throws Exception
  {
    Phone.startToMenu(false, true);
    startStage();
    // Three FIRE presses are three right answers, so a count still at 3 after resuming shows the
    // round went on rather than starting over.
    Phone.press(Phone.FIRE, 3);
    openPause();
    Phone.press(Phone.FIRE);
    Phone.waitFor(23);
    assertEquals("resumed", 3, Game.correctCount);
    // Restart asks first.
    openPause();
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    assertEquals(309, MenuScreens.messageTextIndex);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(23);
    assertEquals("restarted", 0, Game.correctCount);
    // Sound, vibration, and help over the pause.
    openPause();
    // The game started with sound off, so FIRE on the third row down turns it on; vibration, the
    // row below, goes off.
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    assertTrue(Game.soundOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertFalse(Game.vibrationOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor(10);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(4);
    // Back to the main menu asks first, and its "no" keeps the stage.
    Phone.press(Phone.UP, 3);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    assertEquals(308, MenuScreens.messageTextIndex);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(4);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(6);
    // Exit asks too.
    startStage();
    openPause();
    Phone.press(Phone.DOWN, 6);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    assertEquals(307, MenuScreens.messageTextIndex);
    Phone.pressToQuit(Phone.SOFT_RIGHT);
    assertFalse(Phone.running());
  }
}
