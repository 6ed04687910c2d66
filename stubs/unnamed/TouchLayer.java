package unnamed;

/**
 * Plain stand-in for the page engine's layer of touch controls above the page (not part of this
 * program): it takes touches inside its bounds while it has any.
 */
public class TouchLayer {

    private static TouchLayer instance = new TouchLayer();
    public int[] bounds;

    public static TouchLayer getInstance() {
        return instance;
    }

    public final boolean handleTouch(int x, int y, int state) {
        return bounds != null && Util.inRect(x, y, bounds[0], bounds[1], bounds[2], bounds[3]);
    }
}
