import javax.microedition.lcdui.Graphics;

final class BlinkingCursor {
    private int blinkPeriod;
    private long frameCount;
    private int length;
    private boolean visible = true;
    /**
     * Creates a new instance of BlinkingCursor
     * @param period - how many frames cursor changes state
     */
    public BlinkingCursor(int period, int len) {
        blinkPeriod = period ;
        length = len;
        frameCount = 0;
    }

    /**
     * Draws a cursor
     */
    public final void draw(Graphics g, int x, int y) {
      if (visible) {
        g.setColor(0);
        g.drawLine(x, y, x + length, y);
        y++;
        g.drawLine(x, y, x + length, y);
      }
      // Flips on every multiple of blinkPeriod, frame 0 included, so one visible draw is followed
      // by blinkPeriod hidden ones. A period of 0 throws ArithmeticException.
      if (frameCount % blinkPeriod == 0) { visible = !visible; }
      frameCount++;
    }
}
