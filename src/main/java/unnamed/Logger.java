package unnamed;

/**
 * Times the frames painted: mark starts one, end takes its duration.
 */
public final class Logger {

    public static long start;
    public static long last;

    public static void mark() {
        start = System.currentTimeMillis();
    }

    public static void end() {
        // Before any mark, start is 0, so last holds the raw clock time.
        last = System.currentTimeMillis() - start;
    }
}
