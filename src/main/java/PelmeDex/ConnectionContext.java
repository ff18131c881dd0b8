package PelmeDex;

import java.util.Hashtable;

/** The SQL side of a connection: the metadata of the tables a statement reads, and its properties. */
public interface ConnectionContext {

    /** The statement's tables, by lower-case name. */
    Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand command) throws Exception;

    String getProperty(String name);

    /** The columns of the table. */
    ColumnInfo[] getColumnDefs(String catalog, String schema, String table) throws HBaseException;

    /** Forgets the table's columns, so that they are found again when next asked for. */
    void releaseTable(String catalog, String schema, String table);

    /** The connection's local store of tables of rows. */
    MetadataStore getMetadataStore();

    /**
     * Runs an operation with the connection's settings as its input (the inputs, name, value, ...,
     * replace those of the same name) and with the engine properties given (name, value, ...) besides
     * "connection" and "metadata"; each row it pushes goes to rows.
     */
    void execute(Operation operation, Closeable rows, Object[] properties, String... inputs) throws HBaseException;

    /** A runner of SQL on the connection's local SQL store (on a JDBC connection of its own when asked). */
    StatementRunner createRunner(boolean newConnection) throws Exception;

    QueryCache getQueryCache();

    TableCache getTableCache();

    /** The SQL functions the engine evaluates. */
    FunctionCatalog functions();

    ConnectionState getConnectionState();

    ConnectionInfo getConnectionInfo();

    /** Logs the message (its arguments put in, as MessageFormat does) when the log's level reaches the level. */
    void logMessage(int level, LogCategory category, String message, Object... arguments);

    /** How a SELECT's rows are made from what HBase gives: HBase filters by what it can of the WHERE clause. */
    default ResultConverter getResultConverter() {
        ResultConverter converter = new QueryResultBuilder();
        converter.setConnection(this);
        return converter;
    }

    default boolean getBooleanProperty(String name, boolean defaultValue) {
        return StringUtil.toBoolean(getProperty(name), defaultValue);
    }

    default boolean getBoolean(ConnectionProperty property, boolean defaultValue) {
        return getBooleanProperty(property.name(), defaultValue);
    }

    /** Whether statements are passed to the source as they are (QueryPassthrough). */
    default boolean isPassThrough() {
        return getBooleanProperty("QueryPassthrough", false);
    }

    default String getCatalog() {
        return getConnectionState().getCatalog();
    }

    /** The schema of the tables: none, HBase tables have no schema. */
    default String getSchema() {
        return null;
    }

    default int getIntProperty(String name, int defaultValue) {
        return StringUtil.toInt(getProperty(name), defaultValue);
    }
}
