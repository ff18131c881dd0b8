package PelmeDex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SQL connection to an HBase REST server: the columns of a table are those schema
 * discovery (PagedQueryExecutor) finds in its rows, kept until the table is released.
 * Its local SQL store is an in-memory H2 database of its own.
 */
public class HBaseSqlConnection implements ConnectionContext {
    private static final AtomicInteger stores = new AtomicInteger();
    private final ConnectionSettings settings;
    private final Hashtable<String, ColumnInfo[]> tables = new Hashtable<String, ColumnInfo[]>();
    private final MetadataStore store = new MetadataStore(this);
    private final QueryCache queryCache = new QueryCache(this);
    private final TableCache tableCache = new TableCache(this);
    private final FunctionCatalog functions = new FunctionCatalog();
    private final ConnectionState state = new ConnectionState();
    private final String localStoreUrl = "jdbc:h2:mem:pelmedex" + stores.incrementAndGet() + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private Connection localStore;

    public HBaseSqlConnection(ConnectionSettings settings) {
        this.settings = settings;
        // SCOPE_IDENTITY(): the row key of the last row the last statement wrote
        functions.register(new SqlFunction("SCOPE_IDENTITY", Types.VARCHAR, 0, 0) {
            @Override
            public Object evaluate(FunctionContext context, Object[] args) throws Exception {
                checkArguments(args);
                RequestContext[] rows;
                try {
                    rows = store.loadRows("LastResultInfo");
                } catch (HBaseException e) {
                    if (!Errors.isIgnorable(e)) throw e;
                    return null;
                }
                return rows.length == 0 ? null : rows[rows.length - 1].getValue(HBaseConnection.rowKeyName);
            }
        });
    }

    @Override
    public Hashtable<String, TableInfo> getTableMetadata(AbstractQueryCommand command) throws Exception {
        Hashtable<String, TableInfo> metadata = new Hashtable<String, TableInfo>();
        String table = command.getTableName();
        metadata.put(table.toLowerCase(), new TableInfo(getColumnDefs(null, null, table)));
        return metadata;
    }

    @Override
    public String getProperty(String name) {
        return settings.get(name);
    }

    @Override
    public ColumnInfo[] getColumnDefs(String catalog, String schema, String table) throws HBaseException {
        ColumnInfo[] columns = tables.get(table.toLowerCase());
        if (columns == null) {
            columns = discover(table);
            tables.put(table.toLowerCase(), columns);
        }
        return columns;
    }

    @Override
    public void releaseTable(String catalog, String schema, String table) {
        tables.remove(table.toLowerCase());
    }

    @Override
    public MetadataStore getMetadataStore() {
        return store;
    }

    @Override
    public void execute(Operation operation, RowHandler rows, Object[] properties, String... inputs) throws HBaseException {
        EvalContext engine = new EvalContext();
        engine.setProperty("connection", settings);
        engine.setProperty("metadata", this);
        for (int i = 0; i < properties.length; i += 2) {
            engine.setProperty((String) properties[i], properties[i + 1]);
        }
        new ItemCallContext(engine).run(rows, operation, inputs);
    }

    @Override
    public synchronized StatementRunner createRunner(boolean newConnection) throws Exception {
        if (localStore == null) {
            localStore = DriverManager.getConnection(localStoreUrl);
        }
        return new StatementRunner(newConnection ? DriverManager.getConnection(localStoreUrl) : localStore);
    }

    @Override
    public QueryCache getQueryCache() {
        return queryCache;
    }

    @Override
    public TableCache getTableCache() {
        return tableCache;
    }

    @Override
    public FunctionCatalog functions() {
        return functions;
    }

    @Override
    public ConnectionState getConnectionState() {
        return state;
    }

    @Override
    public ConnectionInfo getConnectionInfo() {
        return new ConnectionInfo("HBase");
    }

    @Override
    public void logMessage(int level, LogCategory category, String message, Object... arguments) {
        LogWriter log = settings == null ? null : settings.getLogWriter();
        if (log != null && level <= log.getLevel()) {
            log.log(level, MessageFormat.format(message, arguments), category.name());
        }
    }

    /** The columns of the schema rows PagedQueryExecutor gives for the table. */
    private ColumnInfo[] discover(String table) throws HBaseException {
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        execute(new PagedQueryExecutor(), row -> {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("other:sourcefield", row.getValue("other:sourcefield"));
            attributes.put("other:Encoding", row.getValue("other:Encoding"));
            attributes.put("IsReadOnly", row.getValue("IsReadOnly"));
            String name = row.getValue("ColumnName");
            columns.add(new ColumnInfo(row.getValue("TableName"), name, name, DataTypes.getSqlType(row.getValue("SystemDataType")), 0, 0,
                HBaseConnection.rowKeyName.equals(name), true, attributes));
        }, new Object[0], "TableName", table);
        return columns.toArray(new ColumnInfo[0]);
    }
}
