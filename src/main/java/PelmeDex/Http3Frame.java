/*
 * Models an HTTP/3 frame as a variable-length integer type and length followed by the payload, and
 * decodes frames from a ByteReader. readFrom picks the subclass by type code and fills it through
 * setPayload, which calls the afterRead hook for non-empty payloads. It then removes the consumed
 * bytes from the reader. writeTo calls the beforeWrite hook before encoding, so subclasses can
 * build their payload first.
 */
package PelmeDex;

class Http3Frame {

    protected long type = 0L;
    protected byte[] payload = Constants.EMPTY_BYTES;

    public long getType() {
        return type;
    }

    public void writeTo(ByteReader bb) {
        beforeWrite();
        bb.writeVarInt(type);
        bb.writeVarInt(payload.length);
        bb.putBytes(payload);
    }

    public void setPayload(byte[] b) {
        payload = ByteStringUtils.copyBytes(b);
        if (payload.length > 0) afterRead();
    }

    protected void beforeWrite() {}

    protected void afterRead() {}

    protected void setPayloadCopy(byte[] b) {
        if (b == null) payload = Constants.EMPTY_BYTES;
        payload = ByteStringUtils.copyBytes(b);
    }

    public static Http3Frame readFrom(ByteReader bb) {
        // Fewer than two bytes cannot hold both varints, so null here means more data is needed.
        if (bb.size() < 2) return null;
        int t = -1;
        int l = -1;
        int backupPos = bb.position();
        Http3Frame m = null;

        try {
            t = (int) bb.readVarInt();
            l = (int) bb.readVarInt();
        } catch (Exception e) {
            // When the header or body is incomplete, the position is restored and null is
            // returned, which leaves the bytes in place for a later call.
            bb.seek(backupPos);
            return null;
        }
        if (bb.remaining() < l) {
            bb.seek(backupPos);
            return null;
        }
        switch (t) {
            case 0:
                m = new Http3DataFrame();
                break;
            case 7:
                m = new GoawayFrame();
                break;
            case 3:
                m = new CancelPushFrame();
                break;
            case 13:
                m = new MaxPushIdFrame();
                break;
            case 1:
                m = new Http3HeadersFrame();
                break;
            case 5:
                m = new PushPromiseFrame();
                break;
            case 4:
                m = new Http3SettingsFrame();
                break;
            default:
                // Skip the unknown frame and read the next one
                if (l > 0) bb.readBytes(l);
                // Consumed bytes are deleted and the position is reset, so the buffer starts at
                // the next frame for the following read.
                bb.delete(0, bb.position());
                bb.rewind();
                return Http3Frame.readFrom(bb);
        }
        byte[] data = bb.readBytes(l);
        m.setPayload(data);
        bb.delete(0, bb.position());
        bb.rewind();
        return m;
    }
}
