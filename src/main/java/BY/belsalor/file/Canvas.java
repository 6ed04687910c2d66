/*
 * Holding '#' on this canvas saves the current screen into MIDhawk.dis, calls open() on its
 * FileManager and shows that manager's list; every other repeated key goes to KeyRepeated.
 */
package BY.belsalor.file;

import javay.microedition.lcdui.game.GameCanvas;

public class Canvas extends GameCanvas {
	public FileManager aa=new FileManager();
	
	public Canvas(){
		super(false);
	}
	
	public Canvas(boolean suppressKeyEvents){
		super(false);
	}
	
	public void keyRepeated(int keyCode){
		if(keyCode==KEY_POUND){
			MIDhawk.dis=MIDhawk.d.getCurrent();
			aa.open();
			MIDhawk.Souvik(aa.list);
		}else{
			KeyRepeated(keyCode);
		}
	}
	// Hook for subclasses; receives every repeated key except '#'
	public void KeyRepeated(int keyCode){
	}
}
