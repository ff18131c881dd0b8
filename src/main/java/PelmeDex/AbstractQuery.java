package PelmeDex;

/**
 * Base of the SQL-side HBase operations.
 */
public abstract class AbstractQuery implements Operation {
    protected ExecutionContext executionContext;
    /** The input item: the operation's inputs and the connection's settings. */
    protected RequestContext requestContext;
    /** The connection's log. */
    protected LogWriter requestParams;

    protected void initConnection(ExecutionContext context) throws HBaseException {
        executionContext = context;
        requestContext = context.getInput();
        requestParams = ((ConnectionSettings) context.getProperty("connection")).getLogWriter();
    }
}
