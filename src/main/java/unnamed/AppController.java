package unnamed;

import cn.uc.application.app.WebClient;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import BY.belsalor.file.MIDhawk;
import BY.belsalor.lcdui.BufferTextBox;

/**
 * The browser's controller: its pages (tabs), history, commands and soft keys, menus and the
 * repaint requests of the canvas; the host of the screen shown, pages shown over it, alerts and
 * confirmations.
 */
public class AppController implements CommandListener {

    /**
     * Main menu ids of find in page and of the file browser in its modes 0 (browse), 1 (choose a
     * directory) and 2 (insert a file into a field): plain ones, the code names none.
     */
    public static final byte FIND = 40;
    public static final byte FILES = 41;
    public static final byte CHOOSE = 42;
    public static final byte INSERT = 43;
    /** Main menu id of the submenu that lists the shortcut keys' bindings. */
    public static final byte KEYS = 45;
    /** Tab menu id that closes the page of the selected tab: a plain one, the code names none. */
    public static final byte CLOSE = 46;

    public static byte fontSize = 0;
    public static int titleBarHeight = 20;
    public static byte menuFont = -1;
    public static boolean locked = false;
    public static boolean touchMode = false;
    public static boolean lockChanged = false;
    public static boolean repaintPending = false;
    public static boolean needsRedraw = false;
    public static boolean imageMenuPending = false;
    public static long lastFrameTime = 0L;
    public static int dialogState = 0;
    public static int popupState = 0;
    public static int navigationMode = 0;
    public static int[] clipA = null;
    public static int[] clipB = null;

    public int screenWidth;
    public int screenHeight;
    public int displayWidth;
    public int imageX = 0;
    public int lastEvent;

    /** The host of the screen shown, and the one under a page shown over it. */
    public ScreenHost host;
    private ScreenHost under;
    /** The page whose input field the text box edits; null while it takes the find query. */
    private Page field;

    private byte[] asked;
    private boolean confirmed;
    /** The kinds that the yes and no answers of showConfirm carry out, and the piece asked about. */
    private byte[] answers;
    private Piece confirmPiece;
    public String link;
    public int repaintFlags = 0;
    public int speed = 50;
    public int layoutState = 0;
    public short footerOffset = 0;
    public int tabState;
    public int navState;
    public int menuState;
    public int current = 0;
    public int lastPieceHash = 0;
    public int lastPieceCounter = 0;
    public int[] lastOrigin = new int[2];
    /** Tab slots: odd tabs leftward, even tabs rightward from tab 0. */
    public byte[] tabOrder = {9, 7, 5, 3, 1, 0, 2, 4, 6, 8};
    public Image[] images = new Image[18];
    public Hashtable imageCache = new Hashtable();
    public Vector dirtyRects = new Vector();
    public Vector pages = new Vector();
    public int pageIndex = 0;
    public Vector history = new Vector();
    public ScrollBar scrollBar = new ScrollBar();
    public StatusBar statusBar = new StatusBar();
    public StatusBar footer = new StatusBar();
    public TextPanel panel = new TextPanel();
    public AlertBox dialog = new AlertBox();
    public Menu mainMenu = new Menu(0);
    public Menu tabMenu = new Menu(4);

    public Command2 leftSoftKey;
    public Command2 rightSoftKey;
    public Command2 homeCommand = command();
    public Command2 okCommand = command();
    public Command2 backCommand = command();
    public Command2 cancelCommand = command();
    public Command2 closeCommand = command();
    public Command2 helpCommand = command();
    public Command2 nextCommand = command();
    public Command2 menuCommand = command();
    public Command2 copyCommand = command();
    public Command2 pasteCommand = command();
    public Command2 selectCommand = command();
    public Command2 moreCommand = command();
    public Command2 settingsCommand = command();
    public Command2 optionsCommand = command();
    public Command2 optionsCommand2 = command();
    public Command2 openCommand = command();
    public Command2 cacheCommand = command();
    public Command2 exitCommand = command();
    public Command2 clearCommand = command();

