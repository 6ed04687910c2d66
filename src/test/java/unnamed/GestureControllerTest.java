package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.uc.application.app.WebClient;
import support.Emulator;

/** In name order: the first hold after the start comes first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GestureControllerTest {
	static GameView view;

	@BeforeClass
	public static void start() throws Exception {
		File root = Emulator.fsRoot("touch");
		// Two empty files give /e/ enough rows for the file browser case, which waits for three.
		new FileOutputStream(new File(root, "e/a.txt")).close();
		new FileOutputStream(new File(root, "e/b.txt")).close();
		Emulator.start(WebClient.class, root);
		view = (GameView) Emulator.await(GameView.class);
		// the rows lie under the on-screen keypad of this small screen: touched without it
		KeypadView.getInstance().stop();
	}

	/** A pointer event on the canvas: 0 press, 1 drag, 2 release. */
	static void touch(int state, int x, int y) throws InterruptedException {
		// 45 ms between events keeps a release right after a drag quick enough to fling; the 300
		// ms rests below are not.
		Thread.sleep(45);
		if (state == 0) {
			Emulator.access().pointerPressed(x, y);
		} else if (state == 1) {
			Emulator.access().pointerDragged(x, y);
		} else {
			Emulator.access().pointerReleased(x, y);
		}
		// The asserts after each touch read state that the event changes.
		Emulator.sync();
	}

	/** The screen y of a point in row i of piece, shown by page. */
	static int row(PageScreen page, Piece piece, int i) {
		// +3 puts the point inside row i; minus currentY follows the scroll. E.g. top 20, viewTop
		// 20, tops[i] 40, currentY 16: 20 + 20 + 40 + 3 - 16 = 67.
		return page.top + page.viewTop + ((Record) piece.blocks.elementAt(0)).tops[i] + 3 - piece.currentY;
	}

	static int[] pixels(Image img, int y, int h) {
		int[] p = new int[img.getWidth() * h];
		img.getRGB(p, 0, img.getWidth(), 0, y, img.getWidth(), h);
		return p;
	}

	@Test
	public void holdTapDragAndFling() throws Exception {
		PageScreen page = WebClient.controller.currentPage();
		Piece piece = page.getActivePiece();
		// A 60 px strip from row 6, to compare against the same strip while the hold runs.
		int[] below = pixels(Emulator.paint(), row(page, piece, 6), 60);

		// the first hold after the start opens the context menu of the row pressed, not of the
		// focused row 0; the countdown is drawn over the page, which stays
		touch(0, 50, row(page, piece, 2));
		// Mid-hold: the countdown is running, yet the rows below must paint unchanged.
		Thread.sleep(500);
		assertTrue(Arrays.equals(below, pixels(Emulator.paint(), row(page, piece, 6), 60)));
		// Polls up to 50 × 60 ms = 3 s for the hold to complete.
		for (int i = 0; i < 50 && !GameView.longPressDone; i++) {
			Thread.sleep(60);
		}
		assertTrue(GameView.longPressDone);
		assertTrue(page.overlayMenu.visible);
		assertEquals(2, piece.recordIndex);
		touch(2, 50, row(page, piece, 2));
		// The release clears the hold flag but leaves the menu open.
		assertFalse(GameView.longPressDone);
		assertTrue(page.overlayMenu.visible);
		// a tap outside the open context menu closes it and chooses no row
		Emulator.paint();
		touch(0, 150, row(page, piece, 0));
		touch(2, 150, row(page, piece, 0));
		assertFalse(page.overlayMenu.visible);
		assertEquals(2, piece.recordIndex);

		// a tap focuses the row
		touch(0, 50, row(page, piece, 4));
		touch(2, 50, row(page, piece, 4));
		assertEquals(4, piece.recordIndex);

		// a quick release flings on: the page goes on scrolling after it
		touch(0, 50, 190);
		// 9 px up, past the 8 px threshold: targetY follows to 9.
		touch(1, 50, 181);
		assertEquals(9, piece.targetY);
		touch(2, 50, 100);
		// Each paint steps the fling on; at most 20 frames to reach 16.
		for (int i = 0; i < 20 && piece.targetY < 16; i++) {
			Emulator.paint();
		}
		assertEquals(16, piece.targetY);

		// a move within 8 px moves nothing; past it the page follows the finger
		touch(0, 50, 100);
		touch(1, 50, 105);
		assertEquals(16, piece.targetY);
		touch(1, 50, 112);
		assertEquals(9, piece.targetY);
		// a finger that rested before its release does not fling
		touch(1, 50, 122);
		// A 300 ms rest: the release after it must leave no drag phase.
		Thread.sleep(300);
		touch(2, 50, 122);
		assertEquals(0, PageScreen.dragPhase);
	}

	@Test
	public void tapsOnTheFileBrowserRows() throws Exception {
		Emulator.key(-7);
		Menu menu = WebClient.controller.mainMenu;
		// At most 14 downs, one per main menu item.
		for (int i = 0; i < 14 && Menu.getItemId(menu.getSelectedItem()) != AppController.FILES; i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
		PageScreen page = WebClient.controller.currentPage();
		FileBrowser browser = (FileBrowser) page.baseScreen;
		Piece piece = browser.host.piece;
		// Waits up to 250 × 20 ms = 5 s for the listing to load.
		for (int i = 0; i < 250 && piece.records.isEmpty(); i++) {
			Thread.sleep(20);
		}

		// a tap selects the row as the keys do: select then opens the drive tapped
		touch(0, 50, row(page, piece, 0));
		touch(2, 50, row(page, piece, 0));
		assertEquals(0, browser.host.activeWriter().cursor);
		Emulator.key(-5);
		for (int i = 0; i < 250 && piece.records.size() < 3; i++) {
			Thread.sleep(20);
		}
		assertEquals("/e/", browser.path);

		// a drag that comes to rest on its row opens nothing, and the browser acts on the row
		// that its press framed, down then on the next; a tap on a file chooses it, and the
		// options menu then acts on it
		PacketWriter listing = browser.host.activeWriter();
		// The history size before the drag, to show that the drag opened nothing.
		int opened = WebClient.controller.history.size();
		touch(0, 50, row(page, piece, 1));
		// 11 px moves past the 8 px threshold; the rest after it stops any fling.
		touch(1, 50, row(page, piece, 1) + 11);
		Thread.sleep(300);
		touch(2, 50, row(page, piece, 1) + 11);
		assertEquals(opened, WebClient.controller.history.size());
		assertEquals(1, listing.cursor);
		assertEquals(1, piece.recordIndex);
		Emulator.key(-2);
		assertEquals(2, listing.cursor);
		assertEquals(2, piece.recordIndex);
		// Taps on row 1, then row 2: the cursor follows the last.
		touch(0, 50, row(page, piece, 1));
		touch(2, 50, row(page, piece, 1));
		touch(0, 50, row(page, piece, 2));
		touch(2, 50, row(page, piece, 2));
		assertEquals(2, listing.cursor);
		// The left soft key shows the browser's menu.
		Emulator.key(-6);
		assertTrue(browser.menu.visible);
	}
}
