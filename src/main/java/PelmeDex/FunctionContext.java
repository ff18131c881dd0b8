package PelmeDex;

/** What the SQL engine evaluates an expression against: a row's columns and the functions it may call. */
public interface FunctionContext {

    /** The value of the column (or @parameter) in the row. */
    Value getColumnValue(ColumnExpression column) throws Exception;

    SqlFunction getFunction(FunctionCall call) throws Exception;

    /** The number of the row in the result, from 1. */
    int getRowNumber();
}
