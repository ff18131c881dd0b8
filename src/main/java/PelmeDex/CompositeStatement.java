package PelmeDex;

public class CompositeStatement extends AbstractStatement
{
    private TypedList<ColumnRef> annotations = new TypedList();
    private Location location;
    private AbstractStatement leftStatement;
    private AbstractStatement rightStatement;
    /** UNION ALL keeps every row; UNION keeps each row once. */
    private boolean unionAll;

    public void setUnionAll(boolean unionAll)
    {
        this.unionAll = unionAll;
    }

    public boolean isUnionAll()
    {
        return this.unionAll;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    public Location getLocation()
    {
        return this.location;
    }

    public void setRightStatement(AbstractStatement rightStatement)
    {
        this.rightStatement = rightStatement;

        if (this.rightStatement != null && this.rightStatement.getJoinList() != null) {
            for (JoinClause entry : this.rightStatement.getJoinList())
                joinEntries.add(entry); 
        } 
    }

    public AbstractStatement getLeftStatement() {
        return this.leftStatement;
    }

    public AbstractStatement getRightStatement() {
        return this.rightStatement;
    }

    public CompositeStatement(AbstractStatement left, ParserContext parseCtx) {
        super(parseCtx);
        this.leftStatement = left;

        if (this.leftStatement != null && this.leftStatement.getJoinList() != null) {
            for (JoinClause entry : this.leftStatement.getJoinList())
                joinEntries.add(entry); 
        } 
    }

    @Override
    public void run(QueryVisitor visitor)
        throws Exception
    {
        if (this.leftStatement != null) {
            this.leftStatement.run(visitor);
        }

        if (this.rightStatement != null)
            this.rightStatement.run(visitor);
    }

    @Override
    public TableReference findColumn(String colName)
    {
        return this.leftStatement.findColumn(colName);
    }

    @Override
    public TypedList<ColumnExpression> getColumns()
    {
        return getLeftStatement().getColumns();
    }

    @Override
    public TypedList<ColumnRef> getConditions()
    {
        return this.leftStatement.getConditions();
    }

    @Override
    public TableReference getTableInfo() {
        return this.leftStatement.getTableInfo();
    }

    @Override
    public void setConditions(TypedList<ColumnRef> criteria) {
        getLeftStatement().setConditions(criteria);
    }

    @Override
    public void setAnnotations(TypedList<ColumnRef> annotations) {
        this.annotations = annotations;
    }

    @Override
    public TypedList<ColumnRef> getAnnotations() {
        if (this.annotations == null) {
            return new TypedList();
        }
        return this.annotations;
    }

    @Override
    public Object clone() {
        CompositeStatement stmt = new CompositeStatement(null, null);
        stmt.copyFrom(this);
        return stmt;
    }

    @Override
    protected void copyFrom(AbstractQueryCommand command) {
        super.copyFrom(command);
        CompositeStatement other = (CompositeStatement)command;

        this.annotations = ((other.annotations == null) ? null : (TypedList)other.annotations.clone());
        
        this.location = other.location;
        this.unionAll = other.unionAll;

        this.leftStatement = ((other.leftStatement == null) ? null : (AbstractStatement)other.leftStatement.clone());

        this.rightStatement = ((other.rightStatement == null) ? null : (AbstractStatement)other.rightStatement.clone());
    }
}
