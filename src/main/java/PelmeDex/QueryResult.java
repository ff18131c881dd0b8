package PelmeDex;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

/**
 * A result held in memory: its columns and rows (a row is an array of the columns' values),
 * or the number of rows a statement affected. A read-only result is one whose rows may not
 * be written back to the source.
 */
public class QueryResult implements ResultReader {
    private ColumnInfo[] columns;
    private final List<Object[]> rows;
    private final int affectedRows;
    private int position = -1;
    private boolean open = true;
    private boolean readOnly;

    public QueryResult(ColumnInfo[] columns, List<Object[]> rows, int affectedRows) {
        this.columns = columns;
        this.rows = rows;
        this.affectedRows = affectedRows;
    }

    @Override
    public boolean next() {
        position = Math.min(position + 1, rows.size());
        return position < rows.size();
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public Object getValue(int column) throws HBaseException {
        if (position < 0 || position >= rows.size()) {
            throw new HBaseException("sql:cursor", "The result has no current row.");
        }
        return rows.get(position)[column];
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
        Object value = getValue(column);
        if (value == null) return null;
        String text = value instanceof String ? (String) value : null;
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
                return String.valueOf(value);
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return text != null ? Integer.valueOf(text.trim()) : Integer.valueOf(((Number) value).intValue());
            case Types.BIGINT:
                return text != null ? Long.valueOf(text.trim()) : Long.valueOf(((Number) value).longValue());
            case Types.REAL:
                return text != null ? Float.valueOf(text.trim()) : Float.valueOf(((Number) value).floatValue());
            case Types.FLOAT:
            case Types.DOUBLE:
                return text != null ? Double.valueOf(text.trim()) : Double.valueOf(((Number) value).doubleValue());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return new BigDecimal(String.valueOf(value).trim());
            case Types.BIT:
            case Types.BOOLEAN:
                return value instanceof Boolean ? value : Boolean.valueOf(StringUtil.toBoolean(String.valueOf(value), false));
            default:
                return value;
        }
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getAffectedRows() {
        return affectedRows;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean seek(int row) {
        position = Math.max(-1, Math.min(row, rows.size()));
        return position >= 0 && position < rows.size();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    protected void setColumns(ColumnInfo[] columns) {
        this.columns = columns;
    }

    /** The rows, for a result that reads the same rows again. */
    List<Object[]> getRows() {
        return rows;
    }
}
