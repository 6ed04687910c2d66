package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import BY.belsalor.lcdui.BufferTextBox;
import cn.uc.application.app.WebClient;
import support.Emulator;

/** In name order: the last case leaves the text box shown. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameView view;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(WebClient.class, Emulator.fsRoot("menu"));
		view = (GameView) Emulator.await(GameView.class);
		// the rows lie under the on-screen keypad of this small screen: touched without it
		KeypadView.getInstance().stop();
	}

	/** Whether row y of img has a pixel other than background between x and x + w. */
	static boolean drawn(Image img, int x, int y, int w, int background) {
		int[] p = new int[w];
		img.getRGB(p, 0, w, x, y, w, 1);
		for (int i = 0; i < w; i++) {
			// getRGB returns ARGB; the alpha byte is dropped before comparing.
			if ((p[i] & 0xFFFFFF) != background) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void contextMenuAtTheRowMarksAndKeys() throws Exception {
		PageScreen page = WebClient.controller.currentPage();
		Piece piece = page.getActivePiece();
		Record rows = (Record) piece.blocks.elementAt(0);
		// the rows lie under the page's header
		int top = page.top + page.viewTop - piece.currentY;
		// +3 puts the press inside row 2.
		Emulator.access().pointerPressed(50, top + rows.tops[2] + 3);
		// Polls up to 50 × 60 ms = 3 s for the hold to complete.
		for (int i = 0; i < 50 && !GameView.longPressDone; i++) {
			Thread.sleep(60);
		}
		Emulator.access().pointerReleased(50, top + rows.tops[2] + 3);
		Menu menu = page.overlayMenu;
		Image img = Emulator.paint();

		// it opens under the row held, its first enabled item selected; the marks of its items
		// (their shortcut keys) are painted in their rows' right ends
		assertTrue(menu.visible);
		// Item 0 starts where row 2 ends.
		assertEquals(top + rows.tops[2] + rows.heights[2], menu.getItemValue(0));
		assertEquals(0, menu.selectedIndex);
		// Row height from two adjacent items.
		int rowH = menu.getItemValue(1) - menu.getItemValue(0);
		// markWidth is read from the menu, so the check follows its layout.
		int mark = ((Integer) Emulator.field(Menu.class, menu, "markWidth")).intValue();
		// Marks end 4 px short of the menu's right edge.
		int markX = menu.getRight() - 4 - mark;
		// Item 1 has a mark and item 2 has none, so both cases are checked.
		assertTrue(((Object[]) menu.getItem(1))[2] != null && ((Object[]) menu.getItem(2))[2] == null);
		// The middle line of each row is compared with the menu background colors[30].
		assertTrue(drawn(img, markX, menu.getItemValue(1) + rowH / 2, mark, Theme.colors[30]));
		assertFalse(drawn(img, markX, menu.getItemValue(2) + rowH / 2, mark, Theme.colors[30]));

		// keys go to the context menu, not to the page under it: down skips the disabled item,
		// select chooses and closes it
		Emulator.key(-2);
		assertEquals(2, menu.selectedIndex);
		// The page's focus stays on row 2, so the down key did not reach it.
		assertEquals(2, piece.recordIndex);
		Emulator.key(-5);
		assertFalse(menu.visible);
	}

	@Test
	public void mainMenuKeysArrowsSubmenusAndTaps() throws Exception {
		Menu menu = WebClient.controller.mainMenu;
		// Child 13, of the last of the 14 items.
		Menu keys = menu.getChild(13);
		// an item without a submenu has none, beside the one that has
		assertNull(menu.getChild(0));
		Emulator.key(-7);
		Emulator.paint();

		// the right soft key shows it aligned to the bottom: too tall, it scrolls between arrows
		assertTrue(menu.visible);
		assertEquals(0, menu.selectedIndex);
		int rowH = menu.getItemValue(1) - menu.getItemValue(0);
		// Item 8 is the last one shown; the 10 px below it hold the down arrow and end at the
		// status bar.
		int bottom = menu.getItemValue(8) + rowH;
		// 5 px outside the first and last rows shown lie the arrows.
		assertTrue(Menu.isUpArrow(menu.getItemAt(10, menu.getItemValue(0) - 5)));
		assertTrue(Menu.isDownArrow(menu.getItemAt(10, bottom + 5)));
		assertEquals(WebClient.controller.getHeight() - WebClient.controller.statusBar.height(), bottom + 10);

		// up wraps to the last item, the submenu of the shortcut keys; a tap opens it, left
		// closes it and right opens it again
		Emulator.key(-1);
		assertEquals(13, menu.selectedIndex);
		// The paint lays out the rows that taps are matched against; until then the item values
		// can be 0.
		Emulator.paint();
		Emulator.tap(10, menu.getItemValue(13) + rowH / 2);
		assertTrue(keys.visible);
		assertEquals(12, keys.items.size());
		Emulator.key(-3);
		assertFalse(keys.visible);
		Emulator.key(-4);
		assertTrue(keys.visible);
		// a press on the menu under it closes the submenu, the items all stay
		Emulator.paint();
		Emulator.access().pointerPressed(10, menu.getItemValue(12) + rowH / 2);
		// The release lands far off; the press alone closes the submenu.
		Emulator.access().pointerReleased(150, 5);
		Emulator.sync();
		assertFalse(keys.visible);
		assertTrue(menu.visible);
		assertEquals(14, menu.items.size());
		assertEquals(12, menu.selectedIndex);

		// down wraps to the first item and skips the disabled ones; so does the down arrow
		Emulator.key(-2);
		Emulator.key(-2);
		assertEquals(0, menu.selectedIndex);
		// Three downs reach 4, so one item before it is skipped.
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2);
		assertEquals(4, menu.selectedIndex);
		Emulator.paint();
		// One step of the down arrow from 4 lands on 6.
		Emulator.tap(10, bottom + 5);
		assertEquals(6, menu.selectedIndex);

		// a tap on an item chooses it: find in page asks for its query
		Emulator.key(-2);
		Emulator.key(-2);
		assertEquals(9, menu.selectedIndex);
		Emulator.paint();
		assertNotEquals(0, menu.getItemValue(9));
		Emulator.tap(10, menu.getItemValue(9) + rowH / 2);
		assertFalse(menu.visible);
		assertTrue(Emulator.await(BufferTextBox.class) instanceof BufferTextBox);
	}
}
