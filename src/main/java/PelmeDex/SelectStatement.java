package PelmeDex;

public class SelectStatement extends SelectBase
{
    private ItemList<SubqueryExpression> subqueries;
    private Expression whereClause;
    private Expression havingClause;
    private ItemList<JoinCondition> conditions;
    private ItemList<SelectItem> tableList;
    private ItemList<TableReference> columnList;
    private ItemList<JoinClause> joinList;
    private boolean allowNull;
    private boolean distinct;
    
    public SelectStatement(final ParserContext context) {
        super(context);
        this.conditions = new ItemList<JoinCondition>();
        this.tableList = new ItemList<SelectItem>();
        this.columnList = new ItemList<TableReference>();
        this.joinList = new ItemList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
    }
    
    public SelectStatement(final ParserContext context, final int rowLimit) {
        super(context);
        this.conditions = new ItemList<JoinCondition>();
        this.tableList = new ItemList<SelectItem>();
        this.columnList = new ItemList<TableReference>();
        this.joinList = new ItemList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        this.rowLimit = rowLimit;
    }
    
    public SelectStatement(final ItemList<SubqueryExpression> subqueries, final Expression whereClause, final Expression havingClause, final ItemList<JoinCondition> conditions, final ItemList<SelectItem> tableList, final boolean distinct, final ItemList<TableReference> columnList, final ItemList<OrderByItem> orderByList, final boolean allowNull, final SelectItem topExpression, final SelectItem offsetExpression, final boolean topPercent, final ParserContext context) {
        super(context);
        this.conditions = new ItemList<JoinCondition>();
        this.tableList = new ItemList<SelectItem>();
        this.columnList = new ItemList<TableReference>();
        this.joinList = new ItemList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        this.subqueries = subqueries;
        this.whereClause = whereClause;
        this.havingClause = havingClause;
        this.conditions = conditions;
        this.tableList = tableList;
        this.distinct = distinct;
        this.columnList = columnList;
        this.table = columnList.get(0);
        this.orderByList = orderByList;
        this.allowNull = allowNull;
        this.topExpression = topExpression;
        this.offsetExpression = offsetExpression;
        this.topPercent = topPercent;
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    public SelectStatement(final ItemList<SubqueryExpression> subqueries, final Expression whereClause, final Expression havingClause, final ItemList<JoinCondition> conditions, final ItemList<SelectItem> tableList, final boolean distinct, final TableReference table, final ItemList<OrderByItem> orderByList, final boolean allowNull, final SelectItem topExpression, final SelectItem offsetExpression, final boolean topPercent, final ParserContext context) {
        super(context);
        this.conditions = new ItemList<JoinCondition>();
        this.tableList = new ItemList<SelectItem>();
        this.columnList = new ItemList<TableReference>();
        this.joinList = new ItemList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        this.subqueries = subqueries;
        this.whereClause = whereClause;
        this.havingClause = havingClause;
        this.conditions = conditions;
        this.tableList = tableList;
        this.distinct = distinct;
        this.table = table;
        this.columnList.add(this.table);
        this.orderByList = orderByList;
        this.allowNull = allowNull;
        this.topExpression = topExpression;
        this.offsetExpression = offsetExpression;
        this.topPercent = topPercent;
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    @Override
    public void run(final QueryVisitor visitor) throws Exception {
        visitor.visit(this);
        for (final SubqueryExpression subquery : this.subqueries) {
            subquery.run(visitor);
        }
        for (final TableReference table : this.columnList) {
            table.run(visitor);
        }
        if (this.groupByList != null) {
            for (final GroupByItem item : this.groupByList) {
                item.run(visitor);
            }
        }
        if (this.havingClause != null) {
            this.havingClause.run(visitor);
        }
        if (this.tableList != null) {
            for (final SelectItem item : this.tableList) {
                if (item instanceof SubqueryExpression) {
                    ((SubqueryExpression)item).run(visitor);
                }
            }
        }
        if (this.whereClause != null) {
            this.whereClause.run(visitor);
        }
        if (this.conditions != null) {
            for (final JoinCondition condition : this.conditions) {
                if (condition.getTable() instanceof SubqueryExpression) {
                    ((SubqueryExpression)condition.getTable()).run(visitor);
                }
            }
        }
    }
    
    @Override
    public ItemList<SubqueryExpression> getSubqueries() {
        if (this.subqueries == null) {
            return new ItemList<SubqueryExpression>();
        }
        return this.subqueries;
    }
    
    @Override
    public Expression getHavingClause() {
        return this.havingClause;
    }
    
    @Override
    public void setHavingClause(final Expression havingClause) {
        this.havingClause = havingClause;
    }
    
    @Override
    public boolean isAllowNull() {
        return this.allowNull;
    }
    
    @Override
    public void setAllowNull(final boolean allowNull) {
        this.allowNull = allowNull;
    }
    
    @Override
    public TableReference getFirstColumn() {
        if (this.columnList != null && this.columnList.size() > 0) {
            return this.columnList.get(0);
        }
        return this.table;
    }
    
    @Override
    public ItemList<SelectItem> getTableList() {
        return this.tableList;
    }
    
    @Override
    public boolean isDistinct() {
        return this.distinct;
    }
    
    @Override
    public void setConditions(final ItemList<JoinCondition> conditions) {
        this.conditions = conditions;
    }
    
    @Override
    public ItemList<JoinCondition> getConditions() {
        return this.conditions;
    }
    
    @Override
    public TableReference resolveTable(final String name) {
        final TableReference resolved = super.resolveTable(name);
        if (ConfigUtils.isNullOrEmpty(name) && resolved != null) {
            return resolved;
        }
        // [0] holds an alias match, [1] a name match
        final TableReference[] matches = new TableReference[2];
        this.matchTable(this.getFirstColumn(), name, matches);
        if (matches[0] == null && this.getColumnList() != null) {
            for (final TableReference table : this.getColumnList()) {
                this.matchTable(table, name, matches);
                if (matches[0] != null) {
                    break;
                }
            }
        }
        if (matches[0] == null && this.getJoinList() != null) {
            for (final JoinClause join : this.getJoinList()) {
                this.matchTable(join.getTable(), name, matches);
                if (matches[0] != null) {
                    break;
                }
            }
        }
        if (matches[0] != null) {
            return matches[0];
        }
        return matches[1];
    }
    
    private void matchTable(TableReference table, final String name, final TableReference[] matches) {
        while (table != null) {
            if (ConfigUtils.equalsIgnoreCase(name, table.getAlias())) {
                matches[0] = table;
                return;
            }
            if (matches[1] == null && ConfigUtils.equalsIgnoreCase(name, table.getName())) {
                matches[1] = table;
            }
            if (table.getLinkedTable() != null) {
                final TableReference linked = table.getLinkedTable();
                if (ConfigUtils.equalsIgnoreCase(name, linked.getAlias())) {
                    matches[0] = table.getLinkedTable();
                    return;
                }
                if (ConfigUtils.equalsIgnoreCase(name, linked.getName())) {
                    matches[1] = table.getLinkedTable();
                }
            }
            if (table.hasJoin()) {
                table = table.getJoin().getTable();
            }
            else {
                table = null;
            }
        }
    }
    
    @Override
    public ItemList<JoinClause> getJoinList() {
        return this.joinList;
    }
    
    @Override
    public boolean isAggregate() {
        return SelectHelper.hasAggregates(this);
    }
    
    @Override
    public boolean isGrouped() {
        return SelectHelper.hasGrouping(this);
    }
    
    public void addColumn(final TableReference table) {
        this.columnList.add(table);
    }
    
    @Override
    public void andWhere(final Expression whereClause) {
        if (this.whereClause == null) {
            this.whereClause = whereClause;
        }
        else {
            this.whereClause = new BinaryExpression(this.whereClause, LogicalOperator.And, whereClause);
        }
    }
    
    public ItemList<TableReference> getColumnList() {
        return this.columnList;
    }
    
    public void setColumnList(final ItemList<TableReference> columnList) {
        this.columnList = columnList;
        if (this.columnList.size() > 0) {
            this.table = this.columnList.get(0);
            this.tableName = ((this.table != null) ? this.table.getName() : null);
        }
        else {
            this.table = null;
            this.tableName = null;
        }
        this.joinList.clear();
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    @Override
    public void setFirstColumn(final TableReference table) {
        if (this.columnList.size() == 0) {
            this.columnList.add(table);
        }
        else {
            this.columnList.set(0, table);
        }
        this.table = table;
        this.tableName = ((table != null) ? table.getName() : null);
        this.joinList.clear();
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    public Expression getWhereClause() {
        return this.whereClause;
    }
    
    @Override
    public void setSubqueries(final ItemList<SubqueryExpression> subqueries) {
        this.subqueries = subqueries;
    }
    
    public void setWhereClause(final Expression whereClause) {
        this.whereClause = whereClause;
    }
    
    @Override
    public void setGroupByList(final ItemList<GroupByItem> groupByList) {
        this.groupByList = groupByList;
    }
    
    public void setTableList(final ItemList<SelectItem> tableList, final boolean distinct) {
        this.distinct = distinct;
        this.tableList = tableList;
    }
    
    @Override
    public Object clone() {
        final SelectStatement selectStatement = new SelectStatement(null);
        selectStatement.copyFrom(this);
        return selectStatement;
    }
    
    @Override
    protected void copyFrom(final AbstractQueryCommand abstractQueryCommand) {
        super.copyFrom(abstractQueryCommand);
        final SelectStatement selectStatement = (SelectStatement)abstractQueryCommand;
        this.subqueries = ((selectStatement.subqueries == null) ? null : ((ItemList)selectStatement.subqueries.clone()));
        this.whereClause = ((selectStatement.whereClause == null) ? null : ((Expression)selectStatement.whereClause.clone()));
        this.havingClause = ((selectStatement.havingClause == null) ? null : ((Expression)selectStatement.havingClause.clone()));
        this.conditions = ((selectStatement.conditions == null) ? null : ((ItemList)selectStatement.conditions.clone()));
        this.tableList = ((selectStatement.tableList == null) ? null : ((ItemList)selectStatement.tableList.clone()));
        this.columnList = ((selectStatement.columnList == null) ? null : ((ItemList)selectStatement.columnList.clone()));
        this.joinList = ((selectStatement.joinList == null) ? null : new ItemList<JoinClause>());
        if (this.columnList != null && this.columnList.size() > 0) {
            SelectHelper.collectJoins(this.joinList, this.columnList.get(0));
        }
        this.allowNull = selectStatement.allowNull;
        this.distinct = selectStatement.distinct;
    }
}
