package PelmeDex;

import java.sql.Types;
import java.util.Hashtable;

/** The SQL functions of a connection, by name; a catalog over a parent also finds the parent's. */
public class FunctionCatalog implements FunctionLookup {
    private final Hashtable<String, SqlFunction> functions = new Hashtable<String, SqlFunction>();
    private final FunctionCatalog parent;

    public FunctionCatalog() {
        this(null, null);
    }

    /** A catalog for the statements of the provider, over the parent's functions (none for null). */
    public FunctionCatalog(ConnectionProvider provider, FunctionCatalog parent) {
        this.parent = parent;
    }

    public void register(SqlFunction function) {
        functions.put(function.getName().toUpperCase(), function);
    }

    public SqlFunction resolve(FunctionCall call) throws HBaseException {
        SqlFunction function = functions.get(call.getName().toUpperCase());
        if (function == null && parent != null) return parent.resolve(call);
        if (function == null) {
            throw new HBaseException("sql:function", "Unknown function " + call.getName() + ".");
        }
        return function;
    }

    /** The functions the statement may call: those of the catalog. */
    public FunctionLookup forQuery(AbstractQueryCommand query) {
        return this;
    }

    /**
     * Registers the engine's own functions: CONCAT (a NULL taken as empty text), REPLACE (NULL for a NULL)
     * and _ROW_NUMBER_() (the number of the row in the result).
     */
    public void loadDefaults() {
        register(new SqlFunction("_ROW_NUMBER_", Types.INTEGER, 0, 0) {
            @Override
            public Object evaluate(FunctionContext context, Object[] args) throws Exception {
                checkArguments(args);
                return context.getRowNumber();
            }
        });
        register(new SqlFunction("CONCAT", Types.VARCHAR, 1, Integer.MAX_VALUE) {
            @Override
            public Object evaluate(FunctionContext context, Object[] args) throws Exception {
                checkArguments(args);
                StringBuilder text = new StringBuilder();
                for (Object arg : args) {
                    if (!isNull(arg)) text.append(arg);
                }
                return text.toString();
            }
        });
        register(new SqlFunction("REPLACE", Types.VARCHAR, 3, 3) {
            @Override
            public Object evaluate(FunctionContext context, Object[] args) throws Exception {
                checkArguments(args);
                if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) return null;
                return StringUtil.replace(args[0].toString(), args[1].toString(), args[2].toString());
            }
        });
    }
}
