package PelmeDex;

/** A statement nested in another: a select item or a table source, under an alias. */
public class SubqueryExpression extends ColumnExpression {
    private final AbstractStatement statement;

    public SubqueryExpression(AbstractStatement statement, String alias) {
        super(null, alias, alias, null);
        this.statement = statement;
    }

    public AbstractStatement getStatement() {
        return this.statement;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        if (visitor.visitsSubqueries()) {
            this.statement.run(visitor);
        }
    }
}
