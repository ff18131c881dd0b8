package PelmeDex;

import java.util.Vector;

/**
 * Execution context backed by input, output and secondary items.
 *
 *
 */
public class ItemCallContext implements ExecutionContext {

/** Instance data fields - Begin */

    private Callback callback = null;
    /**
     * Each item stays null when the connection supplies none, and callers of that item then have
     * nothing to read or write.
     */
    private EvalContext connection = null;
    private RssItemAdapter inputItem = null;
    private RssItemAdapter outputItem = null;
    private RssItemAdapter secondaryItem = null;

/** Instance data fields - End */

/** Instance construction methods - Begin */

    /**
     * Instance construction method
     *
     * @param connection Instance of an EvalContext.
     */
    public ItemCallContext(EvalContext connection) {

        this.connection = connection;

        // The secondary and output items are made writable while the input stays read-only, so
        // later calls reject the input item as a current or result target.
        AttributeItem mergedItem = connection.getSecondaryItem();
        if (mergedItem != null) {

            secondaryItem = new RssItemAdapter(mergedItem);
            secondaryItem.setWritable(true);
        }

        AttributeItem currentItem = connection.getInputItem();
        if (currentItem != null) {

            inputItem = new RssItemAdapter(currentItem);
        }

        AttributeItem resultItem = connection.getOutputItem();
        if (resultItem != null) {

            outputItem = new RssItemAdapter(resultItem);
            outputItem.setWritable(true);
        }

        callback = connection.getCallback();
    }

    /**
     * Instance construction method
     *
     * @param connection Instance of an EvalContext.
     * @param currentItem Input RSS item adapter.
     * @param mergedItem Secondary RSS item adapter.
     * @param resultItem Output RSS item adapter.
     * @param callback Instance of a Callback.
     */
    public ItemCallContext(EvalContext connection, RssItemAdapter currentItem, RssItemAdapter mergedItem, RssItemAdapter resultItem, Callback callback) {

        // mergedItem and resultItem must be non-null, since both are made writable at once;
        // currentItem is stored as given.
        this.connection = connection;
        this.secondaryItem = mergedItem;
        this.secondaryItem.setWritable(true);
        this.inputItem = currentItem;
        this.outputItem = resultItem;
        this.outputItem.setWritable(true);
        this.callback = callback;
    }

/** Instance construction methods - End */

/** Instance methods details - Begin */

    /**
     * Executes an operation.
     *
     * @param operation Name of an operation.
     */
    @Override
    public void execute(String operation) throws HBaseException {


        if (operation == null) {
            throw new HBaseException("rsb:call", "The operation must be specified.");
        }

        // Runs with no input, row handler, current item or result item.
        connection.execute(operation, null, null, null, null);
    }

    /**
     * Executes an operation.
     *
     * @param operation Operation instance.
     */
    @Override
    public void execute(Operation operation) throws HBaseException {

        if (operation == null) {
            throw new HBaseException("rsb:call", "The operation must be specified.");
        }

        connection.execute(operation, null, null, null, null);
    }

    /**
     * Executes an operation.
     *
     * @param operation Operation instance.
     * @param input Instance of a RequestContext.
     * @param output Instance of a RowHandler.
     */
    @Override
    public void execute(Operation operation, RequestContext input, RowHandler output) throws HBaseException {
        execute(null, operation, input, output);
    }

    /**
     * Either a name or an operation is required; when both are given, the name is used.
     */
    public void execute(String operationName, Operation operation, RequestContext input, RowHandler output) throws HBaseException {

        if (operationName == null && operation == null) {
            throw new HBaseException("rsb:call", "The operation must be specified.");
        }

        // A missing input becomes an empty item; any input that is not an RssItemAdapter is
        // rejected.
        if (input == null) {
            input = new RssItemAdapter(new AttributeItem());
        }

        if (input instanceof RssItemAdapter) {

            RssItemAdapter item = (RssItemAdapter)input;

            // Rows pushed by the operation reach output through the forwarder.
            CommandForwarder forwarder = new CommandForwarder(output);

            if (operationName != null)
                connection.execute(operationName, item.getItem(), forwarder, null, null);
            else
                connection.execute(operation, item.getItem(), forwarder, null, null);
        }
        else {

            throw new HBaseException("rsb:call", "The input item used with the call is not a valid Feedway item.");
        }
    }

