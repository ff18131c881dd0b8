package PelmeDex;

/** The schema and table a reader's text is about. */
public class ReaderSchema {
    private final String schemaName;
    private final String tableName;

    public ReaderSchema(String schemaName, String tableName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getTableName() {
        return this.tableName;
    }
}
