/*
 * Calls Game's state ring, key reading, menu input and save fields directly, without the game
 * loop. The ring has 32 slots: stateIndex is the current slot and stateTop the next free one.
 * Pushes, pops and screen openings only queue a transition, and endFrame applies it as the end of
 * a frame would. Every test starts from state 90 alone, with sound off.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The ring, the keys and the save, on states without a handler (90..99).
 */
public class EngineRulesTest
{
  /**
   * Bit 18, 0x40000, of the key masks.
   */
  static final int FIRE = 1 << 18;

  @Before
  public void reset()
  {
    Game.stateStack = new int[32];
    Game.stateStack[0] = 90;
    Game.stateIndex = 0;
    Game.stateTop = 1;
    Game.pendingTransition = 0;
    Game.soundOn = false;
  }

  static void endFrame()
  {
    // The loop runs until nothing is pending, so a transition queued while another is applied is
    // also taken.
    while (Game.pendingTransition != 0)
      Game.applyTransition();
  }

  @Test
  public void pushQueuesInOrderWithTheLoadingSlotBeforeALoadedState()
  {
    Game.pushState(91, false);
    // A push with true puts loading state 1 ahead of 92, so the ring reads 90, 91, 1, 92 and the
    // top moves to 4. getState returns 91, the first state after the current one.
    Game.pushState(92, true);
    assertArrayEquals(new int[] { 90, 91, 1, 92 }, new int[] { Game.stateStack[0], Game.stateStack[1], Game.stateStack[2], Game.stateStack[3] });
    assertEquals(4, Game.stateTop);
    assertEquals(91, Game.getState());
  }

  @Test
  public void nextStateTakesEffectAtTheEndOfTheFrame()
  {
    Game.pushState(91, false);
    Game.nextState();
    assertEquals(90, Game.stateStack[Game.stateIndex]);
    endFrame();
    assertEquals(91, Game.stateStack[Game.stateIndex]);
    assertEquals(90, Game.getPreviousState());
    // With nothing queued after 91, getState gives -1.
    assertEquals("nothing queued", -1, Game.getState());
  }

  @Test
  public void openedScreenSitsBeforeItsOpenerAndPopReturnsToIt()
  {
    // The ring wraps: the opener sits in slot 31.
    Game.stateIndex = 31;
    Game.stateStack[31] = 90;
    Game.stateTop = 0;
    // openScreen takes the slot before the current one, 31 - 1 = 30, and leaves the opener after
    // it, so popState steps forward to 31 again.
    Game.openScreen(93);
    endFrame();
    assertEquals(30, Game.stateIndex);
    assertEquals(93, Game.stateStack[30]);
    assertEquals(90, Game.getState());
    Game.popState();
    endFrame();
    assertEquals(31, Game.stateIndex);
    assertEquals(90, Game.stateStack[Game.stateIndex]);
  }

  @Test
  public void resetProgressDropsWhatIsQueued()
  {
    Game.pushState(91, false);
    Game.pushState(92, false);
    Game.resetProgress();
    assertEquals(-1, Game.getState());
    // After the reset, a push with the loading flag makes state 1 the next state.
    Game.pushState(94, true);
    assertEquals(1, Game.getState());
  }

  @Test
  public void keysArePressedForOneFrameThenHeld()
  {
    // A key that stays down counts as pressed on the first readKeys and as held from the second. A
    // press and release before a single readKeys still yields one press.
    Game.setKey(FIRE, true);
    Game.readKeys();
    assertEquals(FIRE, Game.keysPressed);
    assertEquals(0, Game.keysHeld);
    Game.readKeys();
    assertEquals(0, Game.keysPressed);
    assertEquals(FIRE, Game.keysHeld);
    Game.setKey(FIRE, false);
    Game.readKeys();
    assertEquals(0, Game.keysPressed | Game.keysHeld);
    // A tap between two frames still counts once.
    Game.setKey(FIRE, true);
    Game.setKey(FIRE, false);
    Game.readKeys();
    assertEquals(FIRE, Game.keysPressed);
    Game.readKeys();
    assertEquals(0, Game.keysPressed | Game.keysHeld);
  }

  @Test
  public void keyStillDownAtATransitionIsBlockedUntilReleased()
  {
    // FIRE held down across the transition goes into keysBlocked instead of being pressed, until
    // it is released.
    Game.setKey(FIRE, true);
    Game.readKeys();
    Game.pushState(91, false);
    Game.nextState();
    endFrame();
    Game.readKeys();
    assertEquals(FIRE, Game.keysBlocked);
    Game.setKey(FIRE, false);
    Game.readKeys();
    assertEquals(0, Game.keysBlocked);
  }

  @Test
  public void softKeysAndMenuRows()
  {
    // In these cases updateInput returns true only for the soft keys: 0x1000 gives action 1 and
    // 0x2000 gives action 2.
    Game.keysPressed = 0x1000;
    assertTrue(Game.updateInput());
    assertEquals(1, Game.softKeyAction);
    Game.keysPressed = 0x2000;
    Game.updateInput();
    assertEquals(2, Game.softKeyAction);
    Game.keysPressed = 0;
    assertFalse(Game.updateInput());
    assertEquals(0, Game.softKeyAction);
    // Rows 0 and 2 are open, row 1 is locked; the cursor stops at both ends.
    Game.initMenu(0, 3, 0, 5);
    // 0x20000 moves down and 0x4000 moves up. One step down reaches locked row 1, where FIRE is
    // not confirmed. Two more steps stay on row 2, and three steps up stop at row 0.
    Game.keysPressed = 0x20000;
    Game.updateInput();
    Game.keysPressed = FIRE;
    assertEquals(1, Game.menuIndex);
    assertFalse(Game.menuConfirmed());
    Game.keysPressed = 0x20000;
    Game.updateInput();
    Game.updateInput();
    assertEquals(2, Game.menuIndex);
    Game.keysPressed = FIRE;
    assertTrue(Game.menuConfirmed());
    Game.keysPressed = 0x4000;
    Game.updateInput();
    Game.updateInput();
    Game.updateInput();
    assertEquals(0, Game.menuIndex);
  }

  @Test
  public void saveHoldsBigEndianFieldsAndItsDefaults()
  {
    Game.clearSave(true);
    assertEquals("", Game.getSaveString(7));
    assertEquals(2, Game.getSaveByte(13));
    assertEquals(1900, Game.getSaveShort(14));
    assertEquals(0, Game.getSaveByte(811));
    assertEquals(0, Game.getSaveByte(685));
    assertEquals(0x11111, Game.getSaveInt(691));
    assertEquals(1, Game.getSaveByte(695));
    assertEquals(1, Game.getSaveByte(696));
    Game.setSaveInt(718, -2);
    assertEquals(-2, Game.getSaveInt(718));
    // Fields are big-endian: 300 is 0x012C, so byte 716 holds 1 and byte 717 holds 0x2C, which is
    // 44. A byte written as 255 reads back signed, as -1.
    Game.setSaveShort(716, 300);
    assertEquals(1, Game.saveBytes[716]);
    assertEquals(44, Game.saveBytes[717]);
    Game.setSaveByte(695, 255);
    assertEquals(-1, Game.getSaveByte(695));
    // The string at 7 keeps six characters, and a shorter write leaves nothing of the longer one
    // behind.
    Game.setSaveString(7, "ABCDEFGH");
    assertEquals("ABCDEF", Game.getSaveString(7));
    Game.setSaveString(7, "AB");
    assertEquals("AB", Game.getSaveString(7));
  }
}
