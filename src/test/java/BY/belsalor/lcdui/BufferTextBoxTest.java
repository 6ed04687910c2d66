/*
 * Exercises the clipboard list behind the find text box. It copies the box's text, clears the box,
 * and pastes a chosen row after the box's text. It deletes one of two equal rows, edits a row in
 * place, adds an edited text as a new row and cancels an edit. Last, BufferMidlet.loadItems shows
 * the rows were stored in the order shown.
 */
package BY.belsalor.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import BY.belsalor.file.Kit;
import support.Emulator;

public class BufferTextBoxTest {
	@Test
	public void copyInsertDeleteEditAddClearAndStore() throws Exception {
		Kit.start("buffer");
		BufferTextBox box = Kit.find();
		List list = BufferTextBox.list;
		// an empty box copies nothing
		Emulator.command("Копировать");
		assertEquals(0, list.size());
		box.setString("abc");
		Emulator.command("Копировать");
		box.setString("xyz");
		Emulator.command("Копировать");
		// A repeated copy adds a second equal row, and new rows go on top, so the list reads xyz,
		// xyz, abc.
		Emulator.command("Копировать");
		assertEquals("xyz", list.getString(0));
		Emulator.command("Очистить");
		assertEquals("", box.getString());
		box.setString("12");
		// The first "Вставить" only opens the list; choosing row 2, "abc", and pasting again
		// appends it to "12".
		Emulator.command("Вставить");
		assertSame(list, Emulator.await(list));
		list.setSelectedIndex(2, true);
		Emulator.command("Вставить");
		assertSame(box, Emulator.await(box));
		assertEquals("12abc", box.getString());
		// one of two equal rows goes, the other stays
		Emulator.command("Вставить");
		list.setSelectedIndex(1, true);
		Emulator.command("Удалить");
		list.setSelectedIndex(0, true);
		Emulator.command("Изменить");
		TextBox edit = (TextBox) Emulator.await(TextBox.class);
		assertEquals("xyz", edit.getString());
		edit.setString("abd");
		// Saving replaces the edited row in place, turning xyz, abc into abd, abc.
		Emulator.command("Сохранить");
		assertSame(list, Emulator.await(list));
		assertEquals("abd", list.getString(0));
		Emulator.command("Изменить");
		((TextBox) Emulator.await(TextBox.class)).setString("new");
		// "Добавить" keeps the row that was edited and puts the new text on top: new, abd, abc.
		Emulator.command("Добавить");
		Emulator.await(list);
		Emulator.command("Изменить");
		Emulator.await(TextBox.class);
		// A cancelled edit changes no row.
		Emulator.command("Отмена");
		Emulator.await(list);
		Emulator.command("Назад");
		assertSame(box, Emulator.await(box));
		// the box's own commands reach the program: back returns to its canvas
		Emulator.command(unnamed.Strings.get(321));
		assertSame(Kit.view, Emulator.await(Kit.view));
		List stored = new List("", List.IMPLICIT);
		// A fresh list read from storage must match the rows last shown, newest first.
		BufferMidlet.loadItems(stored);
		assertEquals(3, stored.size());
		assertEquals("new", stored.getString(0));
		assertEquals("abd", stored.getString(1));
		assertEquals("abc", stored.getString(2));
	}
}
