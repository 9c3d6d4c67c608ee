/*
 * With the trial not done, menu row 3 opens the promotion list in state 56, and the left soft key
 * closes it. FIRE on the second address ends the program.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PromoTest
{
  @Test
  public void moreGamesListsTheAddressesAndOpensTheChosenOne() throws Exception
  {
    Phone.startToMenu(false, false);
    Phone.openMenuRow(3);
    Phone.waitFor(56);
    assertTrue(Promo.enabled);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
    Phone.openMenuRow(3);
    Phone.waitFor(56);
    Phone.press(Phone.DOWN);
    Phone.pressToQuit(Phone.FIRE);
    assertFalse("the phone opens the address", Phone.running());
  }
}
