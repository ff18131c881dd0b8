package PelmeDex;

import java.util.HashMap;

/**
 * HPACK's Huffman code (RFC 7541, Appendix B). The code is canonical: the codes of one length follow each other in
 * symbol order, and each length starts after the shorter ones, so the code lengths alone give the table.
 */
class HuffmanCodec {

    /** Code length of the symbols 0 to 256 (256 is EOS), each as 'a' + length - 5. */
    private static final String LENGTHS = "isxxxxxxxtzxxzxxxxxxxxzxxxxxxxxxbffhibdgffdgdbbbaaabbbbbbbcdkbhfibcccccccccccc"
        + "ccccccccccdcdioijbkabababbbaccbbbabcbaabccccckgjixprpprrrsrssssststtrstssssqrsrsstrqprrssqsrrtqrssqqrqsrss"
        + "prrrsrrsvvporsruvvvwwvtuoqvwwvwtqqvvxwwwptpqrqqsrruuttvsvwvvwwwwwxwwwwwvz";
    private static final int EOS = 256;
    private static final int[] CODES = new int[EOS + 1];
    /** Symbol of each code, keyed by code | 1 << length. */
    private static final HashMap<Long, Integer> SYMBOLS = new HashMap<Long, Integer>();

    static {
        int code = 0;
        for (int len = 5; len <= 30; len++, code <<= 1) {
            for (int s = 0; s <= EOS; s++) {
                if (length(s) == len) {
                    SYMBOLS.put(code | 1L << len, s);
                    CODES[s] = code++;
                }
            }
        }
    }

    private static int length(int symbol) {
        return LENGTHS.charAt(symbol) - 'a' + 5;
    }

    public static byte[] encode(String text) {
        FrameBuffer out = new FrameBuffer();
        long bits = 0;
        int n = 0;
        for (byte b : ByteStringUtils.toBytes(text)) {
            bits = bits << length(b & 0xFF) | CODES[b & 0xFF];
            n += length(b & 0xFF);
            for (; n >= 8; n -= 8) out.putByte((int) (bits >> (n - 8)));
        }
        // pad with the first bits of EOS (all ones)
        if (n > 0) out.putByte((int) (bits << (8 - n)) | 0xFF >> n);
        return out.toByteArray();
    }

    public static String decode(byte[] data) {
        FrameBuffer out = new FrameBuffer();
        long code = 0;
        int len = 0;
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) {
                code = code << 1 | (b >> i & 1);
                Integer s = SYMBOLS.get(code | 1L << ++len);
                if (s == null) continue;
                if (s == EOS) throw new ErrorCodeException(9, "COMPRESSION_ERROR: EOS in a Huffman string.");
                out.putByte(s);
                code = 0;
                len = 0;
            }
        }
        if (len > 7 || code != (1L << len) - 1) throw new ErrorCodeException(9, "COMPRESSION_ERROR: bad Huffman padding.");
        return ByteStringUtils.toStringFromBytes(out.toByteArray());
    }
}
