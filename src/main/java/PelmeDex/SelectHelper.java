package PelmeDex;

/** What a SELECT's parts add up to: its joins, whether it aggregates, whether it groups. */
final class SelectHelper {

    private SelectHelper() {
    }

    /** Adds the joins that follow the table, in order. */
    static void collectJoins(TypedList<JoinClause> joins, TableReference table) {
        for (TableReference t = table; t != null && t.hasJoin(); t = t.getJoin().getTable()) {
            joins.add(t.getJoin());
        }
    }

    /** Whether a select item is, or takes its value from, an aggregate function. */
    static boolean hasAggregates(SelectStatement select) {
        if (select.getSelectList() != null) {
            for (ConverterSpec item : select.getSelectList()) {
                ConverterSpec value = (item instanceof ColumnExpression) ? ((ColumnExpression) item).getSource() : item;
                if (value instanceof FunctionCall && ((FunctionCall) value).isAggregate()) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasGrouping(SelectStatement select) {
        return select.groupByList != null && select.groupByList.size() > 0;
    }
}
