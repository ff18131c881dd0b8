package PelmeDex;

/** A named parameter of a statement (@name) with its value. */
public class Parameter {
    private final String name;
    private final String value;

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The parameter of a value of the SQL type (java.sql.Types), kept as its text. */
    public Parameter(String name, int sqlType, Object value) {
        this(name, value == null ? null : value.toString());
    }
}
