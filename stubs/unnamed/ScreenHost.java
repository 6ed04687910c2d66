package unnamed;

/**
 * Plain stand-in for the page engine's host of a screen, which is not part of this program. It
 * shows one packet at a time (the active writer), the page it serves, the screen shown in it and
 * that screen's options menu, moves the cursor over the rows, and hands menu choices and other
 * commands to the controller.
 */
public class ScreenHost {

	/** Offset of the entry index in a row's record bytes. */
	public static int entryIndexOffset = 1;

	public BaseScreen screen;
	/** The piece of a page that shows the active writer's rows, or null. */
	public Piece piece;
	public Menu optionsMenu;
	private final Page page;
	private PacketWriter writer;
	private Menu popup;

	public ScreenHost(Page page) {
		this.page = page;
	}

	/** Adds a list row: item goes to the entries, a record {type, index, height} to the rows. */
	public static void writeItem(PacketWriter w, int type, int width, int height, Object[] item) {
		w.entries.addElement(item);
		int index = w.entries.size() - 1;
		w.records.add(new byte[] { (byte) type, (byte) (index >> 8), (byte) index, (byte) height });
	}

	public Page getPage() {
		return page;
	}

	public void sendPacket(PacketWriter w) {
		writer = w;
	}

	public PacketWriter activeWriter() {
		return writer;
	}

	/**
	 * Shows the screen's soft keys and options menu, when this host is the one shown: a screen with
	 * an options menu has the command that shows it on the left soft key.
	 */
	public void refreshView() {
		if (screen != null && AppController.instance().getHost() == this) {
			optionsMenu = screen.menu;
			AppController.instance().leftSoftKey = screen.menu != null ? screen.command : screen.leftSoftKey;
			AppController.instance().rightSoftKey = screen.rightSoftKey;
		}
		if (piece != null && writer != null && AppController.instance().getHost() == this) {
			// the piece shows the packet's title too (the file browser's path)
			piece.setName(writer.title);
			piece.clearEntries();
			piece.beginLayout();
			for (int i = 0; i < writer.records.size; i++) {
				byte[] row = Piece.getRecord(writer.records, i);
				PageScreen.addRow(piece, row[0], piece.viewWidth, row[3], writer.entries.elementAt(Record.findIndex(row, entryIndexOffset, 0)));
			}
			// a page of texts (a form, properties) shows each of its rows as one row of text
			for (int i = 0; writer.records.size == 0 && i < writer.lines.count; i++) {
				PageScreen.addRow(piece, 63, piece.viewWidth, piece.rowHeight, new Object[] { writer.lines.get(i), null, new int[] { 0 } });
			}
			piece.endLayout();
			// the view stays within the rows laid out, all of them painted anew
			piece.setOrigin(piece.targetX, piece.targetY);
			piece.paintCount++;
			// the page's focus is the writer's cursor
			piece.store.select(piece.lastRecord, writer.cursor, 0);
			AppController.instance().repaintNow();
		}
	}

	public Menu activeMenu() {
		return popup;
	}

	public void hideMenu(Menu menu) {
		menu.hide();
		if (menu == popup) {
			popup = null;
		}
	}

	public void closeMenu() {
		if (popup != null) {
			hideMenu(popup);
		}
		if (optionsMenu != null && optionsMenu.visible) {
			optionsMenu.hide();
		}
	}

	/** Up and down move in the menu; select hides it and fires the chosen item. */
	public void handleMenuKey(Menu menu, int key) {
		if (key == -1) {
			menu.selectPrevious();
		} else if (key == -2) {
			menu.selectNext();
		} else if (key == -5 || key == 8) {
			Object item = menu.getSelectedItem();
			hideMenu(menu);
			if (item != null) {
				AppController.instance().fire((byte) menu.kind, (byte) Menu.getItemId(item), null);
			}
		}
	}

	/** Up and down (the keys, the page's UP 1 and DOWN 6, or '2' -2031 and '8' -2032) move the cursor over the rows. */
	public void handleKey(int key, int[] cursor) {
		boolean up = key == -1 || key == 1 || key == -2031;
		if (writer != null && (up || key == -2 || key == 6 || key == -2032) && writer.records.size > 0) {
			if (piece != null) {
				piece.moveSelection(up ? -1 : 1, 0, cursor);
				// the cursor is the row that the page shows focused
				writer.cursor = piece.recordIndex;
			} else {
				int next = writer.cursor + (up ? -1 : 1);
				// up with no row selected selects none, as the page's focus does
				writer.cursor = Math.max(Math.min(writer.cursor, 0), Math.min(writer.records.size - 1, next));
			}
		}
	}

	/** The screen's options command shows its options menu as the page's menu; other commands go to the controller. */
	public void dispatchCommand(Command2 command) {
		if (screen != null && command == screen.command && optionsMenu != null) {
			AppController.instance().currentPage().showMenu(optionsMenu);
			return;
		}
		AppController.instance().handleCommand(command);
	}
}