    public AppController(int width, int height) {
        screenWidth = displayWidth = width;
        screenHeight = height;
        WebClient.controller = this;
        // the tab bar's height: its 16 px icons and their margins
        PageScreen.defaultHeight = 24;
        // the items that the main menu's tips name
        fillMenu(mainMenu, new int[] {1, 11, 12, 14, 23, 21, 4, 28, 13});
        fillMenu(mainMenu, new int[] {FIND, FILES, CHOOSE, INSERT});
        Menu keys = mainMenu.addSubMenu(Strings.get(KEYS), KEYS);
        // its rows are numbered from "0.", the order in which number keys pick the rows of kind -125
        keys.kind = -125;
        KeyMap.writeBindings(keys);
        fillMenu(tabMenu, new int[] {CLOSE});
    }

    private static Command2 command() {
        // Every command made here has an empty label, so handleCommand tells them apart by
        // identity (==).
        return new Command2("", (short) -1);
    }

    public static AppController instance() {
        return WebClient.controller;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isTouchMode() {
        return touchMode;
    }

    public static boolean isDialogOpen() {
        return instance().dialog.state == 0;
    }

    public static boolean hasOpenMenu() {
        // Before the first page is added, currentPage is null and no menu counts as open.
        PageScreen page = instance().currentPage();
        return page != null && page.hasMenu();
    }

    public static boolean isRunning(Object target) {
        return target != null;
    }

    public static void fillMenu(Menu menu, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            menu.addItem(Strings.get(ids[i]), ids[i]);
        }
    }

    public static Piece createList(String[] lines, String title) {
        Piece piece = Piece.create();
        piece.setName(title);
        piece.texts = new Vector();
        for (int i = 0; i < lines.length; i++) {
            piece.texts.addElement(lines[i]);
        }
        return piece;
    }

    public static void drawHeader(Graphics2 g, int width, int height, String title) {
        g.setColor(Theme.colors[0]);
        g.fillRect(0, 0, width, height);
        if (title != null) {
            g.setColor(Theme.colors[1]);
            g.drawText(title, 2, 0, width - 4, height, 1, 2);
        }
    }

    public final int getWidth() {
        return screenWidth;
    }

    public final int getHeight() {
        return screenHeight;
    }

    public final int getHeaderHeight() {
        return titleBarHeight;
    }

    public final int getBackgroundColor() {
        return Theme.colors[0];
    }

    public final void drawBar(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(Theme.colors[62]);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
    }

    public final void paintOverlay(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(Theme.colors[38]);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
        g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
    }

    public final TextPanel getTextPanel() {
        return panel;
    }

    public final PageScreen currentPage() {
        return pageAt(pageIndex);
    }

    public final PageScreen pageAt(int index) {
        // An index out of range gives null instead of throwing, and the callers check for it.
        return index >= 0 && index < pages.size() ? (PageScreen) pages.elementAt(index) : null;
    }

    /**
     * Shows page index, its soft keys and menu state, with the host of its screen (the file
     * browser's) unless a page is shown over that; the canvas lays it out. With several pages
     * open, its tab bar lists them.
     */
    public final void showPage(int index) {
        PageScreen page = pageAt(index);
        if (page == null) {
            return;
        }
        pageIndex = index;
        current = index;
        // the notices are those of the screen shown before
        statusBar.text = null;
        // While a page is shown over the screen, host stays that page's host; otherwise it follows
        // the new page's base screen, and is null for a page without one.
        if (under == null) {
            host = page.baseScreen != null ? page.baseScreen.host : null;
        }
        showTabs(page);
        if (GameView.getInstance() != null) {
            GameView.getInstance().layoutPage(page);
        }
        refreshMenu();
        scheduleRepaint(2359418);
    }

    /** What page shows: the content under its tab bar, or its focused piece. */
    private static Piece content(PageScreen page) {
        Piece piece = page.getFocusedPiece();
        // A tab bar (flags 1) is unwrapped to the content it was built over, so a bar is never
        // wrapped in another bar.
        return piece != null && piece.flags == 1 && piece.source != null ? piece.source : piece;
    }

