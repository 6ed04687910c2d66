package unnamed;

/**
 * The program's canvas. It is a canvas of the kit, so holding '#' on it opens the file manager.
 * The view made last is the one getView returns.
 */
public class GameView extends BY.belsalor.file.Canvas {

	private static GameView view;

	/** Ticks since the last user activity. */
	public int idleTicks = 0;

	public GameView() {
		view = this;
	}

	public static GameView getView() {
		return view;
	}

	/** A message to the view (kind, what, value); it is shown by the next repaint. */
	public void send(byte kind, byte what, Object value) {
		repaint();
	}

	/** Records a key of the on-screen keypad as pressed (1), repeated (2) or released (0). */
	public void setKeyState(int keyCode, int state) {
		KeyInput.setState(keyCode, state);
	}

	/** Asks for the parts named by the flags to be painted again. */
	public void setStatus(int flags) {
		repaint();
	}
}
