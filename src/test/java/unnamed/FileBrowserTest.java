package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import BY.belsalor.lcdui.BufferTextBox;
import cn.uc.application.app.WebClient;
import support.Emulator;

/** The file browser from the page's menu, on MicroEmulator's file connections over a drive e/. */
public class FileBrowserTest {
	static File drive;
	static GameView view;

	@BeforeClass
	public static void start() throws Exception {
		File root = Emulator.fsRoot("browser");
		drive = new File(root, "e");
		// the device's file connection and its photos folder, which the root lists as a shortcut
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		System.setProperty("fileconn.dir.photos", "file:///e/photos/");
		Emulator.start(WebClient.class, root);
		view = (GameView) Emulator.await(GameView.class);
		// the rows of this small screen are shown without the on-screen keypad
		KeypadView.getInstance().stop();
	}

	static void file(String path, int bytes) throws Exception {
		File f = new File(drive, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
	}

	/** Opens the browser in the mode of main menu item id, at "/". */
	static FileBrowser open(int id) throws Exception {
		Emulator.choose(-7, WebClient.controller.mainMenu, id);
		FileBrowser b = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listed(b, null);
		// The browser reopens in the last folder used, so up to 5 steps through "..." climb to
		// "/".
		for (int i = 0; i < 5 && !"/".equals(b.path); i++) {
			enter(b, "...");
		}
		return b;
	}

	/** Waits until the browser's page shows a listing other than old. */
	static void listed(FileBrowser b, PacketWriter old) throws Exception {
		// Polls every 20 ms for up to 5 s: a new writer, still referenced, whose last entry is the
		// last row the page shows.
		for (int i = 0; i < 250; i++, Thread.sleep(20)) {
			PacketWriter w = b.host.activeWriter();
			Vector rows = b.host.piece.records;
			if (w != old && w.refCount > 0 && !rows.isEmpty() && rows.lastElement() == w.entries.lastElement()) {
				break;
			}
		}
		// The extra 100 ms and sync let painting and events after the listing run before the
		// screen is read.
		Thread.sleep(100);
		Emulator.sync();
	}

	static Vector rows(FileBrowser b) {
		Vector names = new Vector();
		Vector entries = b.host.activeWriter().entries;
		for (int i = 0; i < entries.size(); i++) {
			// Element 0 of an entry is the row's name.
			names.addElement(((Object[]) entries.elementAt(i))[0]);
		}
		return names;
	}

	/** Moves the cursor to the row named name with the down key. */
	static void select(FileBrowser b, String name) throws Exception {
		assertTrue(name, rows(b).contains(name));
		// Up to 30 presses, down or up by the side the cursor is on.
		for (int i = 0; i < 30 && b.host.activeWriter().cursor != rows(b).indexOf(name); i++) {
			Emulator.key(b.host.activeWriter().cursor < rows(b).indexOf(name) ? -2 : -1);
		}
	}

	/** Selects the row named name and opens it. */
	static void enter(FileBrowser b, String name) throws Exception {
		select(b, name);
		// Taken before the key, so listed waits for the listing the key makes.
		PacketWriter old = b.host.activeWriter();
		Emulator.key(-5);
		listed(b, old);
	}

	/** Chooses action id from the options menu, then waits for the listing it writes. */
	static void act(FileBrowser b, int id) throws Exception {
		PacketWriter old = b.host.activeWriter();
		Emulator.choose(-6, b.menu, id);
		listed(b, old);
	}

	/** The rows of the page shown now. */
	static String shown() {
		StringBuffer text = new StringBuffer();
		Vector rows = WebClient.controller.currentPage().getActivePiece().records;
		for (int i = 0; i < rows.size(); i++) {
			text.append(((Object[]) rows.elementAt(i))[0]).append('|');
		}
		return text.toString();
	}

	@Test
	public void browsesCopiesPastesRenamesShowsPropertiesAndDeletes() throws Exception {
		file("photos/p.jpg", 1);
		file("src/a.txt", 5);
		file("a.txt", 1);
		new File(drive, "dst").mkdirs();
		FileBrowser b = open(AppController.FILES);
		// The first row of "/" opens /e/photos/, the folder set by fileconn.dir.photos; the drive
		// comes last.
		assertEquals("#530", rows(b).elementAt(0));
		assertEquals("e", rows(b).lastElement());
		enter(b, "#530");
		assertEquals("/e/photos/", b.path);
		assertEquals("...", rows(b).elementAt(0));
		enter(b, "...");
		// Folders list before files.
		assertTrue(rows(b).indexOf("src") < rows(b).indexOf("a.txt"));

		enter(b, "src");
		select(b, "a.txt");
		// 23 copies the selected file; its alert is closed with OK.
		Emulator.choose(-6, b.menu, 23);
		assertEquals("#503", ((Alert) Emulator.await(Alert.class)).getString());
		Emulator.command("OK");
		enter(b, "...");
		enter(b, "dst");
		select(b, "...");
		// 3 pastes into dst; the length 5 shows the whole contents arrived.
		act(b, 3);
		assertEquals(5, new File(drive, "dst/a.txt").length());
		assertTrue(rows(b).contains("a.txt"));
		Emulator.command("OK");

		// rename: select on the rename page types the name in a text box
		select(b, "a.txt");
		Emulator.choose(-6, b.menu, 24);
		Emulator.key(-5);
		((TextBox) Emulator.await(BufferTextBox.class)).setString("b.txt");
		// The Strings.get(327) command takes the new name; -6 then renames, and listed waits for
		// the new listing.
		Emulator.command(Strings.get(327));
		PacketWriter old = b.host.activeWriter();
		Emulator.key(-6);
		listed(b, old);
		assertTrue(new File(drive, "dst/b.txt").exists());
		assertFalse(new File(drive, "dst/a.txt").exists());

		select(b, "b.txt");
		Emulator.choose(-6, b.menu, 25);
		// 25 shows properties as rows of the page; the "5 B" row carries the size.
		assertTrue(shown(), shown().contains("|#497:5 B|"));
		// -7 leaves the properties page.
		Emulator.key(-7);

		select(b, "b.txt");
		// 21 asks first; only the Strings.get(327) command on the alert deletes.
		Emulator.choose(-6, b.menu, 21);
		Emulator.await(Alert.class);
		old = b.host.activeWriter();
		Emulator.command(Strings.get(327));
		listed(b, old);
		assertFalse(new File(drive, "dst/b.txt").exists());
		assertFalse(rows(b).contains("b.txt"));

		// the last directory is where the browser opens next
		Emulator.choose(-6, b.menu, 101);
		Emulator.choose(-7, WebClient.controller.mainMenu, AppController.FILES);
		b = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listed(b, null);
		assertEquals("/e/dst/", b.path);
		Emulator.choose(-6, b.menu, 101);
	}

	@Test
	public void insertsAFileIntoThePageFieldAndChoosesADirectory() throws Exception {
		file("pick/small.txt", 10);
		file("pick/pic.jpg", 5);
		// beside a browser's page, the inserter is opened from the start page (its tab tapped) and
		// goes back to it
		PageScreen start = WebClient.controller.currentPage();
		FileBrowser other = open(AppController.FILES);
		// Tabs are (width − 24) / 5 wide from x 12; the tap hits the middle of the second tab,
		// e.g. width 240 gives tab 43 and x 76.
		int tab = (view.getWidth() - 24) / 5;
		Emulator.tap(12 + tab + tab / 2, AppController.titleBarHeight + 8);
		FileBrowser b = open(AppController.INSERT);
		enter(b, "e");
		enter(b, "pick");
		select(b, "small.txt");
		Emulator.key(-5);
		// Picking a file closes the inserter: two pages again, the start page current with the
		// path in its field.
		assertEquals(2, WebClient.controller.pages.size());
		assertSame(start, WebClient.controller.currentPage());
		assertTrue(shown(), shown().endsWith("|/e/pick/small.txt|"));
		Emulator.tap(12 + tab / 2, AppController.titleBarHeight + 8);
		Emulator.choose(-6, other.menu, 101);

		// the field's text names the type it takes: a file of another type is refused
		Emulator.choose(-7, WebClient.controller.mainMenu, AppController.INSERT);
		b = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listed(b, null);
		select(b, "pic.jpg");
		Emulator.key(-5);
		// The field kept the txt type, so a .jpg is refused and the field keeps its earlier path.
		assertEquals("#147", ((Alert) Emulator.await(Alert.class)).getString());
		Emulator.command("OK");
		assertTrue(shown(), shown().endsWith("|/e/pick/small.txt|"));

		// a field that takes files up to a size (the page engine writes its limit, here 5 bytes)
		// refuses a larger one
		((Object[]) WebClient.controller.currentPage().getActivePiece().form.values[0])[2] = new Integer(5);
		Emulator.choose(-7, WebClient.controller.mainMenu, AppController.INSERT);
		b = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listed(b, null);
		select(b, "small.txt");
		Emulator.key(-5);
		assertTrue(((Alert) Emulator.await(Alert.class)).getString().startsWith("#146"));
		Emulator.command("OK");
		assertTrue(shown(), shown().endsWith("|/e/pick/small.txt|"));

		// mode 1 chooses the directory shown
		Emulator.choose(-7, WebClient.controller.mainMenu, AppController.CHOOSE);
		b = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listed(b, null);
		// The chooser opens in /e/pick/, the folder last used.
		assertEquals("/e/pick/", b.path);
		// 100 chooses the folder shown and closes the page.
		Emulator.choose(-6, b.menu, 100);
		assertEquals(1, WebClient.controller.pages.size());
		assertTrue(shown(), shown().endsWith("|/e/pick/|"));
	}

	@Test
	public void clearKeyQuestionNoticesMenuAfterAPageKeysAndPasteIntoItsOwnFolder() throws Exception {
		file("own/o.txt", 4);
		new File(drive, "own/gone").mkdirs();
		FileBrowser b = open(AppController.FILES);
		enter(b, "e");
		enter(b, "own");
		// up on a new listing, where no row is shown selected, selects none
		Emulator.key(-1);
		assertEquals(-1, b.host.activeWriter().cursor);
		// each listing is the one shown, however soon it is made
		for (int i = 0; i < 10; i++) {
			enter(b, "...");
			assertEquals(b.path, b.host.piece.name);
			enter(b, "own");
			assertEquals(b.path, b.host.piece.name);
		}
		// '8' and '2' move the listing's cursor as down and up do
		Emulator.key('8');
		Emulator.key('8');
		Emulator.key('8');
		assertEquals(rows(b).indexOf("o.txt"), b.host.activeWriter().cursor);
		Emulator.key('2');
		assertEquals(rows(b).indexOf("gone"), b.host.activeWriter().cursor);

		// a folder that can no longer be opened: the status bar tells so
		new File(drive, "own/gone").delete();
		enter(b, "gone");
		assertEquals(Strings.get(534), WebClient.controller.statusBar.text);
		enter(b, "e");
		enter(b, "own");

		// pasting a file into its own folder is refused and leaves it whole
		select(b, "o.txt");
		// 23 copies o.txt, OK closes its alert, and 3 pastes into the same folder.
		Emulator.choose(-6, b.menu, 23);
		Emulator.command("OK");
		act(b, 3);
		// Still 4 bytes: pasting onto itself left the file whole.
		assertEquals(4, new File(drive, "own/o.txt").length());
		assertEquals(Strings.get(534), WebClient.controller.statusBar.text);

		// back from the properties page, the options menu acts on the selected row
		select(b, "o.txt");
		Emulator.choose(-6, b.menu, 25);
		// -7 leaves the properties page; 21 must then name o.txt.
		Emulator.key(-7);
		Emulator.choose(-6, b.menu, 21);
		assertEquals("#491 o.txt?", ((Alert) Emulator.await(Alert.class)).getString());
		// The Strings.get(321) command on the question keeps the file.
		Emulator.command(Strings.get(321));
		assertTrue(new File(drive, "own/o.txt").exists());

		// the clear key asks, and OK deletes in the browser still shown
		Emulator.key(-8);
		Emulator.await(Alert.class);
		PacketWriter old = b.host.activeWriter();
		Emulator.command(Strings.get(327));
		listed(b, old);
		assertFalse(new File(drive, "own/o.txt").exists());
		// Still two pages: the delete happened in the browser shown.
		assertEquals(2, WebClient.controller.pages.size());
		assertFalse(rows(b).contains("o.txt"));

		// a folder entered from the bottom of a listing longer than the page is shown from its top
		for (int i = 0; i < 12; i++) {
			// 12 folders plus "..." make a listing longer than this small screen.
			new File(drive, "long/d" + i).mkdirs();
		}
		enter(b, "...");
		enter(b, "long");
		// the rows scrolled down to are shown on the screen as the page painted them
		select(b, (String) rows(b).lastElement());
		Piece piece = b.host.piece;
		// the canvas paints frame after frame until the rows come to rest
		for (int i = 0; i < 100 && (piece.currentY == 0 || piece.currentY != piece.targetY); i++) {
			Thread.sleep(20);
		}
		Image screen = Emulator.paint();
		int w = piece.viewWidth;
		int top = b.page.top + b.page.viewTop;
		assertTrue(piece.currentY > 0);
		// the row moved to is shown above the listing's done notice, not under it
		int[] row = piece.getBounds();
		assertEquals(Strings.get(535), WebClient.controller.statusBar.text);
		// The row's bottom, moved up by the scroll, must end above the status bar.
		assertTrue(top + row[1] + row[3] - piece.currentY <= screen.getHeight() - WebClient.controller.statusBar.height());
		int[] painted = new int[w * piece.currentY];
		// The first currentY lines of images[16] must equal the screen's lines from top, pixel for
		// pixel.
		WebClient.controller.images[16].getRGB(painted, 0, w, 0, 0, w, piece.currentY);
		int[] shown = new int[w * screen.getHeight()];
		screen.getRGB(shown, 0, w, 0, 0, w, screen.getHeight());
		assertTrue(Arrays.equals(painted, Arrays.copyOfRange(shown, top * w, (top + piece.currentY) * w)));
		enter(b, (String) rows(b).lastElement());
		// A folder entered from the bottom starts its new listing scrolled to 0.
		assertEquals(0, b.host.piece.targetY);
		Emulator.choose(-6, b.menu, 101);
	}
}
