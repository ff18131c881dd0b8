/*
 * Declares a minimal byte transport offering close, bounded reads and writes.
 */
package PelmeDex;

interface ByteStream {
   void close();

   int read(byte[] buffer, int length, boolean blocking);

   void write(byte[] data);
}
