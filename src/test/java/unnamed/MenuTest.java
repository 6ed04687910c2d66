package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.Emulator;
import support.KitMidlet;

public class MenuTest {
	private static int rgb(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	private static Image paint(Menu menu, int w, int h) {
		Image img = Image.createImage(w, h);
		menu.paint(new Graphics2(img.getGraphics()));
		return img;
	}

	@Test
	public void openPaintMoveScrollAndTap() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("menu"));
		new AppController(240, 320);
		Menu.setScreenSize(240, 300);
		Menu menu = new Menu();
		Object first = menu.appendItem("#1", 1);
		((Object[]) first)[2] = "0";
		menu.addMark();
		Menu.setEnabled(menu.appendItem("#2", 2), false);
		Menu sub = menu.addSubMenu("#3", 3);
		sub.appendItem("#4", 4);
		menu.showAt(20, 30);
		Image img = paint(menu, 240, 300);

		// the first enabled item is selected and painted with the selection colour; the menu
		// background, the mark box and the separator under the marked item are painted too
		assertEquals(0, menu.selectedIndex);
		int rowH = menu.getItemValue(1) - menu.getItemValue(0) - 1;
		assertEquals(Theme.colors[29], rgb(img, 24, 30 + rowH / 2));
		assertEquals(Theme.colors[26], rgb(img, 22, menu.getItemValue(2) + 1));
		assertEquals(Theme.colors[31], rgb(img, 23, 30 + rowH));
		assertEquals(Theme.colors[47], rgb(img, menu.getRight() - 6, 34));

		// the disabled item is skipped both ways, and the moves wrap
		menu.selectNext();
		assertEquals(2, menu.selectedIndex);
		menu.selectNext();
		assertEquals(0, menu.selectedIndex);
		menu.selectPrevious();
		assertEquals(2, menu.selectedIndex);

		// a tap on the third row hits the submenu item
		Object hit = menu.getItemAt(30, menu.getItemValue(2) + rowH / 2);
		assertTrue(Menu.hasChildren(hit));
		assertSame(sub, menu.getChild(2));
		assertNull(menu.getItemAt(30, 10));
		sub.showAt(menu.getRight(), menu.getItemValue(2));
		assertSame(sub, menu.findActiveMenu());
		paint(menu, 240, 300);
		assertEquals(4, Menu.getItemId(sub.getItemAt(sub.getRight() - 5, menu.getItemValue(2) + rowH / 2)));
		menu.hide();
		assertFalse(sub.visible);

		// taller than the screen: arrows and a scrolling window
		Menu.setScreenSize(240, 100);
		Menu big = new Menu();
		for (int i = 0; i < 20; i++) {
			big.appendItem("#" + i, i);
		}
		big.showAligned(100);
		paint(big, 240, 100);
		assertTrue(Menu.isUpArrow(big.getItemAt(5, 5)));
		assertTrue(Menu.isDownArrow(big.getItemAt(5, 95)));
		int top = big.getItemValue(0);
		int visible = (100 - 20) / rowH;
		for (int i = 0; i < visible; i++) {
			big.selectNext();
		}
		assertEquals(visible, big.selectedIndex);
		paint(big, 240, 100);
		assertEquals(1, Menu.getItemId(big.getItemAt(5, top + 2)));
		big.setSelectedIndex(-1);
		paint(big, 240, 100);
		assertEquals(19, Menu.getItemId(big.getItemAt(5, 100 - 10 - 3)));
	}
}
