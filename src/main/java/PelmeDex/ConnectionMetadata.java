package PelmeDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The metadata of a connection as system tables the SQL engine reads: sys_tables and
 * sys_tablecolumns (the HBase tables the connection lists and the columns schema discovery
 * finds in them), sys_primarykeys (their row keys), sys_connection_props (the property
 * catalogue, with the connection's values), and sys_foreignkeys, sys_procedures and
 * sys_procedureparameters, of which HBase has none. Any other table is an HBase table. A statement
 * may join system tables.
 */
public class ConnectionMetadata extends MetadataProvider {
    /** Each system table: its name, then its columns (a java.sql.Types code after the colon; VARCHAR without). */
    private static final String[][] TABLES = {
        {"sys_tables", "CatalogName", "SchemaName", "TableName", "TableType"},
        {"sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType:4", "Length:4",
            "NumericScale:4", "IsNullable:16", "Ordinal:4", "IsKey:16", "IsReadOnly:16", "IsGeneratedColumn:16"},
        {"sys_primarykeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq:4"},
        {"sys_connection_props", "Name", "DisplayName", "Type", "Default", "Values", "Value", "Description", "Required:16", "Category",
            "Visible:16"},
        {"sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "ReferencedCatalogName", "ReferencedSchemaName",
            "ReferencedTableName", "ReferencedColumnName", "ForeignKeyName", "ForeignKeyType"},
        {"sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "ProcedureType"},
        {"sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction:4", "DataType:4", "Ordinal:4"}
    };

    public ConnectionMetadata(ConnectionContext connection) {
        super(connection, null);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws HBaseException {
        String[] definition = definition(table);
        if (definition == null) {
            return super.getColumns(catalog, schema, table, column);
        }
        ColumnInfo[] columns = new ColumnInfo[definition.length - 1];
        for (int i = 1; i < definition.length; i++) {
            String[] part = definition[i].split(":");
            columns[i - 1] = new ColumnInfo(definition[0], part[0], part.length > 1 ? Integer.parseInt(part[1]) : Types.VARCHAR, 0, null);
        }
        return only(columns, column);
    }

    @Override
    public QueryResult execute(QuerySpec spec, ParameterList parameters, Options options) throws Exception {
        String table = spec.getQueryPlan().getStatement().getCommand().getTableName();
        if (definition(table) == null) {
            return super.execute(spec, parameters, options);
        }
        return select(spec, rows(spec.getQueryPlan().getStatement().getCommand()), parameters, connection.functions());
    }

    /** The spec's statement run on the rows of its table: its WHERE clause, its select items (with the functions found in the lookup), up to its most rows. */
    QueryResult select(QuerySpec spec, QueryResult rows, ParameterList parameters, FunctionLookup functions) throws Exception {
        SelectStatement select = spec.getQueryPlan().getStatement().getSelect();
        PostProcessor result = new PostProcessor(connection, select, rows) {
            @Override
            public SqlFunction getFunction(FunctionCall call) throws Exception {
                return functions.resolve(call);
            }
        };
        result.setBinding(new TableInfo(rows.getColumns()));
        result.setParameters(parameters);
        result.setCriteria(select.getCriteria());
        result.setMaxRows(spec.getQueryPlan().getMaxRows());
        result.run();
        return result;
    }

    /**
     * The rows the statement reads: those of its system table; for a join, each pairing of its tables'
     * rows, each column under its table's alias (or name).
     */
    QueryResult rows(AbstractQueryCommand command) throws Exception {
        TableReference table = command.getTableInfo();
        if (table == null || !table.hasJoin()) {
            return rows(command.getTableName());
        }
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Object[]> rows = List.<Object[]>of(new Object[0]);
        for (TableReference t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
            QueryResult next = rows(t.getName());
            for (ColumnInfo c : next.getColumns()) {
                columns.add(new ColumnInfo(StringUtil.valueOrDefault(t.getAlias(), t.getName()), c.getName(), c.getDataType(), c.getScale(), null));
            }
            List<Object[]> pairs = new ArrayList<Object[]>();
            for (Object[] left : rows) {
                for (Object[] right : next.getRows()) {
                    Object[] row = Arrays.copyOf(left, left.length + right.length);
                    System.arraycopy(right, 0, row, left.length, right.length);
                    pairs.add(row);
                }
            }
            rows = pairs;
        }
        return new QueryResult(columns.toArray(new ColumnInfo[0]), rows, -1);
    }

    /** All the rows of the system table. */
    QueryResult rows(String table) throws Exception {
        String[] definition = definition(table);
        if (definition == null) {
            throw new HBaseException("sql:table", "[" + table + "] is not a system table.");
        }
        ColumnInfo[] columns = getColumns(null, null, table, null);
        List<Object[]> rows = new ArrayList<Object[]>();
        String name = definition[0];
        if (name.equals("sys_tables")) {
            for (TableMetadata t : connection.getTables(null, null, null)) {
                rows.add(new Object[] {t.getCatalog(), t.getSchema(), t.getName(), t.getType()});
            }
        } else if (name.equals("sys_tablecolumns") || name.equals("sys_primarykeys")) {
            for (TableColumns t : tableColumns()) {
                int keys = 0;
                for (int i = 0; i < t.columns.length; i++) {
                    ColumnInfo c = t.columns[i];
                    if (name.equals("sys_tablecolumns")) {
                        // HBase writes every column, and makes none of them
                        rows.add(new Object[] {t.table.getCatalog(), t.table.getSchema(), t.table.getName(), c.getName(), DataTypes.getTypeName(c.getDataType()),
                            c.getDataType(), c.getColumnSize(), c.getScale(), c.isNullable(), i + 1, c.isKey(), false, false});
                    } else if (c.isKey()) {
                        rows.add(new Object[] {t.table.getCatalog(), t.table.getSchema(), t.table.getName(), c.getName(), ++keys});
                    }
                }
            }
        } else if (name.equals("sys_connection_props")) {
            String[] catalogue = ConnectionPropertyMetadata.INSTANCE.getProperties();
            for (int i = 0; i < catalogue.length; i += 19) {
                String value = connection.getProperty(catalogue[i]);
                rows.add(new Object[] {catalogue[i], catalogue[i + 1], catalogue[i + 2], catalogue[i + 3], catalogue[i + 4], value, catalogue[i + 5], Boolean.valueOf(catalogue[i + 6]), catalogue[i + 7],
                    Boolean.valueOf(catalogue[i + 8])});
            }
        }
        return new QueryResult(columns, rows, -1);
    }

    /** The connection's tables with their columns. */
    private List<TableColumns> tableColumns() throws Exception {
        List<TableColumns> tables = new ArrayList<TableColumns>();
        for (TableMetadata t : connection.getTables(null, null, null)) {
            tables.add(new TableColumns(t, connection.getColumns(t.getCatalog(), t.getSchema(), t.getName())));
        }
        return tables;
    }

    /** The definition of the system table of that name (sys_connection_properties is sys_connection_props); null for another table. */
    private static String[] definition(String table) {
        String name = "sys_connection_properties".equalsIgnoreCase(table) ? "sys_connection_props" : table;
        for (String[] definition : TABLES) {
            if (definition[0].equalsIgnoreCase(name)) return definition;
        }
        return null;
    }
}
