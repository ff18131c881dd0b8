package PelmeDex;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * The engine that runs operations: it keeps the items of the running calls on stacks
 * (input, current row, result), the callback that receives the pushed rows, the call
 * locations, variables and properties.
 */
public class EvalContext {

    /** Engine settings. */
    public static class Settings {
        /** Push rows in normal (case-insensitive) form. */
        public boolean normalize = false;
    }

    public final Settings settings = new Settings();
    /** The locations (operation names) of the running calls. */
    public final Stack callStack = new Stack();

    private final Stack inputs = new Stack();
    private final Stack items = new Stack();
    private final Stack outputs = new Stack();
    private final Stack handlers = new Stack();
    private final HashMap variables = new HashMap();
    private final HashMap properties = new HashMap();
    /** Saved feeds kept in memory by their rsbcache://local/mem/ address: a Vector of items, the header first. */
    public final HashMap memoryCache = new HashMap();
    private final Stack rows = new Stack();
    private final Stack lines = new Stack();
    private int line = 0;

    /** What the response writers answer: the stream they write to, the request and the response. */
    public OutputStream output = null;
    public final WebRequest request = new WebRequest();
    private final WebResponse response = new WebResponse();

    public WebResponse response() {
        return response;
    }

    /**
     * Runs an operation with an ItemCallContext over the given items; each row it pushes
     * goes to the callback. Missing items are made empty.
     */
    public void execute(Operation operation, AttributeItem input, Callback callback, AttributeItem current, AttributeItem result) throws HBaseException {
        pushInput(input != null ? input : new AttributeItem());
        pushItem(current != null ? current : new AttributeItem());
        pushOutput(result != null ? result : new AttributeItem());
        pushHandler(callback);
        callStack.push(StringUtil.valueOrDefault(operation.getName(), operation.getClass().getSimpleName()));
        try {
            operation.execute(new ItemCallContext(this));
        } finally {
            callStack.pop();
            popHandler();
            popOutput();
            popItem();
            popInput();
        }
    }

    public void execute(String operationName, AttributeItem input, Callback callback, AttributeItem current, AttributeItem result) throws HBaseException {
        execute(Operation.forName(operationName), input, callback, current, result);
    }

    /**
     * Loads a feed with the given input as its parameters, the output as its current item
     * and the result as its result item, and returns the items read (without the header).
     */
    public Vector process(FeedCache feed, AttributeItem input, AttributeItem output, AttributeItem result) throws HBaseException {
        pushItem(output != null ? output : new AttributeItem());
        pushOutput(result != null ? result : new AttributeItem());
        try {
            feed.loadItems(this, input != null ? input : new AttributeItem());
        } finally {
            popOutput();
            popItem();
        }
        Vector rows = new Vector(feed.getItems());
        rows.remove(0);
        return rows;
    }

    public AttributeItem getInputItem() {
        return (AttributeItem) top(inputs);
    }

    /** The row being built by the running call. */
    public AttributeItem getSecondaryItem() {
        return (AttributeItem) top(items);
    }

    public AttributeItem getOutputItem() {
        return (AttributeItem) top(outputs);
    }

    public Callback getCallback() {
        return (Callback) top(handlers);
    }

    public void pushInput(AttributeItem item) {
        inputs.push(item);
    }

    public void pushItem(AttributeItem item) {
        items.push(item);
    }

    public void pushOutput(AttributeItem item) {
        outputs.push(item);
    }

    public void pushHandler(Callback handler) {
        handlers.push(handler);
    }

    public void popInput() {
        inputs.pop();
    }

    public void popItem() {
        items.pop();
    }

    public void popOutput() {
        outputs.pop();
    }

    public void popHandler() {
        handlers.pop();
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    /** A property the host gives the engine, such as "connection" (the ConnectionSettings). */
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    private static Object top(Stack stack) {
        return stack.isEmpty() ? null : stack.peek();
    }

    /** The item a script works on: the top of the row stack (an empty one to begin with). */
    public Row getCurrentRow() {
        if (rows.isEmpty()) rows.push(new Row());
        return (Row) rows.peek();
    }

    public void pushRow(Row row) {
        rows.push(row);
    }

    public void popRow() {
        rows.pop();
    }

    /** The variable a script name stands for: $name and name are the same. */
    public String resolveName(String name) {
        return name.startsWith("$") ? name.substring(1) : name;
    }

    /** The row held by the variable, made (and named after it) when the variable holds none. */
    public Row getRow(String key) {
        if (!(variables.get(key) instanceof Row)) {
            Row row = new Row();
            row.setName(key);
            variables.put(key, row);
        }
        return (Row) variables.get(key);
    }

    /** The script line being evaluated. */
    public void setLine(int line) {
        this.line = line;
    }

    /** A script element starts: its line is kept until it exits. */
    public void enter(Evaluable element) {
        lines.push(line);
    }

    /** A script element ends: the location goes back to the element around it. */
    public void exit(Evaluable element) {
        lines.pop();
        if (!lines.isEmpty()) line = (Integer) lines.peek();
    }

    /** An error leaves a script element: the first one it leaves records the line it arose on. */
    public void onError(Evaluable element, HBaseException error) {
        if (error.getDetails() == null) error.setDetails("Line " + line + ".");
    }
}
