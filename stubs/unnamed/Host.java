package unnamed;

/**
 * Plain stand-in for the browser's server host list (not part of this program).
 */
public class Host {

    public static String[] paths = new String[3];
    public static int state;
    public static Object last;

    public static void handle(Object item) {
        last = item;
    }
}
