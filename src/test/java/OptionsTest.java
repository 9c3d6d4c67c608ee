/*
 * Walks the options screen from the main menu. It switches sound and vibration, checks the profile
 * summary built from the save fields, edits the name, and resets the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest
{
  @Test
  public void optionsSwitchSoundAndVibrationEditTheProfileAndReset() throws Exception
  {
    Phone.startToMenu(true, true);
    // These fields feed the summary: the name ANN, byte 13 as 1, shown as string 346, and bytes 16
    // and 17 with short 14, shown as 3/9/1985.
    Game.setSaveString(7, "ANN");
    Game.setSaveByte(13, 1);
    Game.setSaveShort(14, 1985);
    Game.setSaveByte(16, 3);
    Game.setSaveByte(17, 9);
    Phone.openMenuRow(4);
    Phone.waitFor(12);
    Phone.press(Phone.FIRE);
    assertFalse(Game.soundOn);
    assertEquals(Game.strings[41] + Game.strings[43], Game.texts[4]);
    Phone.press(Phone.FIRE);
    assertTrue(Game.soundOn);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertFalse(Game.vibrationOn);
    Phone.press(Phone.FIRE);
    assertTrue(Game.vibrationOn);
    // The profile summary, and a field edited from it.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    assertEquals("ANN", Game.texts[8]);
    assertEquals(Game.strings[346], Game.texts[9]);
    assertEquals("3/9/1985", Game.texts[10]);
    Phone.press(Phone.FIRE);
    Phone.waitFor(44);
    // One tap on key 2 appends A, so the name becomes ANNA.
    Phone.press('2');
    Phone.press(Phone.FIRE);
    Phone.waitFor(12);
    Phone.waitForSubState(3);
    assertEquals("ANNA", Game.texts[8]);
    // Reset asks, wipes the save and says so in a message that closes by itself.
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForSubState(1);
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    Phone.waitFor(41);
    assertEquals(310, MenuScreens.messageTextIndex);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(41);
    assertEquals(311, MenuScreens.messageTextIndex);
    Phone.waitFor(12);
    // These are the same defaults that clearSave(true) gives.
    assertEquals("", Game.getSaveString(7));
    assertEquals(1900, Game.getSaveShort(14));
    assertEquals(0, Game.getSaveByte(811));
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }
}
