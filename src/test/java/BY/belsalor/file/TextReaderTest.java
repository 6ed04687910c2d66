package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import support.Emulator;

public class TextReaderTest {
	@Test
	public void textFileShowsItsTextAndAMissingOneAnAlert() throws Exception {
		Kit.start("text");
		Kit.write("note.txt", "hello reader".getBytes());
		Kit.write("gone.txt", "x".getBytes()).delete();
		FileManager fm = Kit.open();
		Kit.pick(fm.list, "note.txt");
		assertSame(fm.form, Emulator.await(fm.form));
		assertEquals("Text Reader", fm.form.getTitle());
		assertEquals("note.txt", fm.textItem.getLabel());
		assertEquals("hello reader", fm.textItem.getText());
		Emulator.command("Назад");
		assertSame(fm.list, Emulator.await(fm.list));
		fm.operation("gone.txt");
		assertTrue(Emulator.await(Alert.class) instanceof Alert);
	}
}
