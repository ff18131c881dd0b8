package PelmeDex;

/**
 * Reads the protocol buffers wire format: tags, varints and length-delimited fields.
 */
public final class CodedInput {
    private final byte[] buffer;
    private int position = 0;
    private int lastTag = 0;

    public CodedInput(byte[] buffer) {
        this.buffer = buffer;
    }

    /** The next field's tag, or 0 at the end of the input. */
    public int readTag() throws InvalidMessageException {
        if (position == buffer.length) return lastTag = 0;
        lastTag = (int) readVarint();
        if ((lastTag >>> 3) == 0) throw new InvalidMessageException("Protocol message contained an invalid tag (zero).");
        return lastTag;
    }

    public long readVarint() throws InvalidMessageException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = next();
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) return value;
        }
        throw new InvalidMessageException("Protocol message contained a malformed varint.");
    }

    public ByteData readBytes() throws InvalidMessageException {
        int length = (int) readVarint();
        if (length < 0 || length > buffer.length - position)
            throw new InvalidMessageException("Protocol message field runs past the end of the input.");
        ByteData bytes = new ByteData(ByteStringUtils.copyBytesClamped(buffer, position, length));
        position += length;
        return bytes;
    }

    /** Skips the field of the tag just read. */
    public void skipField(int tag) throws InvalidMessageException {
        switch (tag & 7) {
            case 0: readVarint(); break;
            case 1: skip(8); break;
            case 2: readBytes(); break;
            case 5: skip(4); break;
            default: throw new InvalidMessageException("Protocol message tag had invalid wire type.");
        }
    }

    public void checkLastTag(int value) throws InvalidMessageException {
        if (lastTag != value) throw new InvalidMessageException("Protocol message end-group tag did not match expected tag.");
    }

    private void skip(int count) throws InvalidMessageException {
        if (count > buffer.length - position) throw new InvalidMessageException("Protocol message field runs past the end of the input.");
        position += count;
    }

    private byte next() throws InvalidMessageException {
        if (position == buffer.length) throw new InvalidMessageException("Protocol message ended in the middle of a field.");
        return buffer[position++];
    }
}
