/*
 * Runs the first daily run from a save that has not had one, then fills in the profile it asks
 * for. It checks the trial score, the saved profile values and that menu rows 1 and 2 open.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrialTest
{
  @Test
  public void firstDailyRunGivesALevelThenAsksForTheProfile() throws Exception
  {
    Phone.startToMenu(false, false);
    Phone.openMenuRow(0);
    Phone.waitFor(101);
    Phone.press(Phone.FIRE);
    // Five stages at 100, 80, 60, 40 and 20 %: the trial score is 20+16+12+8+4.
    for (int right = 10; right > 0; right -= 2)
      Phone.playStage(right, 10 - right);
    Phone.waitFor(141);
    assertEquals(60, Game.trialScore);
    assertEquals(32, Game.work[13]);
    for (int i = 0; i < 5; i++)
      assertEquals(32, Game.saveBytes[631 + i]);
    Phone.pressThrough(141);
    Phone.waitFor(44);
    assertEquals(1, Game.getSaveByte(811));
    // Key 2 pressed once types A. The choice and date are confirmed unchanged, so they keep 0 and
    // 1980.
    Phone.press('2');
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(5);
    Phone.press(Phone.SOFT_RIGHT);
    Phone.waitFor(6);
    Phone.waitForSubState(1);
    assertEquals("A", Game.getSaveString(7));
    assertEquals(0, Game.getSaveByte(13));
    assertEquals(1980, Game.getSaveShort(14));
    assertEquals("rows 1 and 2 open", 2047, Game.menuMask);
    assertEquals(32, Game.saveBytes[631 + 6 + 5]);
  }
}
