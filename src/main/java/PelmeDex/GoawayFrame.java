package PelmeDex;

class GoawayFrame extends Block {
    private long pushOrStreamId = -1;

    public GoawayFrame() {
        this.frameType = 7L;
    }

    @Override
    protected void beforeWrite() {
        // Initialize the payload.
        ByteReader out = new ByteReader();
        out.writeLong(this.pushOrStreamId);

        setPayloadCopy(out.toByteArray());
    }

    @Override
    protected void afterRead() {
        this.pushOrStreamId = new ByteReader(payload).readLong();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("[Http3.Goaway]");
        sb.append(" Length(" + payload.length + ")");
        sb.append(", PushId/StreamId(" + pushOrStreamId + ")");

        return sb.toString();
    }
}
