package PelmeDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The SQL connection to an HBase REST server: the columns of a table are those schema
 * discovery (PagedQueryExecutor) finds in its rows, kept until the table is released.
 */
public class HBaseSqlConnection implements ConnectionContext {
    private final ConnectionSettings settings;
    private final Hashtable<String, ColumnInfo[]> tables = new Hashtable<String, ColumnInfo[]>();
    private final MetadataStore store = new MetadataStore();

    public HBaseSqlConnection(ConnectionSettings settings) {
        this.settings = settings;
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

    /** The columns of the schema rows PagedQueryExecutor gives for the table. */
    private ColumnInfo[] discover(String table) throws HBaseException {
        EvalContext engine = new EvalContext();
        engine.setProperty("connection", settings);
        ItemCallContext session = new ItemCallContext(engine);
        RequestContext input = session.createItem();
        ConnectionProperties.applyConnectionProperties(session, input);
        input.setValue("TableName", table);
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        session.execute(new PagedQueryExecutor(), input, row -> {
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("other:sourcefield", row.getValue("other:sourcefield"));
            attributes.put("other:Encoding", row.getValue("other:Encoding"));
            columns.add(new ColumnInfo(row.getValue("TableName"), row.getValue("ColumnName"),
                    DataTypes.getSqlType(row.getValue("SystemDataType")), 0, attributes));
        });
        return columns.toArray(new ColumnInfo[0]);
    }
}
