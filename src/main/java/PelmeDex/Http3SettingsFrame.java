package PelmeDex;

/** HTTP/3 SETTINGS frame (type 4, RFC 9114, 7.2); the payload is kept as it is. */
class Http3SettingsFrame extends Http3Frame {

    public Http3SettingsFrame() {
        this.type = 4L;
    }
}
