package PelmeDex;

/** An HTTP/2 frame (RFC 7540, 4.1): a 9-byte header (24-bit length, type, flags, 31-bit stream id), then the body. */
class Frame {

    private int length = 0;
    private int type = 0;
    private int flags = 0;
    private int streamId = 0;
    private byte[] body = Constants.EMPTY_BYTES;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** The frame's bytes; the length is the body's. */
    public byte[] toBytes() {
        length = body.length;
        FrameBuffer buf = new FrameBuffer();
        buf.putByte(length >> 16);
        buf.writeTag(length);
        buf.putByte(type);
        buf.putByte(flags);
        buf.writeInt(streamId & 0x7FFFFFFF);
        buf.putBytes(body);
        return buf.toByteArray();
    }

    public void parse(byte[] data) {
        FrameBuffer buf = new FrameBuffer(data);
        length = (buf.readByte() & 0xFF) << 16 | buf.readTag();
        type = buf.readByte() & 0xFF;
        flags = buf.readByte() & 0xFF;
        streamId = buf.readInt() & 0x7FFFFFFF;
        body = buf.readBytes(length);
    }

    public String getSummary() {
        return "Type=" + type + ", Flags=" + flags + ", StreamId=" + streamId + ", Length=" + length;
    }
}
