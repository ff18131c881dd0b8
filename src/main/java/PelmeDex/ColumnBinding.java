package PelmeDex;

/** A value bound to a column by an INSERT, UPDATE or UPSERT: a literal, or a parameter's value. */
public class ColumnBinding {
    private final String name;
    private final Value value;
    private final String parameter;

    public ColumnBinding(String name, Value value) {
        this(name, value, null);
    }

    /** The value of the parameter (@name), bound when the statement runs (InsertStatement.bind). */
    public ColumnBinding(String name, Value value, String parameter) {
        this.name = name;
        this.value = value;
        this.parameter = parameter;
    }

    public String getName() {
        return this.name;
    }

    public Value getValue() {
        return this.value;
    }

    /** The parameter the value is bound from; null for a literal. */
    public String getParameter() {
        return this.parameter;
    }
}
