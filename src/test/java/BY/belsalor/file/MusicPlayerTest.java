package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import support.Emulator;

public class MusicPlayerTest {
	/** An MP3 of 12 s at 128 kbit/s whose ID3v2 tag names its title. */
	static byte[] mp3() {
		byte[] b = new byte[10 + 15 + 192000];
		System.arraycopy("ID3\3\0\0\0\0\0\17TIT2\0\0\0\5\0\0\0Song".getBytes(), 0, b, 0, 25);
		b[25] = (byte) 0xFF;
		b[26] = (byte) 0xFB;
		b[27] = (byte) 0x90;
		return b;
	}

	@Test
	public void playsWithVolumeMuteSeekPauseHideAndEnd() throws Exception {
		Kit.start("music");
		Kit.write("song.mp3", mp3());
		FileManager fm = Kit.open();
		MediaCanvas mc = fm.mediaCanvas;
		Kit.pick(fm.list, "song.mp3");
		assertSame(mc, Emulator.await(mc));
		assertTrue(MediaCanvas.music && MediaCanvas.play);
		assertEquals("Title : Song", mc.data.getString(0));
		assertEquals(12000000, mc.player.getDuration());
		for (int i = 0; i < 13; i++) {
			Emulator.key(-1);
		}
		assertEquals(100, MediaCanvas.volume);
		assertEquals(100, mc.volumeControl.getLevel());
		for (int i = 0; i < 21; i++) {
			Emulator.key(-2);
		}
		assertEquals(0, MediaCanvas.volume);
		Emulator.key(Canvas.KEY_POUND);
		assertTrue(mc.volumeControl.isMuted());
		Emulator.key(-5);
		assertFalse(MediaCanvas.play);
		assertEquals(Player.PREFETCHED, mc.player.getState());
		Emulator.key(-5);
		assertEquals(Player.STARTED, mc.player.getState());
		Emulator.key(-4);
		assertTrue(mc.player.getMediaTime() >= 10000000);
		Emulator.key(-3);
		assertTrue(mc.player.getMediaTime() < 5000000);
		Emulator.paint();
		Emulator.key(-7);
		assertSame(fm.list, Emulator.await(fm.list));
		assertEquals(Player.STARTED, mc.player.getState());
		Emulator.command("Проигрыватель");
		assertSame(mc, Emulator.await(mc));
		Emulator.key(-6);
		assertSame(fm.list, Emulator.await(fm.list));
		assertNull(mc.player);
		Kit.pick(fm.list, "song.mp3");
		assertSame(mc, Emulator.await(mc));
		Emulator.key(-4);
		Thread.sleep(2500);
		assertSame(fm.list, Emulator.await(fm.list));
		assertFalse(MediaCanvas.play);
	}
}
