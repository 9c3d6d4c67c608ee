/*
 * Drives the running game through Phone key presses. The class starts once at the main menu, and
 * each test must end back there with waitFor(6), so a test that stops midway can leave the tests
 * after it on the wrong screen. Several tests write long text into shared tables such as
 * Game.strings and MenuScreens.menuItems to force scrolling, and nothing restores those tables
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens of the main menu and the profile that show and browse, each test from the main
 * menu and back.
 */
public class BrowseTest
{
  /**
   * Repeated copies overflow the about and help boxes so that they scroll, and at 100 px this text
   * alone wraps into more than three lines.
   */
  static final String LONG_TEXT = "Lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod tempor incididunt ut labore et dolore magna aliqua Ut enim ad minim veniam quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat";

  @BeforeClass
  public static void start() throws Exception
  {
    Phone.startToMenu(false, true);
  }

  @Test
  public void aboutShowsTheVersionAndScrolls() throws Exception
  {
    // The about screen is expected to show 1.0.0 followed by a bar where X.X.X stood. The five
    // copies make the text tall enough to scroll.
    Game.strings[211] = LONG_TEXT + " " + LONG_TEXT + " X.X.X " + LONG_TEXT + " " + LONG_TEXT + " " + LONG_TEXT;
    Phone.openMenuRow(5);
    Phone.waitFor(11);
    assertTrue(Game.texts[0].indexOf("1.0.0|") > 0);
    assertEquals(-1, Game.texts[0].indexOf("X.X.X"));
    // After five frames the text has started scrolling. The loop then waits, with no time limit,
    // for the offset to come back to 0.
    Phone.frames(5);
    assertTrue("scrolls", MenuScreens.scrollOffset > 0);
    while (MenuScreens.scrollOffset > 0)
      Thread.sleep(20);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void helpTurnsGroupsAndItemsAndScrolls() throws Exception
  {
    Phone.openMenuRow(6);
    Phone.waitFor(10);
    Phone.press(Phone.LEFT);
    // LEFT on the first group lands on group 6, the last one.
    assertEquals("groups wrap", 6, MenuScreens.menuCursor[0]);
    Thread.sleep(350);
    Phone.press(Phone.DOWN);
    assertEquals(1, MenuScreens.menuCursor[3]);
    Thread.sleep(350);
    Phone.press(Phone.LEFT);
    // In group 6, LEFT wraps menuCursor[1] round to 2, its third and last item.
    assertEquals("group 6 has three items", 2, MenuScreens.menuCursor[1]);
    // The long text goes into the item table only after the item is chosen. menuCursor[2] then
    // shows its scroll growing over the next frames.
    MenuScreens.menuItems[58] = LONG_TEXT + " " + LONG_TEXT + " " + LONG_TEXT;
    Phone.frames(5);
    assertTrue("scrolls", MenuScreens.menuCursor[2] > 0);
    Thread.sleep(350);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void profileShowsClockStatisticsAndLevel() throws Exception
  {
    Phone.openMenuRow(2);
    Phone.waitFor(1000);
    assertTrue(Game.clockText.length() > 0);
    // Two DOWNs and FIRE open profile view 2, whose two pages wrap: RIGHT goes from 0 to 1, then
    // back to 0.
    Phone.press(Phone.DOWN, 2);
    Phone.press(Phone.FIRE);
    assertEquals(2, MenuScreens.profileView);
    Phone.press(Phone.RIGHT);
    assertEquals(1, MenuScreens.pageIndex);
    Phone.press(Phone.RIGHT);
    assertEquals("two pages", 0, MenuScreens.pageIndex);
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.UP, 2);
    Phone.press(Phone.FIRE);
    assertEquals(3, MenuScreens.profileView);
    // One SOFT_LEFT leaves view 3 and the next leaves the profile.
    Phone.press(Phone.SOFT_LEFT);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void chartsTurnNinePagesAndReturnToTheProfile() throws Exception
  {
    // One test in the history, at 100 % in part A (stored inverted); slot 0 is unused.
    Game.setSaveByte(715, 1);
    Game.setSaveByte(697, 100);
    Game.setSaveByte(698, 0);
    Phone.openMenuRow(2);
    Phone.waitFor(1000);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    Phone.waitFor(8);
    assertEquals(5, Game.subState);
    // The first press shows the page's name.
    Phone.press(Phone.RIGHT);
    assertEquals(5, Game.subState);
    // Four more RIGHTs step through 6, 7 and 8 to 0, and LEFT from 0 wraps to 8, so the pages run
    // from 0 to 8.
    Phone.press(Phone.RIGHT, 4);
    assertEquals(0, Game.subState);
    Phone.press(Phone.LEFT);
    assertEquals(8, Game.subState);
    // Only the low 24 bits are compared, so the pixel's alpha does not matter. Point (42, 50) is
    // where the first test's dot falls at 100 %.
    assertEquals("the first test's dot at 100 %", 0xFF0000, Phone.pixels(42, 50, 1)[0] & 0xFFFFFF);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(1000);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void recordsTurnCategoriesAndStages() throws Exception
  {
    Phone.openMenuRow(2);
    Phone.waitFor(1000);
    Phone.press(Phone.DOWN, 3);
    Phone.press(Phone.FIRE);
    Phone.waitFor(9);
    Phone.press(Phone.LEFT);
    // LEFT from category 0 wraps to 4, the last of five.
    assertEquals("categories wrap", 4, MenuScreens.recordsCursor[0]);
    Phone.press(Phone.DOWN);
    // After DOWN, two RIGHTs bring recordsCursor[1] from 0 to 2.
    Phone.press(Phone.RIGHT, 2);
    assertEquals(2, MenuScreens.recordsCursor[1]);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(1000);
    Phone.press(Phone.SOFT_LEFT);
    Phone.waitFor(6);
  }

  @Test
  public void hiddenKeysSwitchTheCheatAndUnlockEveryStage() throws Exception
  {
    // Typing 1, 3, 6, 9 on the main menu switches the cheat on and shows a hint. It also sets save
    // int 691 to -1, with all bits set, against its default of 0x11111. The same four keys switch
    // the cheat off again.
    Phone.waitFor(6);
    Phone.press('1');
    Phone.press('3');
    Phone.press('6');
    Phone.press('9');
    assertTrue(Game.cheatEnabled);
    assertTrue("says so", MenuScreens.cheatHintTimer > 0);
    assertEquals(-1, Game.getSaveInt(691));
    Phone.press('1');
    Phone.press('3');
    Phone.press('6');
    Phone.press('9');
    assertFalse(Game.cheatEnabled);
  }

  @Test
  public void textWrapsAtTheWidthAndAtEachBar()
  {
    // Traced through wrap: "one" ends at the first bar and "two" at the second. The empty word
    // before the third bar gives an empty line, and "three" is flushed at the end, making four
    // lines.
    Vector lines = Sprite.wrap("one|two||three", 200);
    assertEquals(4, lines.size());
    assertEquals("two", lines.elementAt(1));
    assertEquals("", lines.elementAt(2));
    lines = Sprite.wrap(LONG_TEXT, 100);
    assertTrue(lines.size() > 3);
    // Each line must fit in 100 px of the same font that wrap measures with.
    for (int i = 0; i < lines.size(); i++)
      assertTrue(Sprite.FONT.stringWidth((String)lines.elementAt(i)) <= 100);
  }
}
