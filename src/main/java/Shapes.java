import javax.microedition.lcdui.Graphics;

/**
 * Plain shapes drawn with the graphics primitives.
 */
public final class Shapes
{
  /**
   * A filled box with rounded corners, x and y its top left, edged in white when framed is set.
   */
  public static void fillBox(Graphics g, int rgb, int x, int y, int w, int h, boolean framed)
  {
    g.setColor(rgb);
    g.fillRoundRect(x, y, w, h, 6, 6);
    if (framed)
    {
      g.setColor(0xFFFFFF);
      g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
    }
  }
}
