package PelmeDex;

/**
 * Receives each row an operation pushes.
 */
public interface RowHandler {

    void handle(RequestContext row) throws HBaseException;
}
