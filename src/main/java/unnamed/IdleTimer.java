package unnamed;

/**
 * Counts the idle ticks since the last touch.
 */
public final class IdleTimer {

    public static int ticks = 0;
    public static long started = System.currentTimeMillis();

    /**
     * Resets only the start time; ticks keeps its count until it is set elsewhere.
     */
    public static void restart() {
        started = System.currentTimeMillis();
    }
}
