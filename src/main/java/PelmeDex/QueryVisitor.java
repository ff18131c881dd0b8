package PelmeDex;

/**
 * Walks a statement tree. A statement's run hands it the statement (visit), which
 * visits the statement's select columns; tables and expressions hand it themselves.
 * Each hook passes the node on to the target visitor, when there is one.
 */
public abstract class QueryVisitor {
    private final QueryVisitor target;
    private final boolean subqueries;
    private final boolean columns;

    protected QueryVisitor() {
        this(null, true, true);
    }

    /**
     * @param target the visitor each node is passed on to, or null
     * @param subqueries whether subqueries and derived tables are walked into
     * @param columns whether the select columns of each statement are visited
     */
    protected QueryVisitor(QueryVisitor target, boolean subqueries, boolean columns) {
        this.target = target;
        this.subqueries = subqueries;
        this.columns = columns;
    }

    public void visit(AbstractQueryCommand statement) throws Exception {
        if (visitStatement(statement) && this.columns && statement instanceof AbstractStatement) {
            for (ColumnExpression column : ((AbstractStatement) statement).getColumns()) {
                visitColumn(column);
            }
        }
    }

    public boolean visitsSubqueries() {
        return this.subqueries;
    }

    /** Returns whether the statement's columns are visited. */
    protected boolean visitStatement(AbstractQueryCommand statement) throws Exception {
        return this.target == null || this.target.visitStatement(statement);
    }

    protected TableReference visitTable(TableReference table) throws Exception {
        return this.target == null ? table : this.target.visitTable(table);
    }

    protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
        return this.target == null ? column : this.target.visitColumn(column);
    }
}
