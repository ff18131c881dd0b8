package PelmeDex;

/**
 * Records whether a statement uses table, view or column functions while the query is visited.
 */
class FilterInspector extends QueryVisitor {

/** Instance data fields - Begin */

    private boolean hasColumnFilter = false;
    private boolean hasValueFilter = false;

/** Instance data fields - End */

/** Instance construction methods - Begin */

    /**
     * Instance construction method
     *
     */
    public FilterInspector() {
    }

/** Instance construction methods - End */

/** Instance methods details - Begin */

    /**
     * Determines whether the statement has no filter for columns or values.
     */
    public boolean isPlain() {
        // True only when neither kind of function was seen.
        return !hasColumnFilter && !hasValueFilter;
    }

    /**
     * Visits the table expression.
     *
     * @param table Table expression.
     */
    @Override
    protected TableReference visitTable(TableReference table) throws Exception {

        // Only a plain named table is checked, never a subquery or a table with a source.
        if (table != null && !table.isSubquery() && !table.hasSource()) {

            String name = table.getName();
            if (FunctionNames.isTableFunction(name) ||  FunctionNames.isViewFunction(name)) {

                hasColumnFilter = true;
                // super.visitTable is not called for a function table.
                return table;
            }
        }
        return super.visitTable(table);
    }

    /**
     * Visits the column expression.
     *
     * @param column Column expression.
     */
    @Override
    protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {

        if (column instanceof ColumnEntry && FunctionNames.isColumnFunction(column.getName())) {

            hasValueFilter = true;
            // super.visitColumn is not called for a function column.
            return column;
        }
        return super.visitColumn(column);
    }

/** Instance methods details - End */
}
