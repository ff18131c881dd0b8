package PelmeDex;

/** The table types (sys_tables' TableType) that are tables and those that are views, as lists of SQL string literals. */
public final class TableTypeSource {
    private static final TableTypeSource INSTANCE = new TableTypeSource();

    public static TableTypeSource getInstance() {
        return INSTANCE;
    }

    public String getTableTypes() {
        return "'" + TableMetadata.TABLE + "'";
    }

    public String getViewTypes() {
        return "'" + TableMetadata.VIEW + "'";
    }
}
