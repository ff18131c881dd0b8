package PelmeDex;

/** Drops the conditions of a statement's WHERE clause that read any of the named columns (columns the source does not have). */
public class ColumnFilterRewriter {
    private final String[] columnNames;

    public ColumnFilterRewriter(String[] columnNames) {
        this.columnNames = columnNames;
    }

    public void rewrite(Query statement) throws Exception {
        SelectStatement select = statement.getSelect();
        if (select == null || !select.hasCriteria()) {
            return;
        }
        ConverterSpec kept = null;
        for (ColumnNode node : select.getWhereColumns()) {
            ConverterSpec condition = node.getExpression();
            if (!reads(condition)) {
                kept = kept == null ? condition : new LogicalSpec(kept, LogicalOperator.And, condition);
            }
        }
        select.setWhereClause(kept);
    }

    private boolean reads(ConverterSpec condition) throws Exception {
        boolean[] found = new boolean[1];
        condition.run(new QueryVisitor(null, false, false) {
            @Override
            protected ColumnExpression visitColumn(ColumnExpression column) {
                for (String name : columnNames) {
                    found[0] |= name.equalsIgnoreCase(column.getName());
                }
                return column;
            }
        });
        return found[0];
    }
}
