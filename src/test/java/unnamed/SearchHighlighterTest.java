package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import BY.belsalor.lcdui.BufferTextBox;
import cn.uc.application.app.WebClient;
import support.Emulator;

/** Find in page from the page's menu, over the first page's rows "#1" to "#12". */
public class SearchHighlighterTest {

	static void find(String query) throws Exception {
		Emulator.key(-7);
		// Steps down the menu at most 12 times until FIND is selected, so a menu without that item
		// cannot loop forever.
		for (int i = 0; i < 12 && Menu.getItemId(WebClient.controller.mainMenu.getSelectedItem()) != AppController.FIND; i++) {
			Emulator.key(-2);
		}
		Emulator.key(-5);
		((TextBox) Emulator.await(BufferTextBox.class)).setString(query);
		Emulator.command(Strings.get(327));
	}

	/** The top of the first mark of the page's rows in colour, in a column by the left edge; -1 none. */
	static int markOf(int colour) throws Exception {
		Emulator.paint();
		Image img = WebClient.controller.images[16];
		int[] column = new int[img.getHeight()];
		// A one-pixel-wide column at x 7, covering the full height of the image.
		img.getRGB(column, 0, 1, 7, 0, 1, img.getHeight());
		for (int y = 0; y < column.length; y++) {
			// getRGB gives ARGB, so the alpha byte is masked off before comparing with the theme
			// colour.
			if ((column[y] & 0xFFFFFF) == colour) {
				return y;
			}
		}
		return -1;
	}

	@Test
	public void countsStepsHighlightsFindsNothingForAnEmptyQueryAndHides() throws Exception {
		Emulator.start(WebClient.class, Emulator.fsRoot("find"));
		GameView view = (GameView) Emulator.await(GameView.class);
		// the rows of this small screen are shown without the on-screen keypad
		KeypadView.getInstance().stop();
		find("#1");
		// "#1" matches the rows #1, #10, #11 and #12, so there are 4 matches.
		assertEquals(4, view.finder.matchCount);
		// the selected match is marked in its colour above the others in theirs; down selects the next
		assertTrue(0 <= markOf(Theme.colors[415]) && markOf(Theme.colors[415]) < markOf(Theme.colors[414]));
		Emulator.key(-2);
		assertTrue(0 <= markOf(Theme.colors[414]) && markOf(Theme.colors[414]) < markOf(Theme.colors[415]));

		Emulator.key(Canvas.KEY_NUM0);
		assertNull(view.finder);
		find("");
		// An empty query matches nothing, so no row gets the selected mark.
		assertEquals(0, view.finder.matchCount);
		assertEquals(-1, markOf(Theme.colors[415]));
		Emulator.key(Canvas.KEY_NUM0);
		assertNull(view.finder);
	}
}
