package PelmeDex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import org.junit.jupiter.api.Test;

class EncryptedStreamAndHoldersTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private static CipherInputStream roundTrip(byte[] data, byte[] readKey) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (EncryptingOutputStream enc = new EncryptingOutputStream(out, KEY)) {
            enc.write(data, 0, data.length);
        }
        assertTrue(data.length == 0 || !Arrays.equals(data, Arrays.copyOfRange(out.toByteArray(), 16, 16 + data.length)));
        return new CipherInputStream(new ByteArrayInputStream(out.toByteArray()), readKey);
    }

    @Test
    void encryptedStreamReadsBack() throws IOException {
        // shorter than a block, longer than the streams' 8 KB buffers, and empty
        for (int size : new int[] {5, 20000, 0}) {
            byte[] data = new byte[size];
            new Random(size).nextBytes(data);
            CipherInputStream in = roundTrip(data, KEY);
            if (size > 0) {
                assertArrayEquals(data, in.readAllBytes());
            }
            assertEquals(-1, in.read());
        }
    }

    @Test
    void wrongKeyFails() throws IOException {
        byte[] data = "some secret text that spans blocks".getBytes(StandardCharsets.UTF_8);
        CipherInputStream in = roundTrip(data, "fedcba9876543210".getBytes(StandardCharsets.US_ASCII));
        try {
            // the padding check passes by chance about once in 256 runs: then the text is garbage
            assertFalse(Arrays.equals(data, in.readAllBytes()));
        } catch (ErrorCodeException e) {
            assertTrue(e.getMessage().startsWith("Cipher failed (wrong key"), e.getMessage());
        }
    }

    @Test
    void fileEntryPathAndPermissions() {
        FileEntry readOnly = new FileEntry("a.txt", "bob", "staff", "", 256 | 512 | 1024);
        assertEquals("/", readOnly.getPath());
        assertEquals("-r--r--r--", readOnly.getFilePermissions());
        assertEquals("dr-xr-xr-x", readOnly.getDirPermissions());
        FileEntry writable = new FileEntry("b", "bob", "staff", "/home", 2).copy();
        assertEquals("/home", writable.getPath());
        assertEquals("-rw-r--r--", writable.getFilePermissions());
        assertEquals("drwxr-xr-x", writable.getDirPermissions());
    }

    @Test
    void pairHolderIsCompleteOnlyWithBothStrings() {
        StringPairHolder holder = new StringPairHolder();
        holder.setFirst("a");
        assertFalse(holder.isComplete());
        holder.setSecond("b");
        assertTrue(holder.isComplete());
        holder.clear();
        assertFalse(holder.isComplete());
    }
}
