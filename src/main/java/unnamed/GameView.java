package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The program's canvas: keys and their repeats go to the current page, pointer events to the
 * gestures, and paint draws the page, its menus, the find bar, the keypad (on a touch device) and
 * the hold countdown. Modes: 0 page, 1 menu, 2 pad, 3 key map.
 */
public class GameView extends BY.belsalor.file.Canvas {

    private static GameView instance;

    /**
     * Flag 1 is set once a swipe key has been sent for this press, and flag 2 while the hold
     * countdown is drawn. Every press clears all flags.
     */
    public static byte touchFlags = 0;
    public static byte defaultFontSize = -1;
    /**
     * 1 from a press in the page's drag area until its release. While it is 1, the action bar and
     * the pad take no touches.
     */
    public static int pressState = 0;
    public static int gameState = 0;
    public static int mode = 0;
    /**
     * Set by the hold thread when the context menu opens. The release that follows clears it.
     */
    public static boolean longPressDone = false;
    public static boolean padHit = false;
    public static boolean paused = false;
    public static boolean replaying = false;
    public static boolean inputBlocked = false;

    public Bar menuBar = new Bar();
    public Bar padBar = new Bar();
    public Bar actionBar = new Bar();
    /**
     * While set, a touch inside it reaches no layer below.
     */
    public Bar floatPanel = null;
    public ProgressBar barGroup = null;
    public ProgressBar focusedBar = null;
    public Piece padPiece = null;
    public byte[] stepTable;
    public short areaWidth;
    public short areaHeight;
    /** Ticks since the last user activity. */
    public int idleTicks = 0;
    public int dirty = 0;
    public String hint = null;
    public Command2 message = null;
    /** Find in page while it is shown. */
    public SearchHighlighter finder = null;

    public GameView() {
        instance = this;
        // Full screen is set first, so the sizes read next are of the whole display.
        setFullScreenMode(true);
        areaWidth = (short) getWidth();
        areaHeight = (short) getHeight();
        // The controller's own tabOrder array, not a copy.
        stepTable = AppController.instance().tabOrder;
    }

    /** A '#' held to open the file manager leaves no prefix for the key after the return. */
    protected void hideNotify() {
        KeyMap.setPrefix(false);
    }

    protected void sizeChanged(int w, int h) {
        areaWidth = (short) w;
        areaHeight = (short) h;
    }

    public static GameView getInstance() {
        return instance;
    }

    /** Menu mode: the page shows its menu or the context menu; the menu bar is open (2) meanwhile. */
    public static boolean isMenuMode() {
        // Every call first overwrites menuBar.state with 2 or 0, from AppController.hasOpenMenu,
        // before it is tested.
        instance.openMenu(AppController.hasOpenMenu() ? 2 : 0);
        return mode == 1 || instance.menuBar.state != 0;
    }

    public static boolean isPadMode() {
        return mode == 2;
    }

