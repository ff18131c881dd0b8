/*
 * Parsed SELECT statement. It holds the select list, the tables and joins, WHERE and HAVING,
 * column conditions and subqueries, on top of the table, order-by, group-by and top/offset fields
 * it inherits. The constructors and the table setters keep the inherited table equal to the first
 * entry of tableList and rebuild joinList from it through SelectHelper.collectJoins. run passes a
 * visitor over the statement and then its parts, resolveTable finds a table by alias before name,
 * and clone copies each part through copyFrom.
 */
package PelmeDex;

public class SelectStatement extends SelectBase
{
    /**
     * This may be null; getSubqueries then returns an empty list instead.
     */
    private TypedList<SubqueryExpression> subqueries;
    private ConverterSpec whereClause;
    private ConverterSpec havingClause;
    private TypedList<ColumnRef> conditions;
    private TypedList<ConverterSpec> selectList;
    private TypedList<TableReference> tableList;
    private TypedList<JoinClause> joinList;
    /**
     * Kept as given and exposed through isAllowNull and setAllowNull.
     */
    private boolean allowNull;
    private boolean distinct;
    
    public SelectStatement(final ParserContext context) {
        super(context);
        // This constructor leaves subqueries, whereClause and havingClause null, with empty lists
        // for the rest.
        this.conditions = new TypedList<ColumnRef>();
        this.selectList = new TypedList<ConverterSpec>();
        this.tableList = new TypedList<TableReference>();
        this.joinList = new TypedList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
    }
    
    public SelectStatement(final ParserContext context, final int rowLimit) {
        super(context);
        this.conditions = new TypedList<ColumnRef>();
        this.selectList = new TypedList<ConverterSpec>();
        this.tableList = new TypedList<TableReference>();
        this.joinList = new TypedList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        // rowLimit is inherited; resolveSelectList in the executor treats a value of 0 as an empty
        // result.
        this.rowLimit = rowLimit;
    }
    
