/*
 * An HTTP/3 DATA frame of type 0 that carries a byte payload. The payload is stored through
 * setPayloadCopy, and toString gives its length and a hex dump.
 */
package PelmeDex;

class Http3DataFrame extends Http3Frame
{
    public Http3DataFrame() {
        this.type = 0L;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setPayload(final byte[] payload) {
        this.setPayloadCopy(payload);
    }

    @Override
    public String toString() {
        final StringBuilder appendable = new StringBuilder();
        appendable.append("[Http3.Data] Length(" + this.payload.length + "), Payload(" + java.util.HexFormat.of().formatHex(this.payload) + ")");
        return appendable.toString();
    }
}
