package unnamed;

/**
 * Plain stand-in for the page engine's bars on the canvas (menu, pad, action and float bars; not
 * part of this program): a rectangle that takes touches in it and keeps whether it is pressed.
 */
public class Bar {

    public int state;
    public int mode;
    public short[] rect = new short[4];
    private boolean pressed;

    public final boolean contains(int x, int y) {
        return Util.inRect(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    public final boolean handleTouch(int touch, int x, int y) {
        pressed = touch != 2 && contains(x, y);
        return true;
    }

    public final boolean isPressed() {
        return pressed;
    }

    public final short[] getRect(int index) {
        return rect;
    }

    public final void reset() {
        pressed = false;
    }
}
