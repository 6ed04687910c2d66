/*
 * Checks that CssStyle keeps the value and unit set at an index, ignores an index as high as
 * 0x1234, and answers indexes never set with defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CssStyleTest {
	@Test
	public void setValuesAndDefaultsOfUnsetOnes() {
		assertTrue(CssStyle.EMPTY.isEmpty());
		assertTrue(new CssStyle().setValue(0x1234, 5, (byte) 9).isEmpty());

		CssStyle s = new CssStyle().setValue(4, 12, (byte) 9).setValue(40, 7, (byte) 3).setValue(43, 5, (byte) 1);
		assertFalse(s.isEmpty());
		assertEquals(12, s.getValue(4));
		assertEquals(9, s.getUnit(4));
		assertEquals(7, s.getValue(40));
		assertEquals(3, s.getUnit(40));
		// Tracks the largest index set: 43, from the third setValue.
		assertEquals(40 + 3, s.highestIndex);
		assertEquals(1, s.getValue(43));
		// 26 to 29 take the value of 4 but keep their own default unit
		assertEquals(12, s.getValue(27));
		assertEquals(17, s.getUnit(27));
		assertEquals(0, CssStyle.EMPTY.getValue(29));
		// Index 1 was never set, so value 24 and unit 16 are its defaults.
		assertEquals(24, s.getValue(1));
		assertEquals(16, s.getUnit(1));
		assertEquals(100, s.getValue(55));
		assertEquals(1, s.getUnit(48));
	}
}
