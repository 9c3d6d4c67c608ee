/*
 * Edits the three profile rows reached through the options' summary and checks each one against
 * the save: the name in string 7, a two-way choice in byte 13, and a date with month in byte 16,
 * day in byte 17 and year in short 14. editField must start from the main menu and leaves the
 * editor open in state 44. leaveOptions backs out with two left soft keys to state 6. At the end
 * the save is reloaded, which shows the values were written.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfileEditTest
{
  /**
   * Opens the options' profile summary and its row.
   */
  static void editField(int row) throws Exception
  {
    Phone.openMenuRow(4);
    Phone.waitFor(12);
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    Phone.press(Phone.DOWN, row);
    Phone.press(Phone.FIRE);
    Phone.waitFor(44);
  }

  static void leaveOptions() throws Exception
  {
    Phone.waitFor(12);
    Phone.waitForSubState(3);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitForSubState(1);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void nameChoiceAndDateAreEditedAndKept() throws Exception
  {
    Phone.startToMenu(false, true);
    Game.setSaveString(7, "AB");
    editField(0);
    // Two STAR presses clear both letters of "AB". Confirming an empty name with the right soft
    // key then keeps the editor open.
    Phone.press(Phone.STAR, 2);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals("an empty name stays", 44, Phone.state());
    // Three presses of 9 type the third letter on that key, Y.
    Phone.press('9', 3);
    Phone.press(Phone.FIRE);
    leaveOptions();
    assertEquals("Y", Game.getSaveString(7));

    editField(1);
    Phone.waitForSubState(3);
    Phone.press(Phone.RIGHT);
    Phone.press(Phone.FIRE);
    leaveOptions();
    assertEquals(1, Game.getSaveByte(13));

    // Month, day, year: typed digits move the cursor, UP and DOWN change the digit under it.
    editField(2);
    Phone.waitForSubState(5);
    Phone.press('1');
    Phone.press('2');
    Phone.press('3');
    Phone.press('0');
    Phone.press('1');
    Phone.press('9');
    Phone.press('9');
    Phone.press('0');
    // After eight digits the cursor sits on the year's last digit, so UP turns 1990 into 1991.
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    leaveOptions();
    assertEquals(12, Game.getSaveByte(16));
    assertEquals(30, Game.getSaveByte(17));
    assertEquals(1991, Game.getSaveShort(14));

    // In another language the day comes first.
    Game.language = 1;
    editField(2);
    Phone.waitForSubState(5);
    Phone.press('0');
    Phone.press('5');
    Phone.press('1');
    Phone.press('1');
    Phone.press(Phone.SOFT_RIGHT);
    leaveOptions();
    assertEquals(11, Game.getSaveByte(16));
    assertEquals(5, Game.getSaveByte(17));

    // What was saved is what the next start loads.
    Game.clearSave(true);
    Game.loadSave();
    assertEquals("Y", Game.getSaveString(7));
    assertEquals(11, Game.getSaveByte(16));
  }
}
