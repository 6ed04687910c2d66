package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import support.Emulator;

public class TextReaderTest {
	@Test
	public void textFileShowsItsTextAndAnUnreadableOneAnAlert() throws Exception {
		Kit.start("text");
		Kit.write("note.txt", "hello reader".getBytes());
		// Written before the listing so its row is shown; deleted only after the listing is made.
		java.io.File gone = Kit.write("gone.txt", "x".getBytes());
		FileManager fm = Kit.open();
		Kit.pick(fm.list, "note.txt");
		assertSame(fm.form, Emulator.await(fm.form));
		assertEquals("Text Reader", fm.form.getTitle());
		assertEquals("note.txt", fm.textItem.getLabel());
		assertEquals("hello reader", fm.textItem.getText());
		Emulator.command("Назад");
		assertSame(fm.list, Emulator.await(fm.list));
		// a file gone since the listing cannot be read: an alert, and no other file's text under its name
		gone.delete();
		Kit.pick(fm.list, "gone.txt");
		assertTrue(Emulator.await(Alert.class) instanceof Alert);
		// The label still names the picked file and the text is empty, so note.txt's earlier text
		// does not remain.
		assertEquals("gone.txt", fm.textItem.getLabel());
		assertEquals("", fm.textItem.getText());
	}
}
