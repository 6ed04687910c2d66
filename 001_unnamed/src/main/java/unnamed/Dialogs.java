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

	public final Vector paths = new Vector();
	private final AppController app;

	public Dialogs(AppController app) {
		this.app = app;
	}

	/** Opens the file at path as a page, leaving the browser. */
	public void select(String path, FileBrowser browser) {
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
			paths.setElementAt(path.substring(0, path.lastIndexOf('/') + 1) + name, i);
		}
	}
}
