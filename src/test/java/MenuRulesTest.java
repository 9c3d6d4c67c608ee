/*
 * Tests text entry and the advisor by calling Game's methods directly, outside the game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Text entry and the advisor's queue.
 */
public class MenuRulesTest
{
  /**
   * The mask is set for exactly one updateTextEdit call, so every call is a fresh press.
   */
  static void press(int mask)
  {
    Game.keysPressed = mask;
    Game.updateTextEdit();
    Game.keysPressed = 0;
  }

  @Test
  public void keypadTypesLettersAndDigitsUpToSixCharacters() throws Exception
  {
    Game.work = new int[13];
    Game.editOriginal = "";
    Game.startTextEdit();
    press(1 << 18);
    assertEquals("an empty text is not confirmed", 0, Game.work[12]);
    // Bit n is key n: two taps on key 2 give B and one tap on key 3 gives D. editOriginal then
    // shows BD with a trailing underscore.
    press(1 << 2);
    press(1 << 2);
    press(1 << 3);
    assertEquals("BD", Game.editText);
    assertEquals("BD_", Game.editOriginal);
    // The same key after a second starts a new character.
    Thread.sleep(1100);
    press(1 << 3);
    assertEquals("BDD", Game.editText);
    // The tap count wraps round the key's letters and its digit.
    press(1 << 3);
    press(1 << 3);
    press(1 << 3);
    press(1 << 3);
    assertEquals("BDD", Game.editText);
    press(1 << 4);
    press(1 << 5);
    press(1 << 6);
    // Key 7 finds six characters already there and adds nothing. Bit 10 then deletes the last
    // character.
    press(1 << 7);
    assertEquals("BDDGJM", Game.editText);
    press(1 << 10);
    assertEquals("BDDGJ", Game.editText);
    assertEquals(0, Game.work[12]);
    press(1 << 18);
    assertEquals(1, Game.work[12]);
  }

  @Test
  public void advisorIsFinishedOnlyOnceItsPlayOnceAnimationsAreOver()
  {
    Game.resetAdvisor();
    assertTrue("empty queue", Game.advisorFinished());
    // The advisor moves from y 457 to 262. Animations 7 and 8 play once and 0 loops. It counts as
    // finished on the 20th update, at its target, and stays finished.
    Game.setAdvisorStart(30, 457);
    Game.setAdvisorTarget(30, 262);
    Game.queueAdvisorAnim(7, 1);
    Game.queueAdvisorAnim(8, 1);
    Game.queueAdvisorAnim(0, 0);
    Game.startAdvisor();
    for (int i = 0; i < 19; i++)
    {
      Game.updateAdvisor();
      assertFalse(Game.advisorFinished());
    }
    Game.updateAdvisor();
    assertTrue(Game.advisorFinished());
    assertEquals(262, Game.advisorY);
    for (int i = 0; i < 30; i++)
      Game.updateAdvisor();
    assertTrue("the looping tail stays", Game.advisorFinished());
  }
}
