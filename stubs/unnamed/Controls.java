package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Plain stand-in for the page engine's form controls (not part of this program): each control is
 * a {name, value} pair, found by the piece that shows it.
 */
public class Controls {

    private static Controls instance = new Controls();
    public Vector names = new Vector();
    public Vector pieces = new Vector();
    public int selected = -1;
    /** The mode each control was last given by apply, by its index. */
    public Hashtable modes = new Hashtable();

    public static Controls get() {
        return instance;
    }

    public static int indexOf(Piece piece) {
        return instance.pieces.indexOf(piece);
    }

    /** -1 when the piece holds no control, 0 when its value was applied. */
    public final int apply(Piece piece, int mode) {
        int index = indexOf(piece);
        if (index >= 0) {
            modes.put(new Integer(index), new Integer(mode));
        }
        return index < 0 ? -1 : 0;
    }

    /** The mode that control id was given, -1 when it was given none. */
    public final int getMode(int id) {
        Integer mode = (Integer) modes.get(new Integer(id));
        return mode == null ? -1 : mode.intValue();
    }

    public final String getName(int index) {
        return (String) names.elementAt(index);
    }

    public final int handle(Object item) {
        selected = ((Integer) item).intValue();
        return 112;
    }

    public final void select(int index) {
        selected = index;
    }

    public final boolean paint(Graphics2 g, int[] rect, Piece piece, Object item) {
        return paintControl(g, rect, piece, item);
    }

    public static int handleItem(Piece piece, Object item) {
        return instance.handle(item);
    }

    public static boolean paintControl(Graphics2 g, int[] rect, Piece piece, Object item) {
        g.setColor(Theme.colors[222]);
        g.drawRect(rect[0], rect[1], rect[2] - 1, rect[3] - 1);
        return true;
    }
}
