/**
 * The other versions' menu helper, for the calls GameState still makes. Main's screens keep no
 * such menu: where GameState resets or clears it, the parallel states of MenuScreens do nothing.
 */
final class Menu
{
  static void reset()
  {
  }

  static void clearMenu()
  {
  }
}
