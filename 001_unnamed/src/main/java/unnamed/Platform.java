package unnamed;

/**
 * What the phone offers, read from its system properties and runtime.
 */
public final class Platform {

	/** The device names a JSR-75 file connection version. */
	public static boolean hasFileConnection() {
		return Util.getProperty("microedition.io.file.FileConnection.version") != null;
	}

	/** The JSR-75 file connection API is on the device. */
	public static boolean hasFileSupport() {
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** The API is there but the device does not name its version to this suite: access is restricted. */
	public static boolean isSecurityRestricted() {
		return hasFileSupport() && !hasFileConnection();
	}

	/** The device names its built-in "Nand" memory (property "fileconn.dir.nand"). */
	public static boolean hasNand() {
		return Util.getProperty("fileconn.dir.nand") != null;
	}
}
