package unnamed;

/**
 * The browser's controller: here the members that the menus and the file browser use, that is the
 * current controller, the host of the screen shown, pages shown over it, alerts, confirmations and
 * soft keys.
 */
public class AppController {

	public static byte fontSize = 0;
	private static AppController controller;

	public int screenWidth;
	public int screenHeight;
	public int displayWidth;
	public int imageX = 0;
	public int lastEvent;

	/** The host of the screen shown, and the one under a page shown over it. */
	public ScreenHost host;
	private ScreenHost under;

	public Command2 leftSoftKey;
	public Command2 rightSoftKey;
	public Command2 okCommand = new Command2("", (short) -1);

	/** The alert shown: 0 none, 1 status, 2 error, 3 done, 4 saved, 5 messages, 6 confirmation. */
	public int alertKind;
	public String alertText;
	private byte[] asked;
	private boolean confirmed;
	public String link;

	public AppController(int width, int height) {
		screenWidth = displayWidth = width;
		screenHeight = height;
		controller = this;
	}

	public static AppController current() {
		return controller;
	}

	public static AppController getCurrent() {
		return controller;
	}

	public final ScreenHost getHost() {
		return host;
	}

	/** Shows writer as a page over the screen, with the two soft keys. */
	public final Page showPage(PacketWriter writer, Command2 left, Command2 right) {
		Page page = new Page(writer, left, right);
		if (under == null) {
			under = host;
		}
		host = new ScreenHost(page);
		host.sendPacket(writer);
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

	public final Command2 getSoftKey(int slot) {
		return slot == 1 ? leftSoftKey : slot == 3 ? rightSoftKey : null;
	}

	/** The page whose input field the screen fills. */
	public final Page getInputField() {
		return host.getPage();
	}

	public final void postEvent(int event) {
		lastEvent = event;
	}

	public final void paintOverlay(Graphics2 g, int x, int y, int w, int h) {
		g.setColor(Theme.colors[38]);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
	}

	private void alert(int kind, String text) {
		alertKind = kind;
		alertText = text;
	}

	public void showStatus() {
		alert(1, null);
	}

	public void showError(String text) {
		alert(2, text);
	}

	public void showDone() {
		alert(3, null);
	}

	public void showSaved() {
		alert(4, null);
	}

	public void showMessages(String[] texts) {
		alert(5, texts[0]);
	}

	/**
	 * Asks to confirm action id of menu kind: true while the question is open; once it is
	 * answered with okCommand, the action is fired again and this returns false.
	 */
	public boolean confirm(byte kind, byte id, Object arg) {
		if (confirmed) {
			confirmed = false;
			return false;
		}
		asked = new byte[] { kind, id };
		alert(6, null);
		return true;
	}

	public final void handleCommand(Command2 command) {
		if (command == okCommand && asked != null) {
			byte[] a = asked;
			asked = null;
			confirmed = true;
			dismiss();
			fire(a[0], a[1], null);
		}
	}

	/** Menu item id of menu kind chosen: the file browser's menu (-121) goes to the browser. */
	public void fire(byte kind, byte id, Object arg) {
		if (kind == -121 && host.screen instanceof FileBrowser) {
			((FileBrowser) host.screen).handleAction(id);
		}
	}

	public void openLink(String url, int mode) {
		link = url;
	}

	/** Clears the alert and closes a page shown over the screen. */
	public void dismiss() {
		alert(0, null);
		if (under != null) {
			host = under;
			under = null;
			host.refreshView();
		}
	}

	/** Closes the screen, back to the page it was opened from. */
	public void closeScreen() {
		under = null;
		host = null;
	}
}
