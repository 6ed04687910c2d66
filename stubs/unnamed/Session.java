package unnamed;

import java.util.Vector;

/**
 * Plain stand-in for the browser's server session (not part of this program): while active it
 * takes the touches handed to it, keeping the last point and whether it is pressed.
 */
public class Session {

    private static Session instance = new Session();
    public static int touchX;
    public static int touchY;
    public boolean active;
    public boolean recording;
    public boolean pressed;
    public int mode;
    public int touches;
    public Vector dirty = new Vector();

    public static Session getInstance() {
        return instance;
    }

    public final boolean handles(Command2 command) {
        return active && command != null && command.kind == -128;
    }

    public final boolean isAvailable() {
        return active;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final int getMode() {
        return mode;
    }

    public final void cancel() {
        active = false;
        pressed = false;
    }

    public final void confirm() {
        active = false;
    }

    public final void beginTouch() {
        touches++;
    }

    public final void endTouch() {
        touches--;
    }

    public final void press(int x, int y) {
        pressed = true;
        touchX = x;
        touchY = y;
    }

    public final void release(int x, int y) {
        pressed = false;
        touchX = x;
        touchY = y;
    }

    /** Takes the drag while pressed. */
    public final boolean drag(int x, int y, int startY) {
        return pressed;
    }

    public final void fill(Vector rects) {
        for (int i = 0; i < dirty.size(); i++) {
            rects.addElement(dirty.elementAt(i));
        }
        dirty.removeAllElements();
    }
}
