package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The base of the executors that answer a SELECT from a connection's metadata (its system
 * tables): run readies the statement (its properties, its tables) and plans it, createCursor
 * gives its rows; execute does both. The statement's table is resolved through loadTables.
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
        run();
        return createCursor();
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
