package PelmeDex;

/** HTTP/3 PUSH_PROMISE frame (type 5, RFC 9114, 7.2); the payload is kept as it is. */
class PushPromiseFrame extends Http3Frame {

    public PushPromiseFrame() {
        this.type = 5L;
    }
}