    /**
     * Executes an operation with the specified input and output items.
     *
     * @param operationName Operation name.
     * @param input Input item (representing the table).
     * @param output Instance of a RowHandler.
     * @param currentItem Temporary storage object.
     * @param resultItem Object containing the result of the call.
     */
    @Override
    public void execute(String operationName, RequestContext input, RowHandler output, RequestContext currentItem, RequestContext resultItem) throws HBaseException {
      execute(operationName, null, input, output, currentItem, resultItem);
    }

    public void execute(String operationName, Operation operation, RequestContext input, RowHandler output, RequestContext currentItem, RequestContext resultItem) throws HBaseException {

        if (operationName == null && operation == null)
        {
            throw new HBaseException("rsb:call", "The operation must be specified.");
        }

        if (input == null) {
            input = new RssItemAdapter(new AttributeItem());
        }

        // A missing current or result item becomes a new writable, empty item.
        if (currentItem == null) {

            currentItem = new RssItemAdapter(new AttributeItem());
            currentItem.setWritable(true);
        }

        if (resultItem == null) {

            resultItem = new RssItemAdapter(new AttributeItem());
            resultItem.setWritable(true);
        }

        if (!(input instanceof RssItemAdapter)) {
             throw new HBaseException("rsb:call", "The input item used with the call is not a valid Feedway item.");
        }
        if (!(currentItem instanceof RssItemAdapter)) {
             throw new HBaseException("rsb:call", "The input item used with the call is not a valid Feedway item.");
        }
        if (!(resultItem instanceof RssItemAdapter)) {
             throw new HBaseException("rsb:call", "The input item used with the call is not a valid Feedway item.");
        }

        RssItemAdapter inputAdapter = (RssItemAdapter)input;
        RssItemAdapter currentAdapter = (RssItemAdapter)currentItem;
        RssItemAdapter resultAdapter = (RssItemAdapter)resultItem;

        // Read-only items, such as this context's input, cannot receive output from another
        // operation.
        if (!currentAdapter.isWritable()) {

            throw new HBaseException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }
        if (!resultAdapter.isWritable()) {

            throw new HBaseException("rsb:call", "Input item cannot be used as an output item for another operation.");
        }

        CommandForwarder forwarder = new CommandForwarder(output);

        if (operationName != null)
            connection.execute(operationName, inputAdapter.getItem(), forwarder, currentAdapter.getItem(), resultAdapter.getItem());
        else
            connection.execute(operation, inputAdapter.getItem(), forwarder, currentAdapter.getItem(), resultAdapter.getItem());
    }

    /**
     * Initialize output items.
     *
     * @param namespace Namespace to delete from output item.
     */
    public void deleteItem(String namespace) throws HBaseException {

       // Removes the namespace from the secondary item; pushResults passes "*".
       secondaryItem.removeValue(namespace);
    }

    /**
     * Create item to accept arbitrary output values
     */
    @Override
    public RequestContext createItem() {

           AttributeItem obj = new AttributeItem();
           RssItemAdapter retValue = new RssItemAdapter(obj);
           retValue.setWritable(true);
           return retValue;
    }

    /**
     * Get connection instance.
     *
     * @return instance of an Connection object.
     */
    public EvalContext getConnection() {
        return this.connection;
    }

    /**
     * Invokes a table function.
     *
     * @param op Table function name.
     * @param input Input item (representing the table).
     */
    @Override
    public RequestContext[] call(String op, RequestContext input) throws HBaseException {

       // The caller is the name on top of the connection's call stack.
       FeedCache feed = new FeedCache(connection, (String)connection.callStack.peek(), op);
       return invoke(feed, input, null);
    }

    /**
     * Invokes a table function.
     *
     * @param op Table function name.
     * @param input Input item (representing the table).
     * @param output Output item (representing the table).
     */
    @Override
    public RequestContext[] call(String op, RequestContext input, RequestContext output) throws HBaseException {

       FeedCache feed = new FeedCache(connection, (String)connection.callStack.peek(), op);
       return invoke(feed, input, output);
    }

    /**
     * Returns a column value from the input item.
     *
     * @param name Column (node) name.
     */
    @Override
    public String getInputValue(String name) throws HBaseException   {
        return this.inputItem.getValue(name);
    }

    /**
     * Returns a column value from the input item.
     *
     * @param name Column (node) name.
     * @param index Value index.
     */
    @Override
    public String getInputValue(String name, int index) throws HBaseException {
        return this.inputItem.getValue(name, index);
    }