    public static boolean isKeyMapMode() {
        return mode == 3;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static boolean isReplaying() {
        return replaying;
    }

    public static boolean isInputBlocked() {
        return inputBlocked;
    }

    public static boolean isOnPad(Bar pad, int x, int y) {
        return pad.contains(x, y);
    }

    public final PageScreen getScreen() {
        return AppController.instance().currentPage();
    }

    public final void markDirty(int flags) {
        // Flags build up by OR until flushRepaint: 4096 and then 256 leave 4352.
        dirty |= flags;
        AppController.instance().scheduleRepaint(flags);
    }

    public final void markDirtyNow(int flags) {
        markDirty(flags);
        flushRepaint();
    }

    public final void flushRepaint() {
        // dirty is cleared before the repaint is asked for, so flags marked later wait for the
        // next flushRepaint.
        if (dirty != 0) {
            dirty = 0;
            repaint();
        }
    }

    public final void onTouchStart() {
        hint = null;
    }

    public final void resetIdle() {
        idleTicks = 0;
    }

    public final void openMenu(int state) {
        menuBar.state = state;
    }

    public final void updateMenu() {
        markDirty(4096);
    }

    public final void showHint(String text) {
        hint = text;
    }

    /** Shows msg in slot (2: the status line); null clears it. */
    public final void post(Command2 msg, int slot) {
        message = msg;
        markDirty(4096);
    }

    public final void drawTo(Graphics2 g, int x, int y, int w, int h) {
        AppController.instance().paintOverlay(g, x, y, w, h);
    }

    /**
     * A message to the view (kind, what, value); it is shown by the next repaint. The keypad's
     * (-94, 4, shown) lays the pages out above it while it is shown, on the whole height once hidden.
     */
    public void send(byte kind, byte what, Object value) {
        if (kind == -94 && what == 4) {
            for (int i = 0; i < AppController.instance().pages.size(); i++) {
                layoutPage(AppController.instance().pageAt(i));
            }
            AppController.instance().release();
        }
        repaint();
    }

    /**
     * Lays page out on the canvas: its header (the title of its piece) at the top, its content
     * down to the on-screen keypad while that is shown, else to the bottom, and above the status
     * bar while it shows a notice.
     */
    public void layoutPage(PageScreen page) {
        StatusBar notice = AppController.instance().statusBar;
        page.saveState();
        page.setTop(0);
        // With a 320 px canvas, the keypad's top at 200 and a 20 px notice, the page gets 180 px.
        page.setHeight((hasPointerEvents() && KeypadView.isRunning() ? KeypadView.getInstance().getTop() : getHeight()) - (notice.text != null ? notice.height() : 0));
        page.layout();
    }

    /**
     * Records a key of the on-screen keypad as pressed (1), repeated (2) or released (0); pressed
     * and repeated keys go to the page as keys do.
     */
    public void setKeyState(int keyCode, int state) {
        KeyInput.setState(keyCode, state);
        idleTicks = 0;
        if (state == 1) {
            KeyPressed(keyCode);
        } else if (state == 2) {
            KeyRepeated(keyCode);
        }
    }

    public void KeyPressed(int keyCode) {
        PageScreen page = getScreen();
        if (page == null) {
            return;
        }
        int action = getGameAction(keyCode);
        // the key after '#' uses its prefix up, whichever it is: a game action too
        int key = (keyCode < '0' || keyCode > '9') && KeyMap.isNavigationKey(action) || action == FIRE ? action : KeyMap.mapKeyCode(keyCode);
        // The prefix is cleared only after mapping, so mapKeyCode still sees the prefix set by the
        // key before.
        KeyMap.setPrefix(false);
        if (finder != null) {
            // up and down step through the matches, any other key hides find in page
            if (action == UP || action == DOWN) {
                finder.moveSelection((byte) (action == UP ? -1 : 1));
            } else {
                finder.hide();
                finder = null;
            }
            repaint();
            return;
        }
        // A FIRE that starts editing a field is used up by it.
        if (action == FIRE && AppController.instance().editField()) {
            return;
        }
        Menu menu = page.overlayMenu != null && page.overlayMenu.visible ? page.overlayMenu : page.getActiveMenu();
        // an open menu, the context menu first, picks its items by the number keys themselves, not
        // by their shortcuts
        if (menu == null || !menu.visible || !page.handleMenuKey(menu, KeyMap.isNumberKey(keyCode) ? keyCode : key)) {
            page.dispatch(key, 0, new int[1]);
        }
        repaint();
    }

    public void KeyRepeated(int keyCode) {
        // Repeats act exactly as presses, so a held key keeps stepping.
        KeyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        GestureController.getInstance().onPointer(0, x, y);
    }

    protected void pointerDragged(int x, int y) {
        GestureController.getInstance().onPointer(1, x, y);
    }

    protected void pointerReleased(int x, int y) {
        GestureController.getInstance().onPointer(2, x, y);
    }

    public void paint(Graphics graphics) {
        PageScreen page = getScreen();
        // Without a page or an active piece nothing is drawn, not even the white clear.
        if (page == null || page.getActivePiece() == null) {
            return;
        }
        Graphics2 g = new Graphics2(graphics);
        // paint renders all of its clip: what no page covers is cleared, and this frame's dirty
        // rects are dropped once painted
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (finder != null) {
            // the marks of find in page change with its steps: the page is painted anew, not shifted
            page.getActivePiece().paintCount++;
        }
        // Flags 32 and 256 are added to every frame's request. The requested flags and dirty rects
        // are cleared only after paintAll has used them.
        page.paintAll(g, AppController.instance().repaintFlags | 32 | 256);
        AppController.instance().repaintFlags = 0;
        AppController.instance().dirtyRects.removeAllElements();
        // the keypad lies over the page, the menus and the find bar over the keypad
        if (hasPointerEvents() && KeypadView.isRunning()) {
            KeypadView.getInstance().paint(g);
        }
        // The status bar's baseline is the page's bottom plus the bar's height: top 0, height 300
        // and bar height 20 give 320.
        AppController.instance().statusBar.paint(g, page.width, page.top + page.height + AppController.instance().statusBar.height());
        page.paint(g);
        page.paintOverlay(g);
        if (finder != null) {
            finder.paint(g);
        }
        // Flag 2 is set by the hold thread after 200 ms of holding.
        if (Util.hasFlag(touchFlags, 2)) {
            GestureController.getInstance().drawFrame(g);
        }
        Piece active = page.getActivePiece();
        if (active.currentY != active.targetY || active.currentX != active.targetX || PageScreen.dragPhase == 1) {
            // a page still easing or flung toward its target asks for its next frame
            repaint();
        }
    }
}
