import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TestRunTest
{
  @Test
  public void testRunStoresBothPartsInItsHistory() throws Exception
  {
    Phone.startToMenu(false, true);
    // A full history: slot i holds i in part A and 50 + i in part B, and slot 0 is dropped.
    Game.setSaveByte(715, 8);
    for (int i = 0; i <= 8; i++)
    {
      Game.setSaveByte(697 + i, i);
      Game.setSaveByte(706 + i, 50 + i);
    }
    Phone.openMenuRow(0);
    Phone.waitForSubState(5);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    // Part A at 100, 90 and 80 %, part B at 70, 60 and 50 %.
    for (int right = 10; right > 4; right--)
      Phone.playStage(right, 10 - right);
    Phone.waitFor(140);
    assertEquals(8, Game.getSaveByte(715));
    assertEquals(1, Game.getSaveByte(697));
    assertEquals(58, Game.getSaveByte(706 + 7));
    assertEquals(10, Game.getSaveByte(697 + 8));
    assertEquals(40, Game.getSaveByte(706 + 8));
    RecordStore store = RecordStore.openRecordStore(Game.SAVE_NAME, false);
    assertEquals("the history is stored", 10, store.getRecord(1)[697 + 8]);
    store.closeRecordStore();
    assertEquals(2550, Game.getSaveInt(718));
    assertEquals(1200, Game.getSaveInt(724));
    assertEquals(75, MenuScreens.targetPercent);
    Phone.chartsThenMenu(140, 3);
  }
}
