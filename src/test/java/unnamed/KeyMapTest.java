package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.uc.application.app.WebClient;
import support.Emulator;

/** The shortcut keys from the start, and what the controller does with the kinds they send. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeyMapTest {
	static GameView view;
	static AppController app;

	@BeforeClass
	public static void start() throws Exception {
		File root = Emulator.fsRoot("keys");
		// a.txt and b.txt are the two files that open() opens in turn.
		new FileOutputStream(new File(root, "e/a.txt")).close();
		new FileOutputStream(new File(root, "e/b.txt")).close();
		Emulator.start(WebClient.class, root);
		view = (GameView) Emulator.await(GameView.class);
		app = WebClient.controller;
	}

	/** Shows menu by softKey and moves to item id; select then picks it. */
	static void moveTo(int softKey, Menu menu, int id) throws Exception {
		Emulator.key(softKey);
		assertTrue(menu.visible);
		// At most 20 downs to reach the item; the caller's select then picks it.
		for (int i = 0; i < 20 && Menu.getItemId(menu.getSelectedItem()) != id; i++) {
			Emulator.key(-2);
		}
	}

	/** Opens the file named from the file browser, which is closed after. */
	static void open(String name) throws Exception {
		moveTo(-7, app.mainMenu, AppController.FILES);
		Emulator.key(-5);
		FileBrowser browser = (FileBrowser) app.currentPage().baseScreen;
		Piece rows = browser.host.piece;
		// Waits up to 5 s for three rows; with a single row shown, down and select step into it.
		for (int i = 0; i < 250 && rows.records.size() < 3; i++) {
			if (rows.records.size() == 1) {
				Emulator.key(-2);
				Emulator.key(-5);
			}
			Thread.sleep(20);
		}
		// Lets the listing settle before its rows are walked.
		Thread.sleep(100);
		// Up to 5 downs until the focused row's first field equals name.
		for (int i = 0; i < 5 && (rows.recordIndex < 0 || !name.equals(((Object[]) rows.records.elementAt(rows.recordIndex))[0])); i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
		// A second page means the browser is still open; item 101 of its menu closes it.
		if (app.pages.size() > 1) {
			moveTo(-6, browser.menu, 101);
			Emulator.key(-5);
		}
	}

	@Test
	public void aKeysAndBindingsGoBackAndRequestThePage() throws Exception {
		// the bindings' submenu numbers its rows from "0."; number keys pick them in that order
		Menu keys = app.mainMenu.getChild(app.mainMenu.items.size() - 1);
		assertEquals("0." + Strings.get(351), ((Object[]) keys.getItem(0))[1]);
		assertEquals("#." + Strings.get(360), ((Object[]) keys.getItem(11))[1]);
		// b.txt first, then a.txt, so that going back leads to b.txt.
		open("b.txt");
		open("a.txt");
		// Each open closes the browser's page again, so only the start page remains.
		assertEquals(1, app.pages.size());
		assertEquals(2, app.history.size());
		// '0' goes back: the link before is requested of the server again
		Emulator.key('0');
		assertEquals("file:///e/b.txt", app.link);
		assertEquals("file:///e/b.txt", Router.getInstance().lastData);
		assertEquals(1, app.history.size());
		// '#' then '4' is the binding "#+4": a request of the page's url; '4' alone is not
		Emulator.key('4');
		assertEquals(0, Router.getInstance().lastKind);
		Emulator.key('#');
		Emulator.key('4');
		assertEquals(13, Router.getInstance().lastKind);
		assertEquals("file:///e/b.txt", Router.getInstance().lastData);

		open("a.txt");
		assertEquals(2, app.history.size());
		// a '#' held to open the file manager prefixes no key after the return
		Emulator.key('#', true);
		Emulator.command("Отмена");
		assertSame(view, Emulator.await(view));
		Emulator.key('4');
		assertEquals(0, Router.getInstance().lastKind);
		// the key after '#', an arrow too, uses the prefix up
		Emulator.key('#');
		Emulator.key(-4);
		Emulator.key('4');
		assertEquals(0, Router.getInstance().lastKind);
		moveTo(-7, app.mainMenu, AppController.KEYS);
		Emulator.key(-5);
		assertTrue(keys.visible);
		// With the submenu shown, '6' picks its row, which goes back here as '0' did.
		Emulator.key('6');
		assertEquals("file:///e/b.txt", app.link);
		assertEquals(1, app.history.size());
	}

	@Test
	public void bTipsConfirmationsAndTheContextMenu() throws Exception {
		// a main menu item's tip is shown over the canvas, and the soft keys still open the menu
		moveTo(-7, app.mainMenu, 1);
		Emulator.key(-5);
		assertEquals(Strings.get(361), ((Alert) Emulator.await(Alert.class)).getString());
		Emulator.command("OK");
		assertSame(view, Emulator.await(view));
		Emulator.key(-7);
		assertTrue(app.mainMenu.visible);
		// A second press closes the menu again.
		Emulator.key(-7);

		// a selection that changes the preference is asked first: back drops it, OK carries it out
		// (the engine marks such a list with flag 20, and 16 where its rows pick a control)
		PageScreen page = app.currentPage();
		Piece piece = page.getActivePiece();
		piece.setFlag(20);
		piece.setFlag(16);
		Emulator.key(-2);
		assertEquals(1, piece.recordIndex);
		Emulator.key(-5);
		assertEquals(Strings.get(437), ((Alert) Emulator.await(Alert.class)).getString());
		Emulator.command(Strings.get(321));
		assertSame(view, Emulator.await(view));
		// After back, no control is selected.
		assertEquals(-1, Controls.get().selected);
		piece.setFlag(20);
		Emulator.key(-5);
		Emulator.await(Alert.class);
		Emulator.command(Strings.get(327));
		assertSame(view, Emulator.await(view));
		assertEquals(1, Controls.get().selected);

		// '1' opens the context menu
		Emulator.key('1');
		assertTrue(page.overlayMenu.visible);
		assertEquals(1, page.overlayMenu.kind);
	}
}
