package javay.microedition.lcdui;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {

	public Canvas() {
		super();
	}

	public Canvas(boolean suppressKeyEvents) {
		super();
	}

	public void keyPressed(int keyCode) {
		KeyPressed(keyCode);
	}

	// Hook for subclasses; receives every pressed key
	public void KeyPressed(int keyCode) {
	}
}
