package unnamed;

/**
 * Plain stand-in for a record of the page engine's document model, which is not part of this
 * program: a growable list of values (the rows of a list, the fields of a form) and a record's
 * bytes. A block of laid out rows keeps each row's item and bounds; items, value and values are
 * one array, count and size one number.
 */
public class Record {

	public Object[] values = new Object[8];
	public int size;
	public byte[] data;

	void add(Object value) {
		add(value, 0, 0, 0, 0);
	}

	/** The entry index kept in a row's bytes at offset, plus base. */
	public static int findIndex(byte[] record, int offset, int base) {
		return ((record[offset] & 0xff) << 8 | record[offset + 1] & 0xff) + base;
	}

	/** Of a form: {names, values} of its fields. */
	public String[][] readFields() {
		String[][] fields = new String[2][size];
		for (int i = 0; i < size; i++) {
			Object[] field = (Object[]) values[i];
			fields[0][i] = (String) field[0];
			fields[1][i] = (String) field[1];
		}
		return fields;
	}

	public int count;
	public Object[] items = values;
	public Object[] value = values;
	/** Frames of a touch target: rectangles relative to the record's position. */
	public int x;
	public int y;
	public int[] frameX = new int[1];
	public int[] frameY = new int[1];
	public int[] frameWidth = new int[1];
	public int[] frameHeight = new int[1];
	public short[] lefts = new short[8];
	public short[] tops = new short[8];
	public short[] widths = new short[8];
	public short[] heights = new short[8];
	private boolean ready;

	public final void add(Object item, int x, int y, int w, int h) {
		if (count == items.length) {
			int n = count << 1;
			values = value = items = grow(items, new Object[n]);
			lefts = (short[]) grow(lefts, new short[n]);
			tops = (short[]) grow(tops, new short[n]);
			widths = (short[]) grow(widths, new short[n]);
			heights = (short[]) grow(heights, new short[n]);
		}
		items[count] = item;
		lefts[count] = (short) x;
		tops[count] = (short) y;
		widths[count] = (short) w;
		heights[count++] = (short) h;
		size = count;
	}

	private Object[] grow(Object[] a, Object[] b) {
		System.arraycopy(a, 0, b, 0, count);
		return b;
	}

	private Object grow(Object a, Object b) {
		System.arraycopy(a, 0, b, 0, count);
		return b;
	}

	public final void remove(int index) {
		if (index < 0 || index >= count) {
			return;
		}
		int n = count - index - 1;
		System.arraycopy(items, index + 1, items, index, n);
		System.arraycopy(lefts, index + 1, lefts, index, n);
		System.arraycopy(tops, index + 1, tops, index, n);
		System.arraycopy(widths, index + 1, widths, index, n);
		System.arraycopy(heights, index + 1, heights, index, n);
		items[--count] = null;
		size = count;
	}

	public final int indexOf(byte[] entry) {
		for (int i = 0; i < count; i++) {
			if (items[i] == entry) {
				return i;
			}
		}
		return -1;
	}

	public final int widthAt(int index) {
		return index < 0 ? 0 : widths[index];
	}

	public final boolean isReady() {
		return ready;
	}

	public final void reset() {
		ready = false;
	}

	/** The short stored after the first byte equal to key[0] (from position from + 1), or -1. */
	public static int find(byte[] data, byte[] key, int from) {
		for (int i = from + 1; i + 2 < data.length; i++) {
			if (data[i] == key[0]) {
				return (data[i + 1] << 8) | (data[i + 2] & 0xff);
			}
		}
		return -1;
	}

	public static int indexOf(byte[] data, byte[] key, int from) {
		return find(data, key, from);
	}

	public static int readField(byte[] data, byte[] key, int from) {
		return find(data, key, from);
	}

	public static int getX(Record r) {
		return r.x;
	}

	public static int getY(Record r) {
		return r.y;
	}

	/** The text of a row: its line of the page. */
	public static String decodeText(byte[] data, PacketWriter host) {
		return host.lines.get(find(data, PacketWriter.MATCH_TAG, 0));
	}

	/** Offset of the row's text after its header. */
	public static int start(byte[] data) {
		return 4;
	}

	public static int fieldOffset(int field, int offset, PacketWriter host, int from) {
		return 0;
	}

	/** Font code the row's text is measured with. */
	public static int fontCodeOf(PacketWriter host, int offset) {
		return host.fontSize;
	}

	public final short[] xOffsets(int index, PacketWriter host) {
		return new short[] {lefts[index]};
	}

	public final int[] topsOf(int index, PacketWriter host) {
		return new int[] {tops[index]};
	}

	public final int[] heightsOf(int index, PacketWriter host) {
		return new int[] {heights[index]};
	}

	/** Entry state is kept in its last byte: 1 done, 0 pending. */
	public static boolean isDone(byte[] entry) {
		return entry[entry.length - 1] == 1;
	}

	public static void markDone(byte[] entry) {
		entry[entry.length - 1] = 1;
	}

	public static void markPending(byte[] entry) {
		entry[entry.length - 1] = 0;
	}

	public static void drawBadge(Graphics2 g, int x, int y, int size, int color) {
		g.setColor(Theme.colors[color]);
		g.fillRect(x + size - 4, y, 4, 4);
	}
}
