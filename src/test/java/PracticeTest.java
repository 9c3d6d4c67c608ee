/*
 * Plays a practice round from the menu's row 1, with a save whose trial is done, and checks what
 * the round left behind: counts, score, the stored record, the ranking and the answer statistic. A
 * second pass checks that the list's rotation draws category 0's name and that a category 3 round
 * is stored in its own slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest
{
  @Test
  public void practiceRoundStoresItsRecordAndRanking() throws Exception
  {
    Phone.startToMenu(false, true);
    Phone.openMenuRow(1);
    // The list, then its second kind, whose first stage (33) is the only one open.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(9);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // FIRE on the second stage leaves the list at substate 9, since that stage is locked.
    assertEquals("a locked stage", 9, Game.subState);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(13);
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    // Nine right and one wrong give 90 % accuracy, a score of 100 × 9 − 50 × 1 = 850, and rank 0
    // because 90 reaches the top band.
    Phone.playStage(9, 1);
    Phone.waitFor(13);
    assertEquals(9, Game.correctCount);
    assertEquals(1, Game.wrongCount);
    assertEquals(90, Game.work[1]);
    Phone.waitForSubState(2);
    assertEquals("the score counted up", 850, Game.work[2]);
    assertEquals(0, Game.rank);
    // Category 4, stage 2, difficulty 2.
    assertEquals(850, Game.getSaveInt(391 + 4 * (4 * 12 + 2 * 3 + 2)));
    assertEquals(0, Game.getSaveByte(746 + 4 * 12 + 2 * 3 + 2));
    Phone.waitForSubState(4);
    Phone.press(Phone.FIRE);
    assertEquals("it entered the ranking", 6, Game.subState);
    assertEquals(850, Game.getSaveInt(Game.RANKING_FREE_PLAY));
    Phone.press(Phone.FIRE);
    Phone.waitFor(6);
    assertEquals(10, Game.getSaveInt(Game.STAT_ANSWERS));

    // The rotation: the slot after the first is category 3.
    Phone.waitForSubState(1);
    Phone.openMenuRow(1);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(3);
    // Position 4 shows category 0, whose name is made wide enough to reach the left edge.
    String name = Game.strings[63];
    Game.strings[63] = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
    Phone.press(Phone.LEFT, 2);
    int[] row = Phone.pixels(0, 145, 60);
    boolean drawn = false;
    for (int x = 1; x < row.length; x++)
      drawn |= row[x] != row[0];
    assertTrue("category 0's name", drawn);
    Game.strings[63] = name;
    Phone.press(Phone.RIGHT, 3);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(11);
    assertEquals(3, Game.category);
    Phone.press(Phone.FIRE);
    Phone.waitForSubState(13);
    Phone.press(Phone.FIRE);
    // Six right and four wrong give 60 %, so rank 2 and a score of 600 − 200 = 400, stored at
    // category 3's first slot.
    Phone.playStage(6, 4);
    Phone.waitFor(13);
    assertEquals(2, Game.rank);
    Phone.pressThrough(13);
    Phone.waitFor(6);
    assertEquals(400, Game.getSaveInt(391 + 4 * (3 * 12)));
  }
}
