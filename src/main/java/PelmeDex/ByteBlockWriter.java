/*
 * Declares four writers of count bytes from buffer at index, each flagged when the block is the
 * last.
 */
package PelmeDex;

public interface ByteBlockWriter {

    public void writeBlock(byte[] buffer, int index, int count, boolean isLast);

    public void writeBlockAt(byte[] buffer, int index, int count, boolean isLast);

    public void writeBytes(byte[] buffer, int index, int count, boolean isLast);

    public void flushBytes(byte[] buffer, int index, int count, boolean isLast);
}
