import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image whose frames are square cells side by side, each as wide as the image is high, drawn
 * centred on the given point. Every sprite also writes text with the system font, coloured by its
 * palette.
 */
public class Sprite
{
  public static int textWidth;
  public static int lineGap = 2;
  public static boolean autoScroll = true;
  static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  // One text colour per palette.
  static final int[] PALETTE_COLORS = { 0xFFFFFF, 0xFFE060, 0xFFFFFF, 0xFFFFFF, 0xFFE060, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFE060, 0xFFFFFF, 0xFFB040 };
  // Frames per animation: animation a starts at frame a * ANIM_FRAMES.
  static final int ANIM_FRAMES = 5;
  public int fontHeight = FONT.getHeight();
  Image image;
  int palette;

  public Sprite(Image image)
  {
    this.image = image;
  }

  /**
   * The other versions pass flags, which are always 0.
   */
  public Sprite(Image image, int flags)
  {
    this(image);
  }

  public void paintFrame(Graphics g, int frame, int x, int y, int transform, int dx, int dy)
  {
    int size = image.getHeight();
    g.drawRegion(image, frame * size, 0, size, size, transform, x + dx, y + dy, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * The same frame, drawn without the palette.
   */
  public void paintFrameRaw(Graphics g, int frame, int x, int y, int transform, int dx, int dy)
  {
    paintFrame(g, frame, x, y, transform, dx, dy);
  }

  public void paintAnimFrame(Graphics g, int anim, int frame, int x, int y, int transform, int dx, int dy)
  {
    paintFrame(g, anim * ANIM_FRAMES + frame, x, y, transform, dx, dy);
  }

  /**
   * Frames are drawn only when a caller names them, so there is no animation to start.
   */
  public void play(int anim, boolean loop)
  {
  }

  public void setPalette(int pal)
  {
    palette = pal;
  }

  /**
   * Frames are drawn straight from the image, so there is no cached module to rebuild.
   */
  public void resetModule(int module, int p2, boolean p3)
  {
  }

  /**
   * Text with a black shadow, so that it reads on light and dark ground. The anchor may hold
   * VCENTER, which text cannot take: the text is moved up by half its height instead. Without a
   * horizontal or vertical part it is LEFT or TOP.
   */
  public void drawString(Graphics g, String s, int x, int y, int anchor)
  {
    if ((anchor & Graphics.VCENTER) != 0)
      y -= fontHeight / 2;
    int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
    int vertical = anchor & (Graphics.BOTTOM | Graphics.BASELINE);
    anchor = (horizontal == 0 ? Graphics.LEFT : horizontal) | (vertical == 0 ? Graphics.TOP : vertical);
    g.setFont(FONT);
    g.setColor(0);
    g.drawString(s, x + 1, y + 1, anchor);
    g.setColor(PALETTE_COLORS[palette]);
    g.drawString(s, x, y, anchor);
  }

  public void drawNumber(Graphics g, int n, int x, int y, int anchor)
  {
    drawString(g, "" + n, x, y, anchor);
  }

  /**
   * Word-wraps text to width w, "|" forcing a break, and centres the block in the box of height h
   * around (cx, cy). A block taller than the box starts at its top, scrolled up by scrollPx. The
   * result is how far the text still reaches below the box, so it is 0 or less once its end shows.
   */
  public int drawWrapped(Graphics g, String text, int cx, int cy, int w, int h, int scrollPx, boolean b)
  {
    return drawWrappedAligned(g, text, cx, cy, w, h, scrollPx, b, Graphics.HCENTER);
  }

  /**
   * As drawWrapped; with TOP in the anchor the box and the text start at y.
   */
  public int drawWrappedAligned(Graphics g, String text, int x, int y, int w, int h, int scrollPx, boolean b, int anchor)
  {
    Vector lines = wrap(text, w);
    int lineHeight = fontHeight + lineGap;
    int boxTop = (anchor & Graphics.TOP) != 0 ? y : y - h / 2;
    int top = ((anchor & Graphics.TOP) == 0) && (lines.size() * lineHeight <= h) ? boxTop + (h - lines.size() * lineHeight) / 2 : boxTop - scrollPx;
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    g.clipRect(x - w / 2, boxTop, w, h);
    for (int i = 0; i < lines.size(); i++)
      drawString(g, (String)lines.elementAt(i), x, top + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    return top + lines.size() * lineHeight - (boxTop + h);
  }

  /**
   * Splits text into lines no wider than w. Each "|" ends a line, so "||" leaves an empty one.
   */
  static Vector wrap(String text, int w)
  {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    int start = 0;
    while (start <= text.length())
    {
      int end = start;
      while ((end < text.length()) && (text.charAt(end) != ' ') && (text.charAt(end) != '|'))
        end++;
      String word = text.substring(start, end);
      if ((line.length() > 0) && (FONT.stringWidth(line.toString() + " " + word) > w))
      {
        lines.addElement(line.toString());
        line.setLength(0);
      }
      if ((line.length() > 0) && (word.length() > 0))
        line.append(' ');
      line.append(word);
      if ((end < text.length()) && (text.charAt(end) == '|'))
      {
        lines.addElement(line.toString());
        line.setLength(0);
      }
      start = end + 1;
    }
    if (line.length() > 0)
      lines.addElement(line.toString());
    return lines;
  }

  public void measure(String s)
  {
    textWidth = FONT.stringWidth(s);
  }

  /**
   * Frames are drawn straight from their images, so no frame images are cached.
   */
  public static void freeCache()
  {
  }
}
