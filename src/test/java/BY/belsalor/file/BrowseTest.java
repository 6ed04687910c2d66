/*
 * Drives the file manager with key presses over a drive e/ that holds docs/inner/a.txt. After each
 * step it checks the current folder: opening folders, going up with "..", the "Назад" and "Выбор
 * диска" commands, and a jump back through the history list.
 */
package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import support.Emulator;

public class BrowseTest {
	@Test
	public void foldersUpBackHomeAndHistory() throws Exception {
		Kit.start("browse");
		Kit.write("docs/inner/a.txt", "a".getBytes());
		FileManager fm = Kit.open();
		assertEquals("e/", fm.curr);
		Kit.pick(fm.list, "docs/");
		assertEquals("e/docs/", fm.curr);
		Kit.pick(fm.list, "inner/");
		assertEquals("e/docs/inner/", fm.curr);
		assertEquals("a.txt", fm.list.getString(1));
		Kit.pick(fm.list, "..");
		assertEquals("e/docs/", fm.curr);
		Emulator.command("Назад");
		assertEquals("e/", fm.curr);
		Emulator.command("Выбор диска");
		assertEquals("/", fm.curr);
		// At "/" the list shows drives, and the only drive, e/, is row 0.
		assertEquals("e/", fm.list.getString(0));
		Emulator.command("История");
		assertSame(fm.historyList, Emulator.await(fm.historyList));
		assertEquals("e/docs/inner/", fm.historyList.getString(3));
		Kit.pick(fm.historyList, "e/docs/inner/");
		assertSame(fm.list, Emulator.await(fm.list));
		assertEquals("e/docs/inner/", fm.curr);
		assertEquals("a.txt", fm.list.getString(1));
	}
}
