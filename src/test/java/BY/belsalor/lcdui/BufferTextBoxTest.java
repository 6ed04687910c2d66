package BY.belsalor.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import support.Emulator;
import support.KitMidlet;

public class BufferTextBoxTest {
	@Test
	public void copyInsertDeleteEditAddClearAndStore() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("buffer"));
		final Command ok = new Command("Go", Command.OK, 1);
		final Command[] got = new Command[1];
		BufferTextBox box = new BufferTextBox("T", "abc", 100, 0);
		box.addCommand(ok);
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				got[0] = c;
			}
		});
		BufferMidlet.display.setCurrent(box);
		Emulator.await(box);
		Emulator.command("Копировать");
		box.setString("xyz");
		Emulator.command("Копировать");
		assertEquals("xyz", BufferTextBox.list.getString(0));
		Emulator.command("Очистить");
		assertEquals("", box.getString());
		box.setString("12");
		Emulator.command("Вставить");
		assertSame(BufferTextBox.list, Emulator.await(BufferTextBox.list));
		BufferTextBox.list.setSelectedIndex(1, true);
		Emulator.command("Вставить");
		assertSame(box, Emulator.await(box));
		assertEquals("12abc", box.getString());
		Emulator.command("Вставить");
		Emulator.command("Изменить");
		TextBox edit = (TextBox) Emulator.await(TextBox.class);
		assertEquals("abc", edit.getString());
		edit.setString("abd");
		Emulator.command("Сохранить");
		assertSame(BufferTextBox.list, Emulator.await(BufferTextBox.list));
		assertEquals("abd", BufferTextBox.list.getString(1));
		Emulator.command("Изменить");
		((TextBox) Emulator.await(TextBox.class)).setString("new");
		Emulator.command("Добавить");
		Emulator.await(BufferTextBox.list);
		BufferTextBox.list.setSelectedIndex(1, true);
		Emulator.command("Удалить");
		Emulator.command("Изменить");
		Emulator.await(TextBox.class);
		Emulator.command("Отмена");
		Emulator.await(BufferTextBox.list);
		Emulator.command("Назад");
		assertSame(box, Emulator.await(box));
		Emulator.command("Go");
		assertSame(ok, got[0]);
		List stored = new List("", List.IMPLICIT);
		BufferMidlet.loadItems(stored);
		assertEquals(2, stored.size());
		assertEquals("new", stored.getString(0));
		assertEquals("abd", stored.getString(1));
	}
}
