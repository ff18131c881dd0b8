package PelmeDex;

import java.io.IOException;
import java.io.InputStream;

/** Input stream that decrypts the data read from an underlying stream. */
class CipherInputStream extends InputStream {
    /**
     * Decrypts in chunks of up to 8192 bytes. Each chunk goes to the cipher with the eof flag, so
     * the cipher knows which call carries the final block.
     */
    protected Cipher cipher;

    private InputStream input;

    private boolean eof;
    private byte[] buffer;
    private byte[] decrypted;
    private int filled;
    private int readPos;

    /**
     * Construct input stream.
     *
     * @param input The underlying (input) stream.
     * @param secretKey The key for the decryption.
     */
    public CipherInputStream(InputStream input, byte[] secretKey) {
        this.input = input;
        cipher = new Cipher();
        cipher.setMode("CBC");
        cipher.setPadding("PKCS7");
        cipher.setKey(secretKey);
        cipher.configure("IncludeIV=true");
        buffer = new byte[8192];
    }

    /* Read input and fill the buffer as much as possible. At the end
    of the input data eof becomes true. */
    private void fillBuffer() throws IOException {
        filled = 0;
        // Loops until the buffer is full, so every chunk except the last is exactly 8192 bytes.
        while (filled < buffer.length) {
            int i = input.read(buffer, filled, (buffer.length - filled));
            // A read returning 0 or less is taken as end of input.
            if (i <= 0) {
                eof = true;
                break;
            }
            filled += i;
        }
    }

    // Decrypt the filled part of the buffer and put the result into decrypted.
    private void decryptBuffer() {
        // A short final chunk is copied into an exact-length array, because decrypt takes the
        // whole array.
        if (filled < buffer.length) {
            byte[] newbuf = new byte[filled];
            System.arraycopy(buffer, 0, newbuf, 0, filled);
            decrypted = cipher.decrypt(newbuf, eof);
        } else {
            decrypted = cipher.decrypt(buffer, eof);
        }
        readPos = 0;
    }

    /**
     * Read data from the stream and decrypt it.
     *
     * @param buf The buffer into which to store decrypted data
     * @param off The offset within the output buffer at which to start storing data
     * @param len The desired maximum number of bytes of data to read
     * @return The actual number of bytes of data that were read
     * @throws IOException if the I/O fails
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (len == 0) return 0;
        // decrypted is never null here once eof is set, since every fillBuffer is followed by
        // decryptBuffer.
        if (eof && readPos == decrypted.length) return -1;

        int pos = 0;

        if (decrypted != null && readPos < decrypted.length) {
            int n = Math.min(decrypted.length - readPos, len - pos);
            System.arraycopy(decrypted, readPos, buf, off, n);
            readPos += n;
            pos += n;
        }

        // A decrypted chunk may be empty. The loop then reads again until it has data or reaches
        // eof.
        while (pos < len && !eof) {
            fillBuffer();
            decryptBuffer();
            int size = Math.min(decrypted.length, len - pos);
            System.arraycopy(decrypted, 0, buf, off + pos, size);
            // Bytes beyond size stay in decrypted, and readPos marks where the next call resumes.
            readPos = size;
            pos += size;
        }
        // -1 is returned only when nothing was copied and the input is exhausted.
        return (pos == 0 && eof) ? -1 : pos;
    }

    /**
     * Read and decrypt a byte from the stream.
     *
     * @throws IOException if the I/O fails
     */
    @Override
    public int read() throws IOException {
        byte[] buf = new byte[1];
        int res = read(buf);
        if (res == -1) return -1;
        // The mask keeps the result in 0..255, so byte 0xFF is not confused with -1.
        return buf[0] & 0xFF;
    }
}
