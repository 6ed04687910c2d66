package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import cn.uc.application.app.WebClient;
import support.Emulator;

public class KeypadViewTest {

	@Test
	public void pageAboveThePadTouchPressReleaseRepeatAndDragOff() throws Exception {
		Emulator.start(WebClient.class, Emulator.fsRoot("pad"));
		GameView view = (GameView) Emulator.await(GameView.class);
		assertTrue(KeypadView.isRunning());
		PageScreen page = WebClient.controller.currentPage();
		Piece rows = page.getActivePiece();
		// The pad fills the bottom 184 px of the view.
		int padY = view.getHeight() - 184;
		// the page is laid out above the keypad: its rows' view ends where the pad begins
		assertEquals(padY, page.top + page.height);
		assertEquals(padY, page.top + page.viewTop + rows.viewHeight);

		// key "8 tuv" (down): the second key of the fourth row, below the two wide keys
		int keyW = (view.getWidth() - 16) / 3;
		int x = 4 + keyW + 4 + keyW / 2;
		// Rows 30 px apart below a 4 px margin; +13 lies inside the fourth row.
		int y = padY + 4 + 3 * 30 + 13;
		int at = rows.recordIndex;
		Emulator.access().pointerPressed(x, y);
		Emulator.access().pointerReleased(x, y);
		Emulator.sync();
		assertEquals(at + 1, rows.recordIndex);
		// 56 is the char code of '8'.
		assertFalse(KeyInput.isActive(56));

		// held: the key is marked while pressed and repeats; dragged off the pad, it is released
		Emulator.access().pointerPressed(x, y);
		Emulator.sync();
		assertTrue(KeyInput.isActive(56));
		Image img = Emulator.paint();
		int[] p = new int[1];
		// 2 px inside the key's left edge at its top, a pixel painted only while the key is
		// pressed.
		img.getRGB(p, 0, 1, x - keyW / 2 + 2, y - 13, 1, 1);
		assertEquals(0x36ACF1, p[0] & 0xFFFFFF);
		// 800 ms of repeats move the focus at least two rows past the tap's.
		Thread.sleep(800);
		Emulator.access().pointerDragged(x, padY - 5);
		Emulator.sync();
		assertFalse(KeyInput.isActive(56));
		int held = rows.recordIndex;
		assertTrue(held >= at + 3);
		// With the key released, the further wait must move nothing.
		Thread.sleep(500);
		Emulator.access().pointerReleased(x, padY - 5);
		Emulator.sync();
		assertEquals(held, rows.recordIndex);
	}
}
