package unnamed;

import java.util.Vector;

/**
 * Plain stand-in for the page engine's list of a page's text lines (not part of this program).
 */
public class Lines {

    public short count;
    private Vector texts = new Vector();

    public final void add(String text) {
        texts.addElement(text);
        count++;
    }

    public final String get(int index) {
        return (String) texts.elementAt(index);
    }
}
