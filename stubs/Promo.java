import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the cross-promotion (ad) service, which is not part of this program. It lists the
 * addresses of the JAD's URL-* properties; FIRE asks for the chosen one through pendingUrl and the
 * left soft key closes the list.
 */
public final class Promo
{
  static final String[] PROPERTIES = { "URL-PHBJ", "URL-LMNS", "URL-PSDK", "URL-BRAIN", "URL-OPERATOR" };
  public static boolean enabled;
  public static String pendingUrl;
  static String[] urls = new String[PROPERTIES.length];
  static int urlCount;
  static int selected;

  public static void init(MIDlet midlet)
  {
    urlCount = 0;
    for (int i = 0; i < PROPERTIES.length; i++)
      if (midlet.getAppProperty(PROPERTIES[i]) != null)
        urls[urlCount++] = midlet.getAppProperty(PROPERTIES[i]);
    enabled = urlCount > 0;
  }

  public static void start(String s, int type)
  {
    selected = 0;
  }

  /**
   * Codes: 21 UP, 32 DOWN, 25 FIRE or right soft key, 26 left soft key. True when the list closes.
   */
  public static boolean handleKey(int code)
  {
    if ((code == 21) && (selected > 0))
      selected -= 1;
    else if ((code == 32) && (selected < urlCount - 1))
      selected += 1;
    else if (code == 25)
      pendingUrl = urls[selected];
    return code == 26;
  }

  public static void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    for (int i = 0; i < urlCount; i++)
    {
      g.setColor(i == selected ? 0xFFB040 : 0xFFFFFF);
      g.drawString(urls[i], 120, 40 + 24 * i, Graphics.HCENTER | Graphics.TOP);
    }
  }
}
