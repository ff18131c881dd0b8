package PelmeDex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Builds the result of a statement run by an executor: rows under their columns, or the
 * number of rows the statement affected. The connection and the owner the callers give are
 * those of the statement the result is of; the result itself holds only its rows.
 */
public class ResultBuilder {
    private ColumnInfo[] columns = new ColumnInfo[0];
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int affectedRows = -1;

    public ResultBuilder(ConnectionContext connection, Object owner) {
    }

    /** The columns and the rows: each row a List (such as a Vector) or an array of the columns' values. */
    public ResultBuilder setRows(ColumnInfo[] columns, Vector rows) {
        this.columns = columns;
        for (Object row : rows) {
            this.rows.add(row instanceof List ? ((List) row).toArray() : (Object[]) row);
        }
        return this;
    }

    public ResultBuilder setAffectedRows(int affectedRows) {
        this.affectedRows = affectedRows;
        return this;
    }

    public QueryResult build() {
        return new QueryResult(columns, rows, affectedRows);
    }
}
