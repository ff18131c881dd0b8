package PelmeDex;

/** Rewrites the SQL text a connection is given into the SQL it runs in its place. */
abstract class SqlQueryBase {
    protected final ConnectionContext connection;

    protected SqlQueryBase(ConnectionContext connection) {
        this.connection = connection;
    }

    /** The SQL to run for the SQL given; the same text when it needs no rewriting. */
    protected abstract String rewriteQuery(String sql);
}
