package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JsonAndByteHelpersTest {

    @Test
    void jsonEscaping() {
        assertNull(JsonEscaper.escape(null));
        assertEquals("a\\\"b\\\\c\\/d\\n\\r\\t\\b\\fé", JsonEscaper.escape("a\"b\\c/d\n\r\t\b\fé"));
        StringBuffer sb = new StringBuffer("x");
        JsonEscaper.escapeInto("\"", sb);
        assertEquals("x\\\"", sb.toString());
    }

    @Test
    void byteAndStringHelpers() throws Exception {
        assertArrayEquals(new byte[0], ByteStringUtils.copyBytes(null));
        assertArrayEquals(new byte[] {2, 3}, ByteStringUtils.copyBytesClamped(new byte[] {1, 2, 3}, 1, 10));
        assertArrayEquals(new byte[] {1}, ByteStringUtils.copyBytesClamped(new byte[] {1, 2, 3}, -4, 1));
        assertArrayEquals(new byte[] {0x34, 0x12}, ByteStringUtils.toMinimalBytes(0x1234));
        assertArrayEquals(new byte[] {0}, ByteStringUtils.toMinimalBytes(0));
        assertArrayEquals(new byte[] {0x12, 0x34}, ByteStringUtils.toBigEndianBytes(0x1234, 2));
        assertArrayEquals(new String[] {"a", "b", "c"}, ByteStringUtils.splitString(" a ,b;; c ", ",;", true, false));
        assertArrayEquals(new String[] {" a ", "b", "", " c "}, ByteStringUtils.splitString(" a ,b;; c ", ",;", false, true));
        assertEquals(0, ByteStringUtils.splitString("", ",", true, true).length);
        // a trailing NUL is dropped when decoding UTF-8
        assertEquals("é", ByteStringUtils.toUtf8String(new byte[] {(byte) 0xC3, (byte) 0xA9, 0}));
        assertArrayEquals(new byte[] {(byte) 0xC3, (byte) 0xA9}, ByteStringUtils.toUtf8Bytes("é"));
        assertEquals(255L, ByteStringUtils.parseHexLong("ff"));
        // a clone of a message builder holds what was merged into it
        RestMessages.Parser<RestMessages.TableList> parser = new RestMessages.Parser<>(RestMessages.TableList::new);
        parser.mergeFromByteString(com.google.protobuf.ByteString.copyFrom(new byte[] {10, 1, 't'}), null);
        assertEquals("t", ((RestMessages.Parser<RestMessages.TableList>) parser.clone()).message.getName(0));
        assertEquals(",,a,,b", StringUtil.join(",", new String[] {"", "", "a", "", "b"}, false));
        assertEquals(-12L, ByteStringUtils.parseDecimalLong("-12"));
    }
}
