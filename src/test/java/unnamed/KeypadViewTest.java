package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.Emulator;
import support.KitMidlet;

public class KeypadViewTest {
	static final Vector log = new Vector();

	private static String label(KeypadView pad, int index) throws Exception {
		return (String) ((Object[]) ((Vector) Emulator.field(KeypadView.class, pad, "keys")).elementAt(index))[1];
	}

	@Test
	public void touchPressDragOffRepeatAndCaseLabels() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("pad"));
		new AppController(240, 320);
		GameView view = new GameView() {
			public void setKeyState(int keyCode, int state) {
				super.setKeyState(keyCode, state);
				log.addElement(keyCode + ":" + state);
			}
		};
		KeypadView pad = KeypadView.getInstance();
		int w = view.getWidth();
		int padY = view.getHeight() - 184;
		int keyW = (w - 16) / 3;
		// key "2 abc": second key of the first row of three, below the two wide keys
		int x2 = 4 + keyW + 4 + keyW / 2;
		int y2 = padY + 4 + 26 + 4 + 13;

		pad.start();
		assertTrue(KeypadView.isRunning());
		assertFalse(pad.handleTouch(x2, padY - 5, 0));
		assertTrue(pad.handleTouch(2, y2, 0));
		assertTrue(log.isEmpty());

		// press, hold for auto-repeat, then drag off the pad
		assertTrue(pad.handleTouch(x2, y2, 0));
		assertTrue(KeyInput.isActive(50));
		Image img = Image.createImage(w, view.getHeight());
		pad.paint(new Graphics2(img.getGraphics()));
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x2 - keyW / 2 + 2, padY + 4 + 26 + 4, 1, 1);
		assertEquals(0x36ACF1, p[0] & 0xFFFFFF);
		Thread.sleep(500);
		assertFalse(pad.handleTouch(x2, padY - 5, 1));
		assertFalse(KeyInput.isActive(50));
		assertEquals("50:1", log.firstElement());
		assertTrue(log.contains("50:2"));
		assertEquals("50:0", log.lastElement());

		// a special key is pressed and released together when the finger is lifted
		log.removeAllElements();
		int y35 = padY + 4 + 4 * 30 + 13;
		pad.handleTouch(4 + keyW / 2, y35, 0);
		assertTrue(log.isEmpty());
		pad.handleTouch(4 + keyW / 2, y35, 2);
		assertEquals("[35:1, 35:0]", log.toString());
		pad.stop();
		assertFalse(KeypadView.isRunning());

		assertEquals("2 abc", label(pad, 3));
		pad.setCaseMode((byte) 0);
		assertEquals("2 ABC", label(pad, 3));
		assertEquals("\u2191 ABC", label(pad, 11));
		pad.setCaseMode((byte) 2);
		assertEquals("2", label(pad, 3));
		assertEquals(Strings.get(108), label(pad, 15));
	}
}
