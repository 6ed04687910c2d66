package unnamed;

import java.util.Vector;

/**
 * Plain stand-in for the page engine's widget, a control that owns a piece's keys, commands and
 * menu (not part of this program). Its nodes are kept in a tree of Node.
 */
public class Widget {

    public static Vector history = new Vector();

    public Command2 leftCommand;
    public Command2 rightCommand;
    public Menu menu;
    public Node node;
    public int lastKey;
    public Command2 lastCommand;
    private boolean animating;

    public final void handleAction(int key, int[] result) {
        lastKey = key;
    }

    public final void routeCommand(Command2 command) {
        lastCommand = command;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final void stop() {
        animating = false;
    }

    public final void handleEvent(byte event) {
        lastKey = event;
    }

    public final Node getNode() {
        return node;
    }

    /** The sibling dir places away from node in its parent, or null. */
    public static Node findNext(Node node, int dir) {
        Node parent = node.parent;
        if (parent == null) {
            return null;
        }
        for (int i = 0; i < parent.count; i++) {
            if (parent.children[i] == node) {
                int j = i + dir;
                return j >= 0 && j < parent.count ? (Node) parent.children[j] : null;
            }
        }
        return null;
    }

    public static void reset(Piece piece) {
        if (piece != null && piece.widget != null) {
            piece.widget.animating = false;
        }
    }

    public static boolean paintEntry(Graphics2 g, Piece piece, int[] rect, Object item) {
        g.setColor(Theme.colors[222]);
        g.drawText(String.valueOf(item), rect[0], rect[1], rect[2], rect[3], 1, 2);
        return true;
    }
}
