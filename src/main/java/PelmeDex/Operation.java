package PelmeDex;

/**
 * An operation of the connector, run with an ExecutionContext.
 */
public interface Operation {

    String getName();

    void execute(ExecutionContext context) throws HBaseException;

    /** The operation named by its class name in this package. */
    static Operation forName(String name) throws HBaseException {
        try {
            return (Operation) Class.forName(Operation.class.getPackageName() + "." + name)
                .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new HBaseException("rsb:call", "Unknown operation: " + name);
        }
    }
}
