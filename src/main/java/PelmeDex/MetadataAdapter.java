package PelmeDex;

/** A metadata reader as a metadata provider: the statements it runs are read by the reader. */
public class MetadataAdapter extends MetadataProvider {
    private final MetadataReader reader;

    public MetadataAdapter(ConnectionProvider provider, MetadataReader reader) {
        super(provider.getWrappedConnection(), null);
        this.reader = reader;
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws HBaseException {
        return reader.getColumns(catalog, schema, table, column);
    }

    @Override
    public QueryResult execute(QuerySpec spec, ParameterList parameters, Options options) throws Exception {
        return reader.read(spec, parameters);
    }
}
