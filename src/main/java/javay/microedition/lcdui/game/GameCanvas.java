package javay.microedition.lcdui.game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {

	public GameCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	/**
	 * Every press is forwarded to KeyPressed, so subclasses override that hook.
	 */
	public void keyPressed(int keyCode) {
		KeyPressed(keyCode);
	}

	// Hook for subclasses; receives every pressed key
	public void KeyPressed(int keyCode) {
	}
}
