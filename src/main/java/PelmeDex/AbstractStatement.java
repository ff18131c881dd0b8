package PelmeDex;

/** A query statement: a SELECT, or a pair of statements joined by a set operation (UNION). */
public abstract class AbstractStatement extends AbstractQueryCommand {
    protected TypedList<JoinClause> joinEntries = new TypedList<JoinClause>();
    private TypedList<ColumnRef> annotations;

    protected AbstractStatement(ParserContext context) {
        super(context);
    }

    /** The entries of the select list that are columns. */
    public abstract TypedList<ColumnExpression> getColumns();

    /** The table of the named column. */
    public abstract TableReference findColumn(String colName);

    public abstract TypedList<ColumnRef> getConditions();

    public abstract void setConditions(TypedList<ColumnRef> conditions);

    public TypedList<JoinClause> getJoinList() {
        return this.joinEntries;
    }

    public TypedList<ColumnRef> getAnnotations() {
        return this.annotations;
    }

    public void setAnnotations(TypedList<ColumnRef> annotations) {
        this.annotations = annotations;
    }
}
