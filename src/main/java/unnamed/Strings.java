package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Texts and images named by number. Their contents are not part of this source: a text is shown
 * as a placeholder made from its number, an image as a blank (transparent) placeholder.
 */
public final class Strings {

	private static Hashtable images = new Hashtable();

	public static String get(int id) {
		return "#" + id;
	}

	public static Image getImage(int id) {
		return blank("i" + id, 16);
	}

	public static Image icon(int id) {
		return blank("c" + id, 15);
	}

	/**
	 * Each key gets one image, created on first use and cached. The prefixes keep the three kinds
	 * of ids apart.
	 */
	static Image blank(String key, int size) {
		Image image = (Image) images.get(key);
		if (image == null) {
			image = Image.createRGBImage(new int[size * size], size, size, true);
			images.put(key, image);
		}
		return image;
	}
}
