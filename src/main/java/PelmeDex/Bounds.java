package PelmeDex;

import java.util.Arrays;

/**
 * A range of row keys a scan covers, as HBase gives it: start (inclusive) to end (exclusive),
 * an empty key meaning the table's first or last row; with the last key read and the rows read.
 */
public class Bounds {
    public byte[] start;
    public byte[] end;
    public byte[] last;
    public int count;

    /** Widens the range to cover the segment's too and adds its rows; inclusive: the segment's end key is in it. */
    public void merge(Bounds segment, boolean inclusive) {
        if (segment.isEmpty()) {
            return;
        }
        byte[] segmentEnd = (inclusive && segment.end.length > 0) ? after(segment.end) : segment.end;
        if (isEmpty()) {
            start = segment.start;
            end = segmentEnd;
        } else {
            start = (start.length == 0 || segment.start.length == 0) ? Constants.EMPTY_BYTES
                    : (Arrays.compareUnsigned(start, segment.start) <= 0 ? start : segment.start);
            end = (end.length == 0 || segmentEnd.length == 0) ? Constants.EMPTY_BYTES
                    : (Arrays.compareUnsigned(end, segmentEnd) >= 0 ? end : segmentEnd);
        }
        if (last == null || (segment.last != null && Arrays.compareUnsigned(segment.last, last) > 0)) {
            last = segment.last;
        }
        count += segment.count;
    }

    public void clear() {
        start = null;
        end = null;
        last = null;
        count = 0;
    }

    /** Whether no range is set. */
    public boolean isEmpty() {
        return start == null || end == null;
    }

    /** Whether the key after the last one read is past the range's end. */
    public boolean isFinished() {
        return last != null && end != null && end.length > 0 && Arrays.compareUnsigned(after(last), end) >= 0;
    }

    /** The first key after the key. */
    private static byte[] after(byte[] key) {
        return Arrays.copyOf(key, key.length + 1);
    }
}
