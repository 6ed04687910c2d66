// Stand-in for the phone's JSR-135 Manager, ahead of MicroEmulator's (whose createPlayer(String)
// returns null): file:/// locators get a FilePlayer.
package javax.microedition.media;

import java.io.IOException;

public final class Manager {
	/**
	 * A null locator gives MediaException here. JSR-135 throws IllegalArgumentException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null || !locator.startsWith("file:///")) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new FilePlayer(locator);
	}
}
