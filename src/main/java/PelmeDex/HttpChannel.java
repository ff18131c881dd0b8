package PelmeDex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

/** The transport of an Http2Session: a TCP socket, and the listener of the session's events (Http2Stream.EVENT_*). */
class HttpChannel {

    private static final Logger LOG = Logger.getLogger("PelmeDex.Http2");

    private final Socket socket;
    private final OutputStream out;
    private final BiConsumer<Integer, Object> listener;
    private final byte[] buffer = new byte[16384];

    HttpChannel(Socket socket, BiConsumer<Integer, Object> listener) throws IOException {
        this.socket = socket;
        this.out = new BufferedOutputStream(socket.getOutputStream());
        this.listener = listener;
    }

    public int getBufferSize() {
        return buffer.length;
    }

    public void writeText(String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        write(b, 0, b.length, 0);
    }

    /** flags 1: send now. */
    public void write(byte[] data, int offset, int length, int flags) {
        try {
            out.write(data, offset, length);
            if ((flags & 1) != 0) out.flush();
        } catch (IOException e) {
            throw new ErrorCodeException(e, 0, "HTTP/2 write failed: " + ErrorCodeException.messageOf(e));
        }
    }

    /** Reads what the socket has (waiting for some) and hands it to the session; -1 once the peer closed it. */
    public int receive(Http2Session session) {
        try {
            int n = socket.getInputStream().read(buffer);
            session.receiveData(buffer, Math.max(n, 0), n < 0);
            return n;
        } catch (IOException e) {
            throw new ErrorCodeException(e, 0, "HTTP/2 read failed: " + ErrorCodeException.messageOf(e));
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new ErrorCodeException(e, 0, "HTTP/2 close failed: " + ErrorCodeException.messageOf(e));
        }
    }

    public void fireEvent(int eventId, Object value) {
        listener.accept(eventId, value);
    }

    public void logInfo(String message, String category) {
        LOG.info(category + ": " + message);
    }

    public void logDebug(String message, String category) {
        LOG.fine(category + ": " + message);
    }
}
