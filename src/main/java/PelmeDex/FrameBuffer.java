package PelmeDex;

import java.util.Arrays;

/** Big-endian byte buffer of the HTTP/2 frames: bytes are appended at the end and read from the position. */
class FrameBuffer {

    protected byte[] buf = new byte[64];
    protected int count = 0;
    protected int pos = 0;

    public FrameBuffer() {
    }

    public FrameBuffer(byte[] data) {
        putBytes(data);
    }

    public void putByte(int b) {
        if (count == buf.length) buf = Arrays.copyOf(buf, count * 2);
        buf[count++] = (byte) b;
    }

    public void putBytes(byte[] b) {
        putBytes(b, 0, b.length);
    }

    public void putBytes(byte[] b, int off, int len) {
        if (count + len > buf.length) buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + len));
        System.arraycopy(b, off, buf, count, len);
        count += len;
    }

    /** Writes a 16-bit value (as a SETTINGS identifier). */
    public void writeTag(int v) {
        putByte(v >> 8);
        putByte(v);
    }

    public void writeInt(int v) {
        writeTag(v >> 16);
        writeTag(v);
    }

    public byte readByte() {
        return readBytes(1)[0];
    }

    public byte[] readBytes(int n) {
        if (n < 0 || n > remaining()) {
            throw new ErrorCodeException(1, "PROTOCOL_ERROR: " + n + " bytes wanted, " + remaining() + " left.");
        }
        pos += n;
        return Arrays.copyOfRange(buf, pos - n, pos);
    }

    /** Reads the rest of the bytes. */
    public byte[] readBytes() {
        return readBytes(remaining());
    }

    public int readTag() {
        return (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public int readInt() {
        return readTag() << 16 | readTag();
    }

    public byte byteAt(int index) {
        return buf[index];
    }

    public int position() {
        return pos;
    }

    public int remaining() {
        return count - pos;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buf, count);
    }
}
