import javax.microedition.lcdui.Graphics;

/**
 * A sparkle that flies up from where it is spawned, falls back and fades out.
 */
public class Particle
{
  // Colours by type; a rare particle is white.
  static final int[] COLORS = { 0xFFE060, 0xFF8040, 0x60E0FF, 0xA0FF60 };
  public boolean finished = true;
  int type;
  int index;
  int x;
  int y;
  int speedX;
  int speedY;
  int life;
  boolean rare;

  /**
   * index spreads the particles' directions.
   */
  public Particle(int type, int index)
  {
    this.type = type;
    this.index = index;
  }

  /**
   * x runs from 151 to 601: a quarter of it is the screen x, plus 80 px, so that the sparkles
   * spread from about 118 to 230.
   */
  public void spawn(int x, int y, boolean rare)
  {
    this.x = x / 4 + 80;
    this.y = y;
    this.rare = rare;
    speedX = index % 5 - 2;
    speedY = -4 - index % 3;
    life = 20;
    finished = false;
  }

  public void update()
  {
    if (finished)
      return;
    x += speedX;
    y += speedY;
    speedY += 1;
    if (--life <= 0)
      finished = true;
  }

  public void paint(Graphics g)
  {
    if (finished)
      return;
    int size = rare ? 4 : 2 + life / 8;
    g.setColor(rare ? 0xFFFFFF : COLORS[type]);
    g.fillRect(x - size / 2, y - size / 2, size, size);
  }
}
