package PelmeDex;

/** The bulk tables of the local store: name#TEMP holds the rows staged to be inserted into the table name. */
public final class BulkTableNames {
    public static final String SUFFIX = "#TEMP";

    private BulkTableNames() {
    }

    public static boolean isBulkName(String name) {
        return name.toUpperCase().endsWith(SUFFIX);
    }

    /** The bulk table of the table. */
    public static TableReference bulkTableOf(TableReference table) {
        return new TableReference(table.getCatalog(), table.getSchema(), table.getName() + SUFFIX, null);
    }
}
