package PelmeDex;

/** The column names of a row of values. */
public final class RowMetadata {
    private final String[] columnNames;

    public RowMetadata(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public String[] getColumnNames() {
        return this.columnNames;
    }
}
