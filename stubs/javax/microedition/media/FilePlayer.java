// Stand-in for the phone's media engine (JSR-135), which MicroEmulator does not have: a player for
// file:/// locators. It decodes no sound or picture; it keeps its state, volume and media time
// (running by the clock while started), takes duration and metadata from the file (WAV header,
// MP3 ID3v2 tags and bit rate, 3GP/MP4 movie header) and posts END_OF_MEDIA to its listeners.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Steps through the player states and reads the whole file once, in realize. Unlike a JSR-135
 * player, it posts no STARTED, STOPPED or CLOSED events to its listeners, only END_OF_MEDIA from
 * its timer thread. It ignores setLoopCount, so a started player never loops. Its stop and
 * deallocate return quietly on a closed player, where the API throws IllegalStateException.
 */
public class FilePlayer implements Player, VolumeControl, MetaDataControl, VideoControl, FramePositioningControl {
	private static final int[] MP3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

	private final String locator;
	private final Vector listeners = new Vector();
	private final Vector keys = new Vector();
	private final Vector values = new Vector();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private long frameTime;
	private long time;
	private long startedAt;
	private int level = 100;
	private boolean muted;
	private Timer timer;
	private String contentType = "audio/unknown";

	FilePlayer(String locator) {
		this.locator = locator;
	}

	public synchronized void realize() throws MediaException {
		if (state == CLOSED) {
			throw new IllegalStateException();
		}
		if (state != UNREALIZED) {
			return;
		}
		byte[] b;
		try {
			FileConnection c = (FileConnection) Connector.open(locator, Connector.READ);
			InputStream in = c.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
			c.close();
			b = out.toByteArray();
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		String name = locator.toLowerCase();
		if (name.endsWith(".wav")) {
			contentType = "audio/x-wav";
			int fmt = find(b, "fmt ", 12), data = find(b, "data", 12);
			if (fmt > 0 && data > 0 && int32(b, fmt + 16, false) > 0) {
				duration = (long) int32(b, data + 4, false) * 1000000L / int32(b, fmt + 16, false);
			}
		} else if (name.endsWith(".mp3")) {
			contentType = "audio/mpeg";
			int start = 0;
			if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
				start = 10 + syncsafe(b, 6);
				id3(b, start, b[3]);
			}
			for (int i = start; i + 2 < b.length; i++) {
				if ((b[i] & 0xFF) == 0xFF && (b[i + 1] & 0xE0) == 0xE0) {
					int kbps = MP3_KBPS[Math.min(14, (b[i + 2] >> 4) & 0x0F)];
					if (kbps > 0) {
						duration = (long) (b.length - i) * 8000L / kbps;
					}
					break;
				}
			}
		} else {
			contentType = name.endsWith(".3gp") ? "video/3gpp" : "video/mp4";
			int mvhd = find(b, "mvhd", 0), stsz = find(b, "stsz", 0);
			if (mvhd > 0 && b[mvhd + 4] == 0 && int32(b, mvhd + 16, true) > 0) {
				duration = (long) int32(b, mvhd + 20, true) * 1000000L / int32(b, mvhd + 16, true);
				if (stsz > 0 && int32(b, stsz + 12, true) > 0) {
					frameTime = duration / int32(b, stsz + 12, true);
				}
			}
		}
		state = REALIZED;
	}

	private void id3(byte[] b, int end, int version) {
		for (int p = 10; p + 10 < end && b[p] != 0; ) {
			String id = new String(b, p, 4);
			int size = version >= 4 ? syncsafe(b, p + 4) : int32(b, p + 4, true);
			String key = id.equals("TIT2") ? "title" : id.equals("TPE1") ? "author" : id.equals("TALB") ? "album" : null;
			if (key != null && size > 1 && p + 10 + size <= end) {
				String enc = b[p + 10] == 1 ? "UTF-16" : b[p + 10] == 2 ? "UTF-16BE" : b[p + 10] == 3 ? "UTF-8" : "ISO-8859-1";
				try {
					keys.addElement(key);
					values.addElement(new String(b, p + 11, size - 1, enc).trim());
				} catch (IOException e) {
					keys.removeElement(key);
				}
			}
			p += 10 + size;
		}
	}

	private static int find(byte[] b, String tag, int from) {
		for (int i = from; i + 4 <= b.length; i++) {
			if (b[i] == tag.charAt(0) && b[i + 1] == tag.charAt(1) && b[i + 2] == tag.charAt(2) && b[i + 3] == tag.charAt(3)) {
				return i;
			}
		}
		return -1;
	}

	private static int int32(byte[] b, int p, boolean bigEndian) {
		if (p < 0 || p + 4 > b.length) {
			return 0;
		}
		int v = 0;
		for (int i = 0; i < 4; i++) {
			v = (v << 8) | (b[bigEndian ? p + i : p + 3 - i] & 0xFF);
		}
		return v;
	}

	private static int syncsafe(byte[] b, int p) {
		return (b[p] & 0x7F) << 21 | (b[p + 1] & 0x7F) << 14 | (b[p + 2] & 0x7F) << 7 | (b[p + 3] & 0x7F);
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (duration != TIME_UNKNOWN && time >= duration) {
			time = 0;
		}
		startedAt = System.currentTimeMillis();
		state = STARTED;
		schedule();
	}

	private void schedule() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (state != STARTED || duration == TIME_UNKNOWN) {
			return;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				end();
			}
		}, Math.max(0, (duration - getMediaTime()) / 1000));
	}

	private void end() {
		synchronized (this) {
			if (state != STARTED) {
				return;
			}
			time = duration;
			state = PREFETCHED;
		}
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration));
		}
	}

	public synchronized void stop() throws MediaException {
		if (state == STARTED) {
			time = getMediaTime();
			state = PREFETCHED;
			schedule();
		}
	}

	public synchronized void deallocate() {
		if (state == STARTED || state == PREFETCHED) {
			time = getMediaTime();
			state = REALIZED;
			schedule();
		}
	}

	public synchronized void close() {
		state = CLOSED;
		schedule();
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException();
		}
		time = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		schedule();
		return time;
	}

	public synchronized long getMediaTime() {
		if (state != STARTED) {
			return time;
		}
		long t = time + (System.currentTimeMillis() - startedAt) * 1000;
		return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.addElement(l);
		}
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public Control getControl(String type) {
		if (state == UNREALIZED || state == CLOSED) {
			throw new IllegalStateException();
		}
		String name = type.substring(type.lastIndexOf('.') + 1);
		boolean video = contentType.startsWith("video");
		if (name.equals("VolumeControl") || name.equals("MetaDataControl") || video && (name.equals("VideoControl") || name.equals("FramePositioningControl"))) {
			return this;
		}
		return null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	public int setLevel(int l) {
		level = Math.max(0, Math.min(100, l));
		return level;
	}

	public int getLevel() {
		return level;
	}

	public String[] getKeys() {
		String[] k = new String[keys.size()];
		keys.copyInto(k);
		return k;
	}

	public String getKeyValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : (String) values.elementAt(i);
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
	}

	public int skip(int frames) {
		if (frameTime <= 0) {
			return 0;
		}
		try {
			long before = getMediaTime();
			return (int) ((setMediaTime(before + frames * frameTime) - before) / frameTime);
		} catch (MediaException e) {
			return 0;
		}
	}
}