    public SelectStatement(final TypedList<SubqueryExpression> subqueries, final ConverterSpec whereClause, final ConverterSpec havingClause, final TypedList<ColumnRef> conditions, final TypedList<ConverterSpec> selectList, final boolean distinct, final TypedList<TableReference> tableList, final TypedList<ConverterSpec> orderByList, final boolean allowNull, final ConverterSpec topExpression, final ConverterSpec offsetExpression, final boolean topPercent, final ParserContext context) {
        super(context);
        this.conditions = new TypedList<ColumnRef>();
        this.selectList = new TypedList<ConverterSpec>();
        this.tableList = new TypedList<TableReference>();
        this.joinList = new TypedList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        this.subqueries = subqueries;
        this.whereClause = whereClause;
        this.havingClause = havingClause;
        this.conditions = conditions;
        this.selectList = selectList;
        this.distinct = distinct;
        this.tableList = tableList;
        // The first entry of the given list becomes the main table, and joins are collected from
        // it. The lists passed in are stored as given.
        this.table = tableList.get(0);
        this.orderByList = orderByList;
        this.allowNull = allowNull;
        this.topExpression = topExpression;
        this.offsetExpression = offsetExpression;
        this.topPercent = topPercent;
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    public SelectStatement(final TypedList<SubqueryExpression> subqueries, final ConverterSpec whereClause, final ConverterSpec havingClause, final TypedList<ColumnRef> conditions, final TypedList<ConverterSpec> selectList, final boolean distinct, final TableReference table, final TypedList<ConverterSpec> orderByList, final boolean allowNull, final ConverterSpec topExpression, final ConverterSpec offsetExpression, final boolean topPercent, final ParserContext context) {
        super(context);
        this.conditions = new TypedList<ColumnRef>();
        this.selectList = new TypedList<ConverterSpec>();
        this.tableList = new TypedList<TableReference>();
        this.joinList = new TypedList<JoinClause>();
        this.allowNull = false;
        this.distinct = false;
        this.subqueries = subqueries;
        this.whereClause = whereClause;
        this.havingClause = havingClause;
        this.conditions = conditions;
        this.selectList = selectList;
        this.distinct = distinct;
        // Same as the list-based constructor, but it wraps the single table in a new one-element
        // tableList.
        this.table = table;
        this.tableList.add(this.table);
        this.orderByList = orderByList;
        this.allowNull = allowNull;
        this.topExpression = topExpression;
        this.offsetExpression = offsetExpression;
        this.topPercent = topPercent;
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    @Override
    public void run(final QueryVisitor visitor) throws Exception {
        // Visit order: the statement itself, then subqueries, tables, group-by items, HAVING,
        // subqueries in the select list, WHERE, and finally subqueries that are the table of a
        // condition column. Select-list items and conditions that are not subqueries are not
        // visited.
        visitor.visit(this);
        for (final SubqueryExpression subquery : this.getSubqueries()) {
            subquery.run(visitor);
        }
        for (final TableReference table : this.tableList) {
            table.run(visitor);
        }
        if (this.groupByList != null) {
            for (final ConverterSpec item : this.groupByList) {
                item.run(visitor);
            }
        }
        if (this.havingClause != null) {
            this.havingClause.run(visitor);
        }
        if (this.selectList != null) {
            for (final ConverterSpec item : this.selectList) {
                if (item instanceof SubqueryExpression) {
                    ((SubqueryExpression)item).run(visitor);
                }
            }
        }
        if (this.whereClause != null) {
            this.whereClause.run(visitor);
        }
        if (this.conditions != null) {
            for (final ColumnRef condition : this.conditions) {
                if (condition.getTable() instanceof SubqueryExpression) {
                    ((SubqueryExpression)condition.getTable()).run(visitor);
                }
            }
        }
    }
    
    @Override
    public TypedList<SubqueryExpression> getSubqueries() {
        if (this.subqueries == null) {
            // A fresh empty list is returned on each call, so adding to it does not change the
            // statement.
            return new TypedList<SubqueryExpression>();
        }
        return this.subqueries;
    }
    
    @Override
    public ConverterSpec getHavingClause() {
        return this.havingClause;
    }
    
    @Override
    public void setHavingClause(final ConverterSpec havingClause) {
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
    public TableReference getFirstTable() {
        // This falls back to the inherited table when tableList is null or empty.
        if (this.tableList != null && this.tableList.size() > 0) {
            return this.tableList.get(0);
        }
        return this.table;
    }
    
    @Override
    public TypedList<ConverterSpec> getSelectList() {
        return this.selectList;
    }
    
    @Override
    public boolean isDistinct() {
        return this.distinct;
    }
    
    @Override
    public void setConditions(final TypedList<ColumnRef> conditions) {
        this.conditions = conditions;
    }
    
    @Override
    public TypedList<ColumnRef> getConditions() {
        return this.conditions;
    }
    
    @Override
    public TableReference resolveTable(final String name) {
        // The base lookup is used directly only for an empty name. For any other name, the result
        // comes only from the search below, which returns null when nothing matches.
        final TableReference resolved = super.resolveTable(name);
        if (StringUtil.isEmpty(name) && resolved != null) {
            return resolved;
        }
        // [0] holds an alias match, [1] a name match
        final TableReference[] matches = new TableReference[2];
        // The first table's join chain is searched first, then each tableList entry, then each
        // join's table. The search stops at the first alias match, and the first name match is
        // kept as the fallback.
        this.matchTable(this.getFirstTable(), name, matches);
        if (matches[0] == null && this.getTableList() != null) {
            for (final TableReference table : this.getTableList()) {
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
    
    /**
     * Walks the chain from a table to its join's table, checking each table and its linked table.
     * An alias match is stored in slot 0 and ends the search. A name match is stored in slot 1
     * only if that slot is still empty. For example, in "FROM a AS x JOIN b", the name "x" returns
     * a at once, while "b" only records b as a name match.
     */
    private void matchTable(TableReference table, final String name, final TableReference[] matches) {
        while (table != null) {
            if (StringUtil.equalsIgnoreCase(name, table.getAlias())) {
                matches[0] = table;
                return;
            }
            if (matches[1] == null && StringUtil.equalsIgnoreCase(name, table.getName())) {
                matches[1] = table;
            }
            if (table.getLinkedTable() != null) {
                final TableReference linked = table.getLinkedTable();
                if (StringUtil.equalsIgnoreCase(name, linked.getAlias())) {
                    matches[0] = table.getLinkedTable();
                    return;
                }
                if (matches[1] == null && StringUtil.equalsIgnoreCase(name, linked.getName())) {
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
    public TypedList<JoinClause> getJoinList() {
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
    
    public void addTable(final TableReference table) {
        this.tableList.add(table);
    }
    
    @Override
    public void andWhere(final ConverterSpec whereClause) {
        if (this.whereClause == null) {
            this.whereClause = whereClause;
        }
        else {
            // The existing clause becomes the left side, so repeated calls nest to the left: p,
            // then (p AND q), then ((p AND q) AND r).
            this.whereClause = new LogicalSpec(this.whereClause, LogicalOperator.And, whereClause);
        }
    }
    
    public TypedList<TableReference> getTableList() {
        return this.tableList;
    }
    
    /**
     * Keeps table and tableName in step with the list's first entry, or null when the list is
     * empty, and rebuilds joinList from that table.
     */
    public void setTableList(final TypedList<TableReference> tableList) {
        this.tableList = tableList;
        if (this.tableList.size() > 0) {
            this.table = this.tableList.get(0);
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
    public void setFirstTable(final TableReference table) {
        // This fills slot 0, appending when the list is empty, and then resyncs tableName and
        // joinList just as setTableList does.
        if (this.tableList.size() == 0) {
            this.tableList.add(table);
        }
        else {
            this.tableList.set(0, table);
        }
        this.table = table;
        this.tableName = ((table != null) ? table.getName() : null);
        this.joinList.clear();
        SelectHelper.collectJoins(this.joinList, this.table);
    }
    
    public ConverterSpec getWhereClause() {
        return this.whereClause;
    }
    
    @Override
    public void setSubqueries(final TypedList<SubqueryExpression> subqueries) {
        this.subqueries = subqueries;
    }
    
    public void setWhereClause(final ConverterSpec whereClause) {
        this.whereClause = whereClause;
    }
    
    @Override
    public void setGroupByList(final TypedList<ConverterSpec> groupByList) {
        this.groupByList = groupByList;
    }
    
    /**
     * Distinct is set together with the list because it applies to the list as a whole.
     */
    public void setSelectList(final TypedList<ConverterSpec> selectList, final boolean distinct) {
        this.distinct = distinct;
        this.selectList = selectList;
    }
    
    @Override
    public Object clone() {
        // This starts from the one-argument constructor with a null context and takes everything
        // else, including the inherited fields, from copyFrom.
        final SelectStatement selectStatement = new SelectStatement(null);
        selectStatement.copyFrom(this);
        return selectStatement;
    }
    
    @Override
    protected void copyFrom(final AbstractQueryCommand abstractQueryCommand) {
        super.copyFrom(abstractQueryCommand);
        final SelectStatement selectStatement = (SelectStatement)abstractQueryCommand;
        // Each non-null part is replaced by its own clone, and null parts stay null.
        this.subqueries = ((selectStatement.subqueries == null) ? null : ((TypedList)selectStatement.subqueries.clone()));
        this.whereClause = ((selectStatement.whereClause == null) ? null : ((ConverterSpec)selectStatement.whereClause.clone()));
        this.havingClause = ((selectStatement.havingClause == null) ? null : ((ConverterSpec)selectStatement.havingClause.clone()));
        this.conditions = ((selectStatement.conditions == null) ? null : ((TypedList)selectStatement.conditions.clone()));
        this.selectList = ((selectStatement.selectList == null) ? null : ((TypedList)selectStatement.selectList.clone()));
        this.tableList = ((selectStatement.tableList == null) ? null : ((TypedList)selectStatement.tableList.clone()));
        // joinList is not cloned but rebuilt from the copied first table, so it follows the copy's
        // tables. It stays null when the source list was null, and stays empty when there is no
        // first table.
        this.joinList = ((selectStatement.joinList == null) ? null : new TypedList<JoinClause>());
        if (this.tableList != null && this.tableList.size() > 0) {
            SelectHelper.collectJoins(this.joinList, this.tableList.get(0));
        }
        this.allowNull = selectStatement.allowNull;
        this.distinct = selectStatement.distinct;
    }
}
