package PelmeDex;

/**
 * An error an HBase operation finds in its inputs or in the server's answer.
 */
public class ParseError extends HBaseException {
    public ParseError(String message) {
        super("hbase", message);
    }
}
