/*
 * Translates raw key codes into mapped codes through a key table chosen by an input mode, and
 * keeps a parallel label table used to list bindings in a menu. setMode only records the mode;
 * loadKeyTable then rebuilds both tables from it. mapKeyCode reads the key table, and after
 * setPrefix it first tries the prefixed form of the next key, -1000 minus its code. getKeyLabel
 * does the reverse lookup from an action id to a short display label. A singleton instance also
 * holds the key-map screen's selection and references to the game view and controller, refreshed
 * by getInstance and get.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class KeyMap {

    /**
     * Each entry is an int[3]. In mode -1 the table is left empty, so mapKeyCode returns every
     * code unchanged and getKeyLabel returns null.
     */
    private static Vector keyTable = new Vector();
    /**
     * Only mode 0 builds this table; in any other mode it stays null, and writeBindings then
     * appends nothing.
     */
    private static Vector labelTable = null;
    private static int mode = -1;
    /** Set by the '#' key: the next key is looked up as "#+" that key. */
    private static boolean prefixed = false;

    public static boolean extendedKeys = false;
    public static boolean repeatKeys = true;
    public static boolean enabled = true;

    private static KeyMap instance = new KeyMap();
    public int selected = -1;
    /** The pieces of the key-map screen: the one shown, its rows, and the rows' source. */
    public Piece source;
    public Piece target;
    public Piece piece;
    public AppController tabs;
    public GameView view;

    /**
     * Sets view and then, through get, sets tabs. clear uses view and commit uses tabs, so one of
     * these getters must run before those calls.
     */
    public static KeyMap getInstance() {
        instance.view = GameView.getInstance();
        return get();
    }

    public final void clear() {
        reset();
        // After dropping the selection, the view is marked dirty with flag 64 so it is redrawn.
        view.markDirty(64);
    }

    public static KeyMap get() {
        instance.tabs = AppController.instance();
        return instance;
    }

    public final void reset() {
        selected = -1;
    }

    public final void commit() {
        reset();
        tabs.refreshMenu();
    }

    /** The game actions UP, LEFT, RIGHT and DOWN. */
    public static boolean isNavigationKey(int keyCode) {
        return keyCode == Canvas.UP || keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT || keyCode == Canvas.DOWN;
    }

    /** A code that the key table maps a key to. */
    public static boolean isShortcutKey(int keyCode) {
        // Linear scan of column 2, the mapped code. For example, in mode 0, -2031 is a shortcut
        // because '2' maps to it.
        for (int i = 0; i < keyTable.size(); i++) {
            if (((int[]) keyTable.elementAt(i))[2] == keyCode) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNumberKey(int keyCode) {
        return keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#';
    }

    public static void loadKeyTable() {
        // Clearing first keeps repeated loads from duplicating entries. Dropping labelTable to
        // null makes a mode without labels leave no stale bindings behind.
        keyTable.removeAllElements();
        if (labelTable != null) {
            labelTable.removeAllElements();
            labelTable = null;
        }

        // Each entry: { key code, action id, mapped code }
        switch (mode) {
            case 0:
                keyTable.addElement(new int[] { '0',   1,   -2001 });
                keyTable.addElement(new int[] { '1', 102,   -2003 });
                // Every unbound key shares action id -8888, so getKeyLabel(-8888) finds the first
                // of them, which is '2' in mode 0.
                keyTable.addElement(new int[] { '2', -8888, -2031 });
                keyTable.addElement(new int[] { '3',  21,   -2010 });
                keyTable.addElement(new int[] { '4', -8888, -2033 });
                keyTable.addElement(new int[] { '5', -8888, -2035 });
                keyTable.addElement(new int[] { '6', -8888, -2034 });
                keyTable.addElement(new int[] { '7',  12,   -2005 });
                keyTable.addElement(new int[] { '8', -8888, -2032 });
                keyTable.addElement(new int[] { '9',  11,   -2004 });
                keyTable.addElement(new int[] { '*',  14,   -2002 });
                keyTable.addElement(new int[] { '#', -8888, -2025 });
                // These codes are prefixed keys, -1000 minus a character code. So -1048 is the
                // prefixed '0' (48), -1042 is '*' (42) and -1035 is '#' (35).
                keyTable.addElement(new int[] { -1048, 2,   -2006 });
                keyTable.addElement(new int[] { -1049, 28,  -2007 });
                keyTable.addElement(new int[] { -1050, 4,   -2008 });
                keyTable.addElement(new int[] { -1051, 22,  -2009 });
                keyTable.addElement(new int[] { -1052, 13,  -2012 });
                keyTable.addElement(new int[] { -1053, 5,   -2013 });
                keyTable.addElement(new int[] { -1054, 24,  -2011 });
                keyTable.addElement(new int[] { -1055, 44,  -2014 });
                keyTable.addElement(new int[] { -1056, 89,  -2015 });
                keyTable.addElement(new int[] { -1057, 122, -20106 });
                keyTable.addElement(new int[] { -1042, 123, -2017 });
                keyTable.addElement(new int[] { -1035, 124, -2018 });
                // Each pair is a label string and an int[] of {mapped code, action id}.
                // writeBindings numbers the pairs by position, so their order sets the menu
                // numbering.
                labelTable = new Vector();
                labelTable.addElement(new Object[] { Strings.get(351), new int[] { -2006, 2 } });
                labelTable.addElement(new Object[] { Strings.get(352), new int[] { -2007, 28 } });
                labelTable.addElement(new Object[] { Strings.get(475), new int[] { -2008, 4 } });
                labelTable.addElement(new Object[] { Strings.get(354), new int[] { -2009, 22 } });
                labelTable.addElement(new Object[] { Strings.get(476), new int[] { -2012, 13 } });
                labelTable.addElement(new Object[] { Strings.get(355), new int[] { -2013, 5 } });
                labelTable.addElement(new Object[] { Strings.get(356), new int[] { -2011, 24 } });
                labelTable.addElement(new Object[] { Strings.get(477), new int[] { -2014, 44 } });
                labelTable.addElement(new Object[] { Strings.get(357), new int[] { -2015, 89 } });
                labelTable.addElement(new Object[] { Strings.get(358), new int[] { -20106, 122 } });
                labelTable.addElement(new Object[] { Strings.get(359), new int[] { -2017, 123 } });
                labelTable.addElement(new Object[] { Strings.get(360), new int[] { -2018, 124 } });
                break;

            case 1:
                // Letter keys replace the digit keys here. Key -8 maps to -2011, the mapped code
                // that the prefixed '6' has in mode 0.
                keyTable.addElement(new int[] { 'y',  21, -2010 });
                keyTable.addElement(new int[] { 'i',  23, -2036 });
                keyTable.addElement(new int[] { 'j',  28, -2007 });
                keyTable.addElement(new int[] { 'v',  12, -2005 });
                keyTable.addElement(new int[] { 'n',  11, -2004 });
                keyTable.addElement(new int[] { 'r', 102, -2003 });
                keyTable.addElement(new int[] { 'u',  14, -2002 });
                keyTable.addElement(new int[] { 'm',   1, -2001 });
                keyTable.addElement(new int[] { -8,   24, -2011 });
                keyTable.addElement(new int[] { 't', -8888, -2031 });
                keyTable.addElement(new int[] { 'f', -8888, -2033 });
                keyTable.addElement(new int[] { 'g', -8888, -2035 });
                keyTable.addElement(new int[] { 'h', -8888, -2034 });
                keyTable.addElement(new int[] { 'b', -8888, -2032 });
                // Space and 'h' both map to -2034, so either key acts the same in mapKeyCode.
                keyTable.addElement(new int[] { ' ', -8888, -2034 });
                break;

            default:
                break;
        }
    }

    /**
     * The new mode has no effect on lookups until loadKeyTable is called again.
     */
    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isLowercaseMode() {
        return mode == 1;
    }

    public static boolean isUppercaseMode() {
        return mode == 0;
    }

    public static boolean isDefaultMode() {
        return mode == -1;
    }

    /** Return the label of the key bound to the given action id, or null. */
    public static String getKeyLabel(int actionId) {
        // The first entry carrying actionId wins, and later entries with the same id are never
        // reached.
        String label = null;
        for (int i = 0; i < keyTable.size(); i++) {
            int[] entry = (int[]) keyTable.elementAt(i);
            if (entry != null && entry.length > 1 && entry[1] == actionId) {
                int keyCode = entry[0];
                // Prefixed codes lie strictly between -2000 and -1000. For example, -1048 gives
                // -(-1048) - 1000 = 48, which is '0', so the label is "#+0".
                if (keyCode < -1000 && keyCode > -2000) {
                    // Prefixed key — show e.g. "#+x"
                    label = "#+" + new String(new char[] { (char)(-keyCode - 1000) });
                } else if (keyCode >= 'a' && keyCode <= 'z') {
                    // Lowercase → uppercase
                    label = new String(new char[] { (char)(keyCode - 32) });
                } else if (KeyInput.isDeleteKey(keyCode)) {
                    label = "DEL";
                } else {
                    // Any other code is shown as its own character. For example, '7' gives "7".
                    label = new String(new char[] { (char)keyCode });
                }
                break;
            }
        }
        return label;
    }

    /** Check if the key table contains a given key code. */
    public static boolean hasKey(int keyCode) {
        for (int i = 0; i < keyTable.size(); i++) {
            int[] entry = (int[]) keyTable.elementAt(i);
            if (entry != null && entry.length > 0 && keyCode == entry[0]) {
                return true;
            }
        }
        return false;
    }

    /** The next key is a prefixed one, its code -1000 less the key's char (see loadKeyTable), or not. */
    public static void setPrefix(boolean on) {
        prefixed = on;
    }

    /** Map a raw key code to a mapped key code; after setPrefix, the prefixed code of the key. */
    public static int mapKeyCode(int keyCode) {
        if (prefixed) {
            prefixed = false;
            // The prefix is used up by this call whether or not it matches. In mode 0, prefix then
            // 48 finds -1048 and maps to -2006. Prefix then 'y' finds no -1121 entry, so plain 'y'
            // is looked up instead.
            if (hasKey(-1000 - keyCode)) {
                keyCode = -1000 - keyCode;
            }
        }
        // Codes with no entry pass through unchanged.
        int resultCode = keyCode;
        for (int i = 0; i < keyTable.size(); i++) {
            int[] entry = (int[]) keyTable.elementAt(i);
            if (entry != null && entry.length > 2 && entry[0] == keyCode) {
                resultCode = entry[2];
                break;
            }
        }
        return resultCode;
    }

    public static void writeBindings(Menu menu) {
        if (menu != null && labelTable != null && labelTable.size() > 0) {
            for (int i = 0; i < labelTable.size(); i++) {
                Object[] pair = (Object[]) labelTable.elementAt(i);
                if (pair != null && pair.length > 1) {
                    String label = (String) pair[0];
                    // In mode 0's twelve pairs, positions 0..9 are numbered like digit keys, and
                    // positions 10 and 11 take the '*' and '#' prefixes. Each item's id is the
                    // pair's action id.
                    String displayLabel = i == 10 ? "*." + label
                                       : i == 11 ? "#." + label
                                                  : i + "." + label;
                    int[] mapping = (int[]) pair[1];
                    if (mapping != null && mapping.length > 1) {
                        menu.appendItem(displayLabel, mapping[1]);
                    }
                }
            }
        }
    }

    public static void replaceLabel(String oldLabel, String newLabel) {
        if (labelTable != null) {
            for (int i = 0; i < labelTable.size(); i++) {
                Object[] pair = (Object[]) labelTable.elementAt(i);
                // The match uses == on the String, so oldLabel must be the same object stored in
                // the table, such as the one Strings.get returned. Only the first match is
                // replaced.
                if (pair != null && pair.length > 0 && pair[0] == oldLabel) {
                    pair[0] = newLabel;
                    labelTable.setElementAt(pair, i);
                    break;
                }
            }
        }
    }
}
