package unnamed;

/**
 * The bar shown while a page loads: a strip at y whose filled part is value percent wide.
 */
public final class ScrollBar {

    public int value;
    public int color;
    public int y;
    public int height = 3;

    public final void setY(int y) {
        this.y = y;
    }

    public final void paint(Graphics2 g) {
        int width = AppController.instance().getWidth();
        g.setColor(color);
        // value is clamped to 0..100 first, so 150 on a 240-wide screen fills just 240 pixels.
        g.fillRect(0, y, width * Math.max(0, Math.min(value, 100)) / 100, height);
    }
}
