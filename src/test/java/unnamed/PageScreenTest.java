package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.uc.application.app.WebClient;
import support.Emulator;

public class PageScreenTest {
	static GameView view;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(WebClient.class, Emulator.fsRoot("page"));
		view = (GameView) Emulator.await(GameView.class);
		// the pages of this small screen are laid out without the on-screen keypad, the status bar
		// under their rows
		KeypadView.getInstance().stop();
	}

	/** A piece of rows, for the gestures' test. */
	static Piece list(int rows) {
		Piece piece = Piece.create();
		piece.clearEntries();
		piece.beginLayout();
		for (int i = 0; i < rows; i++) {
			PageScreen.addRow(piece, 63, 200, 20, new Object[] {"row" + i, null, new int[] {0}});
		}
		piece.endLayout();
		return piece;
	}

	static int pixel(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		// getRGB returns ARGB; the alpha byte is dropped before comparing.
		return p[0] & 0xFFFFFF;
	}

	/** Whether a pixel of the rows y0..y1 of img, x 0..40, is not of the colour rgb. */
	static boolean painted(Image img, int y0, int y1, int rgb) {
		for (int y = y0; y < y1; y++) {
			for (int x = 0; x < 40; x++) {
				if (pixel(img, x, y) != rgb) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void addSwitchAndClosePagesByKeysTouchAndTheTabMenu() throws Exception {
		AppController app = WebClient.controller;
		PageScreen first = app.currentPage();
		Piece rows = first.getActivePiece();
		// one page: no tab bar; down moves the focus along its rows, painted under the header
		// (the header of a page without a title is blank)
		assertSame(rows, first.getFocusedPiece());
		int at = rows.recordIndex;
		Emulator.key(-2);
		assertEquals(at + 1, rows.recordIndex);
		Image img = Emulator.paint();
		// The top 20 px stay all background colors[0].
		assertFalse(painted(img, 0, 20, Theme.colors[0]));
		assertNotNull(app.images[16]);

		// the main menu adds the file browser's page: its path in the header, both pages' tabs
		// (its own, the first of five slots, selected) in the tab bar under it
		Emulator.choose(-7, app.mainMenu, AppController.FILES);
		assertEquals(2, app.pages.size());
		PageScreen second = app.currentPage();
		FileBrowser browser = (FileBrowser) second.baseScreen;
		// Waits up to 250 × 20 ms = 5 s for the listing to load.
		for (int i = 0; i < 250 && browser.host.piece.records.isEmpty(); i++) {
			Thread.sleep(20);
		}
		img = Emulator.paint();
		assertTrue(painted(img, 0, 20, Theme.colors[0]));
		assertEquals(Theme.colors[0], pixel(img, 100, 1));
		// Five slots across the width less 12 px at each side. E.g. width 240: tab 43, first slot
		// centre 12 + 21 = 33, second 12 + 43 + 21 = 76.
		int tab = (view.getWidth() - 24) / 5;
		// 8 px into the tab bar, which lies under the title bar.
		int y = AppController.titleBarHeight + 8;
		assertEquals(Theme.colors[64], pixel(img, 12 + tab / 2, y));
		// The second slot holds the first page's tab, not selected.
		assertTrue(Theme.colors[64] != pixel(img, 12 + tab + tab / 2, y));

		// a tap on the first page's tab shows that page, its tab bar keeping the keys; its own
		// soft keys come back: the right one shows the main menu, not the browser's
		Emulator.tap(12 + tab + tab / 2, y);
		assertSame(first, app.currentPage());
		// the browser's notice is not shown over the first page
		assertNull(app.statusBar.text);
		assertEquals(Theme.colors[65], pixel(Emulator.paint(), 12 + tab + tab / 2, y));
		Emulator.key(-7);
		assertTrue(app.mainMenu.visible);
		Emulator.key(-7);
		assertFalse(app.mainMenu.visible);
		// the tab menu's close leaves the start page, the only one with the main menu
		Emulator.key(-5);
		assertTrue(app.tabMenu.visible);
		Emulator.key(-5);
		assertEquals(2, app.pages.size());
		assertSame(first, app.currentPage());

		// down leaves the tab bar for the rows, up past the first row goes back to it; right
		// steps to the other tab
		at = rows.recordIndex;
		Emulator.key(-2);
		assertEquals(at + 1, rows.recordIndex);
		// recordIndex + 1 ups: to row 0 and one more onto the tab bar.
		for (int i = rows.recordIndex; i >= 0; i--) {
			Emulator.key(-1);
		}
		assertEquals(0, rows.recordIndex);
		Emulator.key(-4);
		assertSame(second, app.currentPage());
		// the browser's page has its soft keys again: the left one shows the browser's menu
		Emulator.key(-6);
		assertTrue(browser.menu.visible);
		Emulator.key(-7);
		assertFalse(browser.menu.visible);

		// down enters the listing, up past its first row goes back to the tab bar
		Emulator.key(-2);
		// Three ups leave the listing for the tab bar.
		for (int i = 0; i < 3; i++) {
			Emulator.key(-1);
		}
		// select on the tab bar opens the tab menu under it; its close closes the page shown
		Emulator.key(-5);
		assertTrue(app.tabMenu.visible);
		Emulator.paint();
		// The tab menu opens below the title bar and the tab bar.
		assertTrue(app.tabMenu.getItemValue(0) >= AppController.titleBarHeight + PageScreen.defaultHeight);
		Emulator.key(-5);
		assertFalse(app.tabMenu.visible);
		assertEquals(1, app.pages.size());
		assertSame(first, app.currentPage());
		assertSame(rows, first.getFocusedPiece());
		// With the browser's page closed, no host remains and its notice is cleared.
		assertNull(app.host);
		assertNull(app.statusBar.text);
	}

	@Test
	public void rowsScrolledIntoViewComeToRestAndArePaintedFromTheViewsTop() throws Exception {
		PageScreen page = WebClient.controller.currentPage();
		Piece rows = page.getActivePiece();
		// down onto the first row below the view scrolls the rows: the canvas paints frame after
		// frame until they come to rest, then from the view's top, not only the strip scrolled in
		for (int i = 0; i < 12 && rows.targetY == 0; i++) {
			Emulator.key(-2);
		}
		// Up to 50 × 20 ms = 1 s for currentY to catch up with targetY.
		for (int i = 0; i < 50 && rows.currentY != rows.targetY; i++) {
			Thread.sleep(20);
		}
		assertTrue(rows.targetY > 0);
		assertEquals(rows.targetY, rows.currentY);
		int y = page.top + page.viewTop;
		// The strip from the view's top, currentY high, must hold something other than white, so
		// the frame was painted from the top and not only where rows scrolled in.
		assertTrue(painted(Emulator.paint(), y, y + rows.currentY, 0xFFFFFF));
	}
}
