package PelmeDex;

import java.util.Vector;

/**
 * One stream of an Http2Session (RFC 7540, 5): sends the request headers and data under flow control, reads the
 * frames that arrive and reports the response through the session's events.
 */
class Http2Stream {

    /** Event: the response headers arrived (value: Vector of HeaderField). */
    static final int EVENT_HEADERS = 1;
    /** Event: response data arrived (value: byte[]). */
    static final int EVENT_DATA = 2;
    /** Event: the stream ended (value: Integer error code; 0 when the peer ended it, -1 when the transport closed). */
    static final int EVENT_END = 3;

    /** The request headers, encoded by HeadersFrame. */
    Vector headers = new Vector();

    private final Http2Session session;
    private int streamId = 0;
    private boolean localClosed = false;
    private boolean remoteClosed = false;
    private boolean endAfterHeaders = false;
    private FrameBuffer headerBlock = new FrameBuffer();
    private FrameBuffer input = new FrameBuffer();
    private FrameBuffer pending = new FrameBuffer();
    private boolean pendingEnd = false;
    private int sendWindow;
    private int receiveWindow;

    Http2Stream(Http2Session session) {
        this.session = session;
        this.sendWindow = session.peerInitialWindow;
        this.receiveWindow = session.getInitialWindowSize();
    }

