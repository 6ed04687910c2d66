package unnamed;

/**
 * A bar at the bottom of a page's view; bounds are {x, y, width, height}.
 */
public final class ProgressBar {

    public int[] bounds = {0, 0, 0, 6};
    public int state;
    public int value;
    public int flags;

    public java.util.Vector children = new java.util.Vector();
    private boolean held;

    /** The bar at x, y: one of the children, or this one. */
    public final ProgressBar findAt(int x, int y) {
        for (int i = 0; i < children.size(); i++) {
            ProgressBar bar = ((ProgressBar) children.elementAt(i)).findAt(x, y);
            if (bar != null) {
                return bar;
            }
        }
        // Children are tried first, in order, so the first child hit wins over this bar even where
        // they overlap.
        return Util.inRect(x, y, bounds[0], bounds[1], bounds[2], bounds[3]) ? this : null;
    }

    /** Flag 1: the bar takes touches; a release lets it go. */
    public final boolean handleTouch(int touch) {
        // Any touch other than 2 holds the bar. The result depends only on flag 1, not on the
        // touch.
        held = touch != 2;
        return Util.hasFlag(flags, 1);
    }

    public final void press() {
        held = true;
    }

    public final void release() {
        held = false;
    }

    public final boolean isHeld() {
        return held;
    }

    public final void reset() {
        value = 0;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void setBounds(int y) {
        bounds[1] = y;
        // Only y and width change. x and height keep their values, and height is 6 by default.
        bounds[2] = AppController.instance().getWidth();
    }

    public final void paint(Graphics2 g) {
        g.setColor(Theme.colors[18]);
        // The filled width is value percent of bounds[2]. For example, 50 on a 240-wide bar fills
        // 120 pixels.
        g.fillRect(bounds[0], bounds[1], bounds[2] * value / 100, bounds[3]);
    }
}
