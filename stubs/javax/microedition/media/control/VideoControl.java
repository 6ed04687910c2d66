// Stand-in for the JSR-135 interface, which MicroEmulator lacks: the members MediaCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height);
}
