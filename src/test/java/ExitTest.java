/*
 * Checks the exit row of the main menu: declining the question returns to the menu with the game
 * still running, and confirming it ends the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest
{
  @Test
  public void exitRowAsksAndQuitsOnlyWhenConfirmed() throws Exception
  {
    Phone.startToMenu(false, false);
    assertFalse("sound off", Game.soundOn);
    Phone.press(Phone.DOWN, 7);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    assertEquals(307, MenuScreens.messageTextIndex);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
    Phone.frames(10);
    assertTrue(Phone.running());
    // The cursor is still on the exit row, so FIRE asks again.
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    Phone.pressToQuit(Phone.SOFT_RIGHT);
    assertFalse(Phone.running());
  }
}
