package support;

import BY.belsalor.file.Canvas;
import BY.belsalor.file.MIDhawk;

/** The smallest MIDlet on the kit: shows one canvas of the kit. */
public class KitMidlet extends MIDhawk {
	public static Canvas canvas;

	protected void startApp() {
		canvas = new Canvas();
		d.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