    /**
     * With several pages open, the focused piece of page (the current one) is its tab bar: a tab
     * container (flags 1) over its content (source), whose entries are the open pages' contents,
     * its own selected; the first visible tab (pendingIndex) is the leftmost of five slots of
     * tabOrder that show it. With one page open, the content again.
     */
    private void showTabs(PageScreen page) {
        Piece own = content(page);
        if (own == null) {
            return;
        }
        Piece bar = own;
        // Only with more than one page open does the content take keys through a tab bar.
        own.keyTarget = pages.size() > 1;
        if (own.keyTarget) {
            // The bar already focused is reused, so showing a page again does not stack a new
            // piece on each call.
            bar = page.getFocusedPiece() != own ? page.getFocusedPiece() : Piece.create();
            bar.flags = 1;
            bar.source = own;
            bar.entries = new Vector();
            for (int i = 0; i < pages.size(); i++) {
                Piece piece = content(pageAt(i));
                // a tab shows the icon cached for its page's address; the code names no icon of
                // its own for a page's tab
                bar.entries.addElement(new Object[] {piece != null && piece.url != null ? piece.url : "", null, piece});
            }
            bar.selectedIndex = (byte) pageIndex;
            int first = 0;
            int slot = 0;
            // Walking down leaves first at the lowest slot holding an open tab, and slot at the
            // current tab's slot.
            for (int i = tabOrder.length - 1; i >= 0; i--) {
                if (tabOrder[i] < pages.size()) {
                    first = i;
                }
                if (tabOrder[i] == pageIndex) {
                    slot = i;
                }
            }
            // With 3 pages, first is slot 4; for tab 2, at slot 6, max(4, 2) is 4, so the first
            // visible tab is tabOrder[4], tab 1. With 10 pages and tab 8 at slot 9, max(0, 5)
            // gives tab 0.
            bar.pendingIndex = tabOrder[Math.max(first, slot - 4)];
        }
        // A new bar replaces the focused piece; a reused one is only refocused, so it picks up the
        // entries set above.
        if (page.getFocusedPiece() != bar) {
            page.setPieceAt(page.focusIndex, bar);
        } else {
            page.focusPiece(page.focusIndex);
        }
    }

    public final void selectTab(int index) {
        showPage(index);
    }

    public final void close(int index) {
        PageScreen page = pageAt(index);
        // The last open page is never closed.
        if (page != null && pages.size() > 1) {
            pages.removeElementAt(index);
            page.dispose();
            // pageIndex is not moved by the removal, so it is clamped: with 3 pages, closing index
            // 2 shows index 1.
            showPage(Math.min(pageIndex, pages.size() - 1));
        }
    }

    public final Command2 getSoftKey(int slot) {
        // Slot 1 is the left soft key and slot 3 the right; any other slot has none.
        return slot == 1 ? leftSoftKey : slot == 3 ? rightSoftKey : null;
    }

