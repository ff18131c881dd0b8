package PelmeDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The base of the executors that answer a SELECT from a connection's metadata (its system
 * tables): run readies the statement (its properties, its tables) and plans it, createCursor
 * gives its rows; execute does both (for a UNION, on each side). The statement's tables are resolved
 * through loadTables.
 */
public abstract class QueryCommand extends SqlCommand {
    /** Whether run is at work. */
    protected boolean running;
    protected QuerySpec querySpec;
    /** The statement run: the executor's query. */
    protected Query statement;
    /** Where the executor logs: its connection. */
    protected ConnectionContext logger;
    protected MetadataProvider metadata;
    /** Whether the features the statement uses are noted on the connection (trackUsage). */
    protected boolean usageTracking;
    protected int maxRows;
    protected Options options;
    private SchemaResolver resolver;

    /** Readies the statement and plans it. */
    public abstract QuerySpec run() throws Exception;

    /** The rows of the statement. */
    public abstract ResultReader createCursor() throws Exception;

    public abstract boolean supportsBatch();

    /** Sets up the rewrite rules the statement is run with. */
    public abstract void applyRules(RuleEngine engine) throws Exception;

    /** The metadata of the table, by its lower-case name; the column references are the statement's conditions. */
    protected abstract Hashtable<String, TableInfo> loadTables(String catalog, String schema, String table, ArrayList<ColumnNode> columnRefs) throws Exception;

    @Override
    public void init() {
        super.init();
        statement = query;
        logger = connection;
        maxRows = getMaxRows();
    }

    @Override
    public ResultReader execute() throws Exception {
        if (statement.getUnion() != null) {
            return union(statement.getUnion());
        }
        run();
        return createCursor();
    }

    /** The rows of a UNION's sides, each run by an executor of this kind, under the left side's columns; without ALL, each row once. */
    private ResultReader union(CompositeStatement union) throws Exception {
        Collection<List<Object>> rows = union.isUnionAll() ? new ArrayList<List<Object>>() : new LinkedHashSet<List<Object>>();
        ColumnInfo[] columns = null;
        for (AbstractStatement side : new AbstractStatement[] {union.getLeftStatement(), union.getRightStatement()}) {
            QueryCommand part = getClass().getDeclaredConstructor().newInstance();
            part.setConnection(connection);
            part.setCommand(new Query(side));
            part.setParameters(parameters);
            part.setMode(mode);
            ResultReader result = part.executeCommand();
            columns = (columns == null) ? result.getColumns() : columns;
            while (result.next()) {
                Object[] row = new Object[result.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = result.getValue(i);
                }
                rows.add(Arrays.asList(row));
            }
        }
        List<Object[]> united = new ArrayList<Object[]>();
        for (List<Object> row : rows) {
            united.add(row.toArray());
        }
        return new QueryResult(columns, united, -1);
    }

    /** The features a nested statement uses are not noted: those of the statement it runs in are. */
    public void checkConnectionProperties() throws Exception {
        usageTracking = !isNested();
    }

    /** Resolves the statement's table: its metadata. */
    public void resolveSchemas() throws Exception {
        setResolver(SchemaResolver.create(statement, this));
        resolveColumns();
    }

    /** The kind of system table the statement reads; -1 when it reads none. */
    public int getSystemTableType() {
        return -1;
    }

    protected void setResolver(SchemaResolver resolver) {
        this.resolver = resolver;
    }

    protected void resolveColumns() throws Exception {
        tableMetadata = resolver.resolve();
    }

    /** Fails on a column (in the select list or the WHERE clause) that the statement's table does not have. */
    protected void validate(Query statement) throws Exception {
        statement.getCommand().run(new QueryVisitor(null, false, true) {
            @Override
            protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
                String name = column.getName();
                if (column.getSource() == null && !"*".equals(name) && !name.startsWith("@") && !tableMetadata.hasColumn(name)) {
                    throw new HBaseException("sql:column", "The column [" + name + "] was not found.");
                }
                return column;
            }
        });
    }
}
