package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.junit.jupiter.api.Test;

class Http2SessionTest {

    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final String BIG = "0123456789abcdefghijklmnopqrstuvwxyz".repeat(700);

    static Vector<HeaderField> headers(String... namesAndValues) {
        Vector<HeaderField> headers = new Vector<HeaderField>();
        for (int i = 0; i < namesAndValues.length; i += 2) headers.add(new HeaderField(namesAndValues[i], namesAndValues[i + 1]));
        return headers;
    }

    @Test
    void postsToAnHttp2ServerAndReadsTheEchoedResponse() throws Exception {
        Server server = new Server();
        HttpConfiguration config = new HttpConfiguration();
        config.setResponseHeaderSize(65536);
        ServerConnector connector = new ServerConnector(server, new HTTP2CServerConnectionFactory(config));
        connector.setHost(LOOPBACK.getHostAddress());
        server.addConnector(connector);
        server.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) {
                response.getHeaders().put("x-echo", request.getHeaders().get("x-request") + " " + request.getHttpURI().getPath());
                response.getHeaders().put("x-big", BIG);
                Content.copy(request, response, callback);
                return true;
            }
        });
        server.start();
        try (Socket socket = new Socket(LOOPBACK, connector.getLocalPort())) {
            socket.setSoTimeout(10000);
            Vector<HeaderField> response = new Vector<HeaderField>();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Object[] end = {null};
            HttpChannel channel = new HttpChannel(socket, (id, value) -> {
                if (id == Http2Stream.EVENT_HEADERS) response.addAll((Vector) value);
                else if (id == Http2Stream.EVENT_DATA) body.writeBytes((byte[]) value);
                else end[0] = value;
            });
            Http2Session session = new Http2Session(channel);
            session.setTimeoutSeconds(60);
            session.checkTimeout(); // no stream open yet: nothing times out
            session.sendPreface();
            byte[] data = new byte[70000];
            for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
            // the second request finds its headers in the dynamic tables of both ends, and its body is larger than
            // the 65,535 bytes a stream's window starts with; each response's header block is cut over CONTINUATION
            for (int[] slice : new int[][] {{100, 9000}, {0, data.length}}) {
                response.clear();
                body.reset();
                end[0] = null;
                session.openStream(headers(":method", "POST", ":scheme", "http", ":authority", "localhost", ":path", "/echo",
                    "connection", "keep-alive", "x-request", "Hello"), false);
                session.sendData(data, slice[0], slice[1], true);
                while (end[0] == null && channel.receive(session) >= 0) ;
                assertEquals(0, end[0]);
                assertTrue(response.contains(new HeaderField(":status", "200")), response.toString());
                assertTrue(response.contains(new HeaderField("x-echo", "Hello /echo")), response.toString());
                assertTrue(response.contains(new HeaderField("x-big", BIG)));
                assertArrayEquals(Arrays.copyOfRange(data, slice[0], slice[0] + slice[1]), body.toByteArray());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    void hpackHeaderBlocksDecodeBackWhole() throws Exception {
        // RFC 7541, C.4.1
        assertEquals("f1e3c2e5f23a6ba0ab90f4ff", java.util.HexFormat.of().formatHex(HuffmanCodec.encode("www.example.com")));
        try (ServerSocket peer = new ServerSocket(0, 1, LOOPBACK); Socket socket = new Socket(LOOPBACK, peer.getLocalPort())) {
            Vector<Object> events = new Vector<Object>();
            Http2Session session = new Http2Session(new HttpChannel(socket, (id, value) -> events.add(value)));
            session.setNeverIndexedHeaders("cookie, authorization");
            Http2Stream stream = new Http2Stream(session);
            stream.setStreamId(1);
            stream.headers = headers(":method", "GET", ":path", "/a", "custom-key", "custom-value", "authorization", "secret");
            // Huffman-coded literals fill the dynamic tables; plain coding then finds them there
            for (boolean huffman : new boolean[] {true, false}) {
                HeadersFrame sent = new HeadersFrame(stream);
                sent.setHuffman(huffman);
                sent.markEndHeaders();
                HeadersFrame received = new HeadersFrame(stream);
                received.parse(sent.toBytes());
                assertEquals(stream.headers, received.getHeaders());
            }
            HeaderTable table = session.getEncoderTable();
            assertEquals(62, table.indexOf(new HeaderField("custom-key", "custom-value")));
            assertEquals(table.get(62), session.getDecoderTable().get(62));
            assertEquals(-1, table.indexOf(new HeaderField("authorization", "secret")));

            // HEADERS without END_HEADERS, then CONTINUATION; the bytes arrive in two pieces
            HeadersFrame first = new HeadersFrame(stream);
            first.setStreamId(1);
            first.markEndStream();
            FrameBuffer wire = new FrameBuffer(first.toBytes());
            Frame continuation = new Frame();
            continuation.setType(9);
            continuation.setFlags(4);
            continuation.setStreamId(1);
            continuation.setBody(HeadersFrame.encodeHeaders(true, headers("x-more", "yes"), table, ""));
            wire.putBytes(continuation.toBytes());
            byte[] bytes = wire.toByteArray();
            stream.receiveData(bytes, 12, false);
            assertTrue(events.isEmpty());
            stream.receiveData(Arrays.copyOfRange(bytes, 12, bytes.length), bytes.length - 12, false);
            Vector<HeaderField> whole = headers(":method", "GET", ":path", "/a", "custom-key", "custom-value", "authorization", "secret", "x-more", "yes");
            assertEquals(List.of(whole, 0), events);

            // a dynamic table size update (first byte 0x3F), then an indexed field
            assertEquals(headers(":method", "GET"), HeadersFrame.decodeHeaders(new byte[] {0x3F, 0x45, (byte) 0x82}, 0, 3, stream));
            assertEquals(100, session.getHeaderTableSize());
        }
    }

    @Test
    void framesRoundTripThroughBytes() {
        byte[] padded = {0, 0, 9, 0, 9, 0, 0, 0, 5, 3, 'a', 'b', 'c', 'd', 'e', 0, 0, 0};
        DataFrame data = new DataFrame();
        data.parse(padded);
        assertArrayEquals("abcde".getBytes(), data.getData());
        assertEquals(3, data.getPadLength());
        assertTrue(data.isEndStream());
        assertArrayEquals(padded, data.toBytes());
        DataFrame slice = new DataFrame();
        slice.setData("xyabc".getBytes(), 2, 3);
        assertArrayEquals(new byte[] {0, 0, 3, 0, 0, 0, 0, 0, 0, 'a', 'b', 'c'}, slice.toBytes());
        assertThrows(ErrorCodeException.class, () -> new DataFrame().parse(new byte[] {0, 0, 1, 0, 8, 0, 0, 0, 1, 5}));

        SettingsFrame settings = new SettingsFrame();
        settings.setMaxConcurrentStreams(100);
        settings.setInitialWindowSize(65536);
        byte[] bytes = settings.toBytes();
        assertArrayEquals(new byte[] {0, 0, 12, 4, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 100, 0, 4, 0, 1, 0, 0}, bytes);
        SettingsFrame settingsBack = new SettingsFrame();
        settingsBack.parse(bytes);
        assertEquals(List.of(-1, 100, 65536, false), List.of(settingsBack.getHeaderTableSize(), settingsBack.getMaxConcurrentStreams(),
            settingsBack.getInitialWindowSize(), settingsBack.isFlagSet()));

        PingFrame ping = new PingFrame();
        ping.setPayload(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        ping.setFlag();
        bytes = ping.toBytes();
        assertArrayEquals(new byte[] {0, 0, 8, 6, 1, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8}, bytes);
        PingFrame pingBack = new PingFrame();
        pingBack.parse(bytes);
        assertTrue(pingBack.isFlagSet());
        assertArrayEquals(ping.getPayload(), pingBack.getPayload());

        byte[] goawayBytes = {0, 0, 10, 7, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 2, 'h', 'i'};
        Http2GoawayFrame goaway = new Http2GoawayFrame();
        goaway.parse(goawayBytes);
        assertEquals(List.of(5, 2, "hi"), List.of(goaway.getLastStreamId(), goaway.getErrorCode(), new String(goaway.getPayload())));
        assertArrayEquals(goawayBytes, goaway.toBytes());

        WindowUpdateFrame update = new WindowUpdateFrame();
        update.setStreamId(3);
        update.setIncrement(1000);
        bytes = update.toBytes();
        assertArrayEquals(new byte[] {0, 0, 4, 8, 0, 0, 0, 0, 3, 0, 0, 3, (byte) 0xE8}, bytes);
        WindowUpdateFrame updateBack = new WindowUpdateFrame();
        updateBack.parse(bytes);
        assertEquals(List.of(3, 1000), List.of(updateBack.getStreamId(), updateBack.getIncrement()));
    }
}
