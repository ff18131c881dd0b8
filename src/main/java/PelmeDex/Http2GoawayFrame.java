package PelmeDex;

class Http2GoawayFrame extends Frame {
    private int first = 0;
    private int second = 0;
    private byte[] payload = null;

    public int getFirst() { return first; }
    public int getSecond() { return second; }
    public byte[] getPayload() { return payload; }

    @Override
    public byte[] toBytes() {
        FrameBuffer buf = new FrameBuffer();
        buf.writeInt(first);
        buf.writeInt(second);
        if (payload != null) {
            buf.putBytes(payload);
        }
        // record type 7 carries the pair and an optional trailing payload
        setType(7);
        setBody(buf.toByteArray());
        return super.toBytes();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        FrameBuffer buf = new FrameBuffer(getBody());
        first = buf.readInt();
        second = buf.readInt();
        if (buf.remaining() > 0) {
            payload = buf.readBytes();
        }
    }
}
