package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyMapTest {
	@Test
	public void keyTablesOfEachModeMappedLabelledAndWrittenIntoAMenu() {
		KeyMap.setMode(0);
		KeyMap.loadKeyTable();
		assertEquals(-2001, KeyMap.mapKeyCode('0'));
		assertEquals(-2006, KeyMap.mapKeyCode(-1048));
		assertEquals(-2008, KeyMap.mapKeyCode(-1050));
		assertEquals('x', KeyMap.mapKeyCode('x'));
		assertEquals("0", KeyMap.getKeyLabel(1));
		assertEquals("#+0", KeyMap.getKeyLabel(2));
		assertEquals("#+*", KeyMap.getKeyLabel(123));
		assertNull(KeyMap.getKeyLabel(999));
		Menu menu = new Menu();
		KeyMap.writeBindings(menu);
		assertEquals(12, menu.items.size());
		assertEquals("0." + Strings.get(351), ((Object[]) menu.getItem(0))[1]);
		assertEquals(2, Menu.getItemId(menu.getItem(0)));
		assertEquals("*." + Strings.get(359), ((Object[]) menu.getItem(10))[1]);
		assertEquals("#." + Strings.get(360), ((Object[]) menu.getItem(11))[1]);
		assertEquals(124, Menu.getItemId(menu.getItem(11)));

		KeyMap.setMode(1);
		KeyMap.loadKeyTable();
		assertTrue(KeyMap.isLowercaseMode());
		assertEquals("DEL", KeyMap.getKeyLabel(24));
		assertEquals("Y", KeyMap.getKeyLabel(21));
		assertEquals(-2034, KeyMap.mapKeyCode(' '));
		assertFalse(KeyMap.hasKey('0'));
		Menu none = new Menu();
		KeyMap.writeBindings(none);
		assertEquals(0, none.items.size());

		KeyMap.setMode(-1);
		KeyMap.loadKeyTable();
		assertEquals('m', KeyMap.mapKeyCode('m'));
	}
}
