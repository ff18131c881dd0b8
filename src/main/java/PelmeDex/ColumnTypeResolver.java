package PelmeDex;

import java.util.Hashtable;

/**
 * Gives the values a WHERE clause compares with a column the column's type (from the metadata
 * of its table), so that the engine compares them as the source does: a number with a number,
 * text with text.
 */
public class ColumnTypeResolver {
    private final Hashtable types;

    /** @param types the metadata (TableInfo) of the statement's tables, by table name */
    public ColumnTypeResolver(ConnectionContext connection, Hashtable types) {
        this.types = types;
    }

    public void apply(Query query) {
        SelectStatement select = query.getSelect();
        if (select != null && select.getWhereClause() != null) {
            select.setWhereClause(resolve(select.getWhereClause(), select.getTableName()));
        }
    }

    private ConverterSpec resolve(ConverterSpec condition, String tableName) {
        if (condition instanceof LogicalSpec) {
            LogicalSpec logical = (LogicalSpec) condition;
            return new LogicalSpec(resolve(logical.getLeft(), tableName), logical.getOperator(), resolve(logical.getRight(), tableName));
        }
        if (condition instanceof NotSpec) {
            return new NotSpec(resolve(((NotSpec) condition).getInner(), tableName));
        }
        if (!(condition instanceof ComparisonSpec) || !(((ComparisonSpec) condition).getLeft() instanceof ColumnExpression)) {
            return condition;
        }
        ComparisonSpec comparison = (ComparisonSpec) condition;
        ColumnExpression column = (ColumnExpression) comparison.getLeft();
        TableInfo table = (TableInfo) types.get(column.getTable() != null ? column.getTable().getName() : tableName);
        if (table == null || !table.hasColumn(column.getName())) {
            return condition;
        }
        int sqlType = table.getSqlType(column.getName());
        ConverterSpec right = comparison.getRight();
        if (right instanceof ValueListSpec) {
            ConverterSpec[] values = ((ValueListSpec) right).getValues().clone();
            for (int i = 0; i < values.length; i++) {
                values[i] = typed(values[i], sqlType);
            }
            right = new ValueListSpec(values);
        }
        return new ComparisonSpec(column, comparison.getOperator(), typed(right, sqlType));
    }

    private static ConverterSpec typed(ConverterSpec value, int sqlType) {
        if (!(value instanceof ValueExpression) || value.getValue().isNull()) {
            return value;
        }
        return new ValueExpression(new Value(sqlType, value.getValue().getString(null), null));
    }
}
