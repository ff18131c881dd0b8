package PelmeDex;

/** HTTP/3 MAX_PUSH_ID frame (type 13, RFC 9114, 7.2); the payload is kept as it is. */
class MaxPushIdFrame extends Http3Frame {

    public MaxPushIdFrame() {
        this.type = 13L;
    }
}
