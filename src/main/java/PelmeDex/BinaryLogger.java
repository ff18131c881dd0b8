/*
 * Declares a logging contract on top of LogOutput, with entry points for messages, details,
 * traces, key-value pairs, records and raw bytes.
 */
package PelmeDex;

public interface BinaryLogger extends LogOutput {
    public void logMessage(int id, String message);

    public void logDetail(int id, String message);

    public void logTrace(int id, String message);

    public void logPair(String id, String value);

    public void logRecord(int id, long id2, int id3, byte[] bytes);

    public void logBytes(String id, byte[] bytes);
}
