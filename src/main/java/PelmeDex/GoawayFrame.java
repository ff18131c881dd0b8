/*
 * HTTP/3 GOAWAY frame of type 7 whose payload is a single variable-length integer holding a push
 * or stream ID. beforeWrite encodes that ID into the payload and afterRead decodes it back.
 */
package PelmeDex;

class GoawayFrame extends Http3Frame {
    /**
     * Stays at -1 until it is set or afterRead decodes a payload.
     */
    private long pushOrStreamId = -1;

    public GoawayFrame() {
        this.type = 7L;
    }

    @Override
    protected void beforeWrite() {
        // Initialize the payload.
        ByteReader out = new ByteReader();
        out.writeVarInt(this.pushOrStreamId);

        setPayloadCopy(out.toByteArray());
    }

    @Override
    protected void afterRead() {
        this.pushOrStreamId = new ByteReader(payload).readVarInt();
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
