package PelmeDex;

import java.text.MessageFormat;

/**
 * A data source reached through SQL: the settings its parser works with, the columns of its
 * tables, the statements it rewrites as SQL text and the column alterations it allows.
 * The columns are the metadata the database is given (addColumns).
 */
public abstract class SqlDatabase {
    protected final ConnectionSettings settings;
    protected ParserContext parserSettings;
    private boolean readOnly;
    private final TypedList<ColumnInfo> columns = new TypedList<ColumnInfo>();

    public SqlDatabase(ConnectionSettings settings) {
        this.settings = settings;
    }

    public abstract String getProductName();

    /** Called when the connection opens: sets up the parser. */
    protected void onConnect(boolean readOnly) throws Exception {
        this.readOnly = readOnly;
        parserSettings = createParserSettings();
    }

    /** The parser settings: a read-only connection is granted SELECT only. */
    protected ParserContext createParserSettings() {
        ParserContext settings = new ParserContext();
        if (readOnly) settings.grants = new String[] { "SELECT" };
        return settings;
    }

    public void addColumns(ColumnInfo... columns) {
        for (ColumnInfo column : columns) this.columns.add(column);
    }

    /** The columns of the table (in any case), all of them when column is null; catalog and schema are not kept. */
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) {
        TypedList<ColumnInfo> found = new TypedList<ColumnInfo>();
        for (ColumnInfo info : columns) {
            if (StringUtil.equalsIgnoreCase(table, info.getTableName()) && (column == null || column.equalsIgnoreCase(info.getName())))
                found.add(info);
        }
        return found.toArray(new ColumnInfo[0]);
    }

    /**
     * The SQL text of a SELECT of columns from a table; null for another command (it runs as parsed).
     */
    public String rewriteQuery(AbstractQueryCommand command) throws Exception {
        if (!(command instanceof SelectStatement)) return null;
        SelectStatement select = (SelectStatement) command;
        StringBuilder sql = new StringBuilder("SELECT ");
        String separator = "";
        for (ConverterSpec item : select.getSelectList()) {
            if (!(item instanceof ColumnExpression) || ((ColumnExpression) item).getSource() != null || select.getWhereClause() != null)
                throw new HBaseException("rewriteQuery", "Only a SELECT of plain columns from a table is written as SQL.");
            ColumnExpression column = (ColumnExpression) item;
            sql.append(separator).append(quote(column.getName()));
            if (!StringUtil.isEmpty(column.getAlias()) && !column.getAlias().equals(column.getName()))
                sql.append(" AS ").append(quote(column.getAlias()));
            separator = ", ";
        }
        TableReference table = select.getFirstTable();
        sql.append(" FROM ");
        if (!StringUtil.isEmpty(table.getCatalog())) sql.append(quote(table.getCatalog())).append('.');
        if (!StringUtil.isEmpty(table.getSchema())) sql.append(quote(table.getSchema())).append('.');
        return sql.append(quote(table.getName())).toString();
    }

    private static String quote(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }

    /** The column alterations an ALTER TABLE may make on the table. */
    public AlterPlan applyColumnRestrictions(SourceName sourceName, TableReference table, FeatureSet features) throws Exception {
        return new AlterPlan(sourceName, table, features);
    }

    /** Writes a message (its arguments put in) under its code to the connection's log, at that level. */
    public void report(int level, String code, String message, Object[] args) {
        LogWriter log = settings == null ? null : settings.getLogWriter();
        if (log != null && level <= log.getLevel())
            log.log(level, "[" + code + "] " + MessageFormat.format(message, args), code);
    }

    /** What message codes are reported in: the product. */
    public Object getContext() {
        return getProductName();
    }
}
