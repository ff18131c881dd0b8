package PelmeDex;

/**
 * The result of a statement: a cursor over its rows (next moves to the next row) with the
 * metadata of its columns, or the number of rows a statement that writes rows affected.
 * The members a cursor does not offer, such as seeking in one that reads forward only,
 * throw UnsupportedOperationException.
 */
public interface ResultReader {

    /** Moves to the next row; false when there is none. */
    boolean next() throws Exception;

    ColumnInfo[] getColumns() throws Exception;

    /** The value of the column (from 0) in the current row. */
    Object getValue(int column) throws Exception;

    /** The value of the column (from 0) in the current row as the java.sql.Types type. */
    Object getValueAt(int column, int sqlType) throws Exception;

    void close() throws Exception;

    default boolean isNullAt(int column) throws Exception {
        return getValue(column) == null;
    }

    default int getColumnCount() {
        try {
            return getColumns().length;
        } catch (Exception e) {
            throw new IllegalStateException(ErrorCodeException.messageOf(e), e);
        }
    }

    /** The number of rows the statement affected; -1 for a result of rows. */
    default int getAffectedRows() throws Exception {
        return -1;
    }

    default boolean isBeforeFirst() throws Exception {
        return getPosition() < 0;
    }

    default boolean isOpen() throws Exception {
        throw new UnsupportedOperationException("isOpen");
    }

    /** Moves to the row (from 0); false when there is no such row. */
    default boolean seek(int row) throws Exception {
        throw new UnsupportedOperationException("seek");
    }

    /** The number of rows; -1 when not known. */
    default int getRowCount() {
        return -1;
    }

    /** The current row (from 0); -1 before the first row. */
    default int getPosition() throws Exception {
        throw new UnsupportedOperationException("getPosition");
    }

    default void setOptions(Options options) {
        throw new UnsupportedOperationException("setOptions");
    }

    default void setListener(CursorListener listener) {
        throw new UnsupportedOperationException("setListener");
    }

    /** The index (from 0) of the column of that name, in any case; -1 when there is none. */
    default int indexOf(String name) throws Exception {
        return new TableInfo(getColumns()).indexOf(name);
    }

    /** The value of the column (from 0) in the current row as text; null for the column -1. */
    default String getString(int column) throws Exception {
        return column < 0 ? null : (String) getValueAt(column, java.sql.Types.VARCHAR);
    }
}
