package unnamed;

import javax.microedition.lcdui.Font;

/** Small helpers shared by the parts. Font codes are those of Graphics2. */
public final class Util {

	/** The font code of a font: its size in bits 0-1, bold in bit 2. */
	public static int getFontMetric(Font font) {
		int size = font.getSize() == Font.SIZE_SMALL ? 0 : font.getSize() == Font.SIZE_LARGE ? 2 : 1;
		return font.isBold() ? size | 4 : size;
	}

	public static int getStringWidth(int code, String text) {
		return Graphics2.fontFor(code).stringWidth(text);
	}

	public static int getLineHeight(int code) {
		return Graphics2.fontFor(code).getHeight();
	}

	/** Whether the point x, y lies in the rectangle rx, ry, rw, rh (right and bottom edges out). */
	public static boolean inside(int x, int y, int rx, int ry, int rw, int rh) {
		return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
	}
}
