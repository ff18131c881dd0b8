/*
 * Client-side HTTP/2 session state on top of an HttpChannel: the HPACK encoder and decoder tables,
 * the limits to negotiate, the flow-control windows and a single current stream. sendPreface must
 * run before openStream, and each openStream replaces the current stream and uses the next odd
 * stream id. Every send or receive goes through code that moves the idle deadline forward, which
 * checkTimeout then compares against. Logging and events are passed on to the channel.
 */
package PelmeDex;

import java.util.Vector;

class Http2Session
{
    private HttpChannel channel;
    private HeaderTable encoderTable;
    private HeaderTable decoderTable;
    /**
     * The session tracks only one stream at a time, so sendData, receiveData and finishStream all
     * act on the most recently opened stream.
     */
    private Http2Stream stream;
    private boolean prefaceSent;
    /**
     * Client stream ids are odd: 1, 3, 5 and so on, advanced by 2 in openStream.
     */
    private int nextStreamId;
    private int maxFrameSize;
    private int maxStreams;
    private int maxConcurrentStreams;
    private int initialWindowSize;
    private int maxHeaderList;
    private int maxHeaderBlock;
    private int maxWindow;
    /**
     * Connection receive window. It starts at 65535 and grows by initialWindowSize when
     * sendPreface advertises the increase.
     */
    public int receiveWindow;
    public int sendWindow;
    /** The peer's SETTINGS_INITIAL_WINDOW_SIZE, last received: the send window each new stream starts with. */
    public int peerInitialWindow;
    private String prefaceText;
    private int timeoutSeconds;
    /**
     * Wall-clock time in milliseconds after which checkTimeout signals a timeout. It is 0 until
     * the first send or receive while timeoutSeconds is positive.
     */
    private long timeoutDeadline;
    
    public HeaderTable getEncoderTable() {
        return this.encoderTable;
    }
    
    public HeaderTable getDecoderTable() {
        return this.decoderTable;
    }
    
    public int getBufferSize() {
        return this.channel.getBufferSize();
    }
    
    public int getMaxFrameSize() {
        return this.maxFrameSize;
    }
    
    public int getMaxStreams() {
        return this.maxStreams;
    }
    
    public int getInitialWindowSize() {
        return this.initialWindowSize;
    }
    
    public int getMaxHeaderList() {
        return this.maxHeaderList;
    }
    
    public int getMaxHeaderBlock() {
        return this.maxHeaderBlock;
    }
    
    public String getPrefaceText() {
        return this.prefaceText;
    }
    
    public int getTimeoutSeconds() {
        return this.timeoutSeconds;
    }
    
    public void setMaxFrameSize(final int maxFrameSize) {
        this.maxFrameSize = maxFrameSize;
    }
    
    public void setMaxStreams(final int maxStreams) {
        this.maxStreams = maxStreams;
    }
    
    public void setMaxConcurrentStreams(final int maxConcurrentStreams) {
        this.maxConcurrentStreams = maxConcurrentStreams;
    }
    
    public void setInitialWindowSize(final int initialWindowSize) {
        this.initialWindowSize = initialWindowSize;
    }
    
    public void setMaxHeaderList(final int maxHeaderList) {
        this.maxHeaderList = maxHeaderList;
    }
    
    public void setMaxHeaderBlock(final int maxHeaderBlock) {
        this.maxHeaderBlock = maxHeaderBlock;
    }
    
    public void setMaxWindow(final int maxWindow) {
        this.maxWindow = maxWindow;
    }
    
    public void setPrefaceText(final String prefaceText) {
        this.prefaceText = prefaceText;
    }
    
