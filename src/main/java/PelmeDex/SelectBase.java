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
    /** The most rows the statement gives (LIMIT); -1 for no limit. */
    protected int rowLimit = -1;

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

    public abstract TableReference getFirstTable();

    public abstract void setFirstTable(TableReference table);

    /** The select list. */
    public abstract TypedList<ConverterSpec> getSelectList();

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
        if (getSelectList() != null) {
            for (ConverterSpec item : getSelectList()) {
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

    public int getRowLimit() {
        return this.rowLimit;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public TypedList<ConverterSpec> getOrderBy() {
        return this.orderByList;
    }

    public boolean hasCriteria() {
        return getWhereClause() != null;
    }

    /** The conditions the WHERE clause ANDs together, with the statement's column references; null with no WHERE clause. */
    public FilterSet getCriteria() {
        if (!hasCriteria()) {
            return null;
        }
        TypedList<ColumnNode> nodes = getWhereColumns();
        ConverterSpec[] converters = new ConverterSpec[nodes.size()];
        for (int i = 0; i < converters.length; i++) {
            converters[i] = nodes.get(i).getExpression();
        }
        return new FilterSet(converters, getConditions().toArray(new ColumnRef[0]), getConfig());
    }

    /** The conditions the WHERE clause ANDs together, each as a node. */
    public TypedList<ColumnNode> getWhereColumns() {
        TypedList<ColumnNode> nodes = new TypedList<ColumnNode>();
        TypedList<ConverterSpec> pending = new TypedList<ConverterSpec>();
        if (getWhereClause() != null) pending.add(getWhereClause());
        while (!pending.isEmpty()) {
            ConverterSpec condition = pending.remove(0);
            if (condition instanceof LogicalSpec && ((LogicalSpec) condition).getOperator() == LogicalOperator.And) {
                pending.add(0, ((LogicalSpec) condition).getRight());
                pending.add(0, ((LogicalSpec) condition).getLeft());
            } else {
                nodes.add(new ColumnNode(condition));
            }
        }
        return nodes;
    }

    /** Whether the statement refers to a table it does not read: a column of an enclosing statement. */
    public boolean isCorrelated() {
        boolean[] outer = new boolean[1];
        try {
            run(new QueryVisitor(null, false, true) {
                @Override
                protected ColumnExpression visitColumn(ColumnExpression column) {
                    TableReference table = column.getTable();
                    if (table != null && resolveTable(StringUtil.valueOrDefault(table.getAlias(), table.getName())) == null) outer[0] = true;
                    return column;
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(ErrorCodeException.messageOf(e), e);
        }
        return outer[0];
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

    /** The GROUP BY terms; null when there are none. */
    public TypedList<ConverterSpec> getGroupBy() {
        return this.groupByList;
    }
}
