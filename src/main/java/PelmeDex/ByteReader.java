package PelmeDex;

/** Buffer of the HTTP/3 frames: QUIC variable-length integers (RFC 9000, 16), and the read bytes dropped from the front. */
class ByteReader extends FrameBuffer {

    public ByteReader() {
    }

    public ByteReader(byte[] data) {
        super(data);
    }

    public int size() {
        return count;
    }

    public void seek(int position) {
        pos = position;
    }

    public void rewind() {
        pos = 0;
    }

    public void delete(int start, int end) {
        System.arraycopy(buf, end, buf, start, count - end);
        count -= end - start;
        if (pos > start) pos = Math.max(start, pos - (end - start));
    }

    public long readVarInt() {
        int first = readByte() & 0xFF;
        long v = first & 0x3F;
        for (int n = (1 << (first >> 6)) - 1; n > 0; n--) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public void writeVarInt(long v) {
        if (v < 0 || v >= 1L << 62) throw new ErrorCodeException(1, "Not a variable-length integer: " + v + ".");
        int len = v < 64 ? 1 : v < 16384 ? 2 : v < 1L << 30 ? 4 : 8;
        v |= (long) Integer.numberOfTrailingZeros(len) << (8 * len - 2);
        for (int i = len - 1; i >= 0; i--) putByte((int) (v >> (8 * i)));
    }
}