    public void setTimeoutSeconds(final int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
    
    public boolean isPrefaceSent() {
        return this.prefaceSent;
    }
    
    Http2Session(final HttpChannel channel) {
        // After the defaults are set, reset runs again. Only initialWindowSize, maxHeaderBlock,
        // sendWindow, prefaceText and the timeout fields keep the values set here.
        this.channel = null;
        this.encoderTable = new HeaderTable();
        this.decoderTable = new HeaderTable();
        this.stream = null;
        this.prefaceSent = false;
        this.nextStreamId = 1;
        this.maxFrameSize = 4096;
        this.maxStreams = 0;
        this.maxConcurrentStreams = 100;
        this.initialWindowSize = 2097152;
        this.maxHeaderList = 65535;
        this.maxHeaderBlock = 16384;
        this.maxWindow = 32768;
        this.receiveWindow = 65535;
        this.sendWindow = 65535;
        this.prefaceText = "";
        this.timeoutSeconds = 0;
        this.timeoutDeadline = 0L;
        this.channel = channel;
        this.reset();
    }
    
    public void detachChannel() {
        this.channel = null;
    }
    
    /**
     * Returns negotiated state to the defaults and clears both header tables. Configured values
     * that reset does not touch, such as initialWindowSize, maxHeaderBlock, sendWindow,
     * timeoutSeconds, neverIndexedHeaders and headerTableSize, survive a restart.
     */
    public void reset() {
        this.stream = null;
        this.encoderTable.clear();
        this.decoderTable.clear();
        this.maxFrameSize = 4096;
        this.maxStreams = 0;
        this.maxConcurrentStreams = 100;
        this.maxHeaderList = 65535;
        this.maxWindow = 32768;
        this.prefaceSent = false;
        this.nextStreamId = 1;
        this.receiveWindow = 65535;
        this.peerInitialWindow = 65535;
    }
    
    public void sendPreface() {
        // The connection preface text must go out first, followed by a SETTINGS frame. A
        // WINDOW_UPDATE then raises the connection window by initialWindowSize, so with defaults
        // receiveWindow becomes 65535 + 2097152 = 2162687.
        this.channel.writeText("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n");
        final SettingsFrame settingsFrame = new SettingsFrame();
        settingsFrame.setMaxConcurrentStreams(this.maxConcurrentStreams);
        settingsFrame.setInitialWindowSize(this.initialWindowSize);
        this.sendFrame(settingsFrame.toBytes());
        this.logDebug("Send HTTP/2 Frame type is SettingsFrame(" + settingsFrame.getSummary() + ").", "HTTP2");
        final WindowUpdateFrame windowUpdateFrame = new WindowUpdateFrame();
        windowUpdateFrame.setIncrement(this.initialWindowSize);
        this.sendFrame(windowUpdateFrame.toBytes());
        this.logDebug("Send HTTP/2 Frame type is WindowUpdateFrame(" + windowUpdateFrame.getSummary() + ").", "HTTP2");
        this.receiveWindow += this.initialWindowSize;
        this.prefaceSent = true;
    }
    
    /**
     * The id is assigned before the headers are sent and advanced afterwards. For example, the
     * first stream opened after a reset is 1 and the next is 3.
     */
    public void openStream(final Vector headers, final boolean endStream) {
        (this.stream = new Http2Stream(this)).setStreamId(this.nextStreamId);
        this.stream.sendHeaders(headers, endStream);
        this.nextStreamId += 2;
    }
    
    public void sendData(final byte[] data, final int offset, final int length, final boolean endStream) {
        // openStream must have run first, because this.stream is dereferenced without a null
        // check. The data is dropped when the stream's own getStream() is null.
        if (this.stream.getStream() != null) {
            this.stream.sendData(data, offset, length, endStream);
        }
    }
    
    public void checkTimeout() {
        // This does nothing when timeouts are off or no stream is open. Because every send and
        // receive pushes the deadline forward, the timeout measures idle time rather than total
        // time.
        if (this.timeoutSeconds <= 0 || this.stream == null) {
            return;
        }
        if (System.currentTimeMillis() > this.timeoutDeadline) {
            this.stream.handleTimeout();
        }
    }
    
    public void finishStream() {
        if (this.stream.getStream() != null) {
            this.stream.finish();
        }
    }
    
    public void restart() {
        this.reset();
    }
    
    public void closeChannel() {
        this.channel.close();
    }
    
    public void receiveData(final byte[] data, final int length, final boolean endStream) {
        if (this.timeoutSeconds > 0) {
            this.timeoutDeadline = System.currentTimeMillis() + this.timeoutSeconds * 1000;
        }
        // Incoming data that arrives with no open stream is discarded after the deadline has been
        // refreshed.
        if (this.stream == null || this.stream.getStream() == null) {
            return;
        }
        this.stream.receiveData(data, length, endStream);
    }
    
    public void sendFrame(final byte[] data) {
        if (this.timeoutSeconds > 0) {
            this.timeoutDeadline = System.currentTimeMillis() + this.timeoutSeconds * 1000;
        }
        // Sends the whole frame array through write, which also refreshes the deadline.
        this.write(data, 0, data.length, 1);
    }
    
    public void write(final byte[] data, final int offset, final int length, final int flags) {
        if (this.timeoutSeconds > 0) {
            this.timeoutDeadline = System.currentTimeMillis() + this.timeoutSeconds * 1000;
        }
        this.channel.write(data, offset, length, flags);
    }
    
    public void fireEvent(final int eventId, final Object value) {
        this.channel.fireEvent(eventId, value);
    }
    
    public void logInfo(final String message, final String category) {
        this.channel.logInfo(message, category);
    }
    
    public void logDebug(final String message, final String category) {
        this.channel.logDebug(message, category);
    }
    
    /**
     * Neither of these two fields is touched by reset.
     */
    private String neverIndexedHeaders = "";
    private int headerTableSize = 4096;
    
    /** Comma-separated names of the headers that HPACK never puts in a header table. */
    public String getNeverIndexedHeaders() {
        return this.neverIndexedHeaders;
    }
    
    public void setNeverIndexedHeaders(final String neverIndexedHeaders) {
        this.neverIndexedHeaders = neverIndexedHeaders;
    }
    
    /** Size limit of the HPACK decoder's dynamic table. */
    public int getHeaderTableSize() {
        return this.headerTableSize;
    }
    
    public void setHeaderTableSize(final int headerTableSize) {
        this.headerTableSize = headerTableSize;
    }
}
