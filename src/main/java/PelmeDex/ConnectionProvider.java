package PelmeDex;

import java.util.Hashtable;
import java.util.List;

/**
 * A connection as the SQL engine runs statements on it: its properties and options, its
 * metadata (tables, views, columns), its functions and how it makes results. SysTableMetadata's
 * ConnectionWrapper is one over a ConnectionContext.
 */
public interface ConnectionProvider {

    /** The metadata provider that answers in place of the connection's own; null for none. */
    MetadataProvider getOverrideMetadata();

    MetadataProvider getBaseMetadata();

    SessionInfo getSessionInfo();

    Session openSession(boolean requireTransaction) throws Exception;

    String getUrl();

    String getUser();

    List<String> getWarnings();

    String getProperty(String name);

    boolean getBooleanProperty(String name, boolean defaultValue);

    int getIntProperty(String name, int defaultValue);

    Object getOption(ConnectionProperty optionCode);

    String getOptionString(ConnectionProperty optionCode, String defaultValue);

    String[] getOptionArray(ConnectionProperty optionCode, String[] defaultValue);

    boolean getOptionBoolean(ConnectionProperty optionCode, boolean defaultValue);

    int getOptionInt(ConnectionProperty optionCode, int defaultValue);

    Object getOptionValue(ConnectionProperty optionCode);

    String getQueryId();

    String getProductName();

    TypeMap getTypeMap();

    InfoTable getTypeInfo();

    InfoTable getIdentifierRules();

    InfoTable getKeywords();

    TableMetadata[] getTables(String catalog, String schema, String name) throws Exception;

    TableMetadata[] getViews(String catalog, String schema, String name) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String name) throws Exception;

    QueryInfo getQueryInfoObject();

    RuleSettings getSettings();

    void setOptions(Options options);

    /** The functions the statement may call (all the provider's for null). */
    FunctionLookup getFunctions(AbstractQueryCommand query);

    ResultConverter getResultConverter() throws Exception;

    Environment getEnvironment();

    ConnectionState getConnectionState();

    Object unwrap(Class iface);

    void logMessage(int level, LogCategory logType, String message, Object... arguments);

    Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand query) throws Exception;

    TransactionMode getTransactionMode();

    int getFetchSize();

    /** The SQL connection under the provider. */
    ConnectionContext getWrappedConnection();

    RowFilter getRowFilter();
}
