package PelmeDex;

/** A plan on a connection, as it is. */
public class SimpleQuerySpec implements QuerySpec {
    private final ConnectionContext connection;
    private final QueryPlan plan;

    public SimpleQuerySpec(ConnectionContext connection, QueryPlan plan) {
        this.connection = connection;
        this.plan = plan;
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
