package unnamed;

/** A soft key command of the program's own screens: its label and the navigation kind it stands for (-1: none). */
public final class Command2 {

	public String label;
	public short kind;

	/**
	 * kind is kept as given; every command the browser builds passes -1.
	 */
	public Command2(String label, short kind) {
		this.label = label;
		this.kind = kind;
	}
}
