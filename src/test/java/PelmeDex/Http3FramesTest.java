package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class Http3FramesTest {

    @Test
    void blocksRoundTripWithVariableLengthIntegers() {
        byte[] wire = {
            0x00, 0x02, 'h', 'i',                       // DATA
            0x01, 0x03, 0x0a, 0x0b, 0x0c,               // HEADERS
            0x03, 0x02, 0x41, 0x2C,                     // CANCEL_PUSH, push id 300
            0x21, 0x01, 0x00,                           // reserved type: skipped
            0x04, 0x02, 0x01, 0x00,                     // SETTINGS
            0x05, 0x02, 0x00, 0x0d,                     // PUSH_PROMISE
            0x07, 0x08, (byte) 0xC0, 0, 0, 1, 0, 0, 0, 0, // GOAWAY, stream id 2^32
            0x0D, 0x04, (byte) 0x80, 0x01, 0x11, 0x70   // MAX_PUSH_ID
        };
        ByteReader in = new ByteReader(Arrays.copyOf(wire, wire.length - 1));
        ByteReader out = new ByteReader();
        List<String> read = new ArrayList<String>();
        for (Http3Frame frame; (frame = Http3Frame.readFrom(in)) != null; frame.writeTo(out)) {
            read.add(frame.getClass().getSimpleName() + " " + frame.getType());
        }
        assertEquals(5, in.size()); // the cut frame waits for its last byte
        in.putBytes(new byte[] {0x70});
        Http3Frame last = Http3Frame.readFrom(in);
        last.writeTo(out);
        read.add(last.getClass().getSimpleName() + " " + last.getType());

        assertEquals(List.of("Http3DataFrame 0", "Http3HeadersFrame 1", "CancelPushFrame 3", "Http3SettingsFrame 4", "PushPromiseFrame 5",
            "GoawayFrame 7", "MaxPushIdFrame 13"), read);
        byte[] known = new byte[wire.length - 3];
        System.arraycopy(wire, 0, known, 0, 13);
        System.arraycopy(wire, 16, known, 13, wire.length - 16);
        assertArrayEquals(known, out.toByteArray());

        Http3Frame cancel = Http3Frame.readFrom(new ByteReader(new byte[] {0x03, 0x02, 0x41, 0x2C}));
        Http3Frame goaway = Http3Frame.readFrom(new ByteReader(new byte[] {0x07, 0x08, (byte) 0xC0, 0, 0, 1, 0, 0, 0, 0}));
        assertEquals("[Http3.CancelPush] Length(2), PushId(300)", cancel.toString());
        assertEquals("[Http3.Goaway] Length(8), PushId/StreamId(4294967296)", goaway.toString());
    }
}
