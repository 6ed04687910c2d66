package unnamed;

import java.util.Vector;

/**
 * Plain stand-in for the browser's server request router and its input field (not part of this
 * program): it holds the fields added to it inside its bounds while open.
 */
public class Router {

    private static Router instance = new Router();
    public Command2 quitCommand = new Command2("", (short) -1);
    /** The last request routed: its kind, id and data (a url, a piece or null). */
    public int lastRoute = -1;
    public byte lastKind;
    public Object lastData;
    public int state;
    public short[] bounds = new short[4];
    public Vector fields = new Vector();

    public static Router getInstance() {
        return instance;
    }

    public static Router create() {
        instance.clear();
        return instance;
    }

    public static boolean isOpen() {
        return !instance.fields.isEmpty();
    }

    public final boolean isAvailable(int id) {
        return id >= 0;
    }

    public final void route(byte kind, Object data, int id, int flags) {
        lastKind = kind;
        lastRoute = id;
        lastData = data;
    }

    public final void setBounds(short x, short y, short w, short h) {
        bounds = new short[] {x, y, w, h};
    }

    public final void add(byte kind, byte id, String text, int flags, int value) {
        fields.addElement(new Object[] {text, new int[] {kind, id, flags, value}});
    }

    public final void clear() {
        fields.removeAllElements();
    }

    public final void close() {
        clear();
    }

    /** Takes touches inside its bounds while open. */
    public final boolean handleTouch(int x, int y, int touch) {
        return isOpen() && Util.inRect(x, y, bounds[0], bounds[1], bounds[2], bounds[3]);
    }
}
