package PelmeDex;

import java.util.Hashtable;

/**
 * The columns found in a table's rows, each with the data type detected for it.
 */
public interface ColumnTypeMap {

    Hashtable getColumns();

    String getDataType(String column);
}
