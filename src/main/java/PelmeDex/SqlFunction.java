package PelmeDex;

/** A SQL function the engine knows: its name, the java.sql.Types type of its value and how many arguments it takes. */
public abstract class SqlFunction {
    private final String name;
    private final int sqlType;
    private final int minArgs;
    private final int maxArgs;
    /** Takes the arguments' values into the types the function needs. */
    protected final ArgumentConverter converter = new ArgumentConverter();

    protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /** Whether the data source evaluates the function; the engine evaluates the functions it does not. */
    public boolean isSupported() {
        return false;
    }

    /** The value of the function for the arguments' values. */
    public abstract Object evaluate(FunctionContext context, Object[] args) throws Exception;

    protected void checkArguments(Object[] args) throws HBaseException {
        if (args.length < minArgs || args.length > maxArgs) {
            throw new HBaseException("sql:function", "The function " + name + " takes " + minArgs
                + (maxArgs == minArgs ? "" : " to " + maxArgs) + " arguments, not " + args.length + ".");
        }
    }

    /** Whether an argument's value is SQL's NULL. */
    protected static boolean isNull(Object value) {
        return value == null;
    }

    /** Takes an argument's value into a type. */
    protected static final class ArgumentConverter {

        /** The value as an int: a number's, or a text's; the default for null or a text that is no integer. */
        public int toInt(Object value, int defaultValue) {
            return value instanceof Number ? ((Number) value).intValue() : StringUtil.toInt(value == null ? null : value.toString(), defaultValue);
        }
    }
}
