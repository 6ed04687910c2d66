package unnamed;

import java.util.Hashtable;

/**
 * Key state kept by the view: GameView.setKeyState records each press (1), repeat (2) and
 * release (0) here.
 */
public final class KeyInput {

	/**
	 * A held key is one present in the table. A release removes it instead of storing 0, so
	 * isActive is just containsKey.
	 */
	private static Hashtable held = new Hashtable();

	static void setState(int keyCode, int state) {
		if (state == 0) {
			held.remove(new Integer(keyCode));
		} else {
			held.put(new Integer(keyCode), new Integer(state));
		}
	}

	/** Whether the key is held down now. */
	public static boolean isActive(int keyCode) {
		return held.containsKey(new Integer(keyCode));
	}

	/** The clear key of the phone keypad. */
	public static boolean isDeleteKey(int keyCode) {
		return keyCode == -8;
	}
}
