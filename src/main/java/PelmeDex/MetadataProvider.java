package PelmeDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The provider of the HBase tables: their columns (schema discovery) and their rows. A SELECT
 * runs as HbaseSelectCommand, which has HBase filter by what it can of the WHERE clause; the
 * engine (PostProcessor) filters the rows again when HBase filters only part of it or none,
 * and evaluates the select items.
 */
public class MetadataProvider implements QueryProvider, CatalogMetadataProvider {
    protected final ConnectionContext connection;
    private final QueryProvider next;

    public MetadataProvider(ConnectionContext connection, QueryProvider next) {
        this.connection = connection;
        this.next = next;
    }

    @Override
    public QueryProvider getNext() {
        return next;
    }

    /** The columns of the table; only the named one when a column is given. */
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws HBaseException {
        return only(connection.getColumnDefs(catalog, schema, table), column);
    }

    /** The columns; only the named one when a column is given. */
    protected static ColumnInfo[] only(ColumnInfo[] columns, String column) {
        if (column == null) {
            return columns;
        }
        ColumnInfo found = new TableInfo(columns).getColumn(column);
        return found == null ? new ColumnInfo[0] : new ColumnInfo[] {found};
    }

    /** Readies the provider: the connection's tables are listed, unless they have been. */
    public void initialize() throws Exception {
        connection.getTableCache().load();
    }

    /** Runs the spec's statement on its HBase table, up to the plan's most rows. */
    public QueryResult execute(QuerySpec spec, ParameterList parameters, Options options) throws Exception {
        return execute(prepare(new EvaluationContext(spec.getQueryPlan().getStatement(), parameters)), parameters, spec.getQueryPlan().getMaxRows());
    }

    @Override
    public void setCatalog(String catalog) {
        connection.getConnectionState().setCatalog(catalog);
    }

    @Override
    public PreparedQuery prepare(EvaluationContext context) throws Exception {
        SelectStatement select = context.getQuery().getSelect();
        PreparedQuery prepared = (PreparedQuery) connection.getResultConverter().getPlan(new QueryPlan(context.getQuery(), select.getRowLimit()));
        prepared.setEvaluationContext(context);
        return prepared;
    }

    @Override
    public QueryResult execute(PreparedQuery query, ParameterList parameters, int maxRows) throws Exception {
        Query statement = query.getEvaluationContext().getQuery();
        AbstractQueryCommand command = statement.getCommand();
        TableInfo table = (TableInfo) query.getEvaluationContext().getProperty("DataMetadata");
        if (table == null) {
            table = connection.getTableMetadata(command).get(command.getTableName().toLowerCase());
        }
        // the row's columns: the table's, and the selected ones the table does not know
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (String name : table.getColumnNameList()) {
            columns.add(table.getColumn(name));
        }
        for (String name : command.getColumnNameList()) {
            if (!table.hasColumn(name) && !"*".equals(name)) columns.add(new ColumnInfo(table.getTableName(), name, Types.VARCHAR, 0, null));
        }
        ColumnInfo[] rowColumns = columns.toArray(new ColumnInfo[0]);
        List<Object[]> rows = new ArrayList<Object[]>();
        connection.execute(new HbaseSelectCommand(), row -> {
            Object[] values = new Object[columns.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = valueOf(row, columns.get(i));
            }
            rows.add(values);
        }, new Object[] {"query", statement, "parameters", parameters},
            "UseSQLFiltering", String.valueOf(query.getStatus() == ConditionStatus.None));

        PostProcessor result = new PostProcessor(connection, command, new QueryResult(rowColumns, rows, -1));
        result.setBinding(new TableInfo(rowColumns));
        result.setParameters(parameters);
        result.setCriteria(query.getStatus() == ConditionStatus.Full ? null : query.getCriteria());
        result.setMaxRows(maxRows < 0 || (query.getLimit() >= 0 && query.getLimit() < maxRows) ? query.getLimit() : maxRows);
        result.run();
        return result;
    }

    /** The row's value of the column: under its name, or its HBase column (family:qualifier), in any case. */
    private static String valueOf(RequestContext row, ColumnInfo column) throws HBaseException {
        for (String name : row.getNames()) {
            if (name.equalsIgnoreCase(column.getName()) || name.equalsIgnoreCase(column.getAttribute("other:sourcefield"))) {
                return row.getValue(name);
            }
        }
        return null;
    }

    /** Whether a statement may write columns the tables' metadata does not have: HBase rows take any column. */
    public boolean isDynamic() {
        return true;
    }
}
