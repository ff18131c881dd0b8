package PelmeDex;

/** Prepares a SELECT: its select items (a * as the table's columns), its ANDed conditions, its order and its most rows. */
public class QueryPreparer {
    private ConnectionContext connection;

    public void setConnection(ConnectionContext connection) {
        this.connection = connection;
    }

    public Object prepare(QuerySpec spec) throws Exception {
        SelectStatement select = spec.getQueryPlan().getStatement().getSelect();
        PreparedQuery prepared = new PreparedQuery();
        TableInfo table = connection.getTableMetadata(select).get(select.getTableName().toLowerCase());
        prepared.setColumns(AsteriskExpander.expand(select.getSelectList(), table));
        prepared.setCriteria(select.getCriteria());
        prepared.setOrder(select.getOrderBy());
        prepared.setLimit(spec.getQueryPlan().getMaxRows());
        return prepared;
    }
}
