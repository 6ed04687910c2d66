package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Choice;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;

public class ListUITest {
	@BeforeClass
	public static void start() throws Exception {
		// One program run serves every test of this class.
		Kit.start("list");
	}

	/** Each test starts on the program's canvas. */
	@Before
	public void canvas() throws Exception {
		MIDhawk.Souvik(Kit.view);
		Emulator.await(Kit.view);
	}

	@Test
	public void pagingWrapCompactFlashAndOptionsMenuInTheFileManager() throws Exception {
		// 30 files plus the ".." row give the 31 rows checked below.
		for (int i = 0; i < 30; i++) {
			Kit.write("many/f" + i + ".txt", new byte[0]);
		}
		FileManager fm = Kit.open();
		Kit.pick(fm.list, "many/");
		Style_ListUI l = fm.list;
		assertEquals(31, l.size());
		Emulator.paint();
		// Where -4 lands depends on the rows per screen, so only a range is checked.
		Emulator.key(-4);
		int page = l.getSelectedIndex();
		assertTrue(page > 1 && page < 31);
		// The flash shows the 1-based row over the size: index 9 shows "10/31".
		assertTrue(Kit.texts().contains((page + 1) + "/31"));
		// -3 returns to the first row.
		Emulator.key(-3);
		assertEquals(0, l.getSelectedIndex());
		// Up from the first row wraps to the last (30); down from there wraps back to 0.
		Emulator.key(-1);
		assertEquals(30, l.getSelectedIndex());
		Emulator.key(-2);
		assertEquals(0, l.getSelectedIndex());
		// compact mode hides the title and bars; the right soft key only leaves it
		Emulator.key('0');
		assertFalse(Kit.texts().contains("File Manager"));
		Emulator.key(-7);
		assertSame(l, Emulator.current());
		assertTrue(Kit.texts().contains("File Manager"));
		// "Опции" opens the menu of the other commands; down wraps to "История"
		Emulator.key(-6);
		assertTrue(Kit.texts().contains("Выбор"));
		Emulator.key(-2);
		Emulator.key(-5);
		assertSame(fm.historyList, Emulator.await(fm.historyList));
		// at "/" the list has one command less: its menu still opens and picks ("Проигрыватель" here)
		Kit.pick(fm.historyList, "/");
		assertSame(l, Emulator.await(l));
		Emulator.key(-6);
		Emulator.key(-6);
		assertSame(l, Emulator.current());
		Emulator.key(-6);
		Emulator.key(-2);
		Emulator.key(-6);
		assertSame(fm.historyList, Emulator.await(fm.historyList));
	}

	@Test
	public void exclusiveAndMultipleChoice() throws Exception {
		// The first row of an EXCLUSIVE list starts chosen, as the flags below show.
		Style_ListUI ex = new Style_ListUI("L", Choice.EXCLUSIVE, new String[] {"a", "b", "c"}, null);
		ex.append("d", null);
		// Deleting index 7 of a 4-row list neither throws nor removes a row.
		ex.delete(7);
		assertEquals(4, ex.size());
		MIDhawk.Souvik(ex);
		Emulator.await(ex);
		Emulator.paint();
		Emulator.key(-2);
		// the flash shows the highlighted row's place, not the chosen one's
		assertTrue(Kit.texts().contains("2/4"));
		boolean[] flags = {true, true, true, true};
		// Every element is overwritten, so the true values passed in are cleared; the return is
		// the count chosen.
		assertEquals(1, ex.getSelectedFlags(flags));
		assertEquals("[true, false, false, false]", Arrays.toString(flags));
		// Select chooses the highlighted row, index 1.
		Emulator.key(-5);
		assertEquals(1, ex.getSelectedIndex());
		// a row deleted before the chosen one leaves that item chosen; the chosen last row
		// deleted, the new last is chosen
		ex.delete(0);
		assertEquals("b", ex.getString(ex.getSelectedIndex()));
		ex.delete(2);
		ex.setSelectedIndex(1, true);
		ex.delete(1);
		assertEquals("b", ex.getString(ex.getSelectedIndex()));
		// an item inserted into a full list given as an array
		Style_ListUI im = new Style_ListUI("L", Choice.IMPLICIT, new String[] {"b"}, null);
		im.insert(0, "a", null);
		assertEquals("a", im.getString(0));

		Style_ListUI mu = new Style_ListUI("L", Choice.MULTIPLE);
		mu.append("a", null);
		mu.append("b", null);
		MIDhawk.Souvik(mu);
		Emulator.await(mu);
		// In a MULTIPLE list select marks the highlighted row.
		Emulator.key(-5);
		assertTrue(mu.isSelected(0));
		mu.setSelectedIndex(0, false);
		assertFalse(mu.isSelected(0));
	}
}
