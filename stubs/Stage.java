import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the stages (minigames) of the states 15..34, which are not part of this tree. A
 * plain round: FIRE or 5 is a right answer, any other digit a wrong one, and the right soft key
 * opens the pause menu. After ten answers or when the round's time runs out it fills in what the
 * next screen reads and moves on.
 */
public final class Stage
{
  static int elapsed;

  public static void run(int id, int step)
  {
    if (step == 0)
    {
      elapsed = 0;
      Game.restartGame();
      Game.setSoftKeys(-5, -1);
    }
    if (step == 1)
    {
      Game.updateInput();
      if ((Game.softKeyAction == 2) && (Game.rightSoftKey == -1))
      {
        Game.openScreen(Game.STATE_PAUSE);
        return;
      }
      elapsed = (int)(elapsed + Game.frameTime);
      if ((Game.keysPressed & 0x40020) != 0)
        Game.correctCount += 1;
      else if ((Game.keysPressed & 0x3FF) != 0)
        Game.wrongCount += 1;
      if ((elapsed >= Game.roundTime) || (Game.correctCount + Game.wrongCount >= 10))
      {
        finish(id);
        Game.nextState();
      }
    }
    if (step == 2)
    {
      Game.paintTitle(Game.graphics, Game.strings[id - 15]);
      Game.sprites[1].setPalette(6);
      Game.sprites[1].drawNumber(Game.graphics, Game.correctCount, 60, 120, Graphics.HCENTER | Graphics.TOP);
      Game.sprites[1].drawNumber(Game.graphics, Game.wrongCount, 180, 120, Graphics.HCENTER | Graphics.TOP);
      Game.sprites[1].drawNumber(Game.graphics, (Game.roundTime - elapsed) / 1000, 120, 180, Graphics.HCENTER | Graphics.TOP);
      Game.paintSoftKeys();
    }
  }

  /**
   * The accuracy a is the share of right answers. Score 100 per right and -50 per wrong answer,
   * rank 0..5 from a; then what the flow's next screen reads, and the statistics.
   */
  static void finish(int id)
  {
    int answers = Game.correctCount + Game.wrongCount;
    int accuracy = answers == 0 ? 0 : 100 * Game.correctCount / answers;
    Game.score = 100 * Game.correctCount - 50 * Game.wrongCount;
    Game.rank = accuracy >= 90 ? 0 : accuracy >= 75 ? 1 : accuracy >= 60 ? 2 : accuracy >= 45 ? 3 : accuracy >= 30 ? 4 : 5;
    if (Game.testMode)
    {
      int offset = Game.mode == 1 ? 716 : 722;
      Game.setSaveShort(offset, Game.getSaveShort(offset) + 100 - accuracy);
      Game.setSaveInt(offset + 2, Game.getSaveInt(offset + 2) + Game.score);
    }
    else if (Game.dailyMode)
    {
      Game.trialScore += accuracy / 5;
      Game.categoryScores[Game.category] = Math.max(Game.score, 0);
    }
    else if (Game.gameType == 0)
    {
      Game.categoryScores[Game.category] = Math.max(Game.score, 0);
      Game.setSaveByte(631 + Game.category, accuracy);
    }
    Game.setSaveInt(Game.STAT_ANSWERS, Game.getSaveInt(Game.STAT_ANSWERS) + answers);
    Game.setSaveInt(Game.STAT_RIGHT, Game.getSaveInt(Game.STAT_RIGHT) + Game.correctCount);
    Game.setSaveInt(Game.STAT_SECONDS, Game.getSaveInt(Game.STAT_SECONDS) + elapsed / 1000);
    Game.setSaveInt(Game.STAT_ANSWER_TIME, Game.getSaveInt(Game.STAT_ANSWER_TIME) + elapsed);
    Game.setSaveShort(Game.STAT_CATEGORY_ROUNDS + 2 * Game.category, Game.getSaveShort(Game.STAT_CATEGORY_ROUNDS + 2 * Game.category) + 1);
    Game.setSaveShort(Game.STAT_STAGE_ROUNDS + 2 * (id - 15), Game.getSaveShort(Game.STAT_STAGE_ROUNDS + 2 * (id - 15)) + 1);
    if (Game.getSaveShort(Game.STAT_FIRST_PLAY) == 0)
    {
      Calendar now = Calendar.getInstance();
      Game.setSaveShort(Game.STAT_FIRST_PLAY, now.get(Calendar.YEAR));
      Game.setSaveByte(Game.STAT_FIRST_PLAY + 2, now.get(Calendar.MONTH) + 1);
      Game.setSaveByte(Game.STAT_FIRST_PLAY + 3, now.get(Calendar.DAY_OF_MONTH));
    }
    Game.writeSave(true);
  }
}
