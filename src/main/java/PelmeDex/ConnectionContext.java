package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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
    void execute(Operation operation, RowHandler rows, Object[] properties, String... inputs) throws HBaseException;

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

    // the connection as the SQL engine's provider sees it (SysTableMetadata's ConnectionWrapper)

    /** The metadata provider that answers in place of the connection's own: none. */
    default MetadataProvider getOverrideMetadata() {
        return null;
    }

    /** The connection's own metadata: its system tables, over its HBase tables. */
    default MetadataProvider getBaseMetadata() {
        return new ConnectionMetadata(this);
    }

    default SessionInfo getSessionInfo() {
        throw unsupported("sessions");
    }

    default Session openSession(boolean requireTransaction) throws Exception {
        throw unsupported("sessions");
    }

    /** The REST server (the Server property). */
    default String getUrl() {
        return getProperty("Server");
    }

    default String getUser() {
        return getProperty("User");
    }

    /** The warnings of the last statement: the connection gives none. */
    default List<String> getWarnings() {
        return new ArrayList<String>();
    }

    default int getIntProperty(String name, int defaultValue) {
        return StringUtil.toInt(getProperty(name), defaultValue);
    }

    default String getProductName() {
        return "Apache HBase";
    }

    default InfoTable getTypeInfo() {
        throw unsupported("type information table");
    }

    default InfoTable getIdentifierRules() {
        throw unsupported("identifier rules table");
    }

    default InfoTable getKeywords() {
        throw unsupported("keywords table");
    }

    /** The HBase tables (all of them, or those whose names are LIKE the name), as SHOW TABLES lists them. */
    default TableMetadata[] getTables(String catalog, String schema, String name) throws Exception {
        List<TableMetadata> tables = new ArrayList<TableMetadata>();
        for (String table : getTableCache().load()) {
            if (name == null || QueryUtils.like(table, name, false)) {
                tables.add(new TableMetadata(getCatalog(), getSchema(), table, TableMetadata.TABLE));
            }
        }
        return tables.toArray(new TableMetadata[0]);
    }

    /** None: HBase has no views. */
    default TableMetadata[] getViews(String catalog, String schema, String name) throws Exception {
        return new TableMetadata[0];
    }

    default ColumnInfo[] getColumns(String catalog, String schema, String name) throws Exception {
        return getColumnDefs(catalog, schema, name);
    }

    /** The option's value: the connection property of its name. */
    default Object getOptionValue(ConnectionProperty option) {
        return getProperty(option.name());
    }

    default void setOptions(Options options) {
        throw unsupported("statement options");
    }

    default Environment getEnvironment() {
        throw unsupported("environment");
    }

    default Object unwrap(Class iface) {
        return iface.isInstance(this) ? this : null;
    }

    default TransactionMode getTransactionMode() {
        throw unsupported("transactions");
    }

    /** The rows read at a time: a page (Pagesize). */
    default int getFetchSize() {
        return getIntProperty("Pagesize", 10000);
    }

    default ConnectionContext getWrappedConnection() {
        return this;
    }

    /** The filter every row read must pass: none. */
    default RowFilter getRowFilter() {
        return null;
    }

    /** Notes that a statement used the feature (a bit flag, such as 256 for sys_connection_props). */
    default void trackUsage(int feature, String description) {
        getConnectionState().addUsage(feature);
        logMessage(4, LogCategory.STATEMENT, "Feature used: {0}", description);
    }

    private static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException("The HBase connection has no " + what + ".");
    }
}
