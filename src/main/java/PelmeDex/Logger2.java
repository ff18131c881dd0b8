/*
 * Declares a LogOutput extension whose methods log plain, detailed, trace, warning and error
 * messages. Other methods log key-value pairs, flag arrays, byte data, and messages tagged with
 * several identifiers. Only the signatures are defined here; implementations decide formatting and
 * output.
 */
package PelmeDex;

public interface Logger2 extends LogOutput {
    public void logMessage(int id, String message);

    public void logNamed(String id, int id2, String message);

    public void logDetail(int id, String message);

    public void logTrace(int id, String message);

    public void logCoded(int id, String id2, int id3, String message);

    public void logCodedDetail(int id, String id2, int id3, String message);

    public void logPair(int id, String key, String value);

    public void logFlagged(
            int id, String id2, int id3, String name, boolean[] values);

    public void logWarning(int id, String message);

    public void logError(int id, String message);

    public void logBytes(
            int id, String id2, int id3, String name, String identifier, byte[] data);

    public void logTriple(String mainId, String id1, String message);

    public void logQuintuple(String mainId, String id1, String id2, String firstName, String message);

    public void logMixed(String id, String mainId, String name, int id2, String message);
}
