/*
 * Constructing any subclass stores that instance in jupiter and takes its Display into d. Souvik
 * therefore works only after one instance exists, while dis is left for callers such as Canvas to
 * fill.
 */
package BY.belsalor.file;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import javay.microedition.lcdui.MIDhalk;

public abstract class MIDhawk extends MIDhalk{
    public static Display d;
    public static Displayable dis;
    public static MIDhawk jupiter;

    public static void Souvik(Displayable displayable) {
        d.setCurrent(displayable);
    }
    public MIDhawk() {
        jupiter = this;
        d = Display.getDisplay(jupiter);
    }
}
