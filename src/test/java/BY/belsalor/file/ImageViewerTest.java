/*
 * Opens a real PNG from the file manager and checks that the media canvas decodes it, with the
 * "Image Viewer" title showing. The right soft key goes back to the list. A file whose bytes are
 * not an image leaves the image icon where the picture would be.
 */
package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import support.Emulator;

public class ImageViewerTest {
	@Test
	public void pngOpensInTheViewerAndABrokenOneShowsTheIcon() throws Exception {
		Kit.start("image");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO writes a true 5×3 PNG, so the width check can only pass if the file was decoded.
		ImageIO.write(new java.awt.image.BufferedImage(5, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		Kit.write("pic.png", png.toByteArray());
		Kit.write("bad.png", "not an image".getBytes());
		FileManager fm = Kit.open();
		Kit.pick(fm.list, "pic.png");
		assertSame(fm.mediaCanvas, Emulator.await(fm.mediaCanvas));
		assertTrue(MediaCanvas.image);
		assertEquals(5, MediaCanvas.image1.getWidth());
		assertTrue(Kit.texts().contains("Image Viewer"));
		Emulator.key(-7);
		assertSame(fm.list, Emulator.await(fm.list));
		Kit.pick(fm.list, "bad.png");
		assertSame(FileIcons.image, MediaCanvas.image1);
	}
}
