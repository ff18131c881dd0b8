package PelmeDex;

/**
 * Receives each row an operation pushes.
 */
public interface Closeable {

    void handle(RequestContext row) throws HBaseException;
}
