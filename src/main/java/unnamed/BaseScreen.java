package unnamed;

/**
 * A screen that a page host shows in place of a page's own content (the file browser): the path it
 * shows, the controller that shows its alerts, the host, its options menu, commands and soft keys.
 */
public class BaseScreen {

	public String path;
	public AppController alerts;
	public ScreenHost host;
	public Menu menu;
	public Command2 backCommand;
	public Command2 selectCommand;
	public Command2 leftSoftKey;
	public Command2 rightSoftKey;

	public BaseScreen(AppController app, ScreenHost view) {
		alerts = app;
		host = view;
		// Constructing a screen binds it to view; a later screen made on the same host replaces it
		// there.
		view.screen = this;
	}

	/** The command that shows the options menu: the left soft key of the page that shows this screen. */
	public Command2 command = new Command2("", (short) -1);

	/** The keys of the page that shows this screen. */
	public void handleAction(int key, int[] result) {
		// Keys reach handleKey and commands reach handleCommand; both do nothing here, and
		// subclasses override them.
		handleKey(key, result);
	}

	public void handleKey(int key, int[] result) {
	}

	public void routeCommand(Command2 command) {
		handleCommand(command);
	}

	public void handleCommand(Command2 command) {
	}

	public boolean isAnimating() {
		return false;
	}

	public void stop() {
	}
}