    public Http2Session getSession() {
        return session;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    /** This stream while it is open in either direction, else null. */
    public Object getStream() {
        return localClosed && remoteClosed ? null : this;
    }

    public void sendHeaders(Vector headers, boolean endStream) {
        this.headers = new Vector();
        for (Object h : headers) {
            HeaderField field = (HeaderField) h;
            if (!HeadersFrame.isHopByHopHeader(field.getName(), field.getValue())) this.headers.add(field);
        }
        HeadersFrame frame = new HeadersFrame(this);
        frame.setStreamId(streamId);
        frame.markEndHeaders();
        if (endStream) frame.markEndStream();
        send(frame);
        localClosed = endStream;
    }

    /** Sends the data as far as the flow-control windows allow; the rest goes when the peer opens them. */
    public void sendData(byte[] data, int offset, int length, boolean endStream) {
        if (pending.remaining() == 0) pending = new FrameBuffer();
        pending.putBytes(data, offset, length);
        pendingEnd = endStream;
        while (!localClosed) {
            int n = Math.min(pending.remaining(), Math.min(session.getMaxFrameSize(), Math.min(session.sendWindow, sendWindow)));
            boolean last = pendingEnd && n == pending.remaining();
            if (n <= 0 && !last) return;
            DataFrame frame = new DataFrame();
            frame.setStreamId(streamId);
            frame.setData(pending.readBytes(n), 0, n);
            if (last) frame.setEndStream();
            send(frame);
            session.sendWindow -= n;
            sendWindow -= n;
            localClosed = last;
        }
    }

    /** Ends the sending side: the data still waiting for the window goes out with END_STREAM. */
    public void finish() {
        sendData(Constants.EMPTY_BYTES, 0, 0, true);
    }

    public void handleTimeout() {
        localClosed = remoteClosed = true;
        throw new ErrorCodeException(8, "HTTP/2 stream " + streamId + " timed out.");
    }

    /** Takes bytes from the transport and handles each whole frame; endStream: the transport closed. */
    public void receiveData(byte[] data, int length, boolean endStream) {
        input.putBytes(data, 0, length);
        for (int size; input.remaining() >= 9 && input.remaining() >= (size = 9 + (peek(0) << 16 | peek(1) << 8 | peek(2))); ) {
            handleFrame(input.readBytes(size));
        }
        input = new FrameBuffer(input.readBytes());
        if (endStream && getStream() != null) {
            localClosed = true;
            end(-1);
        }
    }

    private int peek(int i) {
        return input.byteAt(input.position() + i) & 0xFF;
    }

    private void handleFrame(byte[] bytes) {
        Frame frame = new Frame();
        frame.parse(bytes);
        session.logDebug("Receive HTTP/2 Frame(" + frame.getSummary() + ").", "HTTP2");
        if (frame.getStreamId() != 0 && frame.getStreamId() != streamId) return;
        switch (frame.getType()) {
            case 0:
                DataFrame data = new DataFrame();
                data.parse(bytes);
                session.fireEvent(EVENT_DATA, data.getData());
                if (data.isEndStream()) end(0);
                consumed(data.getLength());
                break;
            case 1:
                HeadersFrame headersFrame = new HeadersFrame(this);
                headersFrame.parse(bytes);
                endAfterHeaders = headersFrame.isEndStream();
                headersReceived(headersFrame.getHeaders(), headersFrame.isEndHeaders());
                break;
            case 9:
                ContinuationFrame continuation = new ContinuationFrame(this);
                continuation.parse(bytes);
                headersReceived(continuation.getHeaders(), continuation.isFlagSet());
                break;
            case 3: // RST_STREAM
                localClosed = true;
                end(new FrameBuffer(frame.getBody()).readInt());
                break;
            case 4:
                SettingsFrame settings = new SettingsFrame();
                settings.parse(bytes);
                if (settings.isFlagSet()) break;
                if (settings.getInitialWindowSize() != -1) {
                    sendWindow += settings.getInitialWindowSize() - session.peerInitialWindow;
                    session.peerInitialWindow = settings.getInitialWindowSize();
                }
                SettingsFrame ack = new SettingsFrame();
                ack.setFlag();
                send(ack);
                sendData(Constants.EMPTY_BYTES, 0, 0, pendingEnd);
                break;
            case 6:
                PingFrame ping = new PingFrame();
                ping.parse(bytes);
                if (ping.isFlagSet()) break;
                ping.setFlag();
                send(ping);
                break;
            case 7:
                Http2GoawayFrame goaway = new Http2GoawayFrame();
                goaway.parse(bytes);
                session.logInfo("HTTP/2 GOAWAY: last stream " + goaway.getLastStreamId() + ", error code " + goaway.getErrorCode() + ".", "HTTP2");
                if (goaway.getLastStreamId() >= streamId) break;
                localClosed = true;
                end(goaway.getErrorCode());
                break;
            case 8:
                WindowUpdateFrame update = new WindowUpdateFrame();
                update.parse(bytes);
                if (update.getStreamId() == 0) session.sendWindow += update.getIncrement();
                else sendWindow += update.getIncrement();
                sendData(Constants.EMPTY_BYTES, 0, 0, pendingEnd);
                break;
            default:
                break;
        }
    }

    /**
     * Adds a fragment of a header block, which HEADERS and CONTINUATION frames may cut at any byte (RFC 7540, 4.3):
     * the block is decoded once, from the joined fragments, when it ends; until then no fields.
     */
    Vector decodeBlock(byte[] fragment, int length, boolean endHeaders) {
        headerBlock.putBytes(fragment, 0, length);
        if (!endHeaders) return new Vector();
        byte[] block = headerBlock.toByteArray();
        headerBlock = new FrameBuffer();
        return HeadersFrame.decodeHeaders(block, 0, block.length, this);
    }

    private void headersReceived(Vector fields, boolean endHeaders) {
        if (!endHeaders) return;
        session.fireEvent(EVENT_HEADERS, fields);
        if (endAfterHeaders) end(0);
    }

    private void end(int errorCode) {
        remoteClosed = true;
        session.fireEvent(EVENT_END, errorCode);
    }

    /** Receive flow control: opens the windows again once half of them is used. */
    private void consumed(int n) {
        int window = session.getInitialWindowSize();
        session.receiveWindow -= n;
        receiveWindow -= n;
        if (session.receiveWindow < window / 2) session.receiveWindow += sendWindowUpdate(0, window - session.receiveWindow);
        if (!remoteClosed && receiveWindow < window / 2) receiveWindow += sendWindowUpdate(streamId, window - receiveWindow);
    }

    private int sendWindowUpdate(int id, int increment) {
        WindowUpdateFrame frame = new WindowUpdateFrame();
        frame.setStreamId(id);
        frame.setIncrement(increment);
        send(frame);
        return increment;
    }

    private void send(Frame frame) {
        session.sendFrame(frame.toBytes());
        session.logDebug("Send HTTP/2 Frame type is " + frame.getClass().getSimpleName() + "(" + frame.getSummary() + ").", "HTTP2");
    }
}
