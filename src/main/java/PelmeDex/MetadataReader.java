package PelmeDex;

/** Reads a connection's system tables for a provider: the provider's functions evaluate the statements on them. */
public class MetadataReader {
    private final ConnectionProvider provider;
    private final ConnectionMetadata source;

    public MetadataReader(ConnectionProvider provider, ConnectionMetadata source) {
        this.provider = provider;
        this.source = source;
    }

    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws HBaseException {
        return source.getColumns(catalog, schema, table, column);
    }

    /** The rows of the spec's statement on its system table. */
    public QueryResult read(QuerySpec spec, ParameterList parameters) throws Exception {
        AbstractQueryCommand command = spec.getQueryPlan().getStatement().getCommand();
        return source.select(spec, source.rows(command), parameters, provider.getFunctions(command));
    }
}
