package unnamed;

/**
 * A strip at the screen's bottom; state 0 shown.
 */
public final class StatusBar {

    public int state = 0;
    public int barHeight = 20;

    public final int height() {
        return barHeight;
    }

    public final void reset() {
        state = 0;
    }
}
