package PelmeDex;

/** A SELECT: its FROM tables, select list, WHERE, GROUP BY, HAVING, ORDER BY and row limits. */
public abstract class SelectBase extends AbstractStatement {
    /** The first FROM table. */
    protected TableReference table;
    protected TypedList<ConverterSpec> groupByList;
    protected TypedList<ConverterSpec> orderByList;
    protected ConverterSpec topExpression;
    protected ConverterSpec offsetExpression;
    protected boolean topPercent;
    protected int rowLimit;

    protected SelectBase(ParserContext context) {
        super(context);
    }

    public abstract TypedList<SubqueryExpression> getSubqueries();

    public abstract void setSubqueries(TypedList<SubqueryExpression> subqueries);

    public abstract ConverterSpec getWhereClause();

    public abstract ConverterSpec getHavingClause();

    public abstract void setHavingClause(ConverterSpec havingClause);

    public abstract boolean isAllowNull();

    public abstract void setAllowNull(boolean allowNull);

    public abstract TableReference getFirstColumn();

    public abstract void setFirstColumn(TableReference table);

    /** The select list. */
    public abstract TypedList<ConverterSpec> getTableList();

    public abstract boolean isDistinct();

    public abstract boolean isAggregate();

    public abstract boolean isGrouped();

    public abstract void andWhere(ConverterSpec whereClause);

    public abstract void setGroupByList(TypedList<ConverterSpec> groupByList);

    @Override
    public TableReference getTableInfo() {
        return this.table;
    }

    /** The WHERE condition. */
    @Override
    public ConverterSpec getOptions() {
        return getWhereClause();
    }

    @Override
    public TypedList<ColumnExpression> createEntries() {
        return getColumns();
    }

    @Override
    public TypedList<ColumnExpression> getColumns() {
        TypedList<ColumnExpression> columns = new TypedList<ColumnExpression>();
        if (getTableList() != null) {
            for (ConverterSpec item : getTableList()) {
                if (item instanceof ColumnExpression) {
                    columns.add((ColumnExpression) item);
                }
            }
        }
        return columns;
    }

    @Override
    public TableReference findColumn(String colName) {
        ColumnExpression column = findEntry(null, colName);
        return (column == null) ? null : column.getTable();
    }

    /** The table of that alias or name among the statement's tables. */
    public TableReference resolveTable(String name) {
        return findTable(name);
    }

    @Override
    protected void copyFrom(AbstractQueryCommand command) {
        super.copyFrom(command);
        SelectBase select = (SelectBase) command;
        this.table = select.table;
        this.groupByList = select.groupByList;
        this.orderByList = select.orderByList;
        this.topExpression = select.topExpression;
        this.offsetExpression = select.offsetExpression;
        this.topPercent = select.topPercent;
        this.rowLimit = select.rowLimit;
    }
}
