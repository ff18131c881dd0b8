package PelmeDex;

/** The bytes of the last key read of a scan. */
public class KeyBuffer {
    public byte[] key;

    public void clear() {
        key = null;
    }
}
