package unnamed;

/**
 * A strip at the screen's bottom; state 0 shown.
 */
public final class StatusBar {

    public int state = 0;
    public int barHeight = 20;
    /** The notice shown, or null. */
    public String text;

    public final int height() {
        return barHeight;
    }

    public final void reset() {
        state = 0;
    }

    /** Paints the notice, while shown, in the strip over bottom, width wide, as the header is painted. */
    public final void paint(Graphics2 g, int width, int bottom) {
        if (state == 0 && text != null) {
            // The strip's top sits barHeight above bottom. The second translate undoes the first,
            // so the caller's origin is unchanged.
            g.translate(0, bottom - barHeight);
            AppController.drawHeader(g, width, barHeight, text);
            g.translate(0, barHeight - bottom);
        }
    }
}
