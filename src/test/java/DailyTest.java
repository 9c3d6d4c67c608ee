/*
 * Plays a five-stage daily training on a history that is already full. It then checks that the
 * oldest entry is dropped, the new entry is written last, and the scores, comments and total are
 * updated.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DailyTest
{
  @Test
  public void dailyTrainingGoesIntoTheHistoryAndItsCharts() throws Exception
  {
    Phone.startToMenu(false, true);
    // A full history: entry n holds n in each byte, so the oldest is dropped.
    Game.saveBytes[685] = 8;
    // Entry n has six bytes, starting at 631 + 6 * n.
    for (int n = 1; n <= 8; n++)
      for (int b = 0; b < 6; b++)
        Game.saveBytes[631 + 6 * n + b] = (byte)n;
    Game.setSaveInt(807, 100);
    Phone.openMenuRow(0);
    Phone.waitForSubState(5);
    Phone.press(Phone.FIRE);
    for (int category = 0; category < 5; category++)
      Phone.playStage(10 - category, category);
    Phone.waitFor(14);
    assertEquals(8, Game.saveBytes[685]);
    assertEquals("entries moved down", 2, Game.saveBytes[631 + 6]);
    assertEquals(8, Game.saveBytes[631 + 6 * 7]);
    assertEquals(100, Game.saveBytes[631 + 6 * 8]);
    // The new entry's category bytes run from 100 for category 0 to 60 for category 4. Byte 5 is
    // expected at their mean, 80.
    assertEquals(60, Game.saveBytes[631 + 6 * 8 + 4]);
    assertEquals("level value: the mean", 80, Game.saveBytes[631 + 6 * 8 + 5]);
    assertEquals(1000, Game.categoryScores[0]);
    assertEquals(400, Game.categoryScores[4]);
    assertEquals("the total beat the last", Game.strings[683], Game.comments[0]);
    assertEquals(Game.strings[688] + "|" + Game.strings[697], Game.comments[1]);
    assertEquals(3500, Game.getSaveInt(807));
    Phone.chartsThenMenu(14, 10);
    assertEquals(8, Game.saveBytes[685]);
  }
}