    /**
     * Returns a column value from the input item.
     *
     * @param name Column (node) name.
     */
    @Override
    public int getInputInt(String name) throws HBaseException   {
        return this.inputItem.getIntValue(name);
    }

    /**
     * Returns the input item associated with the function.
     */
    @Override
    public RequestContext getInput()    {
        return this.inputItem;
    }

    /**
     * Returns the output item associated with the function.
     */
    @Override
    public RequestContext getOutput()    {
        return this.outputItem;
    }

    /**
     * Returns a secondary object associated with the function.
     */
    @Override
    public RequestContext getSecondary()    {
        return this.secondaryItem;
    }

    /**
     * Push current item on the output stream.
     */
    @Override
    public void pushResults() throws HBaseException {

        // Checked before the item is read, so nothing is cleared when there is no callback.
        if (callback == null) {
            throw new HBaseException("rsb:push", "Callback can't be null.");
        }

        try {

            // The secondary item, filled by setOutputValue, is what gets pushed; the output item
            // is not.
            AttributeItem item = secondaryItem.getItem();
            if ((connection.settings).normalize) {
                item = AttributeItem.normalize(item, true);

            }
            callback.onEvent(connection, item);

        } finally {

            // Runs in finally, so values never carry over into the next push, even when the
            // callback throws.
            deleteItem("*");
        }
    }

    /**
     * Sets a column value in the output publish item.
     *
     * @param name Column (node) name.
     * @param value Column (node) value.
     */
    @Override
    public void setOutputValue(String name, String value)  throws HBaseException {
        this.secondaryItem.setValue(name, value);
    }

    /**
     * Retrieves the value of the specified variable.
     *
     * @param name Variable name.
     */
    @Override
    public Object getVariable(String name) {
        return this.connection.getVariable(name);
    }

    /**
     * Retrieves the value of the specified property.
     *
     * @param name Property name.
     */
    @Override
    public Object getProperty(String name) throws HBaseException {
        return this.connection.getProperty(name);
    }

    /**
     * Sets the value of the specified variable.
     *
     * @param name Variable name.
     * @param value Variable object.
     */
    @Override
    public void setVariable(String name, Object value) throws HBaseException  {
        this.connection.setVariable(name, value);
    }

    /**
     * Invokes a table function.
     *
     * @param op Table function.
     * @param input Input item (representing the table).
     */
    @Override
    public RequestContext[] call(Operation op, RequestContext input) throws HBaseException {

       FeedCache feed = new FeedCache(connection, (String)connection.callStack.peek(), op);
       return invoke(feed, input, null);
    }

    /** Helpers methods - Begin */
    private RequestContext[] invoke(FeedCache fc, RequestContext input, RequestContext output) throws HBaseException {

       AttributeItem i = null;
       if (input != null) {

          // Input and output must be RssItemAdapter instances, or the cast throws
          // ClassCastException.
          i = ((RssItemAdapter)input).getItem();
       }

       AttributeItem o = null;
       if (output != null) {

          o = ((RssItemAdapter)output).getItem();
       }

       AttributeItem r = null;
       // This context's output item, when present, is passed as the result item.
       if (this.outputItem != null) {

          r = this.outputItem.getItem();
       }

       Vector values = this.connection.process(fc, i, o, r);
       RequestContext[] ret = new RequestContext[values.size()];
       for (int vi=0; vi < values.size(); vi++) {

          ret[vi] = new RssItemAdapter((AttributeItem)values.get(vi));
       }
       return ret;
    }

    /** Helpers methods - End */

    /**
     * Runs an operation with the connection settings and the given
     * inputs (name, value, name, value, ...; they replace the settings of the same name, and a
     * name given twice has two values); each row it pushes goes to rows.
     */
    public void run(RowHandler rows, Operation operation, String... inputs) throws HBaseException {
        // The input starts with the connection settings applied.
        RequestContext input = createItem();
        ConnectionProperties.applyConnectionProperties(this, input);
        // All given names are removed before any is added; removing inside the add loop would
        // erase the first value of a name given twice. run(rows, op, "a", "1", "a", "2") leaves a
        // with 1 and 2. Inputs must come in pairs, or inputs[i + 1] is out of bounds.
        for (int i = 0; i < inputs.length; i += 2) input.removeValue(inputs[i]);
        for (int i = 0; i < inputs.length; i += 2) input.addValue(inputs[i], inputs[i + 1]);
        execute(operation, input, rows);
    }

/** Instance methods details - End */
}
