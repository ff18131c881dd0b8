/*
 * Runs SELECT queries. A plain select with no union goes through executeSelect, and every other
 * query goes through the base executeQuery. applyRemoteFilters preprocesses the query and resolves
 * column types from table metadata. resolveSelectList rewrites the query by expanding asterisks,
 * folding a constant HAVING clause and marking a zero row limit, and it rebuilds providers
 * whenever the command object changes. evaluateRows reuses the prepared query while the SQL text
 * is unchanged, and postProcessResult stores each processed result in the connection's query
 * cache.
 */
package PelmeDex;

import java.util.Hashtable;

public class HBaseSelectExecutor extends SqlCommand
{
    @Override
    public void executeQuery() throws Exception {
        if (this.query.getSelect() != null && this.query.getUnion() == null) {
            // Pass-through connections skip provider setup here and in advanceCursor.
            if (!this.connection.isPassThrough()) {
                this.initializeProviders();
            }
            this.executeSelect();
        }
        else {
            super.executeQuery();
        }
    }
    
    @Override
    protected void advanceCursor() throws Exception {
        if (!this.connection.isPassThrough()) {
            this.rebuildProviders();
        }
    }
    
    @Override
    public void applyRemoteFilters() throws Exception {
        super.applyRemoteFilters();
        // Only top-level queries with a select or an operation type get preprocessing and type
        // resolution; nested queries only get the base filters.
        if (!this.isNested() && (this.query.getSelect() != null || this.query.getOperationType() != null)) {
            new QueryPreprocessor(this.connection).apply(this.query);
            final QueryProvider current = this.getProvider();
            final Hashtable types = new Hashtable<>();
            QueryProvider provider = current;
            // Walks the provider chain to its first MetadataProvider. Column types are gathered
            // only when such a provider exists, and the lookup uses a new MetadataProvider rather
            // than the one found.
            while (provider != null) {
                if (provider instanceof MetadataProvider) {
                    try {
                        final MetadataProvider metadataProvider = new MetadataProvider(this.connection, null);
                        final TypedList<TableReference> tables = QueryUtils.getTables(this.query.getCommand());
                        if (tables != null) {
                            for (final TableReference table : tables) {
                                final ColumnInfo[] columns = metadataProvider.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
                                if (columns == null) {
                                    continue;
                                }
                                // Types are keyed by bare table name, so two tables with the same
                                // name in different schemas overwrite each other.
                                types.put(table.getName(), new TableInfo(columns));
                            }
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                else {
                    provider = provider.getNext();
                }
            }
            new ColumnTypeResolver(this.connection, types).apply(this.query);
        }
    }
    
    @Override
    protected QueryResult postProcessResult(final QueryResult result) throws Exception {
        final QueryResult processed = super.postProcessResult(result);
        // Caching happens after the base post-processing, so the cache holds the same result that
        // is returned.
        this.connection.getQueryCache().store(this.tableMetadata, this.query, processed);
        return processed;
    }
    
    @Override
    protected QueryResult evaluateRows() throws Exception {
        final int maxRows = this.getMaxRows();
        final QueryProvider current = this.getProvider();
        // The prepared query is reused only when it exists, cachedRows is set, and its SQL text
        // equals the current text ignoring case. Otherwise a new one is prepared with a fresh
        // EvaluationContext.
        if (this.preparedQuery != null && this.cachedRows != null && StringUtil.equalsIgnoreCase(this.preparedQuery.getEvaluationContext().getQuery().getSqlText(), this.query.getSqlText())) {
            return current.execute(this.preparedQuery, this.parameters, maxRows);
        }
        final EvaluationContext context = new EvaluationContext(this.query, this.parameters);
        final Hashtable properties = new Hashtable<>();
        properties.put("DataMetadata", this.getDataMetadata());
        context.setProperties(properties);
        this.preparedQuery = this.prepare(current, context);
        return current.execute(this.preparedQuery, this.parameters, maxRows);
    }
    
    @Override
    public boolean resolveSelectList() throws Exception {
        boolean changed = false;
        final AbstractQueryCommand originalCommand = this.query.getCommand();
        this.normalizeQuery(this.query);
        // Asterisk expansion needs a known table name and the ExpandAsteriskColumn property (off
        // by default), and it is never done for nested queries.
        final boolean expandSel = this.tableMetadata != null && !StringUtil.isEmpty(this.tableMetadata.getTableName()) && this.connection.getBoolean(ConnectionProperty.ExpandAsteriskColumn, false) && !this.isNested();
        if (expandSel) {
            final Query expanded = AsteriskExpander.expand(this.query, this);
            if (!expanded.equals(this.query)) {
                changed = true;
                this.setQuery(expanded);
            }
        }
        final boolean caseSensitive = StringUtil.equalsIgnoreCase("CaseSensitive", this.connection.getProperty("QueryEngineMode"));
        if (this.canEvaluateCriteria(caseSensitive)) {
            final Value value = QueryUtils.evaluate(this.query.getSelect().getHavingClause(), caseSensitive);
            // A constant HAVING that evaluates to false sets resultState to 2, the same state a
            // zero row limit sets below. One that evaluates to true is dropped from the query. A
            // non-boolean result leaves the query as it is.
            if (value.getKind() == ValueKind.BOOLEAN) {
                if (!value.getBoolean(true)) {
                    this.resultState = 2;
                }
                else {
                    this.query.getSelect().setHavingClause(null);
                    this.setQuery(this.query);
                    changed = true;
                }
            }
        }
        if (this.query.getSelect() != null && this.query.getSelect().getRowLimit() == 0) {
            this.resultState = 2;
        }
        // This is an identity comparison, so any step above that replaced the command object
        // forces the providers to be rebuilt against the new command.
        if (originalCommand != this.query.getCommand()) {
            changed = true;
            this.rebuildProviders();
        }
        changed |= super.resolveSelectList();
        return changed;
    }
    
    @Override
    public boolean isServerQueryable() {
        final boolean supportNoTable = this.connection.getBoolean(ConnectionProperty.SupportNoTableQuery, false);
        // The query can go to the server when it is nested, when the SupportNoTableQuery property
        // is on, when there is no select, or when the first table is a real table and not a
        // pseudo-table.
        return this.isNested() || supportNoTable || this.query.getSelect() == null || (this.query.getSelect().getFirstTable() != null && !QueryUtils.isPseudoTable(this.query.getSelect().getFirstTable().getName()));
    }
    
    /**
     * The HAVING clause may be evaluated locally only if AllowEvaluateCriteria is on (the
     * default), a HAVING clause exists, the first table is not a correlated subquery, and the
     * clause is constant.
     */
    private boolean canEvaluateCriteria(final boolean caseSensitive) {
        if (!this.connection.getBoolean(ConnectionProperty.AllowEvaluateCriteria, true)) {
            return false;
        }
        final SelectBase select = this.query.getSelect();
        if (select == null || select.getHavingClause() == null) {
            return false;
        }
        if (select.getFirstTable() != null && select.getFirstTable().getSubquery() != null && select.getFirstTable().getSubquery().isCorrelated()) {
            return false;
        }
        if (QueryUtils.isConstant(select.getHavingClause())) {
            return true;
        }
        return false;
    }
}
