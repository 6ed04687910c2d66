package unnamed;

/** The program's controller; the one made last is the current one. */
public class AppController {

	private static AppController current;

	public AppController() {
		current = this;
	}

	public static AppController getCurrent() {
		return current;
	}

	/** Posts an event to the view; every event asks it for a repaint. */
	public void postEvent(int event) {
		GameView view = GameView.getView();
		if (view != null) {
			view.repaint();
		}
	}

	/**
	 * Paints what lies over a popup of w - 1 by h - 1 at x, y: its one-pixel shadow along the
	 * right and bottom edges.
	 */
	public void paintOverlay(Graphics2 g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		g.setColor(0x808080);
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		g.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
	}
}
