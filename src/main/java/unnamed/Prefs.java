package unnamed;

import java.util.Hashtable;

/**
 * The user's preferences: the chosen mode, whether tips are off, the compact menu, and the key
 * labels shown beside menu items.
 */
public final class Prefs {

    public static int mode = 0;
    public static boolean on = false;
    public static boolean compact = false;
    public static Hashtable labels = new Hashtable();

    public static int get() {
        return mode;
    }

    public static boolean isOn() {
        return on;
    }

    public static boolean isCompact() {
        return compact;
    }

    /** The label of the key bound to item id, or null. */
    public static String getLabel(int id) {
        // The label comes from KeyMap, not from the labels table kept here.
        return KeyMap.getKeyLabel(id);
    }
}
