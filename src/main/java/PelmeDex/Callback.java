package PelmeDex;

/**
 * Receives each item pushed while an EvalContext runs an operation or reads a feed.
 */
public interface Callback {

    void onEvent(EvalContext context, AttributeItem item) throws HBaseException;
}
