/*
 * Lays out, paints and drives a touch keypad of 17 keys along the bottom of the game canvas, as a
 * singleton. Each key is an Object[] holding an int[] {code, x, y, 0} and a label, with y relative
 * to the keypad's top. handleTouch hit-tests touches, keeps the selected key index, and reports
 * press and release to GameView through setKeyState. While a key stays held, repeatLoop sends
 * repeat states from the thread that start creates. start and stop flip the shared running flag
 * and send GameView the -94/4 message with a Boolean saying whether the keypad is shown.
 */
package unnamed;

import java.util.Vector;

public final class KeypadView {

    /**
     * Five-stop gradients for fillGradient: highlight for keys that KeyInput reports active,
     * keyColors for normal keys, focus for the touched key, and alt for key 8 after
     * setAltColors(true).
     */
    private static final int[] highlightColors = { 0xFEFEFE, 0xF4F4F4, 0xE9E9E9, 0xDEDEDE, 0xD5D5D5 };
    private static final int[] keyColors = { 0x77797E, 0x717377, 0x6A6C70, 0x646869, 0x5D5E62 };
    private static final int[] focusColors = { 0x36ACF1, 0x2FA4EF, 0x289BED, 0x2193EB, 0x1A8BE9 };

    private static final int[] altKeyColors = { 0x0A8BCD, 0x0882C7, 0x0677C1, 0x0462BB, 0x0365B6 };
    /**
     * Only key code 8 is painted with this set; every other key ignores setAltColors.
     */
    private int[] currentColors = keyColors;

    private int screenWidth;
    /**
     * The height is fixed and the keypad always sits flush with the canvas bottom. keypadY is
     * derived from the canvas height.
     */
    private int keypadHeight = 184;
    private int keypadY;
    private int wideKeyWidth;
    private int keyWidth;
    private int keyHeight;

    private static boolean running = false;
    private Vector keys = new Vector();
    private int selectedIndex = -1;
    private Thread repeatThread = null;
    private int repeatCount = 0;
    private volatile boolean repeating = false;

    private static KeypadView instance = null;

    public static KeypadView getInstance() {
        if (instance == null) {
            instance = new KeypadView();
        }
        return instance;
    }

