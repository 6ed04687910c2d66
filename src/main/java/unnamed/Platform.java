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
		// True only when the class loads but the version property is absent.
		return hasFileSupport() && !hasFileConnection();
	}

	/** The device names its built-in "Nand" memory (property "fileconn.dir.nand"). */
	public static boolean hasNand() {
		return Util.getProperty("fileconn.dir.nand") != null;
	}

	private static Platform instance = new Platform();
	public static boolean touchScreen = false;

	public static boolean suspended = false;
	public static boolean memoryReported = false;

	public static Platform getInstance() {
		return instance;
	}

	public static boolean isSuspended() {
		return suspended;
	}

	public static boolean isMemoryReported() {
		return memoryReported;
	}

	public static long getMemoryUsage() {
		// Bytes in use on the heap, e.g. total 2,000,000 minus free 500,000 gives 1,500,000.
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	/** Reports event 29 (memory use) once. */
	public final void notifyEvent(int event) {
		// Any event value has the same effect: the flag is set and a collection is requested.
		memoryReported = true;
		clearCache();
	}

	public final boolean canRun(int request) {
		// The request value is not consulted; only free heap decides.
		return !isLowMemory();
	}

	public static void clearCache() {
		System.gc();
	}

	public static boolean isTouchScreen() {
		return touchScreen;
	}

	public static boolean isLowMemory() {
		// Below 64 KB (65,536 bytes) of free heap.
		return Runtime.getRuntime().freeMemory() < 65536L;
	}

	public static boolean isLimitedDevice() {
		// A heap under 1 MB (1,048,576 bytes) counts as limited.
		return Runtime.getRuntime().totalMemory() < 1048576L;
	}

	public static boolean isOldRuntime() {
		return System.getProperty("microedition.profiles") == null;
	}

	public static boolean hasFastCopy() {
		return !isLimitedDevice();
	}

	public static boolean supportsBuffer() {
		return !isLimitedDevice();
	}

	public static boolean usesTabImages() {
		return false;
	}

	public static boolean isUnrestricted() {
		return false;
	}
}
