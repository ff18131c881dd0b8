package PelmeDex;

/**
 * Raised when a value is written to an item that is only for reading.
 */
public class ItemReadOnlyException extends HBaseException {
    public ItemReadOnlyException() {
        super("rsb:item", "The item is read-only.");
    }
}
