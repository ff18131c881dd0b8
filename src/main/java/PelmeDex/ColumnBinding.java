package PelmeDex;

/** A value bound to a column by an INSERT, UPDATE or UPSERT. */
public class ColumnBinding {
    private final String name;
    private final Value value;

    public ColumnBinding(String name, Value value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public Value getValue() {
        return this.value;
    }
}
