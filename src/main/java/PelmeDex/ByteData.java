package PelmeDex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * An immutable run of bytes, as protocol buffers bytes and string fields hold them.
 */
public final class ByteData {
    private final byte[] bytes;

    public ByteData(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isValidUtf8() {
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    public String toUtf8String() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public CodedInput newInput() {
        return new CodedInput(bytes);
    }
}
