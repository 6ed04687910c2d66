package unnamed;

import java.util.Hashtable;

/**
 * Plain stand-in for the page engine's page store (not part of this program): a page's settings,
 * body and focus, and a cache of bodies by key.
 */
public class Store {

    private static Hashtable cache = new Hashtable();
    public String[][] settings = {{}, {}};
    public Object body;
    public Piece piece;

    public static Object find(String key, byte[] body, int mode) {
        return key == null || body == null ? null : cache.get(key);
    }

    public final String[][] getSettings() {
        return settings;
    }

    public final void select(Record record, int index, int mode) {
        if (piece != null) {
            piece.record = record;
            piece.recordIndex = index;
        }
    }

    public final void setBody(Object body) {
        this.body = body;
    }

    public final void write(byte[] data) {
        body = data;
    }
}
