package PelmeDex;

/**
 * A feed whose items are the rows an operation pushes; its input item holds the parameters.
 */
public class OperationFeedReader implements FeedReader {
    private final Operation operation;

    public OperationFeedReader(Operation operation) {
        this.operation = operation;
    }

    @Override
    public void read(EvalContext context, boolean headerOnly) throws HBaseException {
        if (headerOnly) return;
        context.execute(operation, context.getInputItem(), context.getCallback(), context.getSecondaryItem(), context.getOutputItem());
    }
}
