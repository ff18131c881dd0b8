package PelmeDex;

/** A plan on a connection, as it is. */
public class SimpleQuerySpec implements QuerySpec {
    private final ConnectionContext connection;
    private final QueryPlan plan;

    public SimpleQuerySpec(ConnectionContext connection, QueryPlan plan) {
        this.connection = connection;
        this.plan = plan;
    }

    /** A plan on the connection under the provider. */
    public SimpleQuerySpec(ConnectionProvider provider, QueryPlan plan) {
        this(provider.getWrappedConnection(), plan);
    }

    @Override
    public QueryPlan getQueryPlan() {
        return plan;
    }

    @Override
    public ConnectionContext getConnection() {
        return connection;
    }
}
