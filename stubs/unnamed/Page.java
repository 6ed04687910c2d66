package unnamed;

/**
 * Plain stand-in for a page of the page engine, which is not part of this program: the page's
 * document, its soft keys and the host that handles its commands.
 */
public class Page {

	public ScreenHost host;
	public final PacketWriter writer;
	public final Command2 leftCommand;
	public final Command2 rightCommand;

	public Page(PacketWriter writer, Command2 leftCommand, Command2 rightCommand) {
		this.writer = writer;
		this.leftCommand = leftCommand;
		this.rightCommand = rightCommand;
	}

	public PacketWriter activeWriter() {
		return writer;
	}

	/** Sets the text of the page's input field. */
	public void setText(String text) {
		writer.replaceName(text.toCharArray());
	}
}
