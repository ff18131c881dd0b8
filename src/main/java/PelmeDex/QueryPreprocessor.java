package PelmeDex;

/** Readies a statement with the connection's settings: a SELECT with no limit that does not aggregate gives at most MaxRows rows (when MaxRows is set). */
public class QueryPreprocessor {
    private final ConnectionContext connection;

    public QueryPreprocessor(ConnectionContext connection) {
        this.connection = connection;
    }

    public void apply(Query query) {
        SelectBase select = query.getSelect();
        int maxRows = connection.getIntProperty("MaxRows", -1);
        if (select != null && select.getRowLimit() < 0 && maxRows > 0 && !select.isAggregate() && !select.isGrouped()) {
            select.setRowLimit(maxRows);
        }
    }
}
