/*
 * Starts the program once on a fresh file-system root and checks it from its first screen. The
 * controller and the canvas singleton exist, with an active piece on the first page. A full paint
 * covers every pixel. A long '#' opens the file manager, and "Отмена" returns. A find query from
 * the page menu leaves a finder on the canvas. Opened from the main menu in each of its three
 * modes, the file browser adds one page and leaves by its menu's item 101.
 */
package cn.uc.application.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

import BY.belsalor.file.FileManager;
import BY.belsalor.lcdui.BufferTextBox;
import support.Emulator;
import unnamed.AppController;
import unnamed.FileBrowser;
import unnamed.GameView;
import unnamed.Menu;

public class WebClientTest {
	static GameView view;
	static File root = Emulator.fsRoot("start");

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(WebClient.class, root);
		view = (GameView) Emulator.await(GameView.class);
	}

	@Test
	public void startsOnTheFirstPageAndHoldingPoundOpensTheFileManager() throws Exception {
		assertNotNull(WebClient.controller);
		assertSame(view, GameView.getInstance());
		assertNotNull(WebClient.controller.currentPage().getActivePiece());
		// the shortcut keys of a keypad phone are mapped from the start
		assertEquals(-2001, unnamed.KeyMap.mapKeyCode('0'));
		// paint renders all of its clip: nothing of a screen shown before stays
		Image img = Image.createImage(view.getWidth(), view.getHeight());
		// A fresh Graphics draws in black, so the image starts opaque black; any 0xFF000000 pixel
		// left after paint was not painted over.
		img.getGraphics().fillRect(0, 0, view.getWidth(), view.getHeight());
		Emulator.access().paint(img.getGraphics());
		int[] p = new int[view.getWidth() * view.getHeight()];
		img.getRGB(p, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		for (int i = 0; i < p.length; i++) {
			assertTrue(p[i] != 0xFF000000);
		}

		// With held set, a repeat comes between press and release: the long press that opens the
		// file manager.
		Emulator.key(Canvas.KEY_POUND, true);
		assertSame(FileManager.instance.list, Emulator.await(FileManager.instance.list));
		Emulator.command("Отмена");
		assertSame(view, Emulator.await(view));
	}

	@Test
	public void findInPageAndTheFileBrowserFromThePageMenu() throws Exception {
		assertSame(view, Emulator.await(view));
		Emulator.choose(-7, WebClient.controller.mainMenu, AppController.FIND);
		TextBox box = (TextBox) Emulator.await(BufferTextBox.class);
		box.setString("#1");
		// The command labelled by Strings.get(327) returns to the canvas with view.finder set.
		Emulator.command(unnamed.Strings.get(327));
		assertSame(view, Emulator.await(view));
		assertNotNull(view.finder);
		Emulator.key(Canvas.KEY_NUM0);

		// the browser in its three modes: the first item of its menu is browse's, choose's or insert's
		int[] first = {104, 100, 102};
		for (int mode = 0; mode < 3; mode++) {
			// FILES + mode picks each mode's item, so the three modes' menu ids are consecutive.
			Emulator.choose(-7, WebClient.controller.mainMenu, AppController.FILES + mode);
			assertEquals(2, WebClient.controller.pages.size());
			FileBrowser browser = (FileBrowser) WebClient.controller.currentPage().baseScreen;
			// host.optionsMenu stays null for a while after the page opens; the loop polls it for
			// up to 250 × 20 ms = 5 s before reading the first item.
			for (int i = 0; i < 250 && browser.host.optionsMenu == null; i++) {
				Thread.sleep(20);
			}
			assertEquals(first[mode], Menu.getItemId(browser.menu.items.elementAt(0)));
			// Item 101 closes the browser, taking the page count from 2 back to 1, so every mode
			// starts from the same single page.
			Emulator.choose(-6, browser.menu, 101);
			assertEquals(1, WebClient.controller.pages.size());
		}
	}
}
