/*
 * Opens a minimal 3GP file from the file manager and checks that the media canvas plays it as
 * video with a VideoControl. Select pauses it, right moves the media time on while paused, and up
 * changes the volume. The "Video Player" title shows, and the right soft key returns to the list
 * with the player closed.
 */
package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.Emulator;

public class VideoPlayerTest {
	/** A 3GP movie header: 60 s (time scale 1000) in 900 frames. */
	static byte[] clip() {
		byte[] b = new byte[64];
		System.arraycopy("mvhd".getBytes(), 0, b, 4, 4);
		b[22] = 0x03;
		b[23] = (byte) 0xE8;
		b[25] = 0x00;
		b[26] = (byte) 0xEA;
		b[27] = 0x60;
		System.arraycopy("stsz".getBytes(), 0, b, 40, 4);
		b[54] = 0x03;
		b[55] = (byte) 0x84;
		return b;
	}

	@Test
	public void playsOnTheCanvasSkipsFramesAndCloses() throws Exception {
		Kit.start("video");
		Kit.write("clip.3gp", clip());
		FileManager fm = Kit.open();
		MediaCanvas mc = fm.mediaCanvas;
		Kit.pick(fm.list, "clip.3gp");
		assertSame(mc, Emulator.await(mc));
		assertTrue(MediaCanvas.video && MediaCanvas.play);
		assertTrue(mc.videoControl != null);
		Emulator.key(-5);
		assertFalse(MediaCanvas.play);
		// The time is read while paused, so only the right key's skip can make it larger.
		long t = mc.player.getMediaTime();
		Emulator.key(-4);
		assertTrue(mc.player.getMediaTime() > t);
		Emulator.key(-1);
		assertEquals(45, MediaCanvas.volume);
		assertTrue(Kit.texts().contains("Video Player"));
		Emulator.key(-7);
		assertSame(fm.list, Emulator.await(fm.list));
		assertNull(mc.player);
		assertFalse(MediaCanvas.play);
	}
}
