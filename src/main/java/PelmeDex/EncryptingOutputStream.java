/*
 * Encrypts everything written to it in CBC mode with PKCS7 padding and writes the ciphertext, with
 * the IV included, to the wrapped stream. Writes collect in an 8192-byte buffer, and each
 * flushBlock call encrypts whatever has built up. close encrypts the last block as final before
 * closing the wrapped stream.
 */
package PelmeDex;

import java.io.IOException;
import java.io.OutputStream;

class EncryptingOutputStream extends OutputStream {
    private Cipher cipher;
    private OutputStream out;
    private byte[] buffer;
    private int bufferedCount;

    public EncryptingOutputStream(OutputStream out, byte[] key) {
        this.out = out;
        this.cipher = new Cipher();
        cipher.setMode("CBC");
        cipher.setPadding("PKCS7");
        cipher.setKey(key);
        cipher.configure("IncludeIV=true"); //Always include the IV in the out stream.
        this.buffer = new byte[8192];
        bufferedCount = 0;
    }

    private void flushBlock(boolean finalBlock) throws IOException {
        byte [] encryptedBytes = null;
        // Only the filled part of the buffer is copied, so stale bytes from earlier blocks are
        // never encrypted.
        if(bufferedCount < buffer.length) {
            byte[] buf = new byte[bufferedCount];
            System.arraycopy(buffer, 0, buf, 0, bufferedCount);
            encryptedBytes = cipher.encrypt(buf, finalBlock);
        } else {
            //All of the buffer was used.
            encryptedBytes = cipher.encrypt(buffer, finalBlock);
        }
        out.write(encryptedBytes, 0, encryptedBytes.length);
        bufferedCount = 0;
    }

    @Override
    public void write(byte[] b, int off, int length) throws IOException {
        int written = 0;
        int remaining = 0;
        while(written < length) {
            // A full buffer is flushed only when more bytes arrive. The last full buffer therefore
            // waits for close and is encrypted there as the final block.
            if(bufferedCount == buffer.length) {
                flushBlock(false);
            }

            //Calculate the length remaining, up to the buffer length.
            remaining = Math.min(buffer.length-bufferedCount, length-written);
            // For example, with 8000 bytes buffered, a 500-byte write copies 192 bytes, flushes
            // the full buffer, then copies the remaining 308.
            System.arraycopy(b, off+written, buffer, bufferedCount, remaining);
            bufferedCount += remaining;
            written += remaining;
        }
    }

    @Override
    public void flush() throws IOException {
        // Encrypts the partial buffer as a non-final block.
        flushBlock(false);
        out.flush();
        super.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            // The finally block closes the wrapped stream even when encrypting the final block
            // throws.
            flushBlock(true);
        } finally {
            out.close();
        }
        super.close();
    }

    @Override
    public void write(int b) throws IOException {
        byte[] intBuffer = new byte[1];
        intBuffer[0] = (byte) b;
        this.write(intBuffer, 0, 1);
    }
}
