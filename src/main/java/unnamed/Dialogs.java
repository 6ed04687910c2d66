package unnamed;

import java.util.Vector;

/**
 * The file dialogs' state: the folders last chosen on the phone and on the memory card (where the
 * browser starts), the clipboard of file paths the browser handed on, and opening a chosen file.
 */
public final class Dialogs {

	public static String phoneDirectory = "/";
	public static String cardDirectory = "/";

	/** Paths of the files chosen, deleted or renamed in the browser, newest first. */
	public static final Dialogs clipboard = new Dialogs(null);

	/**
	 * remember moves a repeated path to the front instead of adding it twice, so each path is held
	 * once.
	 */
	public final Vector paths = new Vector();
	private final AppController app;

	public Dialogs(AppController app) {
		this.app = app;
	}

	/** Opens the file at path as a page, leaving the browser. */
	public void select(String path, FileBrowser browser) {
		// app must be non-null for openLink below; clipboard and instance are built without one.
		clipboard.remember(path);
		browser.rememberAndClose();
		app.openLink(Util.concat("file://", Util.encode(path)), 0);
	}

	public void remember(String path) {
		paths.removeElement(path);
		paths.insertElementAt(path, 0);
	}

	/** The path kept for the file at path now names the file's new name. */
	public void rename(String path, String name) {
		int i = paths.indexOf(path);
		if (i >= 0) {
			// Keeps everything up to the last '/': "/a/b.txt" renamed to "c.txt" gives "/a/c.txt".
			// A path without '/' becomes just name.
			paths.setElementAt(path.substring(0, path.lastIndexOf('/') + 1) + name, i);
		}
	}

	public static Dialogs instance = new Dialogs(null);
	public static int currentMode = 0;
	public static int openModes = 0;
	public Vector items = new Vector();
	public int selected = -1;

	public final ActionItem getCurrent() {
		// selected -1 or past the end gives null.
		return selected >= 0 && selected < items.size() ? (ActionItem) items.elementAt(selected) : null;
	}

	public final Object getTarget() {
		return getCurrent();
	}

	public final boolean canShow(Object item) {
		return item != null;
	}

	public static boolean isOpen(int mode) {
		// One bit per mode, so mode must be 0 to 31.
		return (openModes & 1 << mode) != 0;
	}

	public static boolean isBlocked(int ownerId) {
		return ownerId < 0;
	}

	public static void paint(Graphics2 g, Piece piece, byte[] data, int[] rect, Object item) {
		g.setColor(Theme.colors[222]);
		g.drawText(String.valueOf(item), rect[0], rect[1], rect[2], rect[3], 1, 2);
	}
}
