package PelmeDex;

import java.util.Hashtable;

/** The SQL functions of a connection, by name. */
public class FunctionCatalog {
    private final Hashtable<String, SqlFunction> functions = new Hashtable<String, SqlFunction>();

    public void register(SqlFunction function) {
        functions.put(function.getName().toUpperCase(), function);
    }

    public SqlFunction resolve(FunctionCall call) throws HBaseException {
        SqlFunction function = functions.get(call.getName().toUpperCase());
        if (function == null) {
            throw new HBaseException("sql:function", "Unknown function " + call.getName() + ".");
        }
        return function;
    }
}
