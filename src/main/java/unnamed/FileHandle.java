package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A local file or folder over a JSR-75 FileConnection. Paths are URL paths from the file system
 * root, such as "/e/photos/a.jpg"; a handle opened on a null path has no connection and only lists
 * the roots.
 */
public final class FileHandle {

	private final FileConnection conn;

	private FileHandle(FileConnection conn) {
		this.conn = conn;
	}

	/** mode is a Connector mode (3 read and write); null path gives the roots handle. */
	public static FileHandle open(String path, int mode) throws IOException {
		if (path == null) {
			return new FileHandle(null);
		}
		return new FileHandle((FileConnection) Connector.open("file://" + path, mode));
	}

	/** Names in the folder, folders ending in '/'. */
	public String[] list() throws IOException {
		return toArray(conn.list());
	}

	/** Names of the file system roots, such as "e/". */
	public String[] roots() {
		return toArray(FileSystemRegistry.listRoots());
	}

	private static String[] toArray(Enumeration e) {
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
		String[] a = new String[v.size()];
		// copyInto stores into a String[], so every element must be a String, as the names from
		// list and listRoots are.
		v.copyInto(a);
		return a;
	}

	public boolean exists() {
		return conn.exists();
	}

	public void create() throws IOException {
		conn.create();
	}

	public void delete() throws IOException {
		conn.delete();
	}

	public InputStream openInputStream() throws IOException {
		return conn.openInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return conn.openOutputStream();
	}

	/** Bytes of the file, or of everything in the folder. */
	public long size() throws IOException {
		// A folder's size counts what its subfolders hold too.
		return conn.isDirectory() ? conn.directorySize(true) : conn.fileSize();
	}

	/** Bytes of the file system that holds this file. */
	public long totalSize() {
		return conn.totalSize();
	}

	public boolean canRead() {
		return conn.canRead();
	}

	public boolean isHidden() {
		return conn.isHidden();
	}

	public boolean isReadOnly() {
		return !conn.canWrite();
	}

	/** Hidden and write-protected, as the phone keeps its own files. */
	public boolean isSystem() {
		return isHidden() && isReadOnly();
	}

	/** Gives the file the new name, in the same folder. */
	public void write(String name) throws IOException {
		conn.rename(name);
	}

	/** The type suffix of the file named by path, from its last '.' (".jpg"); "." when it has none. */
	public static String nameOf(String path) {
		int dot = path.lastIndexOf('.');
		// The dot must come after the last '/', so a dot in a folder name does not count.
		// "/e/photos/a.jpg" gives ".jpg". "/e/a.b/c" and "/e/a" give ".". "/e/.x" gives ".x".
		return dot < path.lastIndexOf('/') + 1 ? "." : path.substring(dot);
	}

	public void close() throws IOException {
		if (conn != null) {
			// The roots handle has no connection, so closing it does nothing.
			conn.close();
		}
	}
}
