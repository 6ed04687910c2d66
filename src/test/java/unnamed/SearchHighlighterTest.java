package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.Emulator;
import support.KitMidlet;

public class SearchHighlighterTest {

	@Test
	public void findsCountsStepsHighlightsAndHides() throws Exception {
		Emulator.start(KitMidlet.class, Emulator.fsRoot("find"));
		new AppController(240, 320);
		new GameView();
		PacketWriter page = PacketWriter.create();
		String[] texts = {"a word", "word and word", "none"};
		for (int i = 0; i < 60; i++) {
			page.writeText(i % 20 == 0 ? texts[i / 20] : "x");
			page.endRow();
		}
		SearchHighlighter find = new SearchHighlighter(page);
		find.show();
		assertTrue(Router.isOpen());

		find.search("word");
		assertEquals(3, find.matchCount);
		assertEquals(0, page.scrollY);
		int y20 = 20 * page.rowHeight - 40;
		find.moveSelection((byte) 1);
		assertEquals(y20, page.scrollY);
		find.moveSelection((byte) 1);
		find.moveSelection((byte) 1);
		assertEquals(0, page.scrollY);
		find.moveSelection((byte) -1);
		assertEquals(y20, page.scrollY);

		// the selected match is painted in its colour, the others in the match colour
		Image image = Image.createImage(240, 30 * page.rowHeight);
		Graphics2 g = new Graphics2(image.getGraphics());
		find.moveSelection((byte) 1);
		find.paintMatches(page.record, 0, g);
		assertEquals(Theme.colors[415], pixel(image, 2 + Util.textWidth(-1, "a "), 2));
		find.paintMatches(page.record, 20, g);
		assertEquals(Theme.colors[414], pixel(image, 2, 20 * page.rowHeight + 2));

		find.search("");
		assertEquals(0, find.matchCount);
		assertNull(GameView.getInstance().message);
		find.hide();
		assertFalse(Router.isOpen());
	}

	static int pixel(Image image, int x, int y) {
		int[] px = new int[1];
		image.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}
}
