package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.uc.application.app.WebClient;
import support.Emulator;
import support.KitMidlet;

public class PageScreenTest {

	static final Vector kinds = new Vector();

	@BeforeClass
	public static void device() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("page"));
	}

	static AppController app() {
		kinds.removeAllElements();
		AppController app = new AppController(240, 320) {
			public void navigate(byte kind) {
				kinds.addElement(new Integer(kind));
				super.navigate(kind);
			}
		};
		WebClient.controller = app;
		app.pages.addElement(new PageScreen(app));
		app.showPage(0);
		return app;
	}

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

	@Test
	public void pagesKeysMenusAndPaint() throws Exception {
		AppController app = app();
		PageScreen page = app.currentPage();

		// pages appended and focused, forward history dropped, the oldest over the limit
		Piece first = list(1);
		page.appendPiece(first);
		for (int i = 0; i < 8; i++) {
			page.appendPiece(list(1));
		}
		assertEquals(Util.maxItems() + 1, page.pieces.size());
		assertEquals(page.pieces.size() - 1, page.focusIndex);
		assertEquals(-1, page.indexOfPiece(first));
		page.focusPiece(1);
		page.appendPiece(list(1));
		assertEquals(3, page.pieces.size());
		assertEquals(2, page.focusIndex);

		// mapped keys to navigation kinds; going back needs two history entries
		KeyMap.setMode(0);
		KeyMap.loadKeyTable();
		page.dispatchKey(KeyMap.mapKeyCode('1'));
		page.dispatchKey(KeyMap.mapKeyCode(-1056));
		app.history.addElement("a");
		page.dispatchKey(-8);
		app.history.addElement("b");
		page.dispatchKey(-8);
		assertEquals("[102, 89, 24]", kinds.toString());
		assertEquals(1, app.history.size());
		// '1' (102) opened the context menu
		page.closeMenus();

		// down moves the focus along the rows, scrolling them into view
		Piece rows = list(30);
		page.appendPiece(rows);
		rows.activate();
		for (int i = 0; i < 20; i++) {
			page.dispatchKey(6);
		}
		assertEquals(20, rows.recordIndex);
		assertTrue(rows.targetY > 0);

		// soft keys: the left one is the home command, which shows the menu on a touch screen
		Platform.touchScreen = true;
		page.dispatchKey(-6);
		Menu menu = app.mainMenu;
		assertTrue(menu.visible);
		assertTrue(page.hasMenu());
		Image image = Image.createImage(240, 320);
		page.paint(new Graphics2(image.getGraphics()));
		int at = menu.selectedIndex;
		assertTrue(page.handleMenuKey(menu, 6));
		assertTrue(menu.selectedIndex > at);
		int id = Menu.getItemId(menu.getSelectedItem());
		kinds.removeAllElements();
		page.handleMenuKey(menu, 8);
		assertFalse(menu.visible);
		assertEquals("[" + id + "]", kinds.toString());
		Platform.touchScreen = false;

		// header, tab bar, content and the load bar painted
		Piece tabs = Piece.create();
		tabs.flags = 1;
		tabs.entries = new Vector();
		for (int i = 0; i < 3; i++) {
			Piece tab = list(5);
			tab.keyTarget = true;
			tabs.entries.addElement(new Object[] {"t" + i, Strings.getImage(20 + i), tab});
		}
		Theme.colors[18] = 0xFF0000;
		page.saveState();
		page.appendPiece(tabs);
		assertSame(tabs.entries.size() > 0 ? ((Object[]) tabs.entries.elementAt(0))[2] : null, page.getActivePiece());
		page.setState(1);
		page.setTitle("t", 50);
		page.paintAll(new Graphics2(image.getGraphics()), 32 | 256);
		assertNotNull(app.images[9]);
		assertNotNull(app.images[16]);
		int[] px = new int[1];
		image.getRGB(px, 0, 1, 10, AppController.titleBarHeight + app.footer.height(), 1, 1);
		assertEquals(0xFF0000, px[0] & 0xFFFFFF);
	}
}
