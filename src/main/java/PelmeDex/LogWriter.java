package PelmeDex;

/**
 * Where a connection logs its activity and the data it exchanges.
 */
public interface LogWriter {

    void writeData(String eventName, byte[] inbuf, int offset, int length);

    void write(String extension, byte[] inbuf, int offset, int length);

    boolean isEnabled();

    int getLevel();

    void log(int logLevel, String msg, String eventName);
}
