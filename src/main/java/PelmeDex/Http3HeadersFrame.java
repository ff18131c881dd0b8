package PelmeDex;

/** HTTP/3 HEADERS frame (type 1, RFC 9114, 7.2); the payload is kept as it is. */
class Http3HeadersFrame extends Http3Frame {

    public Http3HeadersFrame() {
        this.type = 1L;
    }
}
