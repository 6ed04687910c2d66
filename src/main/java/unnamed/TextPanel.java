/*
 * Keeps a panel's text, image and visibility. handle stores the item's string form as the text and
 * shows the panel; paint draws the text, or the item's string while none is stored, left-aligned
 * and vertically centred in rect's x, y, width and height.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The panel of a text field's text, shown over the page.
 */
public final class TextPanel {

    public String text;
    public Image image;
    private boolean visible;

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void show() {
        visible = true;
    }

    public final void reset() {
        // The image is kept here; only the text and the visibility are cleared.
        text = null;
        visible = false;
    }

    public final Image getImage() {
        return image;
    }

    public final boolean paint(Graphics2 g, Piece piece, byte[] data, int[] rect, Object item) {
        g.setColor(Theme.colors[222]);
        g.drawText(text == null ? String.valueOf(item) : text, rect[0], rect[1], rect[2], rect[3], 1, 2);
        return true;
    }

    public final int handle(Piece piece, byte[] data, Object item) {
        text = String.valueOf(item);
        visible = true;
        return 112;
    }
}
