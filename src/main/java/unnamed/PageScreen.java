/*
 * Holds one page of the screen: an ordered stack of pieces with one focused index, a small table
 * of named pieces, the page's soft-key commands, its menus, and its rectangle split by layout into
 * title, tab strip and content areas. Keys enter through dispatch, which offers them first to the
 * focused piece's tab strip in handleItemAction and then to a base screen, a widget or
 * handleAction; there routeCommandKey turns command keys into controller navigate kinds, and
 * navigation keys scroll or refocus the active piece. Commands run through dispatchCommand and
 * handleCommand. Menus are filtered item by item in layoutMenu before showMenu or showMenuAt
 * displays them, and picks come back through handleMenuItem. paintAll draws the title, tab bar and
 * content each frame: it first steps the scroll easing, fling and animation, then paints dirty
 * rects through an off-screen buffer or directly, and reschedules itself while motion remains.
 */
package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class PageScreen {

    /**
     * The controller that every instance method works through. dispose sets it to null, and of the
     * methods here only requestRepaint checks for that before using it.
     */
    private AppController app = null;

    /**
     * A page whose base screen takes commands in dispatchCommand when this page has no base screen
     * of its own.
     */
    public PageScreen parent = null;
    /**
     * The page's own soft-key commands. getLeftCommand and getRightCommand return the active
     * widget's commands instead while a widget is active, the state is not 1 and the controller is
     * unlocked.
     */
    public Command2 leftCommand = null;
    public Command2 rightCommand = null;

    /**
     * Ordered stack of pieces; focusIndex points at the focused one. appendPiece drops the pieces
     * after the focus before adding a new one, and dispose sets the vector to null.
     */
    public Vector pieces;
    /**
     * Pieces kept by name, apart from the stack. putPiece empties the table, releasing each stored
     * piece, whenever it already holds two or more entries, so it never holds more than two.
     */
    private Hashtable pieceMap = new Hashtable();
    /**
     * Index into pieces of the focused piece, or -1 for none. getPieceAt rejects negative values,
     * so lookups then yield null.
     */
    public int focusIndex = -1;
    public Transition transition = null;
    /**
     * Only this transition is ever cancelled: when setTransition replaces it, when setState
     * changes the state to 0, and in dispose. transition itself is only cleared, by dispose.
     */
    public Transition pendingTransition = null;

    /**
     * Page state. isBusy counts 1 and 3, isRunning counts only 1, and dispose leaves 2. setState
     * acts on changes only, and clears the title on 0 and 3 while this is the current page.
     */
    public byte state = 0;
    /**
     * Any value above 0 makes the page modal: routeCommandKey and canAct then refuse most
     * commands, and appendPiece keeps at most three pieces. Only a value of 2 lets getPrevPage
     * return a page.
     */
    public byte mode = 0;

    public String title = null;
    public int titleStyle = 0;

    public BaseScreen baseScreen = null;

    public Object tag = null;
    public byte[] data = null;

    public static Object lock = new Object();

    /**
     * Fling state shared by every page. While it is 1, updateDrag advances the inertial scroll
     * through dragStep, and dragStep sets it back to 0 once both Util velocities are zero.
     */
    public static int dragPhase = 0;

    /**
     * Cleared at the start of each paintAll and set once its content branch begins. It stays set
     * after that call returns, until the next call clears it.
     */
    public boolean painting = false;

    /**
     * Key handed to Record.find to read, from a record's header bytes, the index of that record's
     * value in piece.records. paintPiece, handlePiece and openMenu use it.
     */
    public static final byte[] commandKey = {2};

    /**
     * The page's menu when no widget is active. setActiveMenu and getActiveMenu use the widget's
     * menu field instead while the active piece has a widget and the controller is unlocked.
     */
    private Menu pageMenu = null;
    /**
     * Popup placed at a point by showMenuAt, drawn by paintOverlay and closed together with the
     * active menu by closeMenus.
     */
    public Menu overlayMenu = null;

    /**
     * Width openMenu uses to center a popup horizontally when it gets no point. On a 240 pixel
     * screen, x is (240 - 100) / 2 = 70.
     */
    private static int dialogWidth = 100;

    /**
     * Set when a touch press lands outside every open menu. A later release outside then closes
     * the menu, so a tap must start outside the menu to close it.
     */
    private boolean pendingClose = false;
    private boolean tipAllowed = true;

    /**
     * Title bar size captured by saveState. layout reserves titleHeight, and paintAll draws the
     * header, only while titleMode is 0.
     */
    private short titleWidth;
    private short titleHeight;

    /**
     * Starts at 2, meaning no title area. saveState switches it to 0, and nothing in this class
     * sets it back.
     */
    private byte titleMode = 2;

    /**
     * Tab strip rectangle inside the page. focusPiece sizes it to the full width and defaultHeight
     * when the focused piece becomes a key target, and layout sets its top below the title.
     */
    public short contentTop;
    public short contentWidth;
    public short contentHeight;

    /**
     * Tab strip height shared by all pages; focusPiece applies it.
     */
    public static byte defaultHeight;

    /**
     * 0 while the active piece is a key target and the tab strip is in use, 2 otherwise.
     * handleItemAction ignores every key unless it is 0, and layout reserves the strip only when
     * it is 0.
     */
    public byte subMode = 2;

    /**
     * Content area under the title and tab strip, in page coordinates, computed by layout.
     * focusPiece copies its size onto the focused piece.
     */
    public short viewTop;
    public short viewWidth;
    public short viewHeight;
    /**
     * When set, layout takes its height off the active piece's height, and paintAll draws the bar
     * after the content.
     */
    public ProgressBar progressBar;
    /**
     * Page rectangle on screen. The constructor places it under the controller header,
     * updateBounds can move top up and stretch height to the screen bottom, and paintAll clips and
     * translates to it.
     */
    public short left;
    public short top;
    public short width;
    public short height;

    public ProgressBar bars;
    public AlertBox dialog;
    /** For touches: the page's rectangle, its sub mode and the tab strip; set by layout. */
    public short gridX;
    public short gridY;
    public short gridWidth;
    public short gridHeight;
    public byte gridMode;
    public short stripTop;
    public short stripBottom;
    public short stripWidth;

    /**
     * Shorter form: mode 0, the controller's home command on the left soft key and no right
     * command.
     */
    public PageScreen(AppController app) {
        this(app, (byte) 0, app.homeCommand, null);
    }

    /**
     * The page starts with no pieces, so setActiveMenu stores the main menu in pageMenu and layout
     * only computes the view rectangle. The soft-key commands are set after the menu.
     */
    public PageScreen(AppController app, byte mode, Command2 leftCommand, Command2 rightCommand) {
        this.app = app;
        this.mode = mode;
        pieces = new Vector();
        left = 0;
        // Height is what remains below the header. For example, a 320 pixel screen with a 20 pixel
        // header gives top 20 and height 300.
        int headerHeight = app.getHeaderHeight();
        width = (short) app.screenWidth;
        top = (short) headerHeight;
        height = (short) (app.screenHeight - headerHeight);
        setActiveMenu(app.mainMenu);
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        layout();
    }

    /**
     * Stores piece under name. If names a and b are already held, putting c, or putting a again,
     * first releases both and leaves only the new entry.
     */
    public final void putPiece(Piece piece, String name) {
        if (pieceMap.size() > 1) {
            disposePieces();
        }
        pieceMap.put(name, piece);
    }

    /**
     * Unmaps and returns the named piece without calling release on it. Returns null for an empty
     * or unknown name.
     */
    public final Piece removePiece(String name) {
        if (Util.isEmpty(name)) {
            return null;
        }
        Piece piece;
        if ((piece = (Piece) pieceMap.get(name)) != null) {
            pieceMap.remove(name);
        }
        return piece;
    }

    /**
     * From then on, dispatch and dispatchCommand hand keys and commands to this base screen before
     * the page's own handlers. Its menu becomes the active menu unless an active widget takes it.
     */
    public final void setBaseScreen(BaseScreen baseScreen) {
        this.baseScreen = baseScreen;
        setActiveMenu(this.baseScreen.menu);
    }

    /**
     * The active widget's command wins only while the page state is not 1 and the controller is
     * unlocked; otherwise the page command, possibly null, is returned. getRightCommand follows
     * the same rule.
     */
    public final Command2 getLeftCommand() {
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.hasWidget() && !isRunning() && !AppController.isLocked()) {
            return piece.widget.leftCommand;
        }
        return leftCommand;
    }

    public final Command2 getRightCommand() {
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.hasWidget() && !isRunning() && !AppController.isLocked()) {
            return piece.widget.rightCommand;
        }
        return rightCommand;
    }

    public final void setTitle(String title, int titleStyle) {
        this.titleStyle = titleStyle;
        this.title = title;
    }

    /**
     * Repeated values are ignored. Title and menu updates run only when this is the controller's
     * current page, but the pending transition is cancelled on any change to 0. For example, a
     * background page going from 1 to 0 keeps its title but still loses its transition.
     */
    public final void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = (byte) newState;
        if (app.currentPage() == this) {
            switch (newState) {
                case 0:
                case 3: {
                    title = null;
                    app.refreshMenu();
                    break;
                }
                // Entering state 1 resets titleStyle, which paintScrollBar shows as the bar value
                // while the page is busy. The menu refresh is skipped while a menu is open.
                case 1: {
                    titleStyle = 0;
                    if (!AppController.hasOpenMenu()) {
                        app.refreshMenu();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (pendingTransition != null && newState == 0) {
            pendingTransition.cancel();
            pendingTransition = null;
        }
    }

    /**
     * clearOrigin marks the saved scroll origin as unset, so a later restoreOrigin does nothing.
     */
    public final void resetFocus() {
        clearOrigin(getActivePiece());
        setState(0);
    }

    /**
     * A touch popup is allowed only on a touch screen, in mode 0, outside touch mode and lock, for
     * a plain active piece with no widget, and with no visible active menu. showMenu and
     * showMenuAt install OK and Cancel commands whenever this is false.
     */
    public final boolean canOpenPopup() {
        Menu menu;
        if ((menu = getActiveMenu()) != null && menu.visible) {
            return false;
        }
        Piece piece = getActivePiece();
        return Platform.isTouchScreen() && piece != null && !piece.hasWidget() && !isModal() && !AppController.isTouchMode() && mode == 0 && !AppController.isLocked();
    }

    /**
     * Setting the same transition again keeps it running. Any other value, null included, cancels
     * the old one first.
     */
    public final void setTransition(Transition transition) {
        if (pendingTransition != null && transition != pendingTransition) {
            pendingTransition.cancel();
        }
        pendingTransition = null;
        pendingTransition = transition;
    }

    /**
     * Returns null for a negative or too large index, and when pieces is null after dispose.
     */
    private Piece getPieceAt(int index) {
        if (index >= 0 && pieces != null && index < pieces.size()) {
            return (Piece) pieces.elementAt(index);
        }
        return null;
    }

    /**
     * index must already exist in the vector. The old piece is neither closed nor destroyed. When
     * the slot is the focused one, focusPiece runs before owner is set.
     */
    public final void setPieceAt(int index, Piece piece) {
        pieces.setElementAt(piece, index);
        if (index == focusIndex) {
            focusPiece(focusIndex);
        }
        piece.owner = this;
    }

    /**
     * Releases every named piece and empties the table. After dispose the table is null and this
     * does nothing.
     */
    public final void disposePieces() {
        if (pieceMap != null && !pieceMap.isEmpty()) {
            Enumeration enumeration = pieceMap.elements();
            while (enumeration.hasMoreElements()) {
                ((Piece) enumeration.nextElement()).release();
            }
            pieceMap.clear();
        }
    }

    /**
     * Steps every piece from step method up to step 4, asking the platform before each step.
     * Returns true when the platform refused request and the scan stopped there.
     */
    public final boolean scanPieces(int scanType, int method) {
        return scanFrom(scanType, method, 0, -1, false);
    }

    /**
     * Runs steps 1 to 4 over all pieces without asking the platform, since force is true.
     */
    public final void focusUp() {
        scanFrom(-1, 1, 0, -1, true);
    }

    /**
     * Method 8 removes and closes every piece except the focused one. With pieces A, B, C and
     * focus 1, C and then A are removed; focusIndex 1 is then past the end, so focus moves to 0,
     * still on B.
     */
    public final void closeAll() {
        scanFrom(-1, 8, 0, -1, true);
    }

    /**
     * findFocusable gives -1 for a missing or hidden neighbour, and focusPiece ignores -1, so
     * focus then stays where it is.
     */
    public final void focusPrevious() {
        focusPiece(findFocusable(-1));
    }

    public final void focusNext() {
        focusPiece(findFocusable(1));
    }

    /**
     * Indexes outside the stack are ignored. The sub mode follows the active piece: a key target
     * gets the tab strip at full width and defaultHeight, anything else drops the strip.
     * app.release runs only when the mode actually changes.
     */
    public final void focusPiece(int index) {
        if (pieces == null || index < 0 || index > pieces.size() - 1) {
            return;
        }
        focusIndex = index;
        Piece piece;
        if ((piece = getActivePiece()).isKeyTarget()) {
            if (setSubMode(0)) {
                contentWidth = width;
                contentHeight = defaultHeight;
                app.release();
            }
        } else if (setSubMode(2)) {
            app.release();
        }
        // The view size used is the one layout last computed; focusPiece does not rerun layout
        // after changing the sub mode. It only copies viewWidth and viewHeight onto the piece when
        // they differ.
        piece.updateScroll();
        if (piece.viewWidth != viewWidth || piece.viewHeight != viewHeight) {
            piece.setWidth(viewWidth);
            piece.setHeight(viewHeight);
        }
        if (pieces.size() > 2) {
            Logger.mark();
        }
        app.scheduleRepaint(112);
    }

    /**
     * Asks Util.findIndex for the index next to the focus in direction method. That index stands
     * only if a piece is there and it is not hidden; otherwise the result is -1.
     */
    private int findFocusable(int method) {
        int next = Util.findIndex(pieces, focusIndex, method, false);
        Piece piece;
        if ((piece = getPieceAt(next)) != null && !piece.isHidden()) {
            return next;
        }
        return -1;
    }

    /**
     * Destroys each piece and empties the stack. focusIndex is left as it was, so getFocusedPiece
     * returns null until focus is set again.
     */
    public final void removeAll() {
        int size = pieces.size();
        for (int i = 0; i < size; i++) {
            Piece piece;
            if ((piece = (Piece) pieces.elementAt(i)) != null) {
                piece.destroy();
            }
        }
        pieces.removeAllElements();
    }

    /**
     * Compares by identity and returns -1 when the piece is not in the stack.
     */
    public final int indexOfPiece(Piece piece) {
        int size = pieces.size();
        for (int i = 0; i < size; i++) {
            if (getPieceAt(i) == piece) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Order matters: pieces are destroyed and named pieces released before their containers are
     * set to null. Thread.yield lets other threads run after the cancel. Afterwards state is 2 and
     * app is null, so the page must not be used again.
     */
    public final void dispose() {
        if (pendingTransition != null) {
            pendingTransition.cancel();
            Thread.yield();
        }
        pendingTransition = null;
        transition = null;
        removeAll();
        disposePieces();
        app = null;
        pageMenu = null;
        overlayMenu = null;
        leftCommand = null;
        rightCommand = null;
        progressBar = null;
        pieces = null;
        pieceMap = null;
        title = null;
        state = 2;
        tag = null;
        data = null;
        Platform.clearCache();
    }

    /**
     * Any exception from the lookup yields null, as does a focusIndex outside the stack.
     */
    public final Piece getFocusedPiece() {
        Piece piece = null;
        try {
            piece = getPieceAt(focusIndex);
        } catch (Exception e) {
        }
        return piece;
    }

    /**
     * A focused tab container (flags exactly 1, non-empty entries) is looked through: the result
     * is slot 2 of the selected entry array. Entry 0 is used when selectedIndex is out of range,
     * for example 7 with three entries. Otherwise the result is the focused piece itself, or null.
     */
    public final Piece getActivePiece() {
        Piece piece;
        if ((piece = getFocusedPiece()) != null && piece.entries != null && !piece.entries.isEmpty() && piece.flags == 1) {
            byte index;
            if ((index = piece.selectedIndex) < 0 || index >= piece.entries.size()) {
                index = 0;
            }
            return (Piece) ((Object[]) piece.entries.elementAt(index))[2];
        }
        return piece;
    }

    public final boolean isBusy() {
        return state == 1 || state == 3;
    }

    private boolean isRunning() {
        return state == 1;
    }

    public final boolean isTransitionActive() {
        return pendingTransition != null && pendingTransition.isRunning();
    }

    /**
     * Starts from a fresh result array, so no flags carry over from an earlier key.
     */
    public final void dispatchKey(int key) {
        dispatch(key, 0, new int[]{0});
    }

    /**
     * result[0] carries flags, and flag 4 means the tab strip consumed the key. The strip sees the
     * key first when the active piece is a key target. Unless it was consumed, the key then goes
     * to the base screen, the active widget or this page, in that order.
     */
    public final void dispatch(int key, int flags, int[] result) {
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.isKeyTarget()) {
            handleItemAction(key, result);
        }
        if (!Util.hasFlag(result[0], 4)) {
            if (baseScreen != null) {
                baseScreen.handleAction(key, result);
            } else if (piece != null && piece.hasWidget()) {
                piece.widget.handleAction(key, result);
            } else {
                handleAction(key, flags, result);
            }
            // A handler that sets flag 4 gives the tab strip a second pass at the same key, with
            // the flags that handler left.
            if (Util.hasFlag(result[0], 4) && piece.isKeyTarget()) {
                handleItemAction(key, result);
            }
        }
    }

    /**
     * Bypasses the tab strip, base screen and widget and goes straight to the page's own handling.
     */
    public final void dispatchAction(int key, int[] result) {
        handleAction(key, 0, result);
    }

    /**
     * Every key goes through routeCommandKey first. Only navigation keys, FIRE, shortcut keys and
     * -2035 then move the active piece, with each case choosing a repaint kind. The three
     * controller updates at the end run for every key.
     */
    public final void handleAction(int key, int flags, int[] result) {
        Piece piece = getActivePiece();
        routeCommandKey(key, flags, piece);
        if (piece != null && (KeyMap.isNavigationKey(key) || key == Canvas.FIRE || KeyMap.isShortcutKey(key) || key == -2035)) {
            boolean horizontal = piece.isHorizontal();
            boolean vertical = piece.isVertical();
            int command = 0;
            // Target position before the move, compared afterwards to tell whether the saved
            // origin has gone stale.
            short oldX = piece.targetX;
            int oldY = piece.targetY;
            switch (key) {
                case -2035:
                case Canvas.FIRE: {
                    // While the controller panel is visible, -2035 only hides it.
                    if (app.panel.isVisible() && key == -2035) {
                        app.panel.setVisible(false);
                        break;
                    }
                    // && binds before ||, so a horizontal piece always takes this branch, while
                    // other pieces take it only for -2035 and only when they can scroll.
                    if (piece.canScroll() && key == -2035 || piece.isHorizontal()) {
                        // If the view starts above the draw offset, the target jumps to drawOffset
                        // plus maxScroll of a sixteenth of the view height. If it runs past the
                        // page end, the target is clamped back; otherwise the piece snaps.
                        if (piece.isHorizontal() && piece.currentY < piece.drawOffset) {
                            piece.targetY = piece.drawOffset + piece.maxScroll(piece.viewHeight >>> 4);
                        } else if (piece.isHorizontal() && piece.currentY + piece.viewHeight > piece.drawOffset + piece.pageSize(piece.viewHeight)) {
                            piece.targetY = piece.clampScroll(piece.viewHeight - (piece.viewHeight >>> 4) - piece.stepSize(piece.viewHeight));
                        } else {
                            piece.snap();
                        }
                        command = 2359418;
                        break;
                    }
                    command = piece.measure();
                    break;
                }
                case -2034:
                case Canvas.RIGHT: {
                    // Horizontal pieces send a move scaled from the view width: a sixteenth for
                    // RIGHT and a quarter for -2034. For a 240 pixel view, maxScroll gets 15 and
                    // 60.
                    if (horizontal) {
                        if (key == Canvas.RIGHT) {
                            command = piece.sendMove(flags, key, piece.maxScroll(piece.viewWidth >>> 4), 0, result);
                            break;
                        }
                        command = piece.sendMove(flags, key, piece.maxScroll(piece.viewWidth >>> 2), 0, result);
                        break;
                    }
                    // Vertical pieces move one cell with -2034, sideways only when the content is
                    // wider than the view, and leave RIGHT to handleSpecial.
                    if (vertical) {
                        if (key == -2034) {
                            if (piece.contentWidth > piece.viewWidth) {
                                command = piece.tryMove(1, 0) ? 112 : 0;
                                break;
                            }
                            command = piece.tryMove(0, 1) ? 112 : 0;
                            break;
                        }
                        command = piece.handleSpecial(key, flags, result);
                        break;
                    }
                    // Other pieces try a one-cell move first. moveFocus is told whether that move
                    // failed, and its result is ORed with 112.
                    boolean moved;
                    if (moved = piece.tryMove(0, 1)) {
                        command = 112;
                    }
                    command |= piece.moveFocus(!moved, 1);
                    break;
                }
                case -2033:
                case Canvas.LEFT: {
                    if (horizontal) {
                        if (key == Canvas.LEFT) {
                            command = piece.sendMove(flags, key, -piece.maxScroll(piece.viewWidth >>> 4), 0, result);
                            break;
                        }
                        command = piece.sendMove(flags, key, -piece.maxScroll(piece.viewWidth >>> 2), 0, result);
                        break;
                    }
                    if (vertical) {
                        if (key == -2033) {
                            if (piece.contentWidth > piece.viewWidth) {
                                command = piece.tryMove(-1, 0) ? 112 : 0;
                                break;
                            }
                            command = piece.tryMove(0, -1) ? 112 : 0;
                            break;
                        }
                        command = piece.handleSpecial(key, flags, result);
                        break;
                    }
                    boolean moved;
                    if (moved = piece.tryMove(0, -1)) {
                        command = 112;
                    }
                    command |= piece.moveFocus(!moved, -1);
                    break;
                }
                case -2032:
                case Canvas.DOWN: {
                    if (horizontal) {
                        if (key == Canvas.DOWN) {
                            command = piece.sendMove(flags, key, 0, piece.maxScroll(piece.viewHeight >>> 4), result);
                            break;
                        }
                        // On a horizontal piece, -2032 steps with tryStep instead of scrolling;
                        // -2031 below does the same upward.
                        command = piece.tryStep(1) ? 112 : 0;
                        break;
                    }
                    if (vertical) {
                        if (key == -2032) {
                            command = piece.tryMove(0, 1) ? 112 : 0;
                            break;
                        }
                        command = piece.handleSpecial(key, flags, result);
                        break;
                    }
                    // Pieces that are neither horizontal nor vertical move their selection.
                    command = piece.moveSelection(1, flags, result);
                    break;
                }
                case -2031:
                case Canvas.UP: {
                    if (horizontal) {
                        if (key == Canvas.UP) {
                            command = piece.sendMove(flags, key, 0, -piece.maxScroll(piece.viewHeight >>> 4), result);
                            break;
                        }
                        command = piece.tryStep(-1) ? 112 : 0;
                        break;
                    }
                    if (vertical) {
                        if (key == -2031) {
                            command = piece.tryMove(0, -1) ? 112 : 0;
                            break;
                        }
                        command = piece.handleSpecial(key, flags, result);
                        break;
                    }
                    command = piece.moveSelection(-1, flags, result);
                    break;
                }
                // Shortcut keys that are not navigation keys land here, and only clear the result
                // flags.
                default: {
                    result[0] = 0;
                    break;
                }
            }
            // A moved target makes the saved origin stale, so it is cleared and restoreOrigin will
            // not jump back.
            if (oldX != piece.targetX || oldY != piece.targetY) {
                clearOrigin(piece);
            }
            AppController.instance().scheduleRepaint(command);
        }
        // These three steps run for every key, including keys routeCommandKey has already handled.
        AppController.lockChanged = true;
        AppController.repaintPending = true;
        AppController.instance().flushRepaint();
    }

    /**
     * Maps command key codes to controller navigate kinds. Guarded keys need canAct, which fails
     * for modal or busy pages, fixed pieces or an open dialog; canAct(true) checks the focused
     * piece rather than the active one. Keys -2028 and -2001 read piece directly, so they need an
     * active piece.
     */
    public final void routeCommandKey(int key, int flags, Piece piece) {
        AppController target;
        byte kind;
        switch (key) {
            case -20106:
                target = app;
                kind = 122;
                break;
            case -2036:
                target = app;
                kind = 23;
                break;
            case -2030:
                target = app;
                kind = -13;
                break;
            case -2029:
                target = app;
                kind = -12;
                break;
            case -2028:
                // A widget of type Widget takes this key as its own event, in place of the
                // navigate call.
                if (piece.widget instanceof Widget) {
                    ((Widget) piece.widget).handleEvent((byte) 8);
                    return;
                }
                target = app;
                kind = 31;
                break;
            case -2027:
                if (canAct(false)) {
                    target = app;
                    kind = 62;
                    break;
                }
                return;
            case -2026:
                // Navigates at once and repaints immediately, instead of falling through to the
                // shared navigate call.
                if (canAct(false)) {
                    app.navigate((byte) 61);
                    app.repaintNow();
                    return;
                }
                return;
            case -2025:
                target = app;
                kind = 120;
                break;
            case -2024:
                target = app;
                kind = 53;
                break;
            case -2023:
                target = app;
                kind = 45;
                break;
            case -2022:
                target = app;
                kind = 34;
                break;
            case -2021:
                target = app;
                kind = 33;
                break;
            case -2020:
                // This key dispatches only the home command or the base screen's own command; any
                // other left command makes it do nothing.
                if (leftCommand != app.homeCommand && (baseScreen == null || leftCommand != baseScreen.command)) {
                    return;
                }
                dispatchCommand(leftCommand);
                return;
            case -2019:
                target = app;
                kind = -100;
                break;
            case -2018:
                target = app;
                kind = 124;
                break;
            case -2017:
                target = app;
                kind = 123;
                break;
            case -2015:
                if (canAct(false)) {
                    target = app;
                    kind = 89;
                    break;
                }
                return;
            case -2014:
                if (canAct(false)) {
                    target = app;
                    kind = 44;
                    break;
                }
                return;
            case -2013:
                target = app;
                kind = 5;
                break;
            case -2012:
                if (canAct(false)) {
                    target = app;
                    kind = 13;
                    break;
                }
                return;
            case -2011:
                // Needs at least two history entries; -8 below follows the same rule.
                if (AppController.instance().history.size() < 2) {
                    return;
                }
                target = app;
                kind = 24;
                break;
            case -2010:
                // Passes only when mode is 0 or below.
                if ((mode > 0 ? 1 : 0) == 0) {
                    target = app;
                    kind = 21;
                    break;
                }
                return;
            case -2009:
                target = app;
                kind = 22;
                break;
            case -2008:
                if (canAct(false)) {
                    target = app;
                    kind = 4;
                    break;
                }
                return;
            case -2007:
                target = app;
                kind = 28;
                break;
            case -2006:
                target = app;
                kind = 2;
                break;
            case -2005:
                if (canAct(true)) {
                    target = app;
                    kind = 12;
                    break;
                }
                return;
            case -2004:
                if (canAct(true)) {
                    target = app;
                    kind = 11;
                    break;
                }
                return;
            case -2003:
                target = app;
                kind = 102;
                break;
            case -2002:
                if (canAct(false)) {
                    target = app;
                    kind = 14;
                    break;
                }
                return;
            case -2001:
                // Goes back only on a non-modal page whose active piece is not fixed, and with no
                // dialog open.
                if (mode <= 0 && !piece.isFixed() && !AppController.isDialogOpen()) {
                    goBack();
                    return;
                }
                return;
            case -11:
                // Acts only when flags is 2 and soft key 3 is the controller's right soft key.
                if (app.getSoftKey(3) == app.rightSoftKey && flags == 2) {
                    target = app;
                    kind = 12;
                    break;
                }
                return;
            case -8:
                if (AppController.instance().history.size() < 2) {
                    return;
                }
                target = app;
                kind = 24;
                break;
            // Soft keys 3 and 1 are run as commands rather than as navigation kinds.
            case -7:
                dispatchCommand(app.getSoftKey(3));
                return;
            case -6:
                dispatchCommand(app.getSoftKey(1));
                return;
            default:
                return;
        }
        // Only cases that break out of the switch reach this call; all others return earlier.
        target.navigate(kind);
    }

    /**
     * The first match wins: an open dialog, this page's base screen, the parent page's base
     * screen, the active widget, then this page.
     */
    private void dispatchCommand(Command2 command) {
        if (command == null) {
            return;
        }
        Piece piece = getActivePiece();
        if (AppController.isDialogOpen()) {
            app.handleCommand(command);
        } else if (baseScreen != null) {
            baseScreen.routeCommand(command);
        } else if (parent != null && parent.baseScreen != null) {
            parent.baseScreen.routeCommand(command);
        } else if (piece != null && piece.hasWidget()) {
            piece.widget.routeCommand(command);
        } else {
            handleCommand(command);
        }
    }

    /**
     * Session gets the command first; otherwise it is matched by identity against the controller's
     * commands. The home command goes straight to page 0 only in mode 0 on an unlocked non-touch
     * device, and shows the menu otherwise. With no active menu, the home command falls through to
     * the kind check at the end.
     */
    public final void handleCommand(Command2 command) {
        Menu menu = getActiveMenu();
        if (!Session.getInstance().handles(command)) {
            if (menu != null && command == app.homeCommand) {
                boolean direct = mode == 0 && !AppController.isLocked() && !Platform.isTouchScreen();
                if (direct) {
                    app.showPage(0);
                } else {
                    showMenu(menu);
                }
            } else if (command == app.okCommand) {
                // OK selects the dialog's choice only while the dialog is in state 0.
                if (app.dialog.state == 0) {
                    app.dialog.select(app.dialog.choice);
                }
            } else if (command == app.backCommand) {
                showMenu(menu);
            } else if (command == app.cancelCommand) {
                app.showPage(2);
            } else if (command == app.closeCommand) {
                showMenu(menu);
            } else if (command == app.helpCommand) {
                app.finish();
            } else if (command == app.nextCommand) {
                resetFocus();
            } else if (command == app.menuCommand) {
                handleSelect(getActivePiece());
            } else if (command == app.copyCommand) {
                app.fire((byte) 100, (byte) -128, getActivePiece());
            } else if (command == app.pasteCommand) {
                app.finish();
            } else if (command == app.selectCommand) {
                selectNextValue(getFocusedPiece(), 1);
            } else if (command == app.moreCommand) {
                app.more();
            } else if (command == app.moreCommand) {
                app.finish();
            } else if (command == Router.getInstance().quitCommand) {
                app.fire((byte) -126, (byte) 8, null);
            } else if (command == app.settingsCommand) {
                toggleItem();
            } else if (command == app.optionsCommand) {
                // Controls.apply returns a status: -2 and -1 show different error strings, 0
                // finishes, and anything else does nothing. optionsCommand2 below does the same
                // with argument 1.
                AppController target;
                int textId;
                switch (Controls.get().apply(getActivePiece(), 0)) {
                    case -2: {
                        target = this.app;
                        textId = 261;
                        target.showError(Strings.get(textId));
                        break;
                    }
                    case -1: {
                        target = this.app;
                        textId = 262;
                        target.showError(Strings.get(textId));
                        break;
                    }
                    case 0: {
                        app.finish();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (command == app.optionsCommand2) {
                AppController target;
                int textId;
                switch (Controls.get().apply(getActivePiece(), 1)) {
                    case -2: {
                        target = this.app;
                        textId = 261;
                        target.showError(Strings.get(textId));
                        break;
                    }
                    case -1: {
                        target = this.app;
                        textId = 262;
                        target.showError(Strings.get(textId));
                        break;
                    }
                    case 0: {
                        app.finish();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else if (command == app.openCommand) {
                app.navigate((byte) 24);
            } else if (command == app.cacheCommand) {
                // Settings come as two parallel rows, names in row 0 and values in row 1. Each
                // known name sets its cacheFlags slot to whether its value is non-empty, and the
                // whole array is saved after finishing.
                String[][] settings = getActivePiece().store.getSettings();
                for (int i = 0; i < settings[0].length; i++) {
                    if ("ext:page_cache".equals(settings[0][i])) {
                        Theme.cacheFlags[0] = !settings[1][i].equals("");
                    } else if ("ext:input_history".equals(settings[0][i])) {
                        Theme.cacheFlags[1] = !settings[1][i].equals("");
                    } else if ("ext:access_history".equals(settings[0][i])) {
                        Theme.cacheFlags[2] = !settings[1][i].equals("");
                    } else if ("ext:access_flow_rate".equals(settings[0][i])) {
                        Theme.cacheFlags[3] = !settings[1][i].equals("");
                    } else if ("ext:cookies".equals(settings[0][i])) {
                        Theme.cacheFlags[4] = !settings[1][i].equals("");
                    } else if ("ext:form_password".equals(settings[0][i])) {
                        Theme.cacheFlags[5] = !settings[1][i].equals("");
                    }
                }
                app.finish();
                AppController.instance().saveSettings(Theme.cacheFlags);
            } else if (command == app.exitCommand) {
                app.finish();
            } else if (command == app.clearCommand) {
                app.finish();
                AppController.instance().clearAll();
            } else if (command.kind != -1 && command.kind != -128) {
                app.navigate((byte) command.kind);
            }
        }
        // Repaints even when Session handled the command.
        AppController.instance().repaintNow();
    }

    /**
     * Only pannable pieces snap. The repaint is requested either way, and reaches the controller
     * only when this is the current page.
     */
    public final void toggleItem() {
        Piece piece;
        if ((piece = getActivePiece()).isPannable()) {
            piece.snap();
        }
        requestRepaint();
    }

    public final void goBack() {
        app.navigate((byte) 1);
    }

    /**
     * Finds the selected tab's slot in app.tabOrder and moves step slots from it. If tabOrder were
     * 0 to 4 with three entries and tab 2 selected, step 1 lands on 3, which is too large, so slot
     * 2 - 1 * 2 = 0 is used and selection wraps to tab 0. Step -1 from tab 0 likewise wraps to 2.
     * A selection missing from tabOrder gives tab 0.
     */
    public final void selectNextValue(Piece piece, int step) {
        Piece tabPiece = piece == null ? getFocusedPiece() : piece;
        byte targetIndex = 0;
        int length = app.tabOrder.length;
        int size = tabPiece.entries.size();
        for (int i = 0; i < length; i++) {
            if (app.tabOrder[i] != tabPiece.selectedIndex) {
                continue;
            }
            if ((targetIndex = app.tabOrder[(i + step + length) % length]) > size - 1) {
                targetIndex = app.tabOrder[i - step * (size - 1)];
            }
            break;
        }
        setValueAndRefresh(tabPiece, targetIndex);
        requestRepaint();
    }

    /**
     * Selects value, then either switches the controller to the tab that a page-tab container now
     * points at, or shows the active piece's help and refreshes the menu.
     */
    public final void setValueAndRefresh(Piece piece, int value) {
        setValue(piece, value);
        if (piece != null && piece.flags == 1 && piece.source != null && piece.selectedIndex != app.pageIndex) {
            // a tab of the open pages: its page is shown, and its tab bar keeps the keys
            int index = piece.selectedIndex;
            // The container's selection is put back to the controller's page index before
            // selectTab(index) runs.
            piece.selectedIndex = (byte) app.pageIndex;
            app.selectTab(index);
            app.currentPage().getFocusedPiece().tabMode = 1;
            return;
        }
        showHelp(getActivePiece());
        app.refreshMenu();
    }

    /**
     * Ignores null pieces, pieces without entries and values past the last entry. For swappable
     * pieces with more than five entries and a first visible tab, pendingIndex moves so the
     * selection stays within five tabOrder slots of it.
     */
    public final void setValue(Piece piece, int value) {
        if (piece == null || piece.entries == null || value > piece.entries.size() - 1) {
            return;
        }
        piece.selectedIndex = (byte) value;
        byte first;
        if ((first = piece.pendingIndex) >= 0 && piece.isSwappable() && piece.entries.size() > 5) {
            int length = app.tabOrder.length;
            int firstSlot = -1;
            int valueSlot = -1;
            for (int i = 0; i < length; i++) {
                if (app.tabOrder[i] == value) {
                    valueSlot = i;
                } else if (app.tabOrder[i] == first) {
                    firstSlot = i;
                }
                if (firstSlot != -1 && valueSlot != -1) {
                    break;
                }
            }
            // If the selection's slot comes before the window, the selection becomes the first
            // tab. If it lies more than four slots after, the window starts four slots before it.
            // For example, first at slot 2 and selection at slot 7 move the first to slot 3,
            // showing slots 3 to 7.
            if (valueSlot < firstSlot) {
                piece.pendingIndex = app.tabOrder[valueSlot];
            } else if (valueSlot - 4 > firstSlot) {
                piece.pendingIndex = app.tabOrder[valueSlot - 4];
            }
        }
        // In tab mode 1 the newly selected child piece loses its current record, so it starts with
        // nothing selected.
        app.scheduleRepaint(32);
        if (piece.tabMode == 1) {
            Piece child;
            (child = (Piece) ((Object[]) piece.entries.elementAt(piece.selectedIndex))[2]).record = null;
            child.recordIndex = -1;
        }
    }

    /**
     * helpPiece falls back to the active piece, but Widget.reset gets the argument as passed,
     * which may be null. The piece's first text is opened as a "t:slp:" page on the piece's owner
     * page, or on the current page. Returns false when the piece has no texts.
     */
    public final boolean showHelp(Piece piece) {
        Piece helpPiece = piece == null ? getActivePiece() : piece;
        Widget.reset(piece);
        if (helpPiece.texts == null || helpPiece.texts.size() == 0) {
            return false;
        }
        String url = (String) helpPiece.texts.elementAt(0);
        PageScreen page = helpPiece.owner == null ? app.currentPage() : helpPiece.owner;
        app.openPage(new StringBuffer().append("t:slp:").append(url).toString(), 0, 0, page);
        return true;
    }

    /**
     * False for modal or busy pages, for fixed pieces and while a dialog is open. piece must not
     * be null.
     */
    private boolean canAct(boolean focused) {
        boolean result = true;
        Piece piece = focused ? getFocusedPiece() : getActivePiece();
        if (mode > 0 || isBusy() || piece.isFixed() || AppController.isDialogOpen()) {
            result = false;
        }
        return result;
    }

    public final boolean canActNow() {
        return canAct(false);
    }

    /**
     * Record types 52 and 61 navigate with kinds 2 and 5. Any exception is dropped and the result
     * is always 0, so handlePiece asks for no repaint for these types.
     */
    private static int handleLinkItem(byte[] recordData) {
        try {
            if (recordData[0] == 52) {
                AppController.instance().navigate((byte) 2);
            } else if (recordData[0] == 61) {
                AppController.instance().navigate((byte) 5);
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Both methods delegate to the active piece, which must exist.
     */
    public final boolean checkText(String text) {
        return getActivePiece().checkText(text);
    }

    public final void setText(String text) {
        getActivePiece().setText(text.toCharArray());
    }

    /**
     * Draws only the active menu, only while it is visible, in the menu font. paintOverlay draws
     * the popup separately.
     */
    public final void paint(Graphics2 g) {
        Menu menu;
        if ((menu = getActiveMenu()) != null && menu.visible) {
            g.save();
            g.setFont(AppController.menuFont);
            menu.paint(g);
            g.restore();
            g.restoreClip();
        }
    }

    public final void paintOverlay(Graphics2 g) {
        if (overlayMenu != null && overlayMenu.visible) {
            g.save();
            g.setFont(AppController.menuFont);
            overlayMenu.paint(g);
            g.restore();
        }
    }

    /**
     * Nothing is scheduled after dispose, or when another page is current.
     */
    public final void requestRepaint() {
        if (app != null && app.currentPage() == this) {
            app.scheduleRepaint(2359418);
        }
    }

    /**
     * Clips and translates to the page rectangle, then draws in turn: the title when titleMode is
     * 0, the tab bar when flag 32 asks and the focused piece has help, the content when flag 256,
     * 2048 or 64 asks, and last the busy scroll bar. Always returns true.
     */
    public final boolean paintAll(Graphics2 g, int flags) {
        g.saveClip();
        g.clipRect(left, top, width, height);
        // The graphics origin saved here is restored before the scroll bar, so the translations
        // made in between do not carry past this call.
        int originX = g.translateX;
        int originY = g.translateY;
        g.translate(left, top);
        if (this.titleMode == 0) {
            AppController.drawHeader(g, titleWidth, titleHeight, getActivePiece().getTitle());
        }
        Piece piece;
        // The tab bar paints inside its own saved state. Its try swallows exceptions, and the
        // finally restores translation, clip and state either way.
        if (Util.hasFlag(flags, 32) && ((piece = getFocusedPiece()) != null && piece.hasHelp())) {
            g.save();
            g.saveClip();
            g.clipRect(0, contentTop, contentWidth, contentHeight);
            int tabTx = g.translateX;
            int tabTy = g.translateY;
            try {
                short barTop = contentTop;
                short barWidth = contentWidth;
                short barHeight = contentHeight;
                if (barWidth != 0 && barHeight != 0) {
                    // The bar background is cached in images[9] and rebuilt only when it is
                    // missing or the strip height changes.
                    if (app.images[9] == null || app.images[9].getHeight() != barHeight) {
                        int[] colors = Theme.colors;
                        Image topImage = Strings.getImage(11);
                        Image bottomImage = Strings.getImage(12);
                        int imageWidth;
                        // Width works out to the controller width: the inner max is at least eight
                        // times that width, so the min picks the width itself, for example 240.
                        Image barImage = Image.createImage(imageWidth = Math.min(Math.max(Math.max(topImage.getWidth(), bottomImage.getWidth()), AppController.instance().getWidth() << 3), AppController.instance().getWidth()), barHeight);
                        // Gradient body with two theme-colored lines along the bottom edge, then
                        // the top image tiled along the top and the bottom image along the bottom,
                        // across the full width.
                        Graphics2 imageGraphics;
                        (imageGraphics = new Graphics2(barImage.getGraphics())).fillGradient(colors, 0, 0, imageWidth, barHeight, 67, 10);
                        if (colors != null) {
                            for (int line = 0; line < 2; line++) {
                                imageGraphics.setColor(colors[line + 77]);
                                imageGraphics.drawLine(0, barHeight - 2 + line, imageWidth, barHeight - 2 + line);
                            }
                        }
                        if (topImage != null) {
                            int tileWidth = topImage.getWidth();
                            int x = 0;
                            while (true) {
                                if (x >= imageWidth) {
                                    break;
                                }
                                imageGraphics.drawImage(topImage, x, 0, 20);
                                x += tileWidth;
                            }
                        }
                        if (bottomImage != null) {
                            int bottomHeight = bottomImage.getHeight();
                            int tileWidth = bottomImage.getWidth();
                            int x = 0;
                            while (true) {
                                if (x >= imageWidth) {
                                    break;
                                }
                                imageGraphics.drawImage(bottomImage, x, barHeight - bottomHeight, 20);
                                x += tileWidth;
                            }
                        }
                        app.images[9] = barImage;
                    }
                    // The cached image is tiled across the strip width at barTop.
                    if (app.images[9] != null) {
                        int tileWidth = app.images[9].getWidth();
                        int x = 0;
                        while (true) {
                            if (x >= barWidth) {
                                break;
                            }
                            g.drawImage(app.images[9], x, barTop, 20);
                            x += tileWidth;
                        }
                    }
                    // Five slots fill the width minus a 12 pixel margin on each side, and the
                    // middle slot takes the remainder. A 240 pixel strip gives 216: four slots of
                    // 43 and a middle one of 44.
                    int iconTop = barTop + 2;
                    int tabsWidth = barWidth - 24;
                    int iconArea = barHeight - 3;
                    int tabWidth;
                    int middleWidth = (tabWidth = tabsWidth / 5) + tabsWidth % 5;
                    Image selImage;
                    // The highlight image depends on whether the strip has the keys (tabMode 1).
                    // Without that image none of the tabs are drawn.
                    if ((selImage = Strings.getImage(piece.tabMode == 1 ? 14 : 13)) != null) {
                        int selWidth = selImage.getWidth();
                        int selHeight = selImage.getHeight();
                        int count = 0;
                        if (piece.entries != null) {
                            count = piece.entries.size();
                            int x = 12;
                            // Drawing starts at x 12 with the first visible tab, pendingIndex.
                            int tab = piece.pendingIndex;
                            for (int slot = 0; slot < 5; slot++) {
                                int slotWidth = 2 == slot ? middleWidth : tabWidth;
                                int highlightWidth = Math.min(selWidth, slotWidth);
                                int selX = x + (slotWidth - highlightWidth >> 1);
                                // The selected tab's slot gets the highlight. With tab images, the
                                // image's left half is drawn from the slot's left edge and its
                                // right half anchored to the right edge, so it spans any slot
                                // width. Otherwise a theme-colored box with double edge lines is
                                // drawn.
                                if (piece.selectedIndex == tab) {
                                    int selY = barTop + barHeight - selHeight - 1;
                                    g.saveClip();
                                    if (Platform.usesTabImages()) {
                                        g.clipRect(selX, barTop, highlightWidth >> 1, barHeight);
                                        g.drawImage(selImage, selX, selY, 20);
                                        g.clipRect(selX + (highlightWidth >> 1), barTop, highlightWidth + 1 >> 1, barHeight);
                                        // In MIDP Graphics, anchor 24 is TOP|RIGHT and 20 is
                                        // TOP|LEFT.
                                        g.drawImage(selImage, selX + highlightWidth - 1, selY, 24);
                                    } else {
                                        g.clipRect(selX, barTop + 1, highlightWidth, barHeight - 2);
                                        int colorIndex;
                                        if (piece.tabMode == 1) {
                                            colorIndex = 65;
                                        } else {
                                            colorIndex = 64;
                                        }
                                        g.setColor(Theme.colors[colorIndex]);
                                        g.fillRect(selX, barTop, highlightWidth, barHeight);
                                        g.setColor(Theme.colors[62]);
                                        g.drawLine(selX, barTop, selX, barTop + barHeight - 1);
                                        g.drawLine(selX + highlightWidth - 1, barTop, selX + highlightWidth - 1, barTop + barHeight - 1);
                                        g.setColor(Theme.colors[63]);
                                        g.drawLine(selX + 1, barTop, selX + 1, barTop + barHeight - 1);
                                        g.drawLine(selX + highlightWidth - 2, barTop, selX + highlightWidth - 2, barTop + barHeight - 1);
                                    }
                                    g.restoreClip();
                                }
                                // Tabs past the entry count leave an empty slot. An icon cached
                                // under the entry's key wins over the entry's own image, and it is
                                // centered in the slot and the icon area.
                                if (tab < count) {
                                    Object[] entry;
                                    String key = (String) (entry = (Object[]) piece.entries.elementAt(tab))[0];
                                    Image icon;
                                    int iconHeight = (icon = (Image) (app.imageCache != null && app.imageCache.containsKey(key) ? app.imageCache.get(key) : entry[1])) != null ? icon.getHeight() : 0;
                                    int iconWidth = icon != null ? icon.getWidth() : 0;
                                    int iconY = iconTop + (Math.max(iconArea - iconHeight, 0) >> 1);
                                    int iconX = x + (Math.max(slotWidth - iconWidth, 0) >> 1);
                                    if (icon != null) {
                                        g.drawImage(icon, iconX, iconY, 20);
                                    }
                                }
                                // After each slot, the tab index runs odd numbers down to 1, then
                                // 0, then even numbers up. Starting at 5 gives 5, 3, 1, 0, 2;
                                // starting at 4 gives 4, 6, 8, 10, 12.
                                x += 2 == slot ? middleWidth : tabWidth;
                                // tabs are laid out alternately around the first visible one
                                tab = (tab & 1) == 1 && tab != 1 ? tab - 2 : tab == 1 ? 0 : tab + 2;
                            }
                        }
                        // With more than five tabs, arrows at both ends show that more tabs exist.
                        if (count > 5) {
                            g.setColor(Theme.colors[66]);
                            int midY = barTop + (barHeight >> 1);
                            int rightX = barWidth - 4;
                            g.fillTriangle(4, midY, 8, midY - 4, 8, midY + 4);
                            g.fillTriangle(rightX, midY, rightX - 4, midY - 4, rightX - 4, midY + 4);
                        }
                    }
                    g.fillBackground(AppController.instance().getBackgroundColor(), 0, barTop, barWidth, barHeight, 20);
                    AppController.instance().drawBar(g, 0, barTop, barWidth, barHeight);
                }
            } catch (Exception e) {
            } finally {
                g.setTranslation(tabTx, tabTy);
                g.restoreClip();
                g.restore();
            }
        }
        painting = false;
        // Content repaints only when flag 256, 2048 or 64 is set; painting records that this
        // branch ran.
        if (Util.hasFlag(flags, 256) || Util.hasFlag(flags, 2048) || Util.hasFlag(flags, 64)) {
            painting = true;
            Piece active = getActivePiece();
            try {
                g.saveClip();
                g.clipRect(0, viewTop, viewWidth, viewHeight);
                int contentTx = g.translateX;
                int contentTy = g.translateY;
                g.translate(0, viewTop);
                // The buffered path needs a non-modal page, platform buffer support and no session
                // recording. The result is also stored in AppController.needsRedraw, which later
                // decides whether the overlay is drawn.
                boolean buffered = AppController.needsRedraw = !isModalNow() && Platform.supportsBuffer() && !Session.getInstance().isRecording();
                // Animation and drag steps move the piece's positions before the dirty rects are
                // built from those positions.
                updateAnim(active);
                updateDrag(active);
                addDirtyRects(active, app.dirtyRects, flags);
                if (buffered) {
                    paintRects(g, active, app.dirtyRects);
                } else {
                    // The unbuffered path drops the off-screen buffers on non-modal pages, so
                    // paintRects allocates them anew when buffering resumes.
                    if (app.images[16] != null && !isModalNow()) {
                        app.images[16] = null;
                        app.images[17] = null;
                    }
                    // Extra clip rects are collected only for plain repaints, not for flags 64 or
                    // 2048.
                    if (!Util.hasFlag(flags, 64) && !Util.hasFlag(flags, 2048)) {
                        collectHits(active, app.dirtyRects);
                    }
                    active.paintItems(g, app.dirtyRects);
                }
                active.paintWith(g, flags);
                // The piece's overlay is drawn when flag 64 asks, or when needsRedraw was set by
                // the buffered path or by collectHits.
                if (Util.hasFlag(flags, 64) || AppController.needsRedraw) {
                    active.paintOverlay(g);
                }
                if (progressBar != null) {
                    progressBar.paint(g);
                }
                g.setTranslation(contentTx, contentTy);
                g.restoreClip();
            } catch (Throwable e) {
            } finally {
                // Each frame schedules the next one while animation is on and either the piece
                // still lags its target or its animation counter is running. This loop drives both
                // the easing in updateDrag and updateAnim.
                if (active != null && (active.currentY != active.targetY || active.currentX != active.targetX) && Theme.animate) {
                    app.scheduleRepaint(112);
                }
                if (active != null && active.animTicks != 0 && Theme.animate) {
                    active.paintCount++;
                    app.scheduleRepaint(112);
                }
                Logger.end();
            }
        }
        g.setTranslation(originX, originY);
        // Drawn after the origin is restored but still inside the page clip, which is restored
        // last.
        paintScrollBar(g);
        g.restoreClip();
        return true;
    }

    /**
     * Shows only while the page is busy, with titleStyle as the bar's value.
     */
    private void paintScrollBar(Graphics2 g) {
        if (isBusy()) {
            ScrollBar scrollBar = app.scrollBar;
            // The bar sits below the footer offset, and below the saved title height unless
            // titleMode is 2.
            int y = (app.layoutState != 2 ? app.footerOffset : 0) + (titleMode != 2 ? titleHeight : 0);
            if (app.footer != null && app.footer.state == 0) {
                y += app.footer.height();
            }
            scrollBar.setY(y);
            scrollBar.value = titleStyle;
            scrollBar.color = Theme.colors[18];
            scrollBar.paint(g);
        }
    }

    /**
     * Horizontal pieces only copy scrollOffset into drawOffset. Other pieces either run the fling
     * when dragPhase is 1, or ease currentX and currentY toward their targets.
     */
    private void updateDrag(Piece piece) {
        if (piece.isHorizontal()) {
            piece.drawOffset = piece.scrollOffset;
            return;
        }
        piece.drawOffset = piece.scrollOffset;
        if (dragPhase == 1) {
            // Time since the previous frame feeds the fling, and the frame time is updated at
            // once.
            int elapsed = (int) (System.currentTimeMillis() - AppController.lastFrameTime);
            AppController.lastFrameTime = System.currentTimeMillis();
            // dragStep returns true while that axis still has velocity, and the axis's current
            // position is then set to its target.
            if (dragStep(piece, 0, elapsed)) {
                piece.currentX = piece.targetX;
            }
            if (dragStep(piece, 1, elapsed)) {
                piece.currentY = piece.targetY;
            }
            app.scheduleRepaint(112);
            return;
        }
        // Easing: each frame moves half the remaining distance, plus a quarter when speed exceeds
        // 100, but at least minStep. With 100 pixels to go, speed 100 and minStep 6, the steps are
        // 50, 25, 12, 6 and 6, then the last pixel in one jump.
        int dy = piece.targetY - piece.currentY;
        int dx = piece.targetX - piece.currentX;
        int signY = dy < 0 ? -1 : 1;
        int signX = dx < 0 ? -1 : 1;
        short viewHeight = piece.viewHeight;
        short viewWidth = piece.viewWidth;
        int absY = Math.abs(dy);
        int absX = Math.abs(dx);
        int minStep = 6;
        // Vertical pieces use as minimum step the largest of 6 and their bounds' width and height,
        // plus 2.
        if (piece.isVertical()) {
            minStep = Math.max(Math.max(6, Math.abs(piece.boundsRight - piece.boundsLeft)), Math.abs(piece.boundsBottom - piece.boundsTop));
            minStep += 2;
        }
        int stepY = Math.max((absY >> 1) + (app.speed > 100 ? absY >> 2 : 0), minStep);
        int stepX = Math.max((absX >> 1) + (app.speed > 100 ? absX >> 2 : 0), minStep);
        int newY;
        // The position jumps straight to the target when a session is recording, when dialogState
        // is 1, when animation is off, when the distance is within minStep, or when speed exceeds
        // 200 and the distance is no more than half the view.
        if (!Session.getInstance().isRecording() && AppController.dialogState != 1 && Theme.animate && Math.abs(absY) > minStep && (app.speed <= 200 || Math.abs(absY) > viewHeight >> 1)) {
            newY = piece.currentY + stepY * signY;
        } else {
            newY = piece.targetY;
        }
        piece.currentY = newY;
        short newX;
        if (!Session.getInstance().isRecording() && AppController.dialogState != 1 && Theme.animate && Math.abs(absX) > minStep && (app.speed <= 200 || Math.abs(absX) > viewWidth >> 1)) {
            newX = (short) (piece.currentX + stepX * signX);
        } else {
            newX = piece.targetX;
        }
        piece.currentX = newX;
    }

    /**
     * Runs while animTicks is nonzero. ratio is the view width over the content width, out of 256:
     * a 120 pixel view over 480 pixels of content gives 64 and a step of (255 - 64) / 3 = 63.
     */
    private static void updateAnim(Piece piece) {
        if (piece.animTicks != 0) {
            short ratio = (short) (256 * piece.viewWidth / piece.contentWidth);
            if (Theme.animate) {
                int step = (255 - ratio) / 3;
                int alpha;
                // Tick 1 moves scrollOffset from baseOffset toward currentY by a third of the span
                // each frame, while animAlpha rises by step. It ends once animAlpha is within step
                // of 255, resetting offset, alpha, ticks and animStep.
                if (piece.animTicks == 1) {
                    if (255 - piece.animAlpha <= step) {
                        piece.scrollOffset = piece.baseOffset;
                        piece.animAlpha = (byte) ratio;
                        piece.animTicks = 0;
                        piece.animStep = 0;
                        return;
                    }
                    piece.scrollOffset += (piece.currentY - piece.baseOffset) / 3;
                    // animStep scales currentX by how far the offset has moved from baseOffset
                    // relative to the full span. Each factor is at least 1, so the division never
                    // sees zero.
                    piece.animStep = (short) (piece.currentX * Math.max(1, piece.scrollOffset - piece.baseOffset) / Math.max(1, piece.currentY - piece.baseOffset));
                    alpha = piece.animAlpha + step;
                } else {
                    // Other tick values run the other way: from ratio, alpha jumps to 255 and the
                    // offset to currentY, then both fall back until alpha is within step of ratio.
                    if (piece.animAlpha == ratio) {
                        piece.animAlpha = 255;
                        piece.scrollOffset = piece.currentY;
                    }
                    if (piece.animAlpha - ratio <= step) {
                        piece.scrollOffset = piece.baseOffset;
                        piece.animAlpha = (byte) ratio;
                        piece.animTicks = 0;
                        piece.animStep = 0;
                        return;
                    }
                    piece.scrollOffset -= (piece.currentY - piece.baseOffset) / 3;
                    piece.animStep = (short) (piece.currentX * Math.max(1, piece.scrollOffset - piece.baseOffset) / Math.max(1, piece.currentY - piece.baseOffset));
                    alpha = piece.animAlpha - step;
                }
                piece.animAlpha = (short) alpha;
                return;
            }
            // With animation off, the counter ends at 0 at once and the effect is skipped.
            piece.animTicks = (byte) ratio;
            piece.animTicks = 0;
        }
    }

    /**
     * Looks at the dirty rects plus the rects of the current record's matches. hitA is set when
     * any rect lies outside clipA, and hitB when any rect touches clipB. Each hit adds that clip
     * to the dirty list and forces needsRedraw.
     */
    private static void collectHits(Piece piece, Vector dirtyRects) {
        int hitA = 0;
        int hitB = 0;
        Vector rects = new Vector();
        Util.copy(dirtyRects, rects);
        Vector matches;
        if ((matches = piece.getMatches(piece.record, piece.recordIndex)) != null) {
            int size = matches.size();
            for (int i = 0; i < size; i++) {
                rects.addElement(((Object[]) matches.elementAt(i))[1]);
            }
        }
        int size = rects.size();
        // The scan stops as soon as both hits are found.
        for (int i = 0; i < size && (hitA == 0 || hitB == 0); i++) {
            int[] rect;
            if ((rect = (int[]) rects.elementAt(i)) != null) {
                if (AppController.clipA != null && hitA == 0 && !Util.intersects(rect[0], rect[1], rect[2], rect[3], AppController.clipA[0], AppController.clipA[1], AppController.clipA[2], AppController.clipA[3])) {
                    hitA = 1;
                }
                if (AppController.clipB != null && hitB == 0 && Util.intersects(rect[0], rect[1], rect[2], rect[3], AppController.clipB[0], AppController.clipB[1], AppController.clipB[2], AppController.clipB[3])) {
                    hitB = 1;
                }
            }
        }
        if (hitA != 0) {
            dirtyRects.addElement(AppController.clipA);
        }
        if (hitB != 0) {
            dirtyRects.addElement(AppController.clipB);
        }
        if (hitA != 0 || hitB != 0) {
            AppController.needsRedraw = true;
        }
    }

    /**
     * Inertial scroll on one axis. Velocity is in units per second, from Util.scrollDx or
     * scrollDy; time is in milliseconds, 15 when 0. Speeds are capped at 2500, with triple
     * deceleration. Example: velocity 1000 over 20 ms becomes 980, and the move is -(1000 + 980) *
     * 20 / 2000 = -19. Returns true whenever the axis was moving.
     */
    private static boolean dragStep(Piece piece, int axis, int time) {
        int[] velocities = {Util.scrollDx, Util.scrollDy};
        if (time == 0) {
            time = 15;
        }
        if (velocities[axis] != 0) {
            int positive = velocities[axis] > 0 ? 1 : 0;
            int factor = 1;
            if (Math.abs(velocities[axis]) > 2500) {
                velocities[axis] = 2500 * (velocities[axis] > 0 ? 1 : -1);
                factor = 3;
            }
            int velocity = velocities[axis] + factor * (positive != 0 ? -1 : 1) * time;
            int delta;
            // When deceleration crosses zero, the last move is velocity squared over factor times
            // 2,000,000, or one unit against the velocity's sign if that rounds to zero, and the
            // velocity stops.
            if (positive != 0 && velocity < 0 || positive == 0 && velocity > 0) {
                if ((delta = velocity * velocity / (factor * 1000000 << 1)) == 0) {
                    delta = positive != 0 ? -1 : 1;
                }
                velocity = 0;
            } else if ((delta = -(velocities[axis] + velocity) * time / 2000) == 0) {
                delta = positive != 0 ? -1 : 1;
                velocities[axis] = -2000 / time - velocity;
            }
            // A scroll that cannot move stops the fling on this axis.
            if (!piece.scrollBy(axis == 0 ? delta : 0, axis == 1 ? delta : 0)) {
                velocity = 0;
            }
            if (axis == 0) {
                Util.scrollDx = velocity;
            } else {
                Util.scrollDy = velocity;
            }
            return true;
        }
        // The phase ends only on a call that finds this axis at rest and both velocities zero.
        if (Util.scrollDx == 0 && Util.scrollDy == 0) {
            dragPhase = 0;
        }
        return false;
    }

    /**
     * Builds rects in content coordinates. Moving updates (flag 112) and horizontal pieces repaint
     * the whole view, and recording sessions supply their own rects. Otherwise vertical pieces add
     * their bounds and, for flag 256, the hover record's match rects are added.
     */
    private static void addDirtyRects(Piece piece, Vector dirtyRects, int flags) {
        boolean horizontal = piece.isHorizontal();
        int margin = 0;
        if (horizontal) {
            if (Util.hasFlag(flags, 112)) {
                dirtyRects.addElement(new int[]{piece.animStep, piece.drawOffset, piece.maxScroll(piece.viewWidth), piece.pageSize(piece.viewHeight)});
            } else {
                dirtyRects.addElement(new int[]{piece.currentX, piece.currentY, piece.viewWidth, piece.viewHeight});
            }
        } else if (Util.hasFlag(flags, 112)) {
            dirtyRects.addElement(new int[]{piece.currentX, piece.currentY, piece.viewWidth, piece.viewHeight});
        } else if (Session.getInstance().isRecording()) {
            Session.getInstance().fill(dirtyRects);
        } else {
            if (piece.isVertical()) {
                dirtyRects.addElement(piece.getBounds());
            }
            if (Util.hasFlag(flags, 256)) {
                Record hoverRecord = piece.hoverRecord;
                int hoverIndex = piece.hoverIndex;
                int count;
                if (hoverRecord != null && hoverIndex >= 0 && hoverIndex < hoverRecord.count) {
                    Vector matches;
                    if ((matches = piece.getMatches(hoverRecord, hoverIndex)) != null && matches.size() > 0) {
                        int size = matches.size();
                        for (int i = 0; i < size; i++) {
                            dirtyRects.addElement((int[]) ((Object[]) matches.elementAt(i))[1]);
                        }
                        count = size;
                    } else {
                        count = 0;
                    }
                } else {
                    count = 0;
                }
                // Hover repaints grow each rect by 2 pixels, or 3 with several matches. For
                // example, margin 2 turns {10, 20, 50, 30} into {8, 18, 54, 34}.
                margin = count > 1 ? 3 : 2;
            }
        }
        // The margin applies to every rect in the vector, including any the caller already placed
        // there. It stays 0 unless flag 256 set it.
        int size = dirtyRects.size();
        for (int i = 0; i < size; i++) {
            int[] rect = (int[]) dirtyRects.elementAt(i);
            if (!piece.isHorizontal() && !Util.hasFlag(flags, 112)) {
                rect[0] -= margin;
                rect[1] -= margin;
                rect[2] += margin << 1;
                rect[3] += margin << 1;
            }
        }
    }

    /**
     * Paints each dirty rect into an off-screen buffer the size of the view, then blits only that
     * rect onto the screen. The single-element rects vector reuses array paintRect so paintItems
     * sees one rect at a time.
     */
    private void paintRects(Graphics2 g, Piece piece, Vector dirtyRects) {
        Graphics2 screen = null;
        Vector rects = new Vector(1);
        // paintRect is reused for every dirty rect, so rects, the one-element vector, always holds
        // the current rect.
        int[] paintRect = new int[4];
        rects.addElement(paintRect);
        for (int i = 0; i < dirtyRects.size(); i++) {
            int[] rect;
            System.arraycopy(rect = (int[]) dirtyRects.elementAt(i), 0, paintRect, 0, 4);
            try {
                // A new buffer the size of the view forces a full view repaint: paintCount rises
                // and paintRect covers the whole view. The second buffer is allocated only without
                // fast copy, and allocation failures are ignored.
                if (app.images[16] == null || app.images[16].getHeight() != piece.viewHeight || app.images[16].getWidth() != piece.viewWidth) {
                    piece.paintCount++;
                    app.images[16] = null;
                    app.images[16] = Image.createImage(piece.viewWidth, piece.viewHeight);
                    paintRect[0] = piece.currentX;
                    paintRect[1] = piece.currentY;
                    paintRect[2] = piece.viewWidth;
                    paintRect[3] = piece.viewHeight;
                    int fastCopy = !Platform.isLimitedDevice() && !Platform.isLowMemory() && !Platform.isOldRuntime() && Platform.hasFastCopy() ? 1 : 0;
                    try {
                        if (fastCopy == 0) {
                            app.images[17] = Image.createImage(piece.viewWidth, piece.viewHeight);
                        }
                    } catch (Throwable e) {
                    }
                }
                // From here g draws into the buffer, while screen keeps the real graphics; they
                // are swapped back before the blit.
                screen = g;
                g = new Graphics2(app.images[16].getGraphics());
                // A new piece or a changed paintCount only records the values and keeps the dirty
                // rect. Otherwise, a scroll by less than one view on a single axis shifts the
                // buffer and repaints only the exposed strip. A diagonal move keeps the dirty
                // rect, and a jump of more than one view repaints everything.
                if (app.lastPieceHash != piece.hashCode()) {
                    app.lastPieceHash = piece.hashCode();
                    app.lastPieceCounter = piece.paintCount;
                } else if (piece.paintCount != app.lastPieceCounter) {
                    app.lastPieceCounter = piece.paintCount;
                } else if ((app.lastOrigin[0] != piece.currentX || app.lastOrigin[1] != piece.currentY) && !piece.isHorizontal()) {
                    if (Math.abs(piece.currentX - app.lastOrigin[0]) <= piece.viewWidth && Math.abs(piece.currentY - app.lastOrigin[1]) <= piece.viewHeight) {
                        // Horizontal shift: going from x 0 to 40 in a 240 pixel view moves columns
                        // 40 to 239 to 0, and only content x 240, width 40, is repainted.
                        if (app.lastOrigin[0] != piece.currentX && app.lastOrigin[1] == piece.currentY) {
                            try {
                                int shift = Math.abs(piece.currentX - app.lastOrigin[0]);
                                int direction;
                                int srcX = (direction = piece.currentX - app.lastOrigin[0] > 0 ? 1 : -1) == 1 ? shift : 0;
                                int dstX = direction == 1 ? 0 : shift;
                                int kept = piece.viewWidth - shift;
                                g.copyArea(srcX, 0, kept, piece.viewHeight, dstX, 0, WebClient.controller.images[16], WebClient.controller.images[17]);
                                paintRect[0] = piece.currentX + (direction == 1 ? kept : 0);
                                paintRect[2] = shift;
                            } catch (Throwable e) {
                            }
                        } else if (app.lastOrigin[0] == piece.currentX && app.lastOrigin[1] != piece.currentY) {
                            // Vertical shift, with 2 pixels of overlap on each side: going from y
                            // 100 to 130 in a 300 pixel view moves rows 30 to 299 up, and only
                            // content y 398, height 34, is repainted.
                            try {
                                int shift = Math.abs(piece.currentY - app.lastOrigin[1]);
                                int direction;
                                int srcY = (direction = piece.currentY - app.lastOrigin[1] > 0 ? 1 : -1) == 1 ? shift : 0;
                                int dstY = direction == 1 ? 0 : shift;
                                int kept = piece.viewHeight - shift;
                                g.copyArea(0, srcY, piece.viewWidth, kept, 0, dstY, app.images[16], app.images[17]);
                                paintRect[1] = piece.currentY + (direction == 1 ? kept : 0) - 2;
                                paintRect[3] = shift + 4;
                            } catch (Throwable e) {
                            }
                        }
                    } else {
                        paintRect[0] = piece.currentX;
                        paintRect[1] = piece.currentY;
                        paintRect[2] = piece.viewWidth;
                        paintRect[3] = piece.viewHeight;
                    }
                }
            } catch (Throwable e) {
            }
            piece.paintItems(g, rects);
            // The origin is remembered for the next frame's shift test; horizontal pieces record
            // animStep and drawOffset instead.
            if (piece.isHorizontal()) {
                app.lastOrigin[0] = piece.animStep;
                app.lastOrigin[1] = piece.drawOffset;
            } else {
                app.lastOrigin[0] = piece.currentX;
                app.lastOrigin[1] = piece.currentY;
            }
            // The blit clips to the original dirty rect, moved into view coordinates, and draws
            // the whole buffer, so only that rect reaches the screen.
            if (app.images[16] != null) {
                g = screen;
                int tx = screen.translateX;
                int ty = g.translateY;
                g.translate(Piece.getOffsetX(), Piece.getOffsetY());
                int dx = 0;
                int offsetY;
                // the buffer holds the view from currentX, currentY but for horizontal pieces
                if (!piece.isHorizontal()) {
                    dx = -piece.currentX;
                    offsetY = piece.currentY;
                } else {
                    offsetY = piece.drawOffset;
                }
                int dy = -offsetY;
                g.saveClip();
                g.clipRect(rect[0] + dx, rect[1] + dy, rect[2], rect[3]);
                g.drawImage(app.images[16], 0, 0, 20);
                g.restoreClip();
                g.setTranslation(tx, ty);
            }
        }
    }

    /**
     * Returns false only for missing arguments, and true otherwise, even when drawing threw, with
     * state restored in the finally. Type 61 shows the text panel's image when the panel has one
     * and its text is non-empty.
     */
    private static boolean paintLinkItem(Graphics2 g, int[] rect, byte[] recordData, Piece piece) {
        if (recordData != null && g != null && piece != null) {
            g.save();
            try {
                int x = rect[0];
                int y = rect[1];
                int w = rect[2];
                int h = rect[3];
                String text = null;
                Image image = null;
                if (recordData[0] == 52) {
                    image = Strings.getImage(8);
                    text = Strings.get(36);
                } else if (recordData[0] == 61) {
                    Image panelImage;
                    image = (panelImage = AppController.instance().getTextPanel().getImage()) != null && !Util.isEmpty(AppController.instance().getTextPanel().text) ? panelImage : Strings.getImage(7);
                    text = Strings.get(39);
                }
                int textX = paintLabel(g, image, x, y, w, h, Theme.colors[294]);
                g.setColor(Theme.colors[293]);
                g.setFont(piece.font);
                g.drawText(text, textX, y, w - (textX - x), h, 1, 2, "...", true, 0);
            } catch (Exception e) {
                return true;
            } finally {
                g.restore();
            }
            return true;
        }
        return false;
    }

    /**
     * Fills a box inset 1 pixel from the sides and 2 from top and bottom, draws the icon
     * vertically centered 5 pixels in, then the border. Returns where text starts: a 16 pixel icon
     * at x 10 gives 10 + 21 + 5 = 36; without an icon, x + 5.
     */
    private static int paintLabel(Graphics2 g, Image image, int x, int y, int w, int h, int color) {
        g.save();
        g.setColor(color);
        g.fillRect(x + 1, y + 2, w - 2, h - 4);
        int textX = x;
        try {
            if (image != null) {
                g.saveClip();
                g.clipRect(x, y, w, h);
                int imageY = y + (h - image.getHeight() >> 1);
                g.drawImageOver(image, AppController.instance().getBackgroundColor(), x + 5, imageY, 20);
                textX = x + (image.getWidth() + 5);
                g.restoreClip();
            }
        } catch (Exception e) {
        }
        g.drawBorder(x, y, w, h, Theme.colors, 295);
        g.restore();
        return textX + 5;
    }

    /**
     * Draws a theme gradient with a top and a bottom line in their own theme colors; graphics
     * state is saved and restored around it.
     */
    public static void paintFrame(Graphics2 graphics, int[] rect) {
        graphics.save();
        int x = rect[0];
        int y = rect[1];
        int w = rect[2];
        int h = rect[3];
        graphics.fillGradient(Theme.colors, x, y, w, h, 269, 10);
        graphics.setColor(Theme.colors[279]);
        graphics.drawLine(x, y, x + w - 1, y);
        graphics.setColor(Theme.colors[291]);
        graphics.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        graphics.restore();
    }

    private boolean isModal() {
        return mode > 0;
    }

    public final boolean isModalNow() {
        return isModal();
    }

    /**
     * Only pieces with bytes keep an origin. restoreOrigin scrolls back to it once, and an originY
     * of -1 means none is saved.
     */
    public static void saveOrigin(Piece piece) {
        if (piece == null || piece.bytes == null) {
            return;
        }
        piece.originX = piece.currentX;
        piece.originY = piece.currentY;
    }

    private static void clearOrigin(Piece piece) {
        if (piece == null || piece.bytes == null) {
            return;
        }
        piece.originY = -1;
    }

    /**
     * Restores at most once: originY goes back to -1 after the repaint.
     */
    public final void restoreOrigin(Piece piece) {
        if (piece != null && piece.originY >= 0) {
            piece.setOrigin(piece.originX, piece.originY);
            app.repaintNow();
            piece.originY = -1;
        }
    }

    /**
     * Clamps scrollOffset to the range 0 to max minus page, where max is at least one page. With
     * content 500, page 200 and offset 250, a delta of 100 stops at 300; content shorter than a
     * page pins the offset at 0. Returns whether the offset changed.
     */
    public static boolean scrollItem(Piece piece, int delta) {
        if (piece.canScroll()) {
            int oldOffset = piece.scrollOffset;
            int page = piece.pageSize(piece.viewHeight);
            int max = Math.max(piece.contentHeight, piece.pageSize(piece.viewHeight));
            piece.scrollOffset += delta;
            int limit;
            if (piece.scrollOffset > (limit = max - page)) {
                piece.scrollOffset = limit;
            } else if (piece.scrollOffset < 0) {
                piece.scrollOffset = 0;
            }
            return oldOffset != piece.scrollOffset;
        }
        return false;
    }

    /**
     * Handles tab strip keys in sub mode 0 using result flags: 4 marks the key consumed, and 1 and
     * 2 record steps of moving between the strip and the content. tabMode 1 means the strip has
     * the keys.
     */
    private void handleItemAction(int key, int[] result) {
        Piece piece = getFocusedPiece();
        if (subMode != 0) {
            return;
        }
        switch (key) {
            case -2035:
            case -2003:
            case Canvas.FIRE: {
                // FIRE and -2003 open the tab menu under the selected tab when the strip has the
                // keys and the page is idle; -2035 does nothing here.
                if (!isBusy() && piece.tabMode == 1 && key != -2035) {
                    int tabWidth = (AppController.instance().getWidth() - 24) / 5;
                    int slot = -1;
                    // slot counts the tabOrder entries from the first visible tab to the selected
                    // one. It stays -1 when the selection comes before the first visible tab in
                    // tabOrder.
                    for (int i = 0; i < this.app.tabOrder.length; i++) {
                        if (this.app.tabOrder[i] == piece.pendingIndex) {
                            slot = 0;
                        }
                        if (this.app.tabOrder[i] == piece.selectedIndex) {
                            break;
                        }
                        if (slot >= 0) {
                            slot++;
                        }
                    }
                    // x is the slot widths plus the middle width: on a 240 pixel wide screen,
                    // tabWidth 43 and middle 43 put slot 2 at 86 + 21 + 21 = 128. y is the strip's
                    // bottom edge on screen.
                    int middle = tabWidth + AppController.instance().getWidth() % 5;
                    int x = 0 + slot * tabWidth + middle / 2 + (middle > 0 ? middle >> 1 : 0);
                    int y = top + contentTop + contentHeight;
                    showMenuAt(this.app.tabMenu, x, y);
                    result[0] = Util.setFlag(result[0], 4);
                    this.app.repaintNow();
                    return;
                }
                return;
            }
            case -2034:
            case -2033:
            case Canvas.LEFT:
            case Canvas.RIGHT: {
                if (piece.tabMode == 1 && !isBusy()) {
                    // Right and -2034 step forward through tabOrder; left and -2033 step back.
                    selectNextValue(piece, key != Canvas.RIGHT && key != -2034 ? -1 : 1);
                    result[0] = Util.setFlag(result[0], 4);
                    this.app.repaintNow();
                    return;
                }
                return;
            }
            case -2032:
            case Canvas.DOWN: {
                // In the content, DOWN enters the strip only when flag 2 is already set, and then
                // consumes the key; otherwise it records flag 1 and lets the key through. From the
                // strip, DOWN leaves it, sets flag 2 and passes the key on.
                if (piece.tabMode == 0) {
                    if (Util.hasFlag(result[0], 2)) {
                        result[0] = Util.clearFlag(result[0], 2);
                        result[0] = Util.setFlag(result[0], 4);
                        piece.tabMode = 1;
                        this.app.repaintNow();
                        return;
                    }
                    result[0] = Util.setFlag(result[0], 1);
                    return;
                }
                result[0] = Util.setFlag(result[0], 2);
                piece.tabMode = 0;
                break;
            }
            case -2031:
            case Canvas.UP: {
                // In the content, UP enters the strip when flag 2 is set, and otherwise records
                // flag 1. From the strip it always consumes the key: it leaves the strip only when
                // flag 1 is set, and clears flag 2 otherwise.
                if (piece.tabMode == 0) {
                    if (Util.hasFlag(result[0], 2)) {
                        result[0] = Util.clearFlag(result[0], 2);
                        result[0] = Util.setFlag(result[0], 4);
                        piece.tabMode = 1;
                        return;
                    }
                    result[0] = Util.setFlag(result[0], 1);
                    break;
                }
                if (Util.hasFlag(result[0], 1)) {
                    result[0] = Util.setFlag(result[0], 2);
                    piece.tabMode = 0;
                    this.app.repaintNow();
                } else {
                    result[0] = Util.clearFlag(result[0], 2);
                }
                result[0] = Util.setFlag(result[0], 4);
                return;
            }
            default: {
                return;
            }
        }
        // Reached only when DOWN leaves the strip, or when UP in the content records flag 1.
        this.app.scheduleRepaint(32);
    }

    /**
     * focusIndex must point at an existing slot.
     */
    public final void selectPiece(Piece piece) {
        setPieceAt(focusIndex, piece);
    }

    public final void enterPiece(Piece piece) {
        appendPiece(piece);
    }

    /**
     * Ignores null pieces and pieces with a negative index. Drops every piece after the focus,
     * then, if the stack is full, the bottom one. On a modal page with A, B, C and focus on C, A
     * is removed, focus moves to C at index 1, and D is appended and focused at 2.
     */
    public final void appendPiece(Piece piece) {
        if (piece == null || piece.index < 0) {
            return;
        }
        piece.owner = this;
        int limit = Util.maxItems() + 1;
        if (isModal()) {
            limit = 3;
        }
        scanFrom(-1, 8, focusIndex + 1, -1, true);
        if (pieces.size() == limit) {
            scanFrom(-1, 8, 0, 1, true);
        }
        pieces.addElement(piece);
        focusPiece(pieces.size() - 1);
    }

    /**
     * For each piece from from up to end, runs steps method through 4, stopping at the first step
     * masked by ignoreMask. The focused piece is skipped at step 4, and at every step while the
     * page is busy or current. Steps 2 and 4 clear the platform cache for solid or selectable
     * pieces. Without force, a refused canRun(request) stops the whole scan and returns true.
     */
    private boolean scanFrom(int request, int method, int from, int to, boolean force) {
        boolean blocked = false;
        int end = to == -1 ? pieces.size() : to;
        int index = from;
        pieceLoop:
        while (method != 8 && index < end) {
            Piece piece = getPieceAt(index);
            int step = method;
            while (true) {
                if (piece != null && !Util.hasFlag(piece.ignoreMask, step) && (index != focusIndex || step != 4 && !isBusy() && app.currentPage() != this)) {
                    switch (step) {
                        case 2:
                            if (piece.isSolid()) {
                                Platform.clearCache();
                            }
                            break;
                        case 4:
                            if (piece.isSelectable()) {
                                Platform.clearCache();
                                piece.loadFlags |= 2;
                            }
                            break;
                        default:
                            break;
                    }
                    // blocked can only become true when force is false.
                    if (!force && (blocked = !Platform.getInstance().canRun(request))) {
                        break;
                    }
                    if (++step != 5) {
                        continue;
                    }
                }
                index++;
                continue pieceLoop;
            }
            break;
        }
        // Method 8 skips the steps and removes pieces from the end down to from, keeping the
        // focused piece. A focus left past the end moves to the last piece.
        if (method == 8) {
            for (int i = end - 1; i >= from; i--) {
                if (i != focusIndex) {
                    Piece piece;
                    if ((piece = getPieceAt(i)) != null) {
                        piece.close();
                    }
                    pieces.removeElementAt(i);
                }
            }
            if (focusIndex > pieces.size() - 1) {
                focusPiece(pieces.size() - 1);
            }
        }
        return blocked;
    }

    /**
     * Appends a header tagged with type. Its short holds the index the value will take in records,
     * read before addElement. Returns the header.
     */
    public static final byte[] addRow(Piece piece, int type, int rowWidth, int rowHeight, Object value) {
        byte[] header;
        (header = piece.allocate(2, piece.header))[0] = (byte) type;
        int size = piece.records.size();
        Piece.writeShort(header, piece.header[0], (short) size);
        piece.writeRecord((Object) header, rowWidth, rowHeight);
        piece.records.addElement(value);
        return header;
    }

    /**
     * Appends a record whose header type byte is 51 and which carries no value.
     */
    public static final void addEnd(Piece piece) {
        byte[] header;
        (header = piece.allocate(0, piece.header))[0] = 51;
        Record record;
        (record = new Record()).data = header;
        piece.appendRecord((Object) record);
    }

    /**
     * Draws one record according to its type byte, with its value fetched from records at the
     * index stored in the header. Returns whether the item counts as painted: types 55, 56 and 58
     * draw but report false, and unknown types draw nothing.
     */
    public static final boolean paintPiece(Graphics2 g, byte[] recordData, int[] rect, Piece piece) {
        int valueIndex = Record.find(recordData, commandKey, 0);
        Object item = piece.records.elementAt(valueIndex);
        boolean painted;
        switch (recordData[0]) {
            case 49: {
                KeyMap keys = KeyMap.get();
                int x = rect[0];
                int y = rect[1];
                int w = rect[2];
                int h = rect[3];
                int tabId = (Integer) item;
                Image image = Theme.getImage(59);
                // The cell for KeyMap's selected tab gets a gradient and an image chosen by the
                // source's first data byte.
                if (keys.selected == tabId) {
                    g.fillGradient(Theme.colors, x, y, w, h, 327, 8);
                    image = Theme.getImage(keys.source.getData()[0] == 49 ? 61 : 59);
                }
                int imageX = x + (w - image.getWidth() >> 1);
                int imageY = y + (h - image.getHeight() >> 1);
                g.drawImage(image, imageX, imageY, 20);
                g.fillBackground(AppController.instance().getBackgroundColor(), imageX, imageY, image.getWidth(), image.getHeight(), 20);
                painted = true;
                break;
            }
            case 50: {
                KeyMap keys = KeyMap.get();
                int x = rect[0];
                int y = rect[1];
                int w = rect[2];
                int h = rect[3];
                Object[] entry;
                // A tab title entry is an array of tab id and title. The tab marked current shows
                // a marker image; the text starts 6 pixels after that image's width and is
                // narrowed by twice the image width.
                int tabId = (Integer) (entry = (Object[]) item)[0];
                String text = (String) entry[1];
                int color = Theme.colors[325];
                if (keys.selected == tabId) {
                    g.fillGradient(Theme.colors, x, y, w, h, 327, 8);
                    color = Theme.colors[326];
                }
                Image image;
                int imageWidth = (image = Theme.getImage(62)).getWidth();
                if (tabId == keys.tabs.current) {
                    int imageY = y + (h - image.getHeight() >> 1);
                    g.drawImage(image, x, imageY, 20);
                    g.fillBackground(AppController.instance().getBackgroundColor(), x, imageY, image.getWidth(), image.getHeight(), 20);
                }
                int textX = x + (imageWidth + 6);
                g.setFont(piece.font);
                g.setColor(color);
                g.drawText(text, textX, y, w - (imageWidth << 1), h, 1, 2, "...", true, 0);
                painted = true;
                break;
            }
            case 52:
            case 61:
                painted = paintLinkItem(g, rect, recordData, piece);
                break;
            case 53:
                painted = Controls.paintControl(g, rect, piece, item);
                break;
            case 54:
                painted = Controls.get().paint(g, rect, piece, item);
                break;
            case 55:
            case 56:
                Dialogs.paint(g, piece, recordData, rect, item);
                return false;
            case 57:
                painted = FileBrowser.paintItem(g, piece, rect, item);
                break;
            case 58: {
                String text = (String) ((Object[]) item)[0];
                g.save();
                int x = rect[0];
                int y = rect[1];
                int w = rect[2];
                int h = rect[3];
                byte font = piece.font;
                g.setColor(Theme.colors[405]);
                g.fillRect(x, y, w - x, h);
                Image image = Strings.getImage(45);
                int imageX = x + 2;
                int textY = y;
                g.drawImage(image, imageX, y + 2, 20);
                if (Theme.showBadges()) {
                    Record.drawBadge(g, imageX, y + 2, 18, 123);
                }
                int textX = imageX + (image.getWidth() + 1);
                textY += 2;
                g.setFont(font);
                g.setColor(Theme.colors[404]);
                g.drawChars(text.toCharArray(), textX, textY, w, h);
                g.restore();
                painted = false;
                break;
            }
            case 59:
                painted = Widget.paintEntry(g, piece, rect, item);
                break;
            case 60:
                painted = AppController.instance().getTextPanel().paint(g, piece, recordData, rect, item);
                break;
            case 62: {
                // Entries hold record, index and label in slots 0 to 2 and the image in slot 4. A
                // record entry of type 25 that is not done shows as fetching.
                if (rect != null && g != null && item != null) {
                    String label = (String) ((Object[]) item)[2];
                    Image image = (Image) ((Object[]) item)[4];
                    Record record = (Record) ((Object[]) item)[0];
                    int index = (Integer) ((Object[]) item)[1];
                    boolean fetching = false;
                    byte[] entry;
                    if ((entry = Piece.getRecord(record, index)) != null && entry[0] == 25) {
                        fetching = !Record.isDone(entry);
                    }
                    painted = paintEntry(g, rect, image, label, fetching, piece);
                    break;
                }
                painted = false;
                break;
            }
            case 63: {
                g.save();
                int x = rect[0];
                int y = rect[1] + 2;
                int w = rect[2];
                int h = rect[3];
                Object[] row;
                // A list row is text, link and a one-element checked flag. The checkbox image
                // shows only for multiple-choice lists (flag 5).
                int[] checked = (int[]) (row = (Object[]) item)[2];
                String text = (String) row[0];
                boolean multiple;
                int indent = (multiple = piece.hasFlag(5)) ? 18 : 0;
                int imageY = y + (h - (multiple ? 18 : 0) >> 1);
                if (multiple) {
                    g.drawImage(Strings.getImage(checked[0] == 1 ? 18 : 17), x, imageY, 20);
                }
                g.setColor(Theme.colors[222]);
                g.drawText(text, x + indent + 4, y, w - indent - 6, h, 1, 2);
                g.restore();
                painted = true;
                break;
            }
            default:
                return false;
        }
        return painted;
    }

    /**
     * Returns false only for a missing rect or graphics, and true otherwise, even if drawing
     * threw. The label width leaves room for "  .." and for the state image, which is anchored
     * right at x + w - 4.
     */
    public static final boolean paintEntry(Graphics2 g, int[] rect, Image image, String label, boolean fetching, Piece piece) {
        if (rect != null && g != null) {
            g.save();
            try {
                int x = rect[0];
                int y = rect[1];
                int w = rect[2];
                int h = rect[3];
                int topColor = Theme.colors[251];
                int bottomColor = Theme.colors[252];
                Image stateImage = Strings.getImage(fetching ? 34 : 36);
                byte font = piece.font;
                int textWidth = w - Util.textWidth(font, "  ..");
                if (stateImage != null) {
                    textWidth -= stateImage.getWidth();
                }
                g.fillGradient(Theme.colors, x, y, w, h, 253, 7);
                g.setColor(topColor);
                g.drawLine(x, y, x + w - 1, y);
                g.setColor(bottomColor);
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
                g.setColor(Theme.colors[267]);
                if (label != null) {
                    int indent;
                    if (image != null) {
                        g.drawImage(image, x + 4, y + (h - image.getHeight() >> 1), 20);
                        indent = image.getWidth() + 8;
                    } else {
                        g.drawRect(x + 4, y + (h - 2 >> 1), 2, 2);
                        indent = 10;
                    }
                    g.setFont(font);
                    g.drawText(label, x + indent, y, textWidth, h, 1, 2, "...", true, 0);
                }
                if (stateImage != null) {
                    g.drawImage(stateImage, x + w - 4, y + (h - stateImage.getHeight() >> 1), 24);
                }
            } catch (Exception e) {
                return true;
            } finally {
                g.restore();
            }
            return true;
        }
        return false;
    }

    /**
     * Handles activation of one record by its type and returns the repaint kind the caller should
     * schedule, 0 for none.
     */
    public final int handlePiece(byte[] recordData, Piece piece) {
        int valueIndex = Record.find(recordData, commandKey, 0);
        Object item = piece.records.elementAt(valueIndex);
        int result = 0;
        switch (recordData[0]) {
            case 49: {
                KeyMap keys = KeyMap.get();
                // Selecting a tab resets KeyMap; closing a tab commits the change.
                AppController.instance().selectTab(((Integer) item).intValue());
                keys.reset();
                result = 2359418;
                break;
            }
            case 50: {
                KeyMap keys = KeyMap.get();
                int tabId = (Integer) ((Object[]) item)[0];
                keys.tabs.close(tabId);
                keys.commit();
                result = 2359418;
                break;
            }
            case 52:
            case 61:
                result = handleLinkItem(recordData);
                break;
            case 53:
                result = Controls.handleItem(piece, item);
                break;
            case 54:
                result = Controls.get().handle(item);
                break;
            case 58:
                Host.handle(item);
                break;
            case 60:
                result = AppController.instance().getTextPanel().handle(piece, recordData, item);
                break;
            // A type 25 entry toggles between done and pending, resetting a ready child first, and
            // is taken out of its record. If it was done, the piece's current record is selected
            // again; if not, the piece only rescrolls in place.
            case 62: {
                AppController.instance().panel.reset();
                Record record = (Record) ((Object[]) item)[0];
                int index = (Integer) ((Object[]) item)[1];
                byte[] entry;
                if ((entry = Piece.getRecord(record, index)) != null && entry[0] == 25) {
                    Record child;
                    if ((child = (Record) record.items[index]).isReady()) {
                        child.reset();
                    }
                    boolean done;
                    if (done = Record.isDone(entry)) {
                        Record.markPending(entry);
                    } else {
                        Record.markDone(entry);
                    }
                    record.remove(index);
                    piece.setFlag(0);
                    piece.setMode(0);
                    if (done) {
                        piece.store.select(piece.record, piece.recordIndex, 1);
                    } else {
                        piece.scrollBy(0, 0);
                    }
                    piece.paintCount++;
                    result = 112;
                } else {
                    result = 0;
                }
                break;
            }
            case 63: {
                // Multiple-choice lists flip the row's checked flag; other lists take the row as
                // the choice.
                if (piece.hasFlag(5)) {
                    int[] checked;
                    (checked = (int[]) ((Object[]) item)[2])[0] = checked[0] == 1 ? 0 : 1;
                    piece.paintCount++;
                    result = 256;
                } else {
                    handleSelect(piece);
                    result = 2359418;
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Builds an alert list from rows, each an array of text, link and a one-element checked flag,
     * and preselects the first checked row. Any exception abandons the list.
     */
    public static final void showList(Vector vector, int index) {
        String title = Strings.get(41);
        try {
            AppController controller = AppController.instance();
            Piece piece;
            (piece = Piece.create()).setName(title);
            piece.flags |= 8;
            Record selectedRecord = null;
            int selectedIndex = -1;
            piece.clearEntries();
            piece.beginLayout();
            piece.setIndex(index);
            for (int i = 0; i < vector.size(); i++) {
                Object[] row = (Object[]) vector.elementAt(i);
                int rowHeight = Util.fontHeight(AppController.menuFont) + 8;
                addRow(piece, 63, piece.viewWidth - 6, rowHeight, row);
                // lastRecord and count minus 1 point at the row addRow just wrote.
                if (selectedRecord == null && selectedIndex == -1 && ((int[]) row[2])[0] == 1) {
                    selectedRecord = piece.lastRecord;
                    selectedIndex = piece.lastRecord.count - 1;
                }
            }
            piece.endLayout();
            piece.finishLayout();
            piece.store.select(selectedRecord, selectedIndex, 2);
            controller.showAlert(piece, controller.menuCommand, controller.helpCommand);
            piece.activate();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * With flag 20, asks for confirmation when the picked row differs from the stored preference,
     * then returns. Otherwise the menu finishes and the choice goes to the start page, an alert
     * box or the panel (flag 6), to Controls (flag 16), or into the active piece's text.
     */
    public final void handleSelect(Piece piece) {
        AppController controller = AppController.instance();
        Vector records = piece.records;
        if (piece.hasFlag(20)) {
            int selected = piece.recordIndex;
            if (Prefs.get() != selected) {
                String[] message = new String[1];
                if (selected == 0) {
                    message[0] = Strings.get(438);
                } else {
                    message[0] = Strings.get(437);
                }
                Piece list = AppController.createList(message, Strings.get(65));
                app.showConfirm(list, null, null, Strings.get(138), (byte) -96, piece, Strings.get(139), (byte) -95, null);
                piece.clearFlag(20);
                return;
            }
        }
        app.finish();
        if (records != null && !records.isEmpty()) {
            if (piece.hasFlag(6)) {
                Object[] row;
                if ((row = (Object[]) records.elementAt(piece.recordIndex))[0].equals(Strings.get(136))) {
                    AppController.instance().showStartPage();
                    return;
                }
                if (row[0].equals(Strings.get(137))) {
                    AlertBox.show();
                    return;
                }
                AppController.instance().panel.show();
                return;
            }
            if (piece.hasFlag(16)) {
                int selected = piece.recordIndex;
                Controls.get().select(selected);
                return;
            }
            Piece active = controller.currentPage().getActivePiece();
            boolean multiple;
            // The picked row indexes become chars of the text: rows 0 and 2 checked give chars
            // with values 0 and 2. A single row with a link opens that link, resolved against the
            // active piece's base URL, instead of storing the body.
            char[] chosen = new char[(multiple = piece.hasFlag(5)) ? records.size() : 1];
            String link = null;
            if (multiple) {
                int count = 0;
                for (int i = 0; i < records.size(); i++) {
                    if (((int[]) ((Object[]) records.elementAt(i))[2])[0] == 1) {
                        chosen[count++] = (char) i;
                    }
                }
                if (multiple) {
                    char[] trimmed = new char[count];
                    System.arraycopy(chosen, 0, trimmed, 0, count);
                    chosen = trimmed;
                }
            } else {
                int selected = piece.recordIndex;
                Object[] row = (Object[]) records.elementAt(selected);
                chosen[0] = (char) selected;
                String rowLink;
                if (Util.isNotEmpty(rowLink = (String) row[1])) {
                    link = Util.resolve(active.baseUrl, rowLink);
                }
            }
            active.setText(chosen);
            if (Util.isNotEmpty(link)) {
                controller.openLink(link, 1);
                return;
            }
            active.store.setBody(active.getBody());
            return;
        }
    }

    /**
     * True when a next piece exists, or when the active piece shows an overlay without flag 18.
     */
    public final boolean isFocusBlocked() {
        if (hasNext()) {
            return true;
        }
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.overlay != null && !piece.hasFlag(18)) {
            return true;
        }
        return false;
    }

    /**
     * While the active piece has a widget and the controller is unlocked, the widget's menu field
     * is set instead of pageMenu; getActiveMenu reads from the same place.
     */
    public final void setActiveMenu(Menu menu) {
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.hasWidget() && !AppController.isLocked()) {
            piece.widget.menu = menu;
            return;
        }
        pageMenu = menu;
    }

    public final Menu getActiveMenu() {
        Piece piece;
        if ((piece = getActivePiece()) != null && piece.hasWidget() && !AppController.isLocked()) {
            return piece.widget.menu;
        }
        return pageMenu;
    }

    /**
     * Counts both the active menu and the popup.
     */
    public final boolean hasMenu() {
        Menu menu;
        if ((menu = getActiveMenu()) != null && menu.visible || overlayMenu != null && overlayMenu.visible) {
            return true;
        }
        return false;
    }

    /**
     * Uses pageMenu directly, even while a widget's menu is active.
     */
    public final void reopenMenu() {
        showMenu(pageMenu);
    }

    /**
     * Aligns the menu above the status bar, enables its items through layoutMenu and enters popup
     * state through refresh. A null menu does nothing.
     */
    public final void showMenu(Menu menu) {
        if (menu != null) {
            menu.showAligned(AppController.instance().getHeight() - app.statusBar.height());
            layoutMenu(menu);
            AppController.popupState = 1;
            if (!canOpenPopup()) {
                app.setCommands(app.okCommand, app.cancelCommand);
            }
            AppController.instance().scheduleRepaint(128);
            refresh();
        }
    }

    /**
     * Replaces the popup with menu, anchored at x, y. menu must not be null.
     */
    public final void showMenuAt(Menu menu, int x, int y) {
        overlayMenu = menu;
        overlayMenu.setAnchor(x, y);
        layoutMenu(overlayMenu);
        if (!canOpenPopup()) {
            app.refreshMenu();
            app.setCommands(app.okCommand, app.cancelCommand);
        }
        AppController.popupState = 1;
        refresh();
    }

    /**
     * Builds a menu of kind -126, whose items layoutMenu enables through Router. A pending image
     * menu gets a single item.
     */
    private static Menu buildMenu() {
        Menu menu = new Menu(-126);
        if (AppController.imageMenuPending) {
            menu.addItem(Strings.get(183), 4);
        } else {
            menu.addItem(Strings.get(294), 9);
            menu.addItem(Strings.get(338), 10);
            menu.addItem(Strings.get(183), 4);
            menu.addItem(Strings.get(69), 2);
        }
        return menu;
    }

    /**
     * The tab strip sees the press first, as -2003; a result of exactly 4 means it showed the tab
     * menu. The rest works on the controller's current page, which need not be this one.
     */
    public final void pressOk(int x, int y) {
        int[] result = {0};
        handleItemAction(-2003, result);
        if (result[0] == 4) {
            return;
        }
        PageScreen current;
        Piece piece;
        if ((piece = (current = app.currentPage()).getActivePiece()) == null || piece.isReadOnly()) {
            return;
        }
        // A pending image menu is shown once at the press point and the flag is cleared. An
        // animating base screen or widget is stopped instead of a menu being shown.
        if (AppController.imageMenuPending) {
            Menu menu = buildMenu();
            AppController.imageMenuPending = false;
            Router.getInstance().route((byte) 2, null, 4, 1024);
            openMenu(menu, piece, x, y, false);
            return;
        }
        if (current.baseScreen != null && current.baseScreen.isAnimating()) {
            current.baseScreen.stop();
            return;
        }
        if (piece.widget != null && piece.widget.isAnimating()) {
            piece.widget.stop();
            return;
        }
        // Falls back to a context menu at the focused record; when there is no target, x takes the
        // value of y.
        openMenu(null, piece, y);
    }

    public final void openMenu(Menu menu, Piece piece, int y) {
        openMenu(menu, piece, y, y, true);
    }

    /**
     * Chooses where and what to show. With a target and atFocus, x is the center of the record's
     * first match, or -1 if that match spans the screen width, and y is its bottom on screen:
     * bounds {20, 400, 100, 30}, scroll 350, top 30 and viewTop 40 give x 70 and y 150. With x and
     * y both -1, the menu is centered on screen.
     */
    private void openMenu(Menu menu, Piece piece, int x, int y, boolean atFocus) {
        boolean hasTarget = piece == null ? false : piece.hasTarget(piece.record, piece.recordIndex);
        byte[] recordData = null;
        Menu contextMenu = null;
        int menuY;
        if (hasTarget && atFocus) {
            recordData = Piece.getRecord(piece.record, piece.recordIndex);
            int[] bounds;
            x = (bounds = (int[]) ((Object[]) piece.getMatches(piece.record, piece.recordIndex).elementAt(0))[1])[2] == AppController.instance().getWidth() ? -1 : bounds[0] + (bounds[2] > 0 ? bounds[2] >> 1 : 0);
            menuY = bounds[1] - piece.currentY + top + viewTop + bounds[3];
        } else if (x == -1 && y == -1) {
            x = AppController.instance().screenWidth - dialogWidth >> 1;
            menuY = AppController.instance().getHeight() >> 1;
        } else {
            menuY = y;
        }
        if (menu != null) {
            contextMenu = menu;
        } else if (hasTarget) {
            // The record type picks the item list. Controls depend on their mode, and type 7
            // writes its record to the store and uses the image menu. Anything unmatched gets a
            // default list.
            if (recordData[0] == 17 || recordData[0] == 14 && piece.isSingle(piece.record, piece.recordIndex)) {
                AppController.fillMenu(contextMenu = new Menu(1), new int[]{28, 24, 60, 36, 30, 13, 33, 63});
            } else if (recordData[0] == 14) {
                AppController.fillMenu(contextMenu = new Menu(1), new int[]{28, 24, 30, 47, 13, 33, 5, 63});
            } else if (recordData[0] == 60) {
                AppController.fillMenu(contextMenu = new Menu(1), new int[]{28, 24});
            } else if (recordData[0] == 54) {
                int valueIndex = Record.find(recordData, commandKey, 0);
                int controlId = (Integer) piece.records.elementAt(valueIndex);
                switch (Controls.get().getMode(controlId)) {
                    case 0: {
                        AppController.fillMenu(contextMenu = new Menu(1), new int[]{82, 84, 87, 86});
                        break;
                    }
                    case 1: {
                        AppController.fillMenu(contextMenu = new Menu(1), new int[]{82, 83, 87});
                        break;
                    }
                    case 2: {
                        AppController.fillMenu(contextMenu = new Menu(1), new int[]{85});
                        break;
                    }
                    default:
                        break;
                }
            } else if (recordData[0] == 7) {
                getActivePiece().store.write(recordData);
                contextMenu = buildMenu();
            }
        }
        if (contextMenu == null) {
            AppController.fillMenu(contextMenu = new Menu(1), new int[]{23, 24, 30, 13, 33, 63});
        }
        showMenuAt(contextMenu, x, menuY);
    }

    /**
     * Marks a popup open and sets the navigation, menu and tab states to 0, the tab state only in
     * navigation modes 0 and 2. hideScreen reverses this with state 3 and schedules repaint kind
     * 2359418.
     */
    public final void refresh() {
        AppController.popupState = 1;
        if (AppController.navigationMode == 2 || AppController.navigationMode == 0) {
            app.setTabState(0);
        }
        app.setNavState(0);
        app.setMenuState(0);
        app.footer.reset();
        app.updateIndicators();
    }

    public final void hideScreen() {
        AppController.popupState = 0;
        if (AppController.navigationMode == 2 || AppController.navigationMode == 0) {
            app.setTabState(3);
        }
        app.setNavState(3);
        app.setMenuState(3);
        app.refreshMenu();
        AppController.instance().scheduleRepaint(2359418);
    }

    /**
     * Enables or disables each item according to the menu kind: through Router for -126, page
     * rules for -125, 0, 1, 3 and 4, canOpen for -122, the file browser for -121 and the widget
     * node for -120. Other kinds leave items enabled. Kinds 1 and 4 then take their labels from
     * Prefs.
     */
    private void layoutMenu(Menu menu) {
        Menu.setScreenSize(AppController.instance().getWidth(), AppController.instance().getHeight() - this.app.statusBar.height());
        Menu.showBorder = Platform.isTouchScreen();
        for (int i = 0; i < menu.items.size(); i++) {
            Object item = menu.getItem(i);
            int kind = menu.kind;
            int id = Menu.getItemId(item);
            boolean enabled = true;
            resolve:
            {
                boolean allowed;
                check:
                switch (kind) {
                    case -126:
                        allowed = Router.getInstance().isAvailable(id);
                        break;
                    case -125:
                    case 0:
                    case 1:
                    case 3:
                    case 4: {
                        boolean ok = true;
                        Piece piece;
                        // Read for every item of these kinds, so an active piece is required.
                        byte[] recordData = Piece.getRecord((piece = getActivePiece()).record, piece.recordIndex);
                        switch (id) {
                            case -127:
                            case -103:
                            case 0:
                            case 1:
                            case 5:
                            case 23:
                            case 33:
                            case 34:
                            case 38:
                            case 66:
                            case 82:
                            case 83:
                            case 84:
                            case 85:
                            case 86:
                            case 87:
                            case 98:
                            case 102:
                            case 122:
                                // The ids listed above stay enabled without any check.
                                break;
                            // Pages whose url starts with "ext:lp:" disable this item.
                            case -12:
                                if (piece.url != null && piece.url.startsWith("ext:lp:")) {
                                    ok = false;
                                }
                                break;
                            case 8:
                                if (Theme.downloads.size() > 0 && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 9:
                                if (piece.url != null && !Util.isLocalUrl(piece.url) && !Util.isEmpty(Host.paths[2])) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 11:
                                if (!isModalNow() && (piece.overlay != null || !hasNext()) && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 12:
                                if (!isModalNow() && !hasPrev() && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 13:
                            case 64:
                                if (piece.url != null && !Util.isLocalUrl(piece.url) && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 14:
                                if (!isModalNow() && piece != null && piece.source != null && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 21:
                            case 22:
                            case 24:
                            case 25:
                                // History items need more than one history entry.
                                if (app.history.size() <= 1) {
                                    ok = false;
                                }
                                break;
                            case 28: {
                                String text;
                                if ((text = piece.getSelectedText()) != null && Util.isValidText(text) && text.length() != 0) {
                                    break;
                                }
                                ok = false;
                                break;
                            }
                            case 36: {
                                if (piece != null && piece.record != null && piece.recordIndex != -1 && !isBusy()) {
                                    Vector matches;
                                    if ((matches = piece.getMatches(piece.record, piece.recordIndex)) != null && matches.size() > 0) {
                                        byte[] entry;
                                        if (Piece.isLinkType((entry = (byte[]) ((Object[]) matches.elementAt(0))[0])[0])
                                                && !piece.hasFlag(3) && Theme.previewMode != 0 && (piece.canPan() || !isBusy())
                                                || piece.record.widthAt(piece.record.indexOf(entry)) > app.screenWidth) {
                                            ok = true;
                                            break;
                                        }
                                        ok = false;
                                        break;
                                    }
                                    ok = false;
                                    break;
                                }
                                ok = false;
                                break;
                            }
                            case 47:
                                if (piece != null && piece.record != null && piece.recordIndex != -1 && recordData[0] == 14 && !isBusy()
                                        && !piece.hasFlag(14) && piece.hasTarget(piece.record, piece.recordIndex)) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 48:
                                if (piece.url != null && piece.record != null && piece.recordIndex != -1 && !Util.isLocalUrl(piece.url)
                                        && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            // Each sort, zoom and layout item is disabled while its own setting is
                            // active; for example, layout 2 disables item 77.
                            case 56:
                                if (Theme.sortMode != 2 && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 57:
                                if (Theme.sortMode != 1 && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 58:
                                if (Theme.sortMode != 0 && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 61:
                                if (Theme.previewMode != 0 && piece != null && piece.record != null && piece.recordIndex != -1 && !isBusy()
                                        && piece.hasTarget(piece.record, piece.recordIndex)) {
                                    if (Piece.getRecord(piece.record, piece.recordIndex)[0] == 14 && piece.isSingle(piece.record, piece.recordIndex)) {
                                        break;
                                    }
                                    ok = false;
                                    break;
                                }
                                // Failing the outer check disables the item at once, leaving the
                                // switch.
                                allowed = false;
                                break check;
                            case 63: {
                                String url;
                                if ((url = piece.url) != null && !Util.isSpecialUrl(url) && !isBusy()) {
                                    break;
                                }
                                ok = false;
                                break;
                            }
                            case 67:
                                if (Theme.zoomMode == 0) {
                                    ok = false;
                                }
                                break;
                            case 68:
                                if (Theme.zoomMode == 1) {
                                    ok = false;
                                }
                                break;
                            case 75:
                                if (Theme.layout == 0) {
                                    ok = false;
                                }
                                break;
                            case 76:
                                if (Theme.layout == 1) {
                                    ok = false;
                                }
                                break;
                            case 77:
                                if (Theme.layout == 2) {
                                    ok = false;
                                }
                                break;
                            case 78:
                                if (Theme.layout == 3) {
                                    ok = false;
                                }
                                break;
                            case 79:
                                if (Theme.layout == 4) {
                                    ok = false;
                                }
                                break;
                            case 89:
                                if (Session.getInstance().isAvailable() && !isBusy() && canAct(false)) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 91:
                                if (isBusy()) {
                                    ok = false;
                                }
                                break;
                            // Ids not listed need an idle page where canAct holds.
                            default:
                                if (!isBusy() && canAct(false)) {
                                    break;
                                }
                                ok = false;
                                break;
                        }
                        allowed = ok;
                        break;
                    }
                    case -122:
                        allowed = canOpen(id);
                        break;
                    case -121: {
                        boolean ok = true;
                        FileBrowser browser;
                        // baseScreen must be a FileBrowser for menus of this kind.
                        Piece piece = (browser = (FileBrowser) baseScreen).page.getActivePiece();
                        switch (id) {
                            case 0:
                            case 24:
                            case 25:
                            case 102:
                                if (piece.hasFile() && browser.isEditable()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 3:
                                if (piece.hasFile() && browser.canGoUp()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 21:
                            case 23:
                                if (piece.hasFile() && browser.hasSelectionFlag()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 103: {
                                Piece currentPiece;
                                byte[] body;
                                if ((body = (byte[]) (currentPiece = app.currentPage().getActivePiece()).getBody()) == null) {
                                    ok = false;
                                }
                                // Disabled without a body, or when the store has no entry for the
                                // cache key and body.
                                if (Store.find(currentPiece.cacheKey, body, 2) == null) {
                                    ok = false;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        allowed = ok;
                        break;
                    }
                    case -120: {
                        boolean ok = true;
                        Piece piece = getActivePiece();
                        Node node = null;
                        // A node with flag 2 counts as no node.
                        if (piece.widget instanceof Widget && (node = ((Widget) piece.widget).getNode()) != null && Util.hasFlag(node.flags, 2)) {
                            node = null;
                        }
                        switch (id) {
                            case 2:
                            case 13:
                                if (node != null && Widget.findNext(node, -1) != null) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 3:
                            case 14:
                                if (node != null && Widget.findNext(node, 1) != null) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 4:
                                if (Widget.history.size() < 2) {
                                    ok = false;
                                }
                                break;
                            case 6:
                                if (node != null && !Util.hasFlag(node.flags, 1)) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 7:
                                if (!isModalNow() && !hasPrev()) {
                                    break;
                                }
                                ok = false;
                                break;
                            case 11:
                            case 12:
                            case 15:
                                if (node == null) {
                                    ok = false;
                                }
                                break;
                            default:
                                break;
                        }
                        allowed = ok;
                        break;
                    }
                    default:
                        // Unknown kinds keep enabled true.
                        break resolve;
                }
                enabled = allowed;
            }
            Menu.setEnabled(item, enabled);
        }
        // Labels are refreshed from Prefs using each entry's id in slot 0.
        if (menu.kind == 1 || menu.kind == 4) {
            if (menu != null) {
                for (int i = 0; i < menu.items.size(); i++) {
                    Object[] entry;
                    String label = Prefs.getLabel(((int[]) (entry = (Object[]) menu.items.elementAt(i))[0])[0]);
                    entry[2] = label;
                }
            }
        }
    }

    /**
     * Hides from the root, so open submenus close too, then restores the bars. Invisible or null
     * menus are ignored.
     */
    public final void closeMenu(Menu menu) {
        if (menu != null && menu.visible) {
            Menu root;
            if ((root = menu.getRoot()) != null) {
                root.hide();
            }
            hideScreen();
        }
    }

    public final void closeMenus() {
        closeMenu(overlayMenu);
        closeMenu(getActiveMenu());
    }

    /**
     * Lays out the selected item's submenu and anchors it 2 pixels inside the parent's right edge,
     * at the item's value less 2.
     */
    private void openSubmenu(Menu menu) {
        if (menu == null) {
            return;
        }
        int selected = menu.selectedIndex;
        Menu submenu;
        if ((submenu = menu.getChild(selected)) != null) {
            layoutMenu(submenu);
            submenu.setAnchor(menu.getRight() - 2, menu.getItemValue(selected) - 2);
        }
    }

    /**
     * Arrow items scroll, disabled items are ignored and items with children open a submenu. Any
     * other item closes the menu first, then fires for tool kinds, fires with the index for kind 4
     * when the index is within the child count, or navigates by id, which is cast to byte.
     */
    private void handleMenuItem(Menu menu, Object item) {
        if (item == null) {
            return;
        }
        if (Menu.isUpArrow(item)) {
            menu.selectPrevious();
            return;
        }
        if (Menu.isDownArrow(item)) {
            menu.selectNext();
            return;
        }
        if (!Menu.isEnabled(item)) {
            return;
        }
        if (Menu.hasChildren(item)) {
            openSubmenu(menu);
            return;
        }
        int selected = menu.selectedIndex;
        closeMenu(menu);
        byte id = (byte) Menu.getItemId(item);
        switch (menu.kind) {
            case -126:
            case -124:
            case -122:
            case -121:
            case -120: {
                app.fire((byte) menu.kind, id, null);
                break;
            }
            case 4: {
                if (selected <= menu.getChildCount()) {
                    app.fire(id, (byte) selected, null);
                    break;
                }
                app.navigate(id);
                break;
            }
            default: {
                app.navigate(id);
                break;
            }
        }
        // On the main menu, one tip is shown for the first listed item picked while Prefs is off;
        // tipAllowed then stays false for this page.
        if (menu.kind == 0) {
            if (!Prefs.isOn() && tipAllowed) {
                int[] ids;
                int[] tips;
                if (Prefs.isCompact()) {
                    // ids and tips are parallel arrays: picking id 14 in compact mode shows tip
                    // string 371.
                    ids = new int[]{1, 11, 12, 14, 23, 28, 21};
                    tips = new int[]{370, 372, 373, 371, 374, 375, 376};
                } else {
                    ids = new int[]{1, 11, 12, 14, 23, 21, 4, 28, 13};
                    tips = new int[]{361, 362, 363, 364, 365, 366, 367, 368, 369};
                }
                int found = 0;
                int foundIndex = -1;
                for (int i = 0; i < ids.length; i++) {
                    if (id == ids[i]) {
                        found = 1;
                        foundIndex = i;
                        break;
                    }
                }
                if (found != 0) {
                    app.showInfo(Strings.get(tips[foundIndex]));
                    tipAllowed = false;
                }
                return;
            }
        }
    }

    /**
     * While a menu is visible, every key is consumed. Number keys pick the item at that position,
     * and the switch still runs afterwards.
     */
    public final boolean handleMenuKey(Menu menu, int key) {
        Menu child;
        if ((child = menu.findActiveMenu()) != null && child.visible) {
            if (KeyMap.isNumberKey(key)) {
                // number keys pick the item at the key's position in this order
                String order = "1234567890*#";
                if (child.kind == -125) {
                    order = "0123456789*#";
                }
                // MIDP number key codes equal their digit characters, so indexOf finds the key's
                // position: key 3 picks index 2, or index 3 for kind -125.
                int indexOf = order.indexOf(key);
                Object item;
                if ((item = child.getItem(indexOf)) != null && Menu.isEnabled(item)) {
                    child.setSelectedIndex(indexOf);
                    handleMenuItem(child, item);
                }
            }
            switch (key) {
                case -7:
                    closeMenu(menu);
                    break;
                case -6:
                case Canvas.FIRE:
                    handleMenuItem(child, child.getSelectedItem());
                    break;
                case Canvas.UP:
                    child.selectPrevious();
                    break;
                // LEFT returns to the parent menu, or closes everything at the top level. RIGHT
                // opens a submenu only when the selected item has one.
                case Canvas.LEFT:
                    if (child.hasParent()) {
                        child.hide();
                        child.parent.setActive(true);
                        break;
                    }
                    closeMenu(menu);
                    break;
                case Canvas.RIGHT:
                    if (Menu.hasChildren(child.getSelectedItem())) {
                        openSubmenu(child);
                    }
                    break;
                case Canvas.DOWN:
                    child.selectNext();
                    break;
                default:
                    break;
            }
            AppController.instance().scheduleRepaint(128);
            return true;
        }
        return false;
    }

    /**
     * Checks the touch against the active menu and its parents, innermost first. Action 0 selects
     * an enabled item, action 1 also steps on arrow items, and action 2 activates the item.
     * Returns true whenever a menu is visible.
     */
    public final boolean handleMenuTouch(Menu menu, int x, int y, int action) {
        Menu child;
        if ((child = menu.findActiveMenu()) != null && child.visible) {
            Vector chain = new Vector();
            Menu current = child;
            while (true) {
                chain.addElement(current);
                if (current.parent == null) {
                    break;
                }
                current = current.parent;
            }
            int hit = 0;
            int i = 0;
            while (i < chain.size()) {
                Menu touched;
                if (!(touched = (Menu) chain.elementAt(i)).containsPoint(x, y)) {
                    i++;
                    continue;
                }
                Object item = touched.getItemAt(x, y);
                switch (action) {
                    case 0:
                        touched.hideChildren();
                        touched.setActive(true);
                        if (!Menu.isDownArrow(item) && !Menu.isUpArrow(item) && Menu.isEnabled(item)) {
                            touched.selectItem(item);
                        }
                        break;
                    case 1:
                        touched.hideChildren();
                        touched.setActive(true);
                        if (Menu.isDownArrow(item)) {
                            touched.selectNext();
                            break;
                        }
                        if (Menu.isUpArrow(item)) {
                            touched.selectPrevious();
                            break;
                        }
                        if (Menu.isEnabled(item)) {
                            touched.selectItem(item);
                        }
                        break;
                    case 2:
                        handleMenuItem(touched, item);
                        break;
                    default:
                        break;
                }
                hit = 1;
                break;
            }
            // A miss with action 0 arms pendingClose; a miss with action 2 closes the menu only
            // when pendingClose is armed.
            if (hit == 0) {
                if (action == 0) {
                    pendingClose = true;
                }
                if (pendingClose && action == 2) {
                    closeMenu(child);
                    pendingClose = false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Enables dialog-menu items from the current Dialogs item and its status, which is -2 when
     * there is no current item. Ids not listed stay enabled.
     */
    private final boolean canOpen(int id) {
        boolean allowed = true;
        ActionItem current = Dialogs.instance.getCurrent();
        byte status = -2;
        if (current != null) {
            status = current.status;
        }
        boolean result;
        switch (id) {
            case 1:
            case 3:
                if (current == null) {
                    result = false;
                    break;
                }
                return allowed;
            case 10:
                if (current != null && status != 1 && status != 3) {
                    return allowed;
                }
                result = false;
                break;
            case 11:
                if (current != null && status != -1 && status != 0) {
                    return allowed;
                }
                result = false;
                break;
            case 13:
                if (current == null) {
                    result = false;
                    break;
                }
                return allowed;
            case 14:
                if (!Dialogs.isOpen(Dialogs.currentMode)) {
                    result = false;
                    break;
                }
                return allowed;
            case 17:
            case 18:
                if (!Dialogs.isOpen(1)) {
                    result = false;
                    break;
                }
                return allowed;
            case 32:
            case 33:
                if (current != null && status != -1 && status != 0) {
                    return allowed;
                }
                result = false;
                break;
            case 34:
                // Item 34 needs status 2 plus one of three Dialogs or platform conditions. current
                // is read only when status is 2, so it is not null there.
                if (status == 2 && (Dialogs.instance.canShow(null) || Dialogs.isBlocked(current.ownerId) || Platform.isUnrestricted())) {
                    return allowed;
                }
                result = false;
                break;
            case 63:
                // Item 63 needs Host state 1 and a running target.
                if (Host.state != 1) {
                    allowed = false;
                }
                if (!AppController.isRunning(Dialogs.instance.getTarget())) {
                    allowed = false;
                }
                return allowed;
            case 64:
                if (!isModal() && !hasPrev()) {
                    return allowed;
                }
                result = false;
                break;
            case 65:
            case 68:
                if (current == null) {
                    result = false;
                    break;
                }
                return allowed;
            default:
                return allowed;
        }
        allowed = result;
        return allowed;
    }

    /**
     * Builds a popup of kind 3, whose items layoutMenu checks with the page rules.
     */
    public static Menu buildPopup() {
        Menu menu;
        (menu = new Menu(3)).addItem(Strings.get(292), 13);
        menu.addItem(Strings.get(399), -12);
        menu.addItem(Strings.get(533), 64);
        menu.addItem(Strings.get(356), 24);
        return menu;
    }

    /**
     * Both test only the immediate neighbours of the focus; layoutMenu uses them to enable items.
     */
    public final boolean hasPrev() {
        return findFocusable(-1) != -1;
    }

    public final boolean hasNext() {
        return findFocusable(1) != -1;
    }

    /**
     * focusPiece ignores a focusIndex of -1, so then only the bounds and the panel change.
     */
    public final void refreshFocus() {
        updateBounds();
        focusPiece(focusIndex);
        app.panel.reset();
    }

    /**
     * top only moves up, to the header height, or to 0 in touch mode; outside touch mode, height
     * is stretched to the screen bottom. A header of 20 with top 30 gives top 20, and a 320 pixel
     * screen then gives height 300.
     */
    public final void updateBounds() {
        int headerHeight;
        if ((headerHeight = AppController.isTouchMode() ? 0 : app.getHeaderHeight()) < top) {
            top = (short) headerHeight;
        }
        if (!AppController.isTouchMode() && top + height != app.screenHeight) {
            height = (short) (app.screenHeight - top);
        }
    }

    /**
     * Returns a control's name when the active piece is a control, otherwise the piece's title.
     * The active piece must exist.
     */
    public final String getFocusedLabel() {
        Piece piece;
        int index;
        if ((index = Controls.indexOf(piece = getActivePiece())) != -1) {
            return Controls.get().getName(index);
        }
        return piece.getTitle();
    }

    /**
     * Captures the title size from the page width and the controller's title bar height and turns
     * the title area on. The change takes effect at the next layout and paint.
     */
    public final void saveState() {
        titleWidth = width;
        titleHeight = (short) AppController.titleBarHeight;
        if (titleMode != 0) {
            titleMode = 0;
        }
    }

    /**
     * Reports whether the mode changed.
     */
    private boolean setSubMode(int newMode) {
        if (subMode != newMode) {
            subMode = (byte) newMode;
            return true;
        }
        return false;
    }

    /**
     * These setters change the rectangle only; layout is not rerun.
     */
    public final void setLeft(int value) {
        left = (short) value;
    }

    public final void setTop(int value) {
        top = (short) value;
    }

    public final void setWidth(int value) {
        width = (short) value;
    }

    public final void setHeight(int value) {
        height = (short) value;
    }

    /**
     * Stacks the saved title (titleMode 0) and tab bar (subMode 0) above the content. viewTop
     * ends as the content's y offset, and the view height shrinks by both and by the progress bar.
     */
    public final void layout() {
        // Example: with title 20, strip 30 and height 300, both shown, the strip sits at 20 and
        // the content at viewTop 50 with viewHeight 250. A 10 pixel progress bar then leaves the
        // piece a height of 240.
        int offset = 0;
        if (titleMode == 0) {
            offset = 0 + titleHeight;
        }
        if (subMode == 0) {
            contentTop = (short) offset;
            offset += contentHeight;
        }
        viewWidth = width;
        int innerHeight = height;
        if (subMode == 0) {
            innerHeight -= contentHeight;
        }
        if (titleMode == 0) {
            innerHeight -= titleHeight;
        }
        viewHeight = (short) innerHeight;
        if (progressBar != null) {
            progressBar.reset();
            progressBar.setState(0);
            progressBar.setBounds(viewHeight - progressBar.bounds[3]);
            innerHeight -= progressBar.bounds[3];
        }
        Piece piece;
        if ((piece = getActivePiece()) != null) {
            piece.setHeight(innerHeight);
            if (piece.viewWidth != viewWidth) {
                piece.setWidth(viewWidth);
            }
        }
        viewTop = (short) offset;
        // These copies capture the geometry at this layout; later setter calls do not update them.
        gridX = left;
        gridY = top;
        gridWidth = width;
        gridHeight = height;
        gridMode = subMode;
        stripTop = contentTop;
        stripBottom = (short) (contentTop + contentHeight);
        stripWidth = contentWidth;
    }

    public final void relayout() {
        layout();
    }

    public final Menu getMenu() {
        return getActiveMenu();
    }

    public final void touchMenu(Menu menu, short x, short y, int action) {
        handleMenuTouch(menu, x, y, action);
    }

    /**
     * Returns the focused piece itself, not a tab container's active child.
     */
    public final Piece getMovingPiece() {
        return getFocusedPiece();
    }

    public final boolean isSelecting() {
        return hasMenu();
    }

    public final void shiftPiece(Piece piece, int step) {
        selectNextValue(piece, step);
    }

    public final void selectStep(Piece piece, int value) {
        setValueAndRefresh(piece, value);
    }

    /**
     * Runs pressOk at the given point.
     */
    public final void showContextMenu(int x, int y) {
        pressOk(x, y);
    }

    public final void handleKey(int key) {
        dispatchKey(key);
    }

    public static boolean scrollPiece(Piece piece, int delta) {
        return scrollItem(piece, delta);
    }

    /**
     * Only mode 2 pages have a previous page: the page before this one in the controller's list,
     * or the page at pageIndex when this one is first or not in the list.
     */
    public final PageScreen getPrevPage() {
        if (mode == 2) {
            int indexOf;
            if ((indexOf = app.pages.indexOf(this)) > 0) {
                return (PageScreen) app.pages.elementAt(indexOf - 1);
            }
            return app.pageAt(app.pageIndex);
        }
        return null;
    }
}
