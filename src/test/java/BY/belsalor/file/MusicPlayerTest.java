/*
 * Plays an MP3 and a WAV from drive e/ through the file manager's media canvas and drives it with
 * keys. It covers volume up to its top and down to zero, mute, pause and resume, and seeking. It
 * also hides the canvas while playback goes on, reopens it and closes it. Last, a short WAV runs
 * to its end both while hidden and while in front. Each builder gives just enough of its format
 * for the player.
 */
package BY.belsalor.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.media.Player;

import org.junit.Test;

import support.Emulator;

public class MusicPlayerTest {
	/** An MP3 of 12 s at 128 kbit/s whose ID3v2 tag names its title. */
	static byte[] mp3() {
		// There are 10 tag-header bytes and 15 title-frame bytes, then 192000 audio bytes; at 128
		// kbit/s, which is 16000 bytes a second, that is 12 s.
		byte[] b = new byte[10 + 15 + 192000];
		System.arraycopy("ID3\3\0\0\0\0\0\17TIT2\0\0\0\5\0\0\0Song".getBytes(), 0, b, 0, 25);
		b[25] = (byte) 0xFF;
		b[26] = (byte) 0xFB;
		b[27] = (byte) 0x90;
		return b;
	}

	/** A WAV of 1 s: 8000 Hz, 16-bit stereo. */
	static byte[] wav() {
		// A 44-byte RIFF header precedes 32000 data bytes. 8000 Hz × 2 channels × 2 bytes gives
		// the byte rate 32000 and block align 4, so the data lasts exactly 1 s. The RIFF size 36 +
		// 32000 is the file length less 8.
		ByteBuffer b = ByteBuffer.allocate(44 + 32000).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 32000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2);
		b.putInt(8000).putInt(32000).putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(32000);
		return b.array();
	}

	@Test
	public void playsWithVolumeMuteSeekPauseHideAndEnd() throws Exception {
		Kit.start("music");
		Kit.write("song.mp3", mp3());
		Kit.write("tone.wav", wav());
		FileManager fm = Kit.open();
		MediaCanvas mc = fm.mediaCanvas;
		Kit.pick(fm.list, "song.mp3");
		assertSame(mc, Emulator.await(mc));
		assertTrue(MediaCanvas.music && MediaCanvas.play);
		assertEquals("Title : Song", mc.data.getString(0));
		// Thirteen presses up are enough to reach 100 from the starting level, and the player's
		// VolumeControl follows the stored value.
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
		// Select toggles playback: paused, the player falls back to PREFETCHED, and the second
		// press starts it again.
		Emulator.key(-5);
		assertFalse(MediaCanvas.play);
		assertEquals(Player.PREFETCHED, mc.player.getState());
		Emulator.key(-5);
		assertEquals(Player.STARTED, mc.player.getState());
		// Right seeks past 10 s of the 12 s song, and left then lands below 5 s.
		Emulator.key(-4);
		assertTrue(mc.player.getMediaTime() >= 10000000);
		Emulator.key(-3);
		assertTrue(mc.player.getMediaTime() < 5000000);
		// The right soft key hides the canvas but keeps the player STARTED. "Проигрыватель" brings
		// it back, and the left soft key then closes the player, leaving it null.
		Emulator.key(-7);
		assertSame(fm.list, Emulator.await(fm.list));
		assertEquals(Player.STARTED, mc.player.getState());
		Emulator.command("Проигрыватель");
		assertSame(mc, Emulator.await(mc));
		Emulator.key(-6);
		assertSame(fm.list, Emulator.await(fm.list));
		assertNull(mc.player);

		// the time text shows the WAV's own length; hidden, it plays to its end and is gone
		Kit.pick(fm.list, "tone.wav");
		assertSame(mc, Emulator.await(mc));
		assertTrue(Kit.texts().contains("00:00 / 00:01"));
		Emulator.key(-7);
		// Waiting 1.5 s covers the 1 s WAV, so it ends while hidden; with nothing playing, the
		// player command stays on the list.
		Thread.sleep(1500);
		assertFalse(MediaCanvas.play);
		Emulator.command("Проигрыватель");
		assertSame(fm.list, Emulator.current());
		// in front, its end returns to the list
		Kit.pick(fm.list, "tone.wav");
		assertSame(mc, Emulator.await(mc));
		// Left in front, the WAV's end switches back to the list by itself.
		Thread.sleep(1500);
		assertSame(fm.list, Emulator.await(fm.list));
		assertFalse(MediaCanvas.play);
	}
}
