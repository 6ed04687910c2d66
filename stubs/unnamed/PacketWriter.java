package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Plain stand-in for the page engine's page writer, which is not part of this program. It keeps
 * what it is given: the header bytes, type, mode, flags and title; the list's entries, one record
 * per row and the cursor on them; rows of texts with their styles; and a form's fields, the last
 * visible one being the page's input field. Each row ended is also a line of the page, and a row
 * of its record laid out one row height below the last, for find in page.
 */
public class PacketWriter {

	/** Key of a row's line number in its bytes. */
	public static final byte[] MATCH_TAG = {3};

	public int mode;
	public int flags;
	public String type;
	public String title;
	public int margin = 2;
	public int scrollIndex;
	public int refCount;
	public int textColor;
	public int cursor = -1;
	public boolean committed;

	public final ByteArrayOutputStream header = new ByteArrayOutputStream();
	public Record records = new Record();
	public Vector entries = new Vector();
	public Vector rows = new Vector();
	public Vector styles = new Vector();
	public Record form;
	public byte fontSize = -1;
	public int rowHeight = Util.fontHeight(-1) + 4;
	public Lines lines = new Lines();
	public Record record = new Record();
	public PacketWriter reader = this;
	public Vector splits = new Vector();
	public int scrollY;
	public int version;
	private int field = -1;
	private Vector row = new Vector();

	public static PacketWriter create() {
		return new PacketWriter();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setFlags(int flags) {
		this.flags |= flags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void writeByte(int b) {
		header.write(b);
	}

	public void beginForm() {
		form = new Record();
	}

	/** Rows after this are list rows; the list starts with no selection. */
	public void beginList() {
		cursor = -1;
	}

	public void addStyle(CssStyle style) {
		styles.addElement(style);
	}

	/** A cell's texts stay in their row. */
	public void openCell() {
	}

	public void closeCell() {
	}

	public void writeText(String text) {
		row.addElement(text);
	}

	public void newRow() {
		endRow();
	}

	public void endRow() {
		if (row.size() > 0) {
			addLine(row);
			rows.addElement(row);
			row = new Vector();
		}
	}

	public void endRecord() {
		endRow();
	}

	public void end() {
		endRow();
	}

	/** Ends the page; done marks it complete, cursor is the selected row (-1 none). */
	public void commit(boolean done, int cursor) {
		endRow();
		committed = done;
		this.cursor = cursor;
	}

	public boolean isValid(Record records, int index) {
		return index >= 0 && index < records.size && records.values[index] != null;
	}

	/** An input field: its name, text and the largest size it takes (-1 any). */
	public void addField(int kind, String name, String text, int font, int rows, int limit, int align, int flags) {
		form.add(new Object[] { name, text, new Integer(limit) });
		field = form.size - 1;
	}

	public void addHidden(String name, String label, String value, int flags) {
		form.add(new Object[] { name, value, new Integer(-1) });
	}

	public String currentText() {
		return field < 0 ? null : (String) ((Object[]) form.values[field])[1];
	}

	public int sizeLimit() {
		return field < 0 ? -1 : ((Integer) ((Object[]) form.values[field])[2]).intValue();
	}

	/** Sets the text of the input field. */
	public void replaceName(char[] text) {
		((Object[]) form.values[field])[1] = new String(text);
	}

	/** The row's texts as the next line, and a row of type 0 holding its number under MATCH_TAG. */
	private void addLine(Vector texts) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < texts.size(); i++) {
			text.append(texts.elementAt(i));
		}
		int line = lines.count;
		lines.add(text.toString());
		record.add(new byte[] { 0, MATCH_TAG[0], (byte) (line >> 8), (byte) line }, 0, line * rowHeight,
				Util.textWidth(fontSize, text.toString()), rowHeight);
	}

	public static boolean isTextRecord(byte type) {
		return type == 0 || type == 1;
	}

	/** The next row after at[0] of holder[0]'s record, or null at its end. */
	public final byte[] next(Record r, long mask, Object filter, Record[] holder, int[] at, int step) {
		at[0] += step;
		return at[0] < holder[0].count ? Piece.getRecord(holder[0], at[0]) : null;
	}

	/** Bounds of the record's block; its rows' tops are relative to it. */
	public final int[] lineBounds(Record r) {
		return new int[] { 0, 0, 0, 0 };
	}

	public boolean scrollBy(int dx, int dy) {
		int y = Math.max(0, Math.min(scrollY + dy, lines.count * rowHeight));
		boolean moved = y != scrollY;
		scrollY = y;
		return moved;
	}
}
