package BY.belsalor.file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import BY.belsalor.lcdui.BufferTextBox;
import cn.uc.application.app.WebClient;
import support.Emulator;
import unnamed.AppController;
import unnamed.GameView;
import unnamed.Menu;

/** The program started on a device whose drive e/ holds the given files. */
public class Kit {
	static File drive;
	public static GameView view;

	/** Starts the program on a new file system root with an empty drive e/. */
	public static void start(String test) throws Exception {
		File root = Emulator.fsRoot(test);
		drive = new File(root, "e");
		Emulator.start(WebClient.class, root);
		view = (GameView) Emulator.await(GameView.class);
	}

	/** Holds '#' on the program's canvas, longer than it takes to open the file manager, and opens drive e/. */
	static FileManager open() throws Exception {
		// The repeat before awaiting keeps '#' held, so the list must open during the press, not
		// on the release; the later repeat and release must leave it shown.
		Emulator.access().keyPressed(Canvas.KEY_POUND);
		Emulator.access().keyRepeated(Canvas.KEY_POUND);
		FileManager fm = view.aa;
		assertSame(fm.list, Emulator.await(fm.list));
		Emulator.access().keyRepeated(Canvas.KEY_POUND);
		Emulator.access().keyReleased(Canvas.KEY_POUND);
		assertSame(fm.list, Emulator.current());
		// The manager opens on the list of drives; picking e/ makes e/ the current folder.
		pick(fm.list, "e/");
		return fm;
	}

	/** Moves the highlight down to the row named name and presses select. */
	static void pick(Style_ListUI list, String name) throws Exception {
		Emulator.paint();
		// Down wraps at the end, so at most size() presses visit every row once before giving up.
		for (int i = 0; i < list.size() && !name.equals(list.getString(list.getSelectedIndex())); i++) {
			Emulator.key(-2);
		}
		// Fails with name as the message when no row has that name.
		assertTrue(name, name.equals(list.getString(list.getSelectedIndex())));
		Emulator.key(-5);
	}

	/** Opens the text box of the find query from the page's main menu. */
	public static BufferTextBox find() throws Exception {
		Menu menu = WebClient.controller.mainMenu;
		// The right soft key opens the page's main menu.
		Emulator.key(-7);
		// Gives up after 12 presses; FIND must lie within that many rows.
		for (int i = 0; i < 12 && Menu.getItemId(menu.getSelectedItem()) != AppController.FIND; i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
		return (BufferTextBox) Emulator.await(BufferTextBox.class);
	}

	/** The texts that painting the current screen draws. */
	static Vector texts() throws Exception {
		final Vector texts = new Vector();
		Displayable d = Emulator.current();
		J2SEMutableImage img = new J2SEMutableImage(d.getWidth(), d.getHeight());
		Graphics2D g = (Graphics2D) img.getImage().getGraphics();
		g.setClip(0, 0, d.getWidth(), d.getHeight());
		// Only strings passed to drawString are collected; the paint goes to an off-screen image,
		// leaving the display as it is.
		Emulator.access().paint(new J2SEDisplayGraphics(g, img) {
			public void drawString(String s, int x, int y, int anchor) {
				texts.addElement(s);
				super.drawString(s, x, y, anchor);
			}
		});
		return texts;
	}

	/**
	 * Writes data to path under drive e/, replacing any file there; start must have run first.
	 */
	static File write(String path, byte[] data) throws IOException {
		File f = new File(drive, path);
		// Creates missing folders, so a nested path like docs/inner/a.txt works on an empty drive.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}
}