    public final void setCommands(Command2 left, Command2 right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    /** The soft keys follow the current page unless one of its menus is open. */
    public final void refreshMenu() {
        PageScreen page = currentPage();
        // While one of the page's menus is open, the soft keys stay the menu's.
        if (page != null && !page.hasMenu()) {
            setCommands(page.getLeftCommand(), page.getRightCommand());
        }
    }

    public final void handleCommand(Command2 command) {
        // asked is cleared and confirmed set before fire, so the confirm call inside the fired
        // action returns false and the action runs instead of asking again.
        if (command == okCommand && asked != null) {
            byte[] action = asked;
            asked = null;
            confirmed = true;
            dismiss();
            fire(action[0], action[1], null);
        } else if (command == okCommand && dialog.state == 0) {
            dialog.select(dialog.choice);
        } else if (command == cancelCommand) {
            // Cancel closes the box without a choice, so chosen keeps its earlier value.
            dialog.state = 1;
        }
        scheduleRepaint(2359418);
    }

    /**
     * Going back (goBack's 1, and 24) drops the current history entry and opens the one before it;
     * 102, the code that a long press first offers the tab bar, opens the context menu; 120, the
     * '#' key, makes the next key a prefixed one; 13 and 64, which the menus offer only for a
     * page at a server's url, are requests of that url to the server; -96 is the yes of a
     * confirmation, selecting again in the piece asked about.
     * Nothing in the code tells what kinds 2, 4, 5, 11, 12, 14, 21, 22, 23, 28, 30, 31, 33, 34,
     * 36, 44, 45, 47, 53, 60, 61, 62, 63, 82 to 87, 89, 122, 123, 124, -12, -13, -100 and -95 (the
     * no of a confirmation) do: they are left.
     */
    public void navigate(byte kind) {
        PageScreen shown = currentPage();
        // Going back needs the current entry and one before it. openLink then finds that url
        // already last and does not add it again, so the history shrinks by one.
        if ((kind == 24 || kind == 1) && history.size() > 1) {
            history.removeElementAt(history.size() - 1);
            openLink((String) history.lastElement(), 0);
        } else if (kind == 102 && shown != null) {
            shown.pressOk(-1, -1);
        } else if (kind == 120) {
            KeyMap.setPrefix(true);
        } else if ((kind == 13 || kind == 64) && shown != null && shown.getActivePiece().url != null) {
            Router.getInstance().route(kind, shown.getActivePiece().url, 0, 0);
        } else if (kind == -96 && confirmPiece != null && shown != null) {
            shown.handleSelect(confirmPiece);
        } else if (kind == FIND) {
            // With field null, commandAction treats the text typed (up to 64 characters) as a find
            // query.
            edit(null, Strings.get(444), "", 64);
        } else if (kind >= FILES && kind <= INSERT) {
            // the page's file field, which the chosen directory (mode 1) or file (mode 2) fills: the
            // page's piece keeps it, and its last row shows it
            Piece piece = currentPage().getActivePiece();
            // The file field is added only once, and only for modes 1 and 2; browsing fills no
            // field.
            if (kind != FILES && piece.form == null) {
                piece.beginForm();
                piece.addField(0, "file", "", fontSize, 1, -1, 0, 0);
                PageScreen.addRow(piece, 63, piece.viewWidth, piece.rowHeight, new Object[] {"", null, new int[] {0}});
                piece.endLayout();
            }
            host = new ScreenHost(new Page(piece, null, null));
            FileBrowser browser = new FileBrowser(this, host, kind - FILES, 0);
            // the page's soft keys are the browser's: its options menu and select
            PageScreen page = new PageScreen(this, (byte) 0, browser.command, browser.rightSoftKey);
            browser.page = page;
            page.appendPiece(host.piece = Piece.create());
            // showPage takes host from the page's base screen, so the browser is set on the page
            // before the page is shown.
            page.setBaseScreen(browser);
            pages.addElement(page);
            showPage(pages.size() - 1);
            // The listing is loaded only after the page is shown, once host and page are in place.
            browser.reloadCurrent(null);
        }
        scheduleRepaint(2359418);
    }

    /** Types text in a BufferTextBox: the input field of page, or with page null the find query. */
    public final void edit(Page page, String title, String text, int size) {
        // The target is recorded before the box is shown, so commandAction knows where the text
        // goes.
        field = page;
        MIDhawk.Souvik(answered(new BufferTextBox(title, text, size, TextField.ANY)));
    }

    /** Gives screen the OK and back commands, whose answer comes to commandAction. */
    private Displayable answered(Displayable screen) {
        screen.addCommand(new Command(Strings.get(327), Command.OK, 1));
        screen.addCommand(new Command(Strings.get(321), Command.BACK, 1));
        screen.setCommandListener(this);
        return screen;
    }

    /** Select on a page shown over the screen edits its input field; false when it has none. */
    public final boolean editField() {
        // Only a page shown over the screen (under set) can be edited, and only when its writer
        // has a current text.
        String text = under != null ? host.activeWriter().currentText() : null;
        if (text != null) {
            edit(host.getPage(), host.activeWriter().title, text, 512);
        }
        return text != null;
    }

    /**
     * The text typed: OK writes it to the field edited, or finds the query in the current page;
     * either command goes back to the page.
     */
    public void commandAction(Command command, Displayable box) {
        GameView view = GameView.getInstance();
        if (box instanceof Alert) {
            // The canvas is shown again before any action is carried out, so a screen that the
            // action shows replaces the canvas rather than the alert.
            MIDhawk.Souvik(view);
            // answers means a question from showConfirm: OK carries out yesKind and any other
            // command noKind. answers is cleared first, so a confirmation started by that action
            // is not dropped.
            if (answers != null) {
                byte kind = answers[command.getCommandType() == Command.OK ? 0 : 1];
                answers = null;
                navigate(kind);
                return;
            }
            if (command.getCommandType() == Command.OK) {
                handleCommand(okCommand);
            } else {
                // Back on a confirm question drops the action, so it is never fired.
                asked = null;
            }
            return;
        }
        if (command.getCommandType() == Command.OK && field != null) {
            field.setText(((TextBox) box).getString());
        } else if (command.getCommandType() == Command.OK) {
            // Each query builds a new highlighter over the current page's active piece.
            view.finder = new SearchHighlighter(currentPage().getActivePiece());
            view.finder.show();
            view.finder.search(((TextBox) box).getString());
        }
        // field is cleared after either command, so the next box is a find query unless edit sets
        // a field again.
        field = null;
        MIDhawk.Souvik(view);
    }

    /**
     * Menu item id of menu kind chosen: the file browser's menu (-121) goes to the browser; the
     * menu whose items the router enables (-126, also the router's quit command) goes to the
     * router. The tab menu's first item comes as its own id in kind, with id 0. Nothing in the
     * code tells what the picks of menus -124, -122 and -120 or the copy command (100, -128) do:
     * they are left.
     */
    public void fire(byte kind, byte id, Object arg) {
        if (kind == -121 && host != null && host.screen instanceof FileBrowser) {
            ((FileBrowser) host.screen).handleAction(id);
        } else if (kind == -126) {
            Router.getInstance().route(kind, arg, id, 0);
        }
        // the tab menu's close: the page of the selected tab, which is the page shown; the start
        // page, the only one with the main menu, stays
        if (kind == CLOSE && pageIndex > 0) {
            close(pageIndex);
        }
        scheduleRepaint(2359418);
    }

    /** Opens url: it becomes the newest history entry and is requested of the server. */
    public void openLink(String url, int mode) {
        // A url equal to the newest entry is not added again, so reopening the same page leaves a
        // single entry.
        if (history.isEmpty() || !url.equals(history.lastElement())) {
            history.addElement(url);
        }
        Router.getInstance().route((byte) 0, url, mode, 0);
        link = url;
        PageScreen page = currentPage();
        if (page != null && page.getActivePiece() != null) {
            // The url is kept on the active piece, where the tab bar's entries and the server
            // requests of kinds 13 and 64 read it.
            page.getActivePiece().url = url;
        }
    }

    public void openPage(String url, int mode, int flags, PageScreen page) {
        openLink(url, mode);
    }

    public final void finish() {
        dialog.state = 1;
        PageScreen page = currentPage();
        if (page != null) {
            page.closeMenus();
        }
    }

    /** Nothing in the code tells what the more command does: left. */
    public void more() {
    }

    public void showError(String text) {
        alert(2, text);
    }

    /** A tip is shown as the messages are, over the canvas. */
    public void showInfo(String text) {
        showMessages(new String[] {text});
    }

    public void showStartPage() {
        showPage(0);
    }

    public void showAlert(Piece piece, Command2 left, Command2 right) {
        dialog.show(piece.getTitle());
    }

    /** Asks the question of list's text; OK carries out yesKind, back noKind. */
    public void showConfirm(Piece list, Object a, Object b, String yes, byte yesKind, Piece piece, String no, byte noKind, Object c) {
        answers = new byte[] {yesKind, noKind};
        confirmPiece = piece;
        alert(6, (String) list.texts.elementAt(0));
    }

    /** The flags stay in Theme.cacheFlags, where the caller set them: nothing reads them back from storage. */
    public void saveSettings(boolean[] flags) {
    }

    public void clearAll() {
        history.removeAllElements();
    }

    public final void setTabState(int state) {
        tabState = state;
    }

    public final void setNavState(int state) {
        navState = state;
    }

    public final void setMenuState(int state) {
        menuState = state;
    }

    public final void updateIndicators() {
        scheduleRepaint(4096);
    }

    /** Lays the current page out anew and drops the buffers of the old layout. */
    public final void release() {
        if (currentPage() != null) {
            currentPage().layout();
        }
        images[9] = null;
        images[16] = null;
        images[17] = null;
    }

    public final void scheduleRepaint(int flags) {
        // Flags are OR'd in, so requests add up until flushRepaint hands them on.
        repaintFlags |= flags;
        repaintPending = true;
    }

    public final void postEvent(int flags) {
        lastEvent = flags;
        scheduleRepaint(flags);
    }

    public final void repaintNow() {
        repaintPending = true;
        flushRepaint();
    }

    /** Hands pending repaints to the canvas. */
    public final void flushRepaint() {
        if (repaintPending && GameView.getInstance() != null) {
            GameView.getInstance().repaint();
        }
        // The pending flag is cleared even without a canvas, so requests made before the canvas
        // exists are dropped.
        repaintPending = false;
    }

    public final ScreenHost getHost() {
        return host;
    }

    /** Shows writer as a page over the screen, with the two soft keys. */
    public final Page showPage(PacketWriter writer, Command2 left, Command2 right) {
        Page page = new Page(writer, left, right);
        // under keeps only the first host, so dismiss returns to the screen itself, not to a page
        // shown over another page.
        if (under == null) {
            under = host;
        }
        host = new ScreenHost(page);
        // it is shown in the piece of the screen under it
        host.piece = under != null ? under.piece : null;
        host.sendPacket(writer);
        host.refreshView();
        leftSoftKey = left;
        rightSoftKey = right;
        return page;
    }

    /** Leaves the menu for the screen. */
    public final void back() {
        if (host != null) {
            host.closeMenu();
        }
    }

    public final int getImageX() {
        return imageX;
    }

    /** The page whose input field the screen fills. */
    public final Page getInputField() {
        return host.getPage();
    }

    /**
     * Shows an alert: 0 none, 1 status, 2 error, 3 done, 4 saved, 5 messages, 6 confirmation.
     * Status, done and saved are notices in the status bar; done (after each listing) leaves a
     * notice given since the listing started.
     */
    private void alert(int kind, String text) {
        GameView view = GameView.getInstance();
        // && binds tighter than ||: status (1) and saved (4) always replace the notice, done (3)
        // only when the status bar is empty.
        if (kind == 1 || kind == 4 || kind == 3 && statusBar.text == null) {
            setNotice(text);
            scheduleRepaint(4096);
        } else if ((kind == 2 || kind == 5 || kind == 6) && view != null) {
            // errors, messages and confirmations are shown over the canvas; a confirmation waits
            // for OK or back
            Alert box = new Alert(null, text, null, kind == 2 ? AlertType.ERROR : kind == 6 ? AlertType.CONFIRMATION : AlertType.INFO);
            // Only a confirmation waits and carries the OK and back commands; the other alerts
            // keep their default timeout.
            if (kind == 6) {
                box.setTimeout(Alert.FOREVER);
                answered(box);
            }
            MIDhawk.d.setCurrent(box, view);
        }
    }

    /** Shows text in the status bar, none if null; the page is laid out above a notice shown. */
    public final void setNotice(String text) {
        // changed is true only when the bar goes from empty to shown or back; a new text in a
        // shown bar keeps the layout.
        boolean changed = statusBar.text == null != (text == null);
        statusBar.text = text;
        if (changed && GameView.getInstance() != null && currentPage() != null) {
            GameView.getInstance().layoutPage(currentPage());
        }
    }

    // the notices' texts: plain ids after the highest the code names, which names none for them
    public void showStatus() {
        alert(1, Strings.get(534));
    }

    public void showDone() {
        alert(3, Strings.get(535));
    }

    public void showSaved() {
        alert(4, Strings.get(536));
    }

    public void showMessages(String[] texts) {
        alert(5, texts[0]);
    }

    /**
     * Asks to confirm action id of menu kind, arg being the question: true while it is open; once
     * it is answered with okCommand, the action is fired again and this returns false.
     */
    public boolean confirm(byte kind, byte id, Object arg) {
        // The first call asks and returns true; after OK, handleCommand fires the action again and
        // this call returns false once, resetting confirmed.
        if (confirmed) {
            confirmed = false;
            return false;
        }
        asked = new byte[] { kind, id };
        alert(6, (String) arg);
        return true;
    }

    /** Clears the alert and closes a page shown over the screen. */
    public void dismiss() {
        alert(0, null);
        // A page shown over the screen is dropped, and the screen under it is shown again.
        if (under != null) {
            host = under;
            under = null;
            host.refreshView();
        }
    }

    /**
     * Closes the screen and its notices, back to the page it was opened from, whose field shows its
     * text: the start page, the only one with the main menu, which stays open beside the screen's.
     */
    public void closeScreen() {
        // under and host are cleared first, so the showPage inside close takes host from the page
        // it then shows.
        under = null;
        host = null;
        setNotice(null);
        if (currentPage() != null && currentPage().baseScreen != null) {
            // With the screen's page as the only one open, close does nothing, and the start page
            // is then shown without it being closed.
            close(pageIndex);
            showStartPage();
            Piece piece = currentPage().getActivePiece();
            // The last row is the one added with the file field, and its first cell is the text
            // that row shows.
            if (piece.form != null) {
                ((Object[]) piece.records.lastElement())[0] = piece.currentText();
            }
        }
    }
}
