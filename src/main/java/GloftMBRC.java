import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the Game canvas and runs its loop on a thread of its own, then ends the
 * program once the loop stops.
 */
public class GloftMBRC extends MIDlet implements Runnable
{
  public static GloftMBRC instance;
  Game game;

  public GloftMBRC()
  {
    // MenuScreens reads the JAD properties through instance when it is first used.
    instance = this;
  }

  protected void startApp()
  {
    if (game == null)
    {
      game = new Game();
      Display.getDisplay(this).setCurrent(game);
      new Thread(this).start();
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
    Game.flags &= ~1;
  }

  public void run()
  {
    game.run();
    notifyDestroyed();
  }
}
