package cn.uc.application.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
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
import unnamed.KeypadView;
import unnamed.Menu;

public class WebClientTest {
	static GameView view;
	static File root = Emulator.fsRoot("start");

	@BeforeClass
	public static void start() throws Exception {
		new FileOutputStream(new File(root, "e/a.txt")).close();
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
		img.getGraphics().fillRect(0, 0, view.getWidth(), view.getHeight());
		Emulator.access().paint(img.getGraphics());
		int[] p = new int[view.getWidth() * view.getHeight()];
		img.getRGB(p, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		for (int i = 0; i < p.length; i++) {
			assertTrue(p[i] != 0xFF000000);
		}

		Emulator.key(Canvas.KEY_POUND, true);
		assertSame(FileManager.instance.list, Emulator.await(FileManager.instance.list));
		Emulator.command("Отмена");
		assertSame(view, Emulator.await(view));
	}

	/** Waits until the browser has listed its folder anew after an action. */
	static void listedAnew(FileBrowser browser, unnamed.PacketWriter listing) throws Exception {
		for (int i = 0; i < 250 && (browser.host.activeWriter() == listing || browser.host.activeWriter().refCount == 0); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
	}

	/** Picks item id of menu, shown by softKey. */
	static void choose(int softKey, Menu menu, int id) throws Exception {
		Emulator.key(softKey);
		assertTrue(menu.visible);
		for (int i = 0; i < 12 && Menu.getItemId(menu.getSelectedItem()) != id; i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
	}

	@Test
	public void findInPageAndTheFileBrowserFromThePageMenu() throws Exception {
		assertSame(view, Emulator.await(view));
		choose(-7, WebClient.controller.mainMenu, AppController.FIND);
		TextBox box = (TextBox) Emulator.await(BufferTextBox.class);
		box.setString("#1");
		Emulator.command(unnamed.Strings.get(327));
		assertSame(view, Emulator.await(view));
		assertEquals(4, view.finder.matchCount);
		// the selected match is marked under its row's text, in the page's rows above the keypad
		Emulator.paint();
		Image img = WebClient.controller.images[16];
		int[] column = new int[img.getHeight()];
		img.getRGB(column, 0, 1, 7, 0, 1, img.getHeight());
		assertTrue(Arrays.toString(column).contains("" + (0xFF000000 | unnamed.Theme.colors[415])));
		Emulator.key(-2);
		// on a touch device the keypad is shown: its "5" reaches the page as the key does
		assertTrue(KeypadView.isRunning());
		Emulator.access().pointerPressed(view.getWidth() / 2, view.getHeight() - 184 + 77);
		Emulator.access().pointerReleased(view.getWidth() / 2, view.getHeight() - 184 + 77);
		Emulator.sync();
		assertNull(view.finder);

		choose(-7, WebClient.controller.mainMenu, AppController.FILES);
		assertEquals(2, WebClient.controller.pages.size());
		FileBrowser browser = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		for (int i = 0; i < 250 && browser.host.piece.records.isEmpty(); i++) {
			Thread.sleep(20);
		}
		Emulator.key(-2);
		Emulator.key(-5);
		for (int i = 0; i < 250 && "/".equals(browser.path); i++) {
			Thread.sleep(20);
		}
		assertEquals("/e/", browser.path);
		// the left soft key shows the options menu; select on the rename page edits the name
		Emulator.key(-2);
		Emulator.key(-2);
		choose(-6, browser.menu, 24);
		// the rename page is shown in the browser's page: one row, the file's path
		assertEquals(1, browser.host.piece.records.size());
		Emulator.key(-5);
		TextBox name = (TextBox) Emulator.await(BufferTextBox.class);
		assertEquals("a.txt", name.getString());
		name.setString("b.txt");
		Emulator.command(unnamed.Strings.get(327));
		assertSame(view, Emulator.await(view));
		unnamed.PacketWriter listing = browser.host.activeWriter();
		Emulator.key(-6);
		listedAnew(browser, listing);
		assertTrue(new File(root, "e/b.txt").exists());
		// delete asks in an alert over the canvas; OK deletes
		Emulator.key(-2);
		Emulator.key(-2);
		choose(-6, browser.menu, 21);
		Emulator.await(Alert.class);
		listing = browser.host.activeWriter();
		Emulator.command(unnamed.Strings.get(327));
		listedAnew(browser, listing);
		assertFalse(new File(root, "e/b.txt").exists());
		choose(-6, browser.menu, 101);
		assertEquals(1, WebClient.controller.pages.size());

		// the browser as a chooser: inserting a file into the page's field (mode 2)
		choose(-7, WebClient.controller.mainMenu, AppController.INSERT);
		browser = (FileBrowser) WebClient.controller.currentPage().baseScreen;
		listedAnew(browser, null);
		assertEquals(102, Menu.getItemId(browser.menu.items.elementAt(0)));
		choose(-6, browser.menu, 101);
		assertEquals(1, WebClient.controller.pages.size());
	}
}
