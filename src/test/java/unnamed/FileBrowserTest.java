package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;
import support.KitMidlet;

/** The file browser on MicroEmulator's file connections, over a drive e/ that the tests fill. */
public class FileBrowserTest {
	static File drive;
	AppController app = new AppController(176, 208);
	Page form = new Page(PacketWriter.create(), null, null);
	ScreenHost host = new ScreenHost(form);

	@BeforeClass
	public static void start() throws Exception {
		File root = Emulator.fsRoot("browser");
		drive = new File(root, "e");
		System.setProperty("microedition.io.file.FileConnection.version", "1.0");
		System.setProperty("fileconn.dir.photos", "file:///e/photos/");
		Emulator.start(KitMidlet.class, root);
	}

	static File file(String path, int bytes) throws Exception {
		File f = new File(drive, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	/** A browser in mode whose form page has an input field with text and size limit. */
	FileBrowser open(int mode, String text, int limit) throws Exception {
		app.host = host;
		form.writer.beginForm();
		form.writer.addField(0, "f", text, 0, 1, limit, 0, 0);
		FileBrowser b = new FileBrowser(app, host, mode, 0);
		b.reloadCurrent(null);
		await(null);
		return b;
	}

	/** Waits for a listing other than old to be written out. */
	PacketWriter await(PacketWriter old) throws InterruptedException {
		for (int i = 0; i < 250; i++, Thread.sleep(20)) {
			PacketWriter w = host.activeWriter();
			if (w != null && w != old && w.refCount > 0) {
				return w;
			}
		}
		fail("no listing");
		return null;
	}

	Vector rows() {
		Vector names = new Vector();
		Vector entries = host.activeWriter().entries;
		for (int i = 0; i < entries.size(); i++) {
			names.addElement(((Object[]) entries.elementAt(i))[0]);
		}
		return names;
	}

	void pick(String name) {
		host.activeWriter().cursor = rows().indexOf(name);
		assertTrue(name, host.activeWriter().cursor >= 0);
	}

	/** Picks the row named name and presses select; returns the listing it opens. */
	PacketWriter enter(FileBrowser b, String name) throws Exception {
		PacketWriter old = host.activeWriter();
		pick(name);
		b.handleKey(8, new int[1]);
		return await(old);
	}

	@Test
	public void listsFoldersFirstEntersAndLeaves() throws Exception {
		new File(drive, "zdir/inner").mkdirs();
		file("afile.txt", 3);
		FileBrowser.lastDirectory = "/";
		FileBrowser b = open(0, "", -1);
		assertEquals("/", b.path);
		assertEquals("#530", rows().elementAt(0));
		assertEquals("e", rows().lastElement());

		enter(b, "e");
		assertEquals("/e/", b.path);
		Vector rows = rows();
		assertEquals("...", rows.elementAt(0));
		assertTrue(rows.indexOf("zdir") < rows.indexOf("afile.txt"));
		enter(b, "zdir");
		assertEquals("/e/zdir/", b.path);
		assertTrue(rows().contains("inner"));
		enter(b, "...");
		assertEquals("/e/", b.path);

		host.optionsMenu.showAt(0, 0);
		b.handleKey(-1, new int[1]); // up wraps to the menu's last item, 101
		b.handleKey(8, new int[1]);
		assertFalse(host.optionsMenu.visible);
		assertEquals("/e/", FileBrowser.lastDirectory);
		assertEquals("/e/", new FileBrowser(app, host, 0, 0).path);
	}

	@Test
	public void copiesPastesRenamesShowsPropertiesAndDeletes() throws Exception {
		file("src/a.txt", 5);
		new File(drive, "dst").mkdirs();
		FileBrowser.lastDirectory = "/e/src/";
		FileBrowser b = open(0, "", -1);
		pick("a.txt");
		b.handleAction((byte) 23);
		enter(b, "...");
		enter(b, "dst");
		PacketWriter old = host.activeWriter();
		b.handleAction((byte) 3);
		await(old);
		assertEquals(5, new File(drive, "dst/a.txt").length());
		assertTrue(rows().contains("a.txt"));

		pick("a.txt");
		b.handleAction((byte) 24);
		assertEquals("ext:fls-rename", app.getHost().activeWriter().type);
		app.getHost().getPage().setText("b.txt");
		old = host.activeWriter();
		b.handleCommand(app.getSoftKey(1));
		await(old);
		assertTrue(new File(drive, "dst/b.txt").exists());
		assertFalse(new File(drive, "dst/a.txt").exists());

		pick("b.txt");
		b.handleAction((byte) 25);
		Vector props = app.getHost().activeWriter().rows;
		assertEquals("b.txt", ((Vector) props.elementAt(0)).elementAt(1));
		assertEquals("/e/dst/", ((Vector) props.elementAt(1)).elementAt(1));
		assertEquals("5 B", ((Vector) props.elementAt(2)).elementAt(1));
		b.handleCommand(app.getSoftKey(3));
		assertEquals(host, app.getHost());

		pick("b.txt");
		b.handleAction((byte) 21);
		assertTrue(new File(drive, "dst/b.txt").exists());
		old = host.activeWriter();
		app.handleCommand(app.okCommand);
		await(old);
		assertFalse(new File(drive, "dst/b.txt").exists());
		assertFalse(rows().contains("b.txt"));
	}

	@Test
	public void modeOnePicksADirectory() throws Exception {
		new File(drive, "pick").mkdirs();
		Dialogs.phoneDirectory = "/";
		FileBrowser b = open(1, "", -1);
		enter(b, "e");
		enter(b, "pick");
		b.handleAction((byte) 100);
		assertEquals("/e/pick/", form.writer.currentText());
		assertEquals("/e/pick/", Dialogs.phoneDirectory);
	}

	@Test
	public void modeTwoChecksSizeAndTypeThenInserts() throws Exception {
		file("ins/big.txt", 20);
		file("ins/pic.jpg", 5);
		file("ins/small.txt", 10);
		Dialogs.phoneDirectory = "/e/ins/";
		FileBrowser b = open(2, "old.txt", 10);
		pick("big.txt");
		b.handleKey(8, new int[1]);
		assertEquals(5, app.alertKind);
		assertEquals("#146" + "10 B", app.alertText);
		pick("pic.jpg");
		b.handleKey(8, new int[1]);
		assertEquals("#147", app.alertText);
		assertEquals("old.txt", form.writer.currentText());
		pick("small.txt");
		b.handleKey(8, new int[1]);
		assertEquals("/e/ins/small.txt", form.writer.currentText());
	}
}
