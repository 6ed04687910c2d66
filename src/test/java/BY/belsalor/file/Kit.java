package BY.belsalor.file;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import support.Emulator;
import support.KitMidlet;

/** The file manager on a device whose drive e/ holds the given files. */
class Kit {
	static File drive;

	/** Starts the kit on a new file system root with an empty drive e/. */
	static void start(String test) throws Exception {
		File root = Emulator.fsRoot(test);
		drive = new File(root, "e");
		Emulator.start(KitMidlet.class, root);
		Emulator.await(KitMidlet.canvas);
	}

	/** Holds '#' on the kit's canvas and opens drive e/ in the file manager. */
	static FileManager open() throws Exception {
		Emulator.key(Canvas.KEY_POUND, true);
		FileManager fm = KitMidlet.canvas.aa;
		Emulator.await(fm.list);
		pick(fm.list, "e/");
		return fm;
	}

	/** Moves the highlight down to the row named name and presses select. */
	static void pick(Style_ListUI list, String name) throws Exception {
		Emulator.paint();
		for (int i = 0; i < list.size() && !name.equals(list.getString(list.getSelectedIndex())); i++) {
			Emulator.key(-2);
		}
		assertTrue(name, name.equals(list.getString(list.getSelectedIndex())));
		Emulator.key(-5);
	}

	static File write(String path, byte[] data) throws IOException {
		File f = new File(drive, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}
}
