package PelmeDex;

import java.util.Vector;

/**
 * The base of the SQL executors: runs a statement (setCommand) on a connection and gives its
 * result. executeCommand runs init, prepare, execute and processResult. A statement executor
 * overrides execute; the base's execute runs the statement as a SELECT through the connection's
 * provider: applyRemoteFilters, resolveSelectList, evaluateRows (createPayload), postProcessResult.
 */
public abstract class SqlCommand {
    protected ConnectionContext connection;
    /** The statement given to the executor. */
    protected Query command;
    /** The statement being run: the one given, or what it was rewritten into. */
    protected Query query;
    protected ParameterList parameters = new ParameterList();
    /** 1 when the executor runs nested in another one. */
    protected int mode;
    /** The metadata of the statement's table. */
    protected TableInfo tableMetadata;
    /** The filters the source is asked to apply: the WHERE clause's conditions; null for none. */
    protected FilterSet filters;
    protected PreparedQuery preparedQuery;
    /** The result of the last run. */
    protected QueryResult cachedRows;
    /** 2 when the statement is known to give no rows. */
    protected int resultState;
    private MetadataProvider provider;

    public void setConnection(ConnectionContext connection) {
        this.connection = connection;
    }

    public void setCommand(Query command) {
        this.command = command;
    }

    public void setParameters(ParameterList parameters) {
        this.parameters = parameters;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isNested() {
        return mode == 1;
    }

    public void init() {
        this.query = this.command;
        this.resultState = 0;
    }

    /** Hook: readies the statement before it runs. */
    protected void prepare() throws Exception {
    }

    public ResultReader execute() throws Exception {
        if (cachedRows != null) {
            advanceCursor();
        }
        executeQuery();
        return cachedRows;
    }

    /** Hook: the result execute gives, as the caller gets it. */
    protected ResultReader processResult(ResultReader result) throws Exception {
        return result;
    }

    /** Runs the statement: its result. */
    public ResultReader executeCommand() throws Exception {
        init();
        prepare();
        return processResult(execute());
    }

    public MetadataProvider getMetadata() {
        initializeProviders();
        return provider;
    }

    public ConnectionInfo getConnectionInfo() {
        return connection.getConnectionInfo();
    }

    // the SELECT

    public void executeQuery() throws Exception {
        initializeProviders();
        executeSelect();
    }

    protected void executeSelect() throws Exception {
        applyRemoteFilters();
        resolveSelectList();
        if (resultState == 2 || !isServerQueryable()) {
            PostProcessor local = new PostProcessor(connection, query.getCommand(), new ResultBuilder(connection, null).setRows(new ColumnInfo[0], new Vector()).build());
            local.setBinding(tableMetadata != null ? tableMetadata : new TableInfo(new ColumnInfo[0]));
            local.setParameters(parameters);
            local.setMaxRows(resultState == 2 ? 0 : -1);
            local.run();
            cachedRows = local;
            return;
        }
        QueryResult kept = connection.getQueryCache().lookup(query);
        cachedRows = kept != null ? kept : postProcessResult(createPayload());
    }

    /** Hook: readies the statement for the next run of the executor. */
    protected void advanceCursor() throws Exception {
    }

    /** Reads the metadata of the statement's table, and asks the source to filter by the WHERE clause. */
    public void applyRemoteFilters() throws Exception {
        SelectStatement select = query.getSelect();
        if (!hasTable()) {
            return;
        }
        tableMetadata = connection.getTableMetadata(select).get(select.getTableName().toLowerCase());
        filters = select.getCriteria();
    }

    /** Hook: rewrites the select list; whether the statement changed. */
    public boolean resolveSelectList() throws Exception {
        return false;
    }

    /** Whether the source runs the statement: a SELECT runs on the source when it reads a table. */
    public boolean isServerQueryable() {
        return query.getSelect() == null || hasTable();
    }

    public void initializeProviders() {
        if (provider == null) {
            provider = new MetadataProvider(connection, null);
        }
    }

    /** Makes the providers again, for a statement that changed. */
    public void rebuildProviders() {
        provider = new MetadataProvider(connection, null);
        preparedQuery = null;
    }

    public QueryProvider getProvider() {
        initializeProviders();
        return provider;
    }

    /** The most rows the statement gives; -1 for all. */
    public int getMaxRows() {
        return query.getSelect() == null ? -1 : query.getSelect().getRowLimit();
    }

    public Object getDataMetadata() {
        return tableMetadata;
    }

    protected PreparedQuery prepare(QueryProvider provider, EvaluationContext context) throws Exception {
        return provider.prepare(context);
    }

    /**
     * Folds a constant WHERE clause (unless AllowEvaluateCriteria is off): one that is false
     * gives no rows, one that is true is dropped from the statement.
     */
    protected void normalizeQuery(Query query) throws Exception {
        SelectStatement select = query.getSelect();
        if (select == null || !select.hasCriteria() || !QueryUtils.isConstant(select.getWhereClause())
                || !connection.getBoolean(ConnectionProperty.AllowEvaluateCriteria, true)) {
            return;
        }
        if (!QueryUtils.evaluate(select.getWhereClause(), false).getBoolean(false)) {
            resultState = 2;
            return;
        }
        SelectStatement folded = (SelectStatement) select.clone();
        folded.setWhereClause(null);
        setQuery(new Query(query.getSqlText(), folded));
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    protected QueryResult evaluateRows() throws Exception {
        return createResult(query, filters);
    }

    public QueryResult createPayload() throws Exception {
        return evaluateRows();
    }

    /** The rows of the statement from the provider; with no filters for the source, the engine filters them all. */
    protected QueryResult createResult(Query query, FilterSet filters) throws Exception {
        preparedQuery = prepare(getProvider(), new EvaluationContext(query, parameters));
        if (filters == null) {
            preparedQuery.setStatus(ConditionStatus.None);
        }
        return getProvider().execute(preparedQuery, parameters, getMaxRows());
    }

    /** Hook: the rows as the statement gives them. */
    protected QueryResult postProcessResult(QueryResult result) throws Exception {
        return result;
    }

    private boolean hasTable() {
        SelectStatement select = query.getSelect();
        return select != null && select.getFirstTable() != null && !QueryUtils.isPseudoTable(select.getFirstTable().getName());
    }

    /** Runs the statement with the parameters: its result. */
    public ResultReader execute(ParameterList parameters) throws Exception {
        setParameters(parameters);
        return executeCommand();
    }
}
