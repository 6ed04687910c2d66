// Stand-in for the JSR-135 interface, which MicroEmulator lacks: the members MediaCanvas calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
	int skip(int framesToSkip);
}
