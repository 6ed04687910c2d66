package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Look and settings of the interface. The palette is plain: text and lines dark, backgrounds and
 * gradients light, selections blue with white text, find-in-page matches yellow and orange.
 */
public final class Theme {

	/** Palette indexed by the parts; 417 entries cover every index they use. */
	public static int[] colors = new int[417];

	/** Font codes (see Graphics2) indexed by the parts. */
	public static byte[] fonts = new byte[256];

	public static boolean animate = true;
	public static boolean[] cacheFlags = new boolean[6];
	public static Vector downloads = new Vector();
	public static int layout = 0;
	public static int previewMode = 0;
	public static int sortMode = 0;
	public static int zoomMode = 0;

	static {
		for (int i = 0; i < colors.length; i++) {
			// Every entry starts dark, so any index not set below is drawn in the text color.
			colors[i] = 0x303030;
		}
		// backgrounds and gradient ranges
		light(26, 1);
		light(30, 1);
		light(43, 1);
		light(46, 1);
		light(49, 1);
		light(64, 2);
		light(67, 10);
		light(152, 10);
		light(253, 7);
		light(269, 10);
		light(294, 1);
		light(327, 8);
		light(405, 1);
		// the header's title: white on its dark bar
		colors[1] = 0xFFFFFF;
		colors[27] = colors[37] = 0x909090;
		colors[31] = colors[39] = 0x909090;
		// selection: blue gradient, white text
		colors[29] = colors[53] = colors[54] = colors[55] = colors[56] = 0x3070D0;
		colors[32] = colors[52] = 0xFFFFFF;
		// find in page: matches, the selected match, the counter's slash
		colors[414] = 0xFFFF80;
		colors[415] = 0xFFA040;
		colors[416] = 0x303030;
	}

	private static void light(int start, int count) {
		for (int i = 0; i < count; i++) {
			// Each step darkens every channel by 8. light(152, 10) sets 0xF0F0F0, 0xE8E8E8 and so
			// on, down to 0xA8A8A8.
			colors[start + i] = 0xF0F0F0 - i * 0x080808;
		}
	}

	public static Image getImage(int id) {
		return Strings.blank("t" + id, 16);
	}

	public static boolean showBadges() {
		return false;
	}
}
