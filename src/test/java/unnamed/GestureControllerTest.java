package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import BY.belsalor.file.MIDhawk;
import support.Emulator;
import support.KitMidlet;

public class GestureControllerTest {

	GestureController touch;

	void at(int state, int x, int y) throws InterruptedException {
		Thread.sleep(45);
		touch.onPointer(state, x, y);
	}

	@Test
	public void tapDragFlingAndLongPress() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("touch"));
		AppController app = new AppController(240, 320);
		PageScreen page = new PageScreen(app);
		app.pages.addElement(page);
		app.showPage(0);
		GameView view = new GameView();
		MIDhawk.d.setCurrent(view);
		touch = GestureController.getInstance();
		Piece piece = PageScreenTest.list(30);
		piece.setFlag(5);
		page.appendPiece(piece);
		int top = page.top + page.scrollX;

		// a press and release on a row taps it: it is focused and its check flips
		at(0, 50, top + 45);
		at(2, 50, top + 45);
		assertEquals(2, piece.recordIndex);
		assertEquals(1, ((int[]) ((Object[]) piece.records.elementAt(2))[2])[0]);

		// a move past the threshold drags the piece; within it nothing moves
		at(0, 50, top + 150);
		at(1, 50, top + 145);
		assertEquals(0, piece.targetY);
		at(1, 50, top + 120);
		assertEquals(25, piece.targetY);
		Thread.sleep(300);
		at(2, 50, top + 120);
		assertEquals(0, PageScreen.dragPhase);

		// a quick release flings with a velocity, and the page goes on scrolling
		at(0, 50, top + 150);
		at(1, 50, top + 110);
		at(1, 50, top + 70);
		at(2, 50, top + 30);
		assertEquals(1, PageScreen.dragPhase);
		assertTrue(Util.scrollDy < 0);
		int y = piece.targetY;
		page.paintAll(new Graphics2(Image.createImage(240, 320).getGraphics()), 256);
		assertTrue(piece.targetY > y);
		Util.scrollDy = 0;
		PageScreen.dragPhase = 0;

		// a held press opens the context menu; its release does nothing more
		piece.setOrigin(0, 0);
		at(0, 50, top + 45);
		for (int i = 0; i < 50 && !GameView.longPressDone; i++) {
			Emulator.paint();
			Thread.sleep(60);
		}
		assertTrue(GameView.longPressDone);
		assertTrue(page.overlayMenu.visible);
		at(2, 50, top + 45);
		assertFalse(GameView.longPressDone);
		assertEquals(1, ((int[]) ((Object[]) piece.records.elementAt(2))[2])[0]);
	}
}
