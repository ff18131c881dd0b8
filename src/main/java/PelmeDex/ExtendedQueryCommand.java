package PelmeDex;

/**
 * @desc A SELECT statement extended with a source table and a source filter.
 */
public class ExtendedQueryCommand extends SelectStatement {
    /**
     * The source table.
     */
    private TableReference sourceTable;

    /**
     * The source filter.
     */
    private ConverterSpec sourceFilter;

    /**
     * Constructs an empty command in the specified context.
     */
    public ExtendedQueryCommand(ParserContext context) {
        // Leaves the source table and filter null; clone fills them through copyFrom.
        super(context);
    }

    /**
     * Constructs the command with the specified source table, source filter
     * and the arguments of the select statement.
     */
    public ExtendedQueryCommand(TableReference sourceTable, ConverterSpec sourceFilter,
                                TypedList<SubqueryExpression> subqueries, ConverterSpec whereClause,
                                ConverterSpec havingClause, TypedList<ColumnRef> conditions,
                                TypedList<ConverterSpec> selectList, boolean distinct,
                                TypedList<TableReference> tableList, TypedList<ConverterSpec> orderByList,
                                boolean allowNull, ConverterSpec topExpression,
                                ConverterSpec offsetExpression, boolean topPercent, ParserContext context) {
        super(subqueries, whereClause, havingClause, conditions, selectList, distinct, tableList, orderByList,
                allowNull, topExpression, offsetExpression, topPercent, context);

        // The source table to query
        this.sourceTable = sourceTable;

        // The source filter
        this.sourceFilter = sourceFilter;
    }

    /**
     * Returns the source filter.
     */
    public ConverterSpec getSourceFilter() {
        return sourceFilter;
    }


    /**
     * Returns the source table.
     */
    public TableReference getSourceTable() {
        return sourceTable;
    }


    /**
     * Creates a copy of this select statement.
     */
    @Override
    public Object clone() {
        // Built with a null context, then every member is copied from this statement.
        ExtendedQueryCommand copy = new ExtendedQueryCommand(null);

        copy.copyFrom(this);

        return copy;
    }


    /**
     * Clones the member variables of the source command.
     */
    @Override
    protected void copyFrom(AbstractQueryCommand src) {
        super.copyFrom(src);

        // The source must be an ExtendedQueryCommand; any other subclass fails this cast.
        ExtendedQueryCommand slc = (ExtendedQueryCommand) src;

        // The source table and filter are cloned rather than shared, so changing the copy leaves
        // the original untouched.
        sourceTable = (slc.sourceTable == null) ? null : (TableReference) slc.sourceTable.clone();

        sourceFilter = (slc.sourceFilter == null) ? null : (ConverterSpec) slc.sourceFilter.clone();
    }



}
