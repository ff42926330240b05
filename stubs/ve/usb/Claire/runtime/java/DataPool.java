// Stand-in for the Claire parser runtime (ve.usb.Claire.runtime.java), the part the project calls.
package ve.usb.Claire.runtime.java;

/**
 * The parse tables: a RAW pool of little-endian values and a CHECK pool of bitmaps, each given
 * as strings holding one byte per char. Element i of size n lives at raw[off + n*i].
 * In the checked getters, chk is the check-pool offset of a bitmap with one bit per byte of the
 * row (LSB first); a byte whose bit is clear reads as 0.
 */
public class DataPool {

    private final byte[] raw, check;

    public DataPool(String[] raw, String[] check, boolean wide) {
        this.raw = bytes(raw);
        this.check = bytes(check);
    }

    private static byte[] bytes(String[] parts) {
        String all = String.join("", parts);
        byte[] b = new byte[all.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) all.charAt(i);
        return b;
    }

    /** Bit i of the CHECK pool from byte off. */
    public boolean getBit(int off, int i) {
        return (check[off + (i >> 3)] >> (i & 7) & 1) != 0;
    }

    /** Unsigned value of element i of the given size; chk < 0 reads unchecked. */
    private int get(int off, int size, int i, int chk) {
        int value = 0;
        for (int k = size - 1; k >= 0; k--) {
            boolean kept = chk < 0 || getBit(chk, size * i + k);
            value = value << 8 | (kept ? raw[off + size * i + k] & 0xFF : 0);
        }
        return value;
    }

    public int getShort(int off, int i) {
        return (short) get(off, 2, i, -1);
    }

    public int getShort(int off, int i, int chk) {
        return (short) get(off, 2, i, chk);
    }

    public int getChar(int off, int i, int chk) {
        return get(off, 2, i, chk);
    }

    public int getInt(int off, int i) {
        return get(off, 4, i, -1);
    }

    public int getInt(int off, int i, int chk) {
        return get(off, 4, i, chk);
    }

    /** The number of entries of the ascending char row at index that are <= ch. */
    public int binarySearch(char ch, int index, int size, int chk) {
        int lo = 0, hi = size;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (getChar(index, mid, chk) <= ch)
                lo = mid + 1;
            else
                hi = mid;
        }
        return lo;
    }
}
