package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import support.Emulator;

public class ListUITest {
	final Vector fired = new Vector();

	Style_ListUI show(int type, int items) throws Exception {
		Style_ListUI l = new Style_ListUI("L", type);
		for (int i = 0; i < items; i++) {
			l.append("item " + i, null);
		}
		l.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				fired.addElement(c.getLabel());
			}
		});
		MIDhawk.Souvik(l);
		Emulator.await(l);
		Emulator.paint();
		return l;
	}

	@Test
	public void pagingWrapMenuAndChoices() throws Exception {
		Kit.start("list");
		Style_ListUI l = show(Choice.IMPLICIT, 40);
		Emulator.key(-4);
		int page = l.getSelectedIndex();
		assertTrue(page > 1 && page < 40);
		Emulator.key(-3);
		assertEquals(0, l.getSelectedIndex());
		Emulator.key(-1);
		assertEquals(39, l.getSelectedIndex());
		Emulator.key(-2);
		assertEquals(0, l.getSelectedIndex());
		Emulator.key(-5);
		assertEquals(Style_ListUI.SELECT_COMMAND.getLabel(), fired.lastElement());
		l.addCommand(new Command("Back", Command.BACK, 1));
		l.addCommand(new Command("One", Command.SCREEN, 1));
		l.addCommand(new Command("Two", Command.SCREEN, 2));
		Emulator.key(-7);
		assertEquals("Back", fired.lastElement());
		Emulator.key(-6);
		Emulator.key(-1);
		Emulator.paint();
		Emulator.key(-6);
		assertEquals("One", fired.lastElement());

		Style_ListUI ex = show(Choice.EXCLUSIVE, 3);
		Emulator.key(-2);
		Emulator.key(-5);
		assertEquals(1, ex.getSelectedIndex());
		int before = fired.size();
		Emulator.key(-5);
		assertEquals(before + 1, fired.size());

		Style_ListUI mu = show(Choice.MULTIPLE, 3);
		Emulator.key(-5);
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5);
		assertTrue(mu.isSelected(0) && mu.isSelected(2));
		assertFalse(mu.isSelected(1));
		assertSame(mu, Emulator.current());
	}
}
