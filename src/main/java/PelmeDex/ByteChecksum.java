package PelmeDex;

interface ByteChecksum
{
    void update(byte[] buffer, int offset, int length);

    long getValue();
}
