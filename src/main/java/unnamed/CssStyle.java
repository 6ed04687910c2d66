/*
 * A sparse table of int values, each with a byte unit, addressed by an index from 0 to 63.
 * setValue stores a value and unit, sets the index's bit in a 64-bit presence mask and widens the
 * lowest/highest set index bounds. getValue and getUnit return the stored entry when its bit is
 * set, and otherwise a fixed default for that index. EMPTY is a shared instance with no bits set.
 */
package unnamed;

public final class CssStyle {

    public static int defaultSize = 100;

    public static final CssStyle EMPTY;

    /**
     * Bit i is set once index i has been written. Since 1L << idx only uses the low six bits of
     * idx, indexes must stay within 0..63.
     */
    private long presentMask;
    /**
     * Starts above every valid index, so the first setValue's Math.min replaces it with that
     * index. highestIndex starts at 0 instead.
     */
    private int lowestIndex = 64;
    public int highestIndex;
    private int[] intValues = new int[22];
    private byte[] byteValues = new byte[22];

    static {
        // Makes EMPTY a style with no properties set.
        EMPTY = new CssStyle();
    }

    public final boolean isEmpty() {
        return presentMask == 0L;
    }

    public final boolean isSet(int idx) {
        return (presentMask & (1L << idx)) != 0L;
    }

    public final CssStyle setValue(int idx, int val, byte unit) {
        // Index 0x1234 is skipped entirely: nothing is stored and the mask is unchanged, but the
        // call still returns this.
        if (idx != 0x1234) {
            // Grows straight from 22 to 64 slots, copying the old entries, so any index 22..63
            // fits after one growth. For example, setValue(40, ...) on a fresh style grows both
            // arrays first. Indexes above 63 are out of range even after growth.
            if (idx >= intValues.length) {
                int[] newInts = new int[64];
                byte[] newBytes = new byte[64];
                System.arraycopy(intValues, 0, newInts, 0, intValues.length);
                System.arraycopy(byteValues, 0, newBytes, 0, byteValues.length);
                intValues = newInts;
                byteValues = newBytes;
            }
            intValues[idx] = val;
            byteValues[idx] = unit;
            presentMask |= (1L << idx);
            lowestIndex = Math.min(lowestIndex, idx);
            highestIndex = Math.max(highestIndex, idx);
        }
        // Returning this lets calls chain, as in style.setValue(1, 5, u).setValue(3, 7, u).
        return this;
    }

    public final int getValue(int idx) {
        while (true) {
            if (isSet(idx)) {
                // A set index 43 whose unit is 1 reads as 1 whatever int was stored. For example,
                // setValue(43, 7, (byte) 1) then getValue(43) returns 1.
                if (idx == 43 && byteValues[idx] == 1) {
                    return 1;
                }
                return intValues[idx];
            }
            switch (idx) {
                case 0:
                    return 0;
                case 1:
                    return 24;
                case 3:
                    return 56;
                case 4:
                    return 0;
                case 5:
                    return 37;
                case 6:
                    return 52;
                case 8:
                case 9:
                case 10:
                case 12:
                    return 9;
                case 30:
                case 31:
                case 32:
                case 33:
                case 11:
                    return 10;
                case 14:
                    return 81;
                case 15:
                    return 82;
                case 16:
                    return 59;
                case 20:
                case 54:
                    return 6;
                case 21:
                    return 9;
                case 26:
                case 27:
                case 28:
                case 29:
                    // Unset indexes 26..29 take index 4's value, so its stored value if set, else
                    // 0. The loop runs at most twice, because index 4 never redirects again.
                    idx = 4;
                    // look up index 4 instead
                    continue;
                case 55:
                    return 100;
                case 50:
                    return 20;
                case 60:
                    return 111;
                case 42:
                case 43:
                case 56:
                case 57:
                case 58:
                case 59:
                case 61:
                case 62:
                case 63:
                    return 1;
                default:
                    return 0;
            }
        }
    }

    /**
     * Unlike getValue, unset indexes 26..29 do not follow a set index 4; they return the fixed
     * default 17, the same as index 4's own default.
     */
    public final int getUnit(int idx) {
        if (isSet(idx)) {
            return byteValues[idx];
        }
        switch (idx) {
            case 0:
            case 4:
            case 26:
            case 27:
            case 28:
            case 29:
                return 17;
            case 18:
            case 38:
            case 39:
            case 40:
            case 41:
            case 44:
            case 46:
                return 0;
            case 48:
            case 49:
                return 1;
            default:
                return 16;
        }
    }
}
