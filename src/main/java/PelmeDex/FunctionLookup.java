package PelmeDex;

/** Where the SQL engine finds the functions a statement calls. */
public interface FunctionLookup {

    SqlFunction resolve(FunctionCall call) throws HBaseException;
}
