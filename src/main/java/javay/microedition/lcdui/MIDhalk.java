/*
 * Declares an abstract subclass of BufferMidlet that adds no members of its own.
 */
package javay.microedition.lcdui;

import BY.belsalor.lcdui.BufferMidlet;

public abstract class MIDhalk extends BufferMidlet {
}
