package PelmeDex;

/**
 * What an operation sees while it runs: its input item, the row it builds and pushes,
 * the variables and properties of the engine, and nested calls.
 */
public interface ExecutionContext {

    void execute(String operation) throws HBaseException;

    void execute(Operation operation) throws HBaseException;

    void execute(Operation operation, RequestContext input, RowHandler output) throws HBaseException;

    void execute(String operationName, RequestContext input, RowHandler output, RequestContext currentItem, RequestContext resultItem) throws HBaseException;

    RequestContext createItem();

    RequestContext[] call(String op, RequestContext input) throws HBaseException;

    RequestContext[] call(String op, RequestContext input, RequestContext output) throws HBaseException;

    RequestContext[] call(Operation op, RequestContext input) throws HBaseException;

    String getInputValue(String name) throws HBaseException;

    String getInputValue(String name, int index) throws HBaseException;

    int getInputInt(String name) throws HBaseException;

    RequestContext getInput();

    RequestContext getOutput();

    RequestContext getSecondary();

    void pushResults() throws HBaseException;

    void setOutputValue(String name, String value) throws HBaseException;

    Object getVariable(String name);

    Object getProperty(String name) throws HBaseException;

    void setVariable(String name, Object value) throws HBaseException;
}
