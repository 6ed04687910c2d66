package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing surface over a MIDP Graphics: saved states and clips, gradients, triangles, borders and
 * text fitted into a box. Clips are kept in surface coordinates, so they survive translations.
 * Text boxes take a horizontal and a vertical alignment: 1 left/top, 2 centre, 3 right/bottom.
 * Font codes: bits 0-1 the size (0 small, 1 medium, 2 large), bit 2 bold; a negative code is the
 * medium font.
 */
public final class Graphics2 {

	private final Graphics g;

	/** The current translation; setTranslation sets it, translate moves it. */
	public int translateX;
	public int translateY;

	private final int[] surfaceClip;
	private final int startX;
	private final int startY;
	private int anchor = Graphics.TOP | Graphics.LEFT;
	private int depth = 0;
	private Vector states = new Vector();
	private Vector clips = new Vector();
	private int[] row;

	public Graphics2(Graphics g) {
		this.g = g;
		startX = g.getTranslateX();
		startY = g.getTranslateY();
		translateX = startX;
		translateY = startY;
		// Taken after startX and startY are set, so the surface clip is stored in surface
		// coordinates like every other saved clip.
		surfaceClip = currentClip();
	}

	static Font fontFor(int code) {
		// Four entries, so size code 3 also maps to large.
		int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_LARGE };
		if (code < 0) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		return Font.getFont(Font.FACE_SYSTEM, (code & 4) != 0 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, sizes[code & 3]);
	}

	private int[] currentClip() {
		// Adds the translation so the saved clip stays put when the translation changes later.
		return new int[] { g.getClipX() + translateX, g.getClipY() + translateY, g.getClipWidth(), g.getClipHeight() };
	}

	private void applyClip(int[] c) {
		// Undoes the shift of currentClip against the translation in force now, so call moveTo
		// before this.
		g.setClip(c[0] - translateX, c[1] - translateY, c[2], c[3]);
	}

	private void moveTo(int x, int y) {
		// Graphics.translate is relative, so the current translation is taken off to land exactly
		// on x, y.
		g.translate(x - g.getTranslateX(), y - g.getTranslateY());
		translateX = x;
		translateY = y;
	}

	// ---- states and clips

	/** Saves colour, font, translation, clip and text anchor; restore brings them back. */
	public void save() {
		states.addElement(new Object[] { new int[] { g.getColor(), translateX, translateY, anchor }, g.getFont(), currentClip() });
	}

	public void restore() {
		if (states.isEmpty()) {
			return;
		}
		Object[] s = (Object[]) states.lastElement();
		states.removeElementAt(states.size() - 1);
		int[] v = (int[]) s[0];
		g.setColor(v[0]);
		// The translation must come back before the clip, since applyClip converts the clip using
		// translateX and translateY.
		moveTo(v[1], v[2]);
		anchor = v[3];
		g.setFont((Font) s[1]);
		applyClip((int[]) s[2]);
	}

	public void saveClip() {
		clips.addElement(currentClip());
	}

	public void restoreClip() {
		if (clips.isEmpty()) {
			return;
		}
		// Applied before the pop, so the entry must still be on the stack when it is read.
		applyClip((int[]) clips.lastElement());
		clips.removeElementAt(clips.size() - 1);
	}

	/** Back to the whole surface the wrapper was made over. */
	public void resetClip() {
		applyClip(surfaceClip);
	}

	/** Back to the translation, clip and text anchor the wrapper started with. */
	public void reset() {
		// As in restore, the translation is reset before the clip, which depends on it.
		moveTo(startX, startY);
		resetClip();
		anchor = Graphics.TOP | Graphics.LEFT;
	}

	public void setClip(int x, int y, int w, int h) {
		// Unlike saved clips, these coordinates are relative to the current translation.
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public void translate(int dx, int dy) {
		moveTo(translateX + dx, translateY + dy);
	}

	public void setTranslation(int x, int y) {
		moveTo(x, y);
	}

	/** Groups the drawing calls of one part; endBatch closes the innermost open group. */
	public void beginBatch() {
		depth++;
	}

	public void endBatch() {
		// Extra endBatch calls leave depth at 0.
		if (depth > 0) {
			depth--;
		}
	}

	/** Ends every open group; the drawing itself has gone to the surface already. */
	public void flush() {
		depth = 0;
	}

	/** Drops the scratch row kept for translucent fills. */
	public void release() {
		row = null;
	}

	// ---- colour and font

	public void setColor(int color) {
		g.setColor(color);
	}

	public Font getFont() {
		return g.getFont();
	}

	public void setFont(byte code) {
		g.setFont(fontFor(code));
	}

	/** The anchor of drawString(String, int, int). */
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	// ---- shapes

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	/** An 8 by 8 dot with its top left corner at x, y. */
	public void drawDot(int x, int y) {
		g.fillArc(x, y, 8, 8, 0, 360);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * A triangle in the box x, y, w, h pointing to the side named by dir: Graphics.TOP, BOTTOM,
	 * LEFT or RIGHT.
	 */
	public void fillTriangle(int x, int y, int w, int h, int dir) {
		if (dir == Graphics.TOP) {
			g.fillTriangle(x + w / 2, y, x, y + h, x + w, y + h);
		} else if (dir == Graphics.BOTTOM) {
			g.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
		} else if (dir == Graphics.LEFT) {
			g.fillTriangle(x, y + h / 2, x + w, y, x + w, y + h);
		} else {
			// Any dir other than TOP, BOTTOM or LEFT points right.
			g.fillTriangle(x, y, x + w, y + h / 2, x, y + h);
		}
	}

	/** The outline of the w by h box in the current colour, corners rounded by arc. */
	public void drawBorder(int x, int y, int w, int h, int arc) {
		// The rectangle and round-rectangle calls cover w + 1 by h + 1 pixels, so w - 1 gives a
		// box exactly w wide.
		g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
	}

	public void drawBorder(int x, int y, int w, int h, int[] colors, int index) {
		int color = g.getColor();
		g.setColor(colors[index]);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(color);
	}

	/** A vertical gradient through the count colours, top to bottom. */
	public void fillGradient(int x, int y, int w, int h, int[] colors, int count) {
		fillGradient(colors, x, y, w, h, 0, count);
	}

	/** A vertical gradient through colors[start] .. colors[start + count - 1]. */
	public void fillGradient(int[] colors, int x, int y, int w, int h, int start, int count) {
		if (w <= 0 || h <= 0 || count <= 0) {
			return;
		}
		int color = g.getColor();
		for (int r = 0; r < h; r++) {
			// Position along the colour list in 1/256 steps. For h = 5 and count = 3, row 1 gives
			// t = 128, so i = 0 and f = 128, halfway between the first two colours. A one-row box
			// takes the first colour.
			int t = h > 1 ? r * (count - 1) * 256 / (h - 1) : 0;
			int i = t >> 8;
			int a = colors[start + i];
			// On the last row i is count - 1, and the min keeps b inside the range.
			int b = colors[start + Math.min(i + 1, count - 1)];
			int f = t & 255;
			int c = 0;
			// Blends blue, green and red (shifts 0, 8 and 16). The alpha byte is dropped. For ca =
			// 0, cb = 255 and f = 128 this gives 127.
			for (int s = 0; s <= 16; s += 8) {
				int ca = (a >> s) & 255;
				int cb = (b >> s) & 255;
				c |= (ca + (cb - ca) * f / 256) << s;
			}
			g.setColor(c);
			g.drawLine(x, y + r, x + w - 1, y + r);
		}
		g.setColor(color);
	}

	/**
	 * Lays the colour over the box with its alpha (the top byte): 0 leaves the box as it is, 255
	 * covers it.
	 */
	public void fillBackground(int argb, int x, int y, int w, int h, int anchor) {
		if (w <= 0 || h <= 0 || (argb >>> 24) == 0) {
			return;
		}
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		// The row only grows and is kept between calls. Any longer row is read only up to w.
		if (row == null || row.length < w) {
			row = new int[w];
		}
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int r = 0; r < h; r++) {
			// processAlpha true blends each pixel by the alpha byte instead of copying it.
			g.drawRGB(row, 0, w, x, y + r, w, 1, true);
		}
	}

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - w / 2;
		}
		return (anchor & Graphics.RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
	}

	// ---- images

	public void drawImage(Image image, int x, int y, int anchor) {
		g.drawImage(image, x, y, anchor);
	}

	/** Draws the image dx pixels right of x. */
	public void drawImage(Image image, int dx, int x, int y, int anchor) {
		g.drawImage(image, x + dx, y, anchor);
	}

	/** Fills the image's box with the colour, then draws the image over it. */
	public void drawImageOver(Image image, int color, int x, int y, int anchor) {
		int c = g.getColor();
		g.setColor(color);
		g.fillRect(anchorX(x, image.getWidth(), anchor), anchorY(y, image.getHeight(), anchor), image.getWidth(), image.getHeight());
		g.setColor(c);
		g.drawImage(image, x, y, anchor);
	}

	/**
	 * Moves a region of the image under this surface. With a spare image of the same size the
	 * region goes through it; without, through Graphics.copyArea.
	 */
	public void copyArea(int x, int y, int w, int h, int dx, int dy, Image image, Image spare) {
		if (spare == null) {
			g.copyArea(x, y, w, h, dx, dy, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// The spare image must be mutable to give a Graphics.
		Graphics s = spare.getGraphics();
		// The region is first copied to the same spot in the spare, then drawn from there at dx,
		// dy.
		s.drawRegion(image, x, y, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(spare, x, y, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
	}

	// ---- text

	public void drawString(String text, int x, int y) {
		g.drawString(text, x, y, anchor);
	}

	/** The chars in one line from x, y, cut off at the box x, y, w, h. */
	public void drawChars(char[] text, int x, int y, int w, int h) {
		// Saved in surface coordinates so the clip narrowed below can be undone exactly.
		int[] clip = currentClip();
		g.clipRect(x, y, w, h);
		g.drawChars(text, 0, text.length, x, y, Graphics.TOP | Graphics.LEFT);
		applyClip(clip);
	}

	public void drawText(String text, int x, int y, int w, int h, int hAlign, int vAlign) {
		drawText(text, x, y, w, h, hAlign, vAlign, null, false, 0);
	}

	/**
	 * The text in one line in the box x, y, w, h, less inset on the left and right. A text wider
	 * than that is cut to fit with the suffix (when not null) at its end. With clip set, nothing
	 * is drawn outside the box.
	 */
	public void drawText(String text, int x, int y, int w, int h, int hAlign, int vAlign, String suffix, boolean clip, int inset) {
		if (text == null) {
			return;
		}
		Font font = g.getFont();
		int room = w - inset * 2;
		if (suffix != null && font.stringWidth(text) > room) {
			int n = text.length();
			// Drops characters until text plus suffix fit. At n = 0 only the suffix is left.
			while (n > 0 && font.stringWidth(text.substring(0, n)) + font.stringWidth(suffix) > room) {
				n--;
			}
			text = text.substring(0, n) + suffix;
		}
		int tw = font.stringWidth(text);
		// Centring uses the full width, because the inset is the same on both sides. Any code
		// other than 2 or 3 aligns left.
		int tx = hAlign == 2 ? x + (w - tw) / 2 : hAlign == 3 ? x + w - inset - tw : x + inset;
		int fh = font.getHeight();
		// Any code other than 2 or 3 aligns to the top.
		int ty = vAlign == 2 ? y + (h - fh) / 2 : vAlign == 3 ? y + h - fh : y;
		int[] saved = null;
		if (clip) {
			saved = currentClip();
			g.clipRect(x, y, w, h);
		}
		g.drawString(text, tx, ty, Graphics.TOP | Graphics.LEFT);
		if (saved != null) {
			applyClip(saved);
		}
	}
}
