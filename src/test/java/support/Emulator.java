package support;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** MicroEmulator's headless device in this JVM, running one MIDlet whose classes are the test's. */
public final class Emulator {
	private Emulator() {
	}

	/** Starts midlet as Headless.main does, with JSR-75 file roots being the folders in fsRoot. */
	public static void start(Class midlet, File fsRoot) throws Exception {
		// Headless keeps its Common in a private field; reaching it by reflection sets up the
		// device without calling Headless.main.
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common common = (Common) f.get(new Headless());
		// --rms memory keeps record stores in memory for this JVM; --usesystemclassloader loads
		// the MIDlet from the test class path.
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader", midlet.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.registerImplementation("org.microemu.cldc.file.FileSystem",
				Collections.singletonMap("fsRoot", fsRoot.getAbsolutePath() + File.separator), true);
		common.initMIDlet(true);
		// Returns only after the startup events posted so far have run.
		sync();
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until the device's event queue has run everything posted so far. */
	public static void sync() throws InterruptedException {
		// callSerially runs the runnable after everything queued before it, so once it ran, those
		// events are done.
		final Object done = new Object();
		final boolean[] ran = new boolean[1];
		// The lock is taken before posting: the runnable needs it to notify, so its notify cannot
		// come before this thread waits.
		synchronized (done) {
			Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
				public void run() {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			});
			// Gives up after 5 s without error, so a stuck event thread fails the caller's asserts
			// instead of hanging; waking every 100 ms rechecks ran.
			for (long end = System.currentTimeMillis() + 5000; !ran[0] && System.currentTimeMillis() < end; ) {
				done.wait(100);
			}
		}
	}

	public static Displayable current() throws InterruptedException {
		sync();
		return access().getCurrent();
	}

	/** Waits up to 5 s for the current Displayable to be want (a Displayable or a Class) and returns it. */
	public static Displayable await(Object want) throws InterruptedException {
		// Rechecks every 20 ms; after 5 s it returns whatever is current, leaving the mismatch to
		// the caller's assert.
		for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
			Displayable d = current();
			// A Displayable must match by identity, a Class by any instance.
			if (d == want || want instanceof Class && ((Class) want).isInstance(d) || System.currentTimeMillis() > end) {
				return d;
			}
		}
	}

	/** Presses and releases a key; with held, the key also repeats once (a long press). */
	public static void key(int code, boolean held) throws InterruptedException {
		access().keyPressed(code);
		if (held) {
			access().keyRepeated(code);
		}
		access().keyReleased(code);
		// Waits for the key's handling before returning, so the next check sees its effect.
		sync();
	}

	public static void key(int code) throws InterruptedException {
		key(code, false);
	}

	/** Shows menu by softKey, moves to item id and picks it with select. */
	public static void choose(int softKey, unnamed.Menu menu, int id) throws Exception {
		key(softKey);
		// softKey must show the menu; otherwise this fails at once.
		if (!menu.visible) {
			throw new AssertionError("menu not shown");
		}
		// At most 20 down presses; an id not met within them fails below.
		for (int i = 0; i < 20 && unnamed.Menu.getItemId(menu.getSelectedItem()) != id; i++) {
			key(-2);
		}
		if (unnamed.Menu.getItemId(menu.getSelectedItem()) != id) {
			throw new AssertionError("no item " + id);
		}
		key(-5);
	}

	/** A tap on the screen at x, y. */
	public static void tap(int x, int y) throws InterruptedException {
		access().pointerPressed(x, y);
		access().pointerReleased(x, y);
		sync();
	}

	/** Fires the command labelled label (trailing blanks ignored) of the current Displayable. */
	public static void command(String label) throws Exception {
		final Displayable d = current();
		Class owner = d.getClass();
		// Walks up to the first class declaring a field named "commands"; failing that,
		// Displayable's own methods are called by reflection.
		while (owner != Displayable.class && !Arrays.asList(names(owner)).contains("commands")) {
			owner = owner.getSuperclass();
		}
		Vector cmds = owner == Displayable.class ? (Vector) call(d, "getCommands") : (Vector) field(owner, d, "commands");
		final CommandListener l = (CommandListener) (owner == Displayable.class ? call(d, "getCommandListener") : field(owner, d, "listener"));
		for (int i = 0; i < cmds.size(); i++) {
			final Command c = (Command) cmds.elementAt(i);
			// Labels are compared trimmed, so padded labels match.
			if (c.getLabel().trim().equals(label)) {
				// commandAction runs on the event thread, as a real command would, and sync waits
				// for it.
				Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
					public void run() {
						l.commandAction(c, d);
					}
				});
				sync();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	private static String[] names(Class c) {
		Field[] f = c.getDeclaredFields();
		String[] n = new String[f.length];
		for (int i = 0; i < f.length; i++) {
			n[i] = f[i].getName();
		}
		return n;
	}

	private static Object call(Displayable d, String method) throws Exception {
		// Only no-argument methods declared by Displayable itself are found.
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(d);
	}

	/** Field name of o, as declared in class c (private ones too). */
	public static Object field(Class c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Paints the current Displayable into a screen-sized image. */
	public static Image paint() throws InterruptedException {
		Displayable d = current();
		// A fresh image each call, so one paint leaves nothing for the next.
		Image img = Image.createImage(d.getWidth(), d.getHeight());
		access().paint(img.getGraphics());
		return img;
	}

	/** A new folder under target/ holding one empty drive folder e/. */
	public static File fsRoot(String name) {
		// nanoTime gives each run its own folder, so files from other runs never show.
		File root = new File("target/fs-" + name + "-" + System.nanoTime());
		new File(root, "e").mkdirs();
		return root;
	}
}