    private KeypadView() {
        this.screenWidth = GameView.getInstance().getWidth();
        this.keypadY = GameView.getInstance().getHeight() - keypadHeight;

        // Sizes come from the width at construction only. For example, with a 240-wide canvas:
        // wide = (240-12)/2-1 = 113, key = (240-16)/3 = 74, and height = (184-28)/6 = 26.
        this.wideKeyWidth = (screenWidth - 4 - 8) / 2 - 1;
        this.keyWidth = (screenWidth - 8 - 8) / 3;
        this.keyHeight = (keypadHeight - 20 - 8) / 6;

        // Each key: { key code, x, y, 0 } and its label
        int leftX = 4;
        // x is absolute and y is relative to keypadY, so moving the keypad only needs a new
        // keypadY.
        keys.addElement(new Object[] { new int[] { 2, leftX, 4, 0 }, "<" });
        int rightX = leftX + wideKeyWidth + 4;
        keys.addElement(new Object[] { new int[] { 5, rightX, 4, 0 }, ">" });

        // Each row steps down keyHeight+4. With keyHeight 26, the rows are at 4, 34, 64, 94, 124
        // and 154, and the last ends at 180, inside the 184 height.
        int row = 4 + (keyHeight + 4);
        keys.addElement(new Object[] { new int[] { 49, leftX, row, 0 }, "1 .,-" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 50, leftX, row, 0 }, "2 abc" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 51, leftX, row, 0 }, "3 def" });

        leftX = 4;
        row += keyHeight + 4;
        keys.addElement(new Object[] { new int[] { 52, leftX, row, 0 }, "4 ghi" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 53, leftX, row, 0 }, "5 jkl" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 54, leftX, row, 0 }, "6 mno" });

        leftX = 4;
        row += keyHeight + 4;
        keys.addElement(new Object[] { new int[] { 55, leftX, row, 0 }, "7pqrs" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 56, leftX, row, 0 }, "8 tuv" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 57, leftX, row, 0 }, "9wxyz" });

        leftX = 4;
        row += keyHeight + 4;
        // Codes 35, 48 and 42 are the characters '#', '0' and '*'. The '#' key, '*', 8 and -9 are
        // handled as special keys in touch handling.
        keys.addElement(new Object[] { new int[] { 35, leftX, row, 0 }, "\u2191 abc" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 48, leftX, row, 0 }, "0" });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { -8, leftX, row, 0 }, "\u2190" });

        leftX = 4;
        row += keyHeight + 4;
        keys.addElement(new Object[] { new int[] { 42, leftX, row, 0 }, Strings.get(9) });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { -9, leftX, row, 0 }, Strings.get(108) });
        leftX += keyWidth + 4;
        keys.addElement(new Object[] { new int[] { 8, leftX, row, 0 }, Strings.get(22) });
    }

    /**
     * Only the vertical position follows a canvas resize; key widths and heights keep their
     * constructor values.
     */
    public final void resize() {
        keypadY = GameView.getInstance().getHeight() - keypadHeight;
        if (running) {
            GameView.getInstance().send((byte) -94, (byte) 4, new Boolean(true));
        }
    }

    /**
     * Mode 0 shows capitals, 1 lowercase and 2 digits only. Any other value leaves the labels as
     * they are.
     */
    public final void setCaseMode(byte mode) {
        switch (mode) {
            case 0:
                setKeyLabel(49, "1 .,-");
                setKeyLabel(50, "2 ABC");
                setKeyLabel(51, "3 DEF");
                setKeyLabel(52, "4 GHI");
                setKeyLabel(53, "5 JKL");
                setKeyLabel(54, "6 MNO");
                setKeyLabel(55, "7PQRS");
                setKeyLabel(56, "8 TUV");
                setKeyLabel(57, "9WXYZ");
                setKeyLabel(35, "\u2191 ABC");
                break;
            case 1:
                setKeyLabel(49, "1 .,-");
                setKeyLabel(50, "2 abc");
                setKeyLabel(51, "3 def");
                setKeyLabel(52, "4 ghi");
                setKeyLabel(53, "5 jkl");
                setKeyLabel(54, "6 mno");
                setKeyLabel(55, "7pqrs");
                setKeyLabel(56, "8 tuv");
                setKeyLabel(57, "9wxyz");
                setKeyLabel(35, "\u2191 abc");
                break;
            case 2:
                setKeyLabel(49, "1");
                setKeyLabel(50, "2");
                setKeyLabel(51, "3");
                setKeyLabel(52, "4");
                setKeyLabel(53, "5");
                setKeyLabel(54, "6");
                setKeyLabel(55, "7");
                setKeyLabel(56, "8");
                setKeyLabel(57, "9");
                setKeyLabel(35, "\u2191 123");
                break;
        }
    }

    public final void setAltColors(boolean alt) {
        this.currentColors = alt ? altKeyColors : keyColors;
    }

    public final void start() {
        running = true;
        GameView.getInstance().send((byte) -94, (byte) 4, new Boolean(true));

        // A fresh thread is created on the first start and after any stop, since stop nulls
        // repeatThread. Otherwise, anything waiting on this is woken.
        if (repeatThread == null) {
            repeatThread = new TimerThread(28, this);
        } else {
            synchronized (this) {
                notify();
            }
        }
        repeatThread.start();
    }

    public final void stop() {
        running = false;
        repeating = false;
        // Clearing the field makes the old thread's loop condition fail, so it ends even if start
        // runs again soon after.
        repeatThread = null;
        selectedIndex = -1;
        GameView.getInstance().send((byte) -94, (byte) 4, new Boolean(false));
    }

    /** The top of the keypad on the canvas. */
    public final int getTop() {
        return keypadY;
    }

    public static boolean isRunning() {
        return running;
    }

    public final void paint(Graphics2 g) {
        g.save();
        g.reset();
        // The clip keeps the gradients and text inside the keypad strip. save and restore keep the
        // caller's graphics state intact.
        g.setClip(0, keypadY, screenWidth, keypadHeight);
        g.setColor(0x2D2E31);
        g.fillRect(0, keypadY, screenWidth, keypadHeight);
        g.setColor(0x1B1D20);
        g.drawLine(0, keypadY, 0 + screenWidth, keypadY);

        for (int i = 0; i < keys.size(); ++i) {
            Object[] key = (Object[]) keys.elementAt(i);
            int[] meta = (int[]) key[0];

            int[] colors = keyColors;
            int textColor = 0xffffff;
            // Later overrides win: focus beats key 8's currentColors, which beats highlight. An
            // active key 8 therefore keeps the dark text on currentColors.
            if (KeyInput.isActive(meta[0])) {
                colors = highlightColors;
                textColor = 0x202020;
            }
            if (meta[0] == 8) {
                colors = currentColors;
            }

            if (selectedIndex == i) {
                colors = focusColors;
            }

            // The first two keys are the wide ones, so this index test depends on the
            // constructor's order.
            int w = i < 2 ? wideKeyWidth : keyWidth;
            g.fillGradient(0 + meta[1], keypadY + meta[2], w, keyHeight, colors, 5);
            g.setColor(textColor);
            g.drawText((String) key[1], 0 + meta[1], keypadY + meta[2], w, keyHeight, 2, 2, "...", true, 3);
        }

        g.restore();
        g.flush();
    }

    /**
     * Returns -99999 when there is no key, such as when selectedIndex is -1, and every caller
     * tests for that value.
     */
    private int keyCodeAt(int idx) {
        if (idx >= 0 && idx < keys.size()) {
            Object key = keys.elementAt(idx);
            if (key instanceof Object[]) {
                return ((int[]) ((Object[]) key)[0])[0];
            }
        }
        return -99999;
    }

    public final void setKeyLabel(int keyCode, String label) {
        for (int i = 0; i < keys.size(); ++i) {
            Object[] key = (Object[]) keys.elementAt(i);
            int[] meta = (int[]) key[0];
            if (meta[0] == keyCode) {
                key[1] = label;
                return;
            }
        }
    }

    /**
     * Special keys send both press and release only when the touch ends, never on touch-down, and
     * they never repeat.
     */
    private static boolean isSpecialKey(int keyCode) {
        return keyCode == 35 || keyCode == 42 || keyCode == 8 || keyCode == -9;
    }

    public final boolean handleTouch(int x, int y, int event) {
        boolean inside = Util.inside(x, y, 0, keypadY, screenWidth, keypadHeight);

        // Event 2, or event 1 once outside the strip, releases the selected key and stops
        // repeating.
        if (event == 2 || (event == 1 && !inside)) {
            int keyCode = keyCodeAt(selectedIndex);
            if (keyCode != -99999) {
                repeating = false;
                if (isSpecialKey(keyCode)) {
                    GameView.getInstance().setKeyState(keyCode, 1);
                }
                GameView.getInstance().setKeyState(keyCode, 0);
                GameView.getInstance().markDirtyNow(2359418);
                selectedIndex = -1;
            }
        }

        if (!inside) {
            // Touches outside the strip return false so the caller can handle them; every touch
            // inside is consumed.
            return false;
        }

        if (event == 0) {
            int hit = -1;
            for (int i = 0; i < keys.size(); ++i) {
                int[] meta = (int[]) ((Object[]) keys.elementAt(i))[0];
                int w = i < 2 ? wideKeyWidth : keyWidth;
                // The comparisons are strict, so key edges and the 4-pixel gaps hit nothing. A
                // miss sets selectedIndex to -1.
                if (x > 0 + meta[1] && x < 0 + meta[1] + w
                        && y > keypadY + meta[2] && y < keypadY + meta[2] + keyHeight) {
                    hit = i;
                    break;
                }
            }
            selectedIndex = hit;
            int keyCode = keyCodeAt(selectedIndex);
            if (keyCode != -99999) {
                repeating = true;
                // Resetting the counter makes the first repeat come a full three ticks after the
                // press.
                repeatCount = 0;
                if (!isSpecialKey(keyCode)) {
                    GameView.getInstance().setKeyState(keyCode, 1);
                }
                GameView.getInstance().markDirtyNow(2359418);
            }
            return true;
        }

        return true;
    }

    /**
     * Runs on the timer thread. The flag checks are re-read every 120ms tick, so a held key
     * repeats about every 360ms. A thread that a stop() and a new start() replaced ends.
     */
    public final void repeatLoop() {
        while (running && Thread.currentThread() == repeatThread) {
            try {
                Thread.sleep(120L);
                if (repeating) {
                    ++repeatCount;
                    if (repeatCount >= 3) {
                        repeatCount = 0;
                        int keyCode = keyCodeAt(selectedIndex);
                        if (keyCode != -99999 && !isSpecialKey(keyCode)) {
                            // State 2 marks a repeat, next to the 1 for press and 0 for release
                            // used in handleTouch. Resetting idleTicks counts a held key as
                            // activity.
                            GameView.getInstance().setKeyState(keyCode, 2);
                            GameView.getInstance().idleTicks = 0;
                        }
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
