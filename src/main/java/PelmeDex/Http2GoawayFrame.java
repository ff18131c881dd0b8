package PelmeDex;

class Http2GoawayFrame extends Frame {
    private int lastStreamId = 0;
    private int errorCode = 0;
    private byte[] payload = null;

    public int getLastStreamId() { return lastStreamId; }
    public int getErrorCode() { return errorCode; }
    public byte[] getPayload() { return payload; }

    @Override
    public byte[] toBytes() {
        FrameBuffer buf = new FrameBuffer();
        buf.writeInt(lastStreamId);
        buf.writeInt(errorCode);
        if (payload != null) {
            buf.putBytes(payload);
        }
        // frame type 7 carries the last stream id, the error code and optional debug data
        setType(7);
        setBody(buf.toByteArray());
        return super.toBytes();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        FrameBuffer buf = new FrameBuffer(getBody());
        lastStreamId = buf.readInt();
        errorCode = buf.readInt();
        if (buf.remaining() > 0) {
            payload = buf.readBytes();
        }
    }
}
