/*
 * Calls the game's ranking, comment and level-text methods directly, without pressing keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ranking, the comments and the level texts.
 */
public class RoundRulesTest
{
  @Test
  public void rankingKeepsTheBestFiveApartForFreePlayAndDailyTotals()
  {
    Game.clearSave(true);
    Game.gameType = 1;
    int[] scores = { 300, 500, 100, 400, 200, 50, 450 };
    for (int i = 0; i < scores.length; i++)
    {
      Game.score = scores[i];
      // Every score but 50 enters the list. When 50 arrives, the five held are 100 to 500, all
      // above it, while 450 still beats 100.
      assertEquals("score " + scores[i], scores[i] != 50, Game.checkRanking());
    }
    int[] expected = { 500, 450, 400, 300, 200 };
    for (int i = 0; i < 5; i++)
      assertEquals(expected[i], Game.getSaveInt(Game.RANKING_FREE_PLAY + 4 * i));
    // 450 entered last and was placed second, so its slot is 1.
    assertEquals(1, Game.rankingSlot);
    Game.score = 0;
    Game.gameType = 0;
    // For game type 0 the ranked value is the sum of the category scores, 100 + 200 + 300 = 600.
    // It is kept apart from the free-play list.
    Game.categoryScores = new int[] { 100, 200, 300, 0, 0 };
    assertTrue(Game.checkRanking());
    assertEquals(600, Game.getSaveInt(Game.RANKING_DAILY));
    assertEquals(500, Game.getSaveInt(Game.RANKING_FREE_PLAY));
  }

  @Test
  public void commentsLeaveOutEmptyOnesAndReportTheEnd()
  {
    Game.clearComments();
    Game.addComment("a");
    Game.addComment("");
    Game.addComment("b");
    // nextComment returns false while it moves to a text and true once past the last one, so the
    // empty comment is never shown.
    assertFalse(Game.nextComment());
    assertEquals("a", Game.getAdvisorText());
    assertFalse(Game.nextComment());
    assertEquals("b", Game.getAdvisorText());
    assertTrue(Game.nextComment());
  }

  @Test
  public void levelTextFollowsTheChangeOfLevel()
  {
    assertEquals("a new level", 129, Game.levelTextIndex(3, 4));
    assertEquals(130, Game.levelTextIndex(4, 7));
    assertEquals(131, Game.levelTextIndex(7, 7));
    assertEquals(132, Game.levelTextIndex(9, 8));
  }
}
