package unnamed;

/**
 * Plain stand-in for a record of the page engine's document model, which is not part of this
 * program: a growable list of values (the rows of a list, the fields of a form) and a record's
 * bytes.
 */
public class Record {

	public Object[] values = new Object[8];
	public int size;
	public byte[] data;

	void add(Object value) {
		if (size == values.length) {
			Object[] grown = new Object[size * 2];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = value;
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
}
