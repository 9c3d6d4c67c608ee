/*
 * Follows a fresh start key by key, from the sound prompt in state 55 to the main menu. Along the
 * way it checks the prompt's texts, the sound choice and the limits of the menu cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
  @Test
  public void startGoesThroughTheSoundPromptSplashAndTitleToTheMainMenu() throws Exception
  {
    Phone.start();
    Phone.waitFor(55);
    assertEquals(0, MenuScreens.phase);
    while (MenuScreens.phase == 0)
      Thread.sleep(20);
    assertEquals(212, MenuScreens.titleTextIndex);
    assertEquals(213, MenuScreens.line1TextIndex);
    assertEquals(214, MenuScreens.line2TextIndex);
    assertEquals(1, Game.work[0]);
    // The two rows wrap, so each press flips work[0]: DOWN from 1 gives 0, and two UP presses come
    // back to 0.
    Phone.press(Phone.DOWN);
    assertEquals(0, Game.work[0]);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    assertEquals(0, Game.work[0]);
    Phone.press(Phone.FIRE);
    Phone.waitFor(5);
    Phone.waitFor(2);
    assertTrue("sound chosen", Game.soundOn);
    while (!MenuScreens.fadeDone)
      Thread.sleep(20);
    Phone.press(Phone.FIRE);
    Phone.waitFor(6);
    Phone.waitForSubState(14);
    Phone.press(Phone.FIRE, 2);
    Phone.waitForSubState(1);
    // Rows 1 and 2 stay locked until the first daily run is done.
    Phone.press(Phone.DOWN);
    assertEquals(1, Game.menuIndex);
    Phone.press(Phone.FIRE);
    assertEquals(1, Game.subState);
    // The cursor stops at the last row, 7, rather than wrapping, so one UP gives 6.
    Phone.press(Phone.DOWN, 9);
    assertEquals(7, Game.menuIndex);
    Phone.press(Phone.UP);
    assertEquals(6, Game.menuIndex);
  }
}
