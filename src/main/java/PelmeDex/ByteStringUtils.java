/*
 * Static helpers for copying byte arrays, turning an int into a byte sequence, splitting strings
 * on a set of delimiter characters, and converting between strings and bytes in either the
 * platform charset or UTF-8. The copy methods all end in copyRange, which allocates a fresh array
 * of the requested length. The UTF-8 conversions fall back to the platform charset when the "UTF8"
 * charset name is rejected. The class holds no state of its own.
 */
package PelmeDex;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

class ByteStringUtils extends Constants
{
    public static byte[] copyBytes(final byte[] bytes) {
        // A null array yields Constants.EMPTY_BYTES instead of a NullPointerException.
        return (bytes == null) ? Constants.EMPTY_BYTES : copyRange(bytes, 0, bytes.length);
    }
    
    /**
     * Offset is pulled into [0, bytes.length], a negative length becomes 0, and length is cut to
     * what remains after offset. For example, with 10 bytes, offset 8 and length 5 copy 2 bytes,
     * and offset -3 with length 4 copies bytes 0..3.
     */
    public static byte[] copyBytesClamped(final byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return Constants.EMPTY_BYTES;
        }
        if (offset < 0) {
            offset = 0;
        }
        else if (offset > bytes.length) {
            offset = bytes.length;
        }
        if (length < 0) {
            length = 0;
        }
        if (offset + length > bytes.length) {
            length = bytes.length - offset;
        }
        return copyRange(bytes, offset, length);
    }
    
    /**
     * The caller must pass an in-range offset and length, because System.arraycopy throws
     * otherwise.
     */
    private static byte[] copyRange(final byte[] bytes, final int offset, final int length) {
        final byte[] copy = new byte[length];
        System.arraycopy(bytes, offset, copy, 0, length);
        return copy;
    }
    
    // least significant byte first, at least one byte long
    static byte[] toMinimalBytes(int value) {
        int size = 4;
        // The mask starts on the top byte and shifts right one byte per step. Size shrinks while
        // the byte under the mask is zero, and it stops at 1. For example, 0x1234 gives size 2 and
        // bytes {0x34, 0x12}, and 0 gives {0}. Any negative value keeps all 4 bytes because its
        // top byte is nonzero.
        int mask = -16777216;
        while (size > 1 && (mask & value) == 0x0) {
            --size;
            mask >>>= 8;
        }
        final byte[] bytes = new byte[size];
        int index = 0;
        while (index < size) {
            bytes[index] = (byte)value;
            ++index;
            value >>>= 8;
        }
        return bytes;
    }
    
    /**
     * Writes the low min(length, 4) bytes of value with the most significant byte first, so higher
     * bytes are dropped when length is under 4. For example, 0x0102 with length 3 gives {0x00,
     * 0x01, 0x02}. A negative length makes the allocation throw NegativeArraySizeException.
     */
    static byte[] toBigEndianBytes(int value, final int length) {
        final int min = Math.min(length, 4);
        final byte[] bytes = new byte[min];
        int i = 0;
        while (i < min) {
            bytes[min - i++ - 1] = (byte)(value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }
    
    /**
     * Any single character of delimiters ends a piece, and delimiters must not be null. With trim,
     * whitespace is stripped from both ends of each piece. With keepEmpty false, empty pieces are
     * dropped. For example, "a, ,b," split on "," with trim gives ["a","b"], or ["a","","b"] with
     * keepEmpty. A trailing delimiter adds no empty piece at the end, because start then equals
     * the text length.
     */
    public static String[] splitString(final String text, final String delimiters, final boolean trim, final boolean keepEmpty) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        final char[] charArray = text.toCharArray();
        final char[] delimiterChars = delimiters.toCharArray();
        final Vector<String> vector = new Vector<String>();
        int start = 0;
        for (int i = 0; i < charArray.length; ++i) {
            int j = 0;
            while (j < delimiterChars.length) {
                if (charArray[i] == delimiterChars[j]) {
                    int from = start;
                    int to = i;
                    if (trim) {
                        // These two loops narrow [from, to) to skip leading and trailing
                        // whitespace without building an intermediate string.
                        while (from < to && Character.isWhitespace(charArray[from])) {
                            ++from;
                        }
                        while (from < to) {
                            final int last = to - 1;
                            if (!Character.isWhitespace(charArray[last])) {
                                break;
                            }
                            to = last;
                        }
                    }
                    if (from != to || keepEmpty) {
                        vector.add(text.substring(from, to));
                    }
                    start = i + 1;
                    break;
                }
                ++j;
            }
        }
        // Text after the last delimiter is not reached inside the loop, so it is added here under
        // the same trim and keepEmpty rules.
        if (start < text.length()) {
            String tail = text.substring(start);
            if (trim) {
                tail = tail.trim();
            }
            if (tail.length() > 0 || keepEmpty) {
                vector.add(tail);
            }
        }
        return vector.toArray(new String[0]);
    }
    
    /**
     * Decodes with the platform default charset, so the result can differ between machines for
     * non-ASCII bytes.
     */
    static String toStringFromBytes(final byte[] bytes) {
        return new String(bytes);
    }
    
    static String bytesToString(final byte[] bytes, final int offset, final int length) {
        return new String(bytes, offset, length);
    }
    
    static String toUtf8String(final byte[] bytes) {
        // A single trailing zero byte, a C-style terminator, is left out of the decoded string.
        if (bytes != null && bytes.length > 0 && bytes[bytes.length - 1] == 0) {
            return utf8ToString(bytes, 0, bytes.length - 1);
        }
        return utf8ToString(bytes, 0, bytes.length);
    }
    
    static String utf8ToString(final byte[] bytes, final int offset, final int length) {
        try {
            return new String(bytes, offset, length, "UTF8");
        }
        catch (UnsupportedEncodingException ex) {
            return new String(bytes, offset, length);
        }
    }
    
    static byte[] toBytes(final String text) {
        return text.getBytes();
    }
    
    static byte[] toUtf8Bytes(final String text) {
        try {
            return text.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException ex) {
            return text.getBytes();
        }
    }
    
    /**
     * Throws NumberFormatException for text that is not a valid base-16 long.
     */
    static long parseHexLong(final String text) {
        return Long.parseLong(text, 16);
    }
    
    public static char bufferCharAt(final StringBuffer sb, final int index) {
        return sb.charAt(index);
    }
    
    public static String bufferSubstring(final StringBuffer sb, final int start, final int end) {
        return sb.substring(start, end);
    }
    
    public static String bufferSuffix(final StringBuffer sb, final int start) {
        return sb.substring(start);
    }
    
    public static String suffix(final String text, final int start) {
        return text.substring(start);
    }
    
    public static String substring(final String text, final int start, final int end) {
        return text.substring(start, end);
    }
    
    public static long parseDecimalLong(final String text) {
        return parseLong(text, 10);
    }
    
    public static long parseLong(final String text, final int radix) {
        return Long.parseLong(text, radix);
    }
}
