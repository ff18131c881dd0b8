package PelmeDex;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * The SQL engine's expressions: evaluates the conditions and items of a statement on a row
 * (the part of a WHERE clause HBase cannot filter, select items) or as constants (HAVING).
 * A comparison with a null is unknown (null), and a condition holds only when it is true.
 */
final class QueryUtils {

    /** The tables a statement reads or writes. */
    public static TypedList<TableReference> getTables(AbstractQueryCommand command) {
        if (command instanceof SelectStatement) {
            return ((SelectStatement) command).getTableList();
        }
        TypedList<TableReference> tables = new TypedList<TableReference>();
        if (command != null && command.getTableInfo() != null) tables.add(command.getTableInfo());
        return tables;
    }

    /** Whether the table is DUAL, the pseudo table that stands for no table. */
    public static boolean isPseudoTable(String name) {
        return "DUAL".equalsIgnoreCase(name);
    }

    /** The value of the parameter @name (given as @name or as name), as text; null when there is no such parameter. */
    public static Value parameterValue(ParameterList parameters, String name) {
        for (Parameter parameter : parameters) {
            if (name.equals(parameter.getName()) || name.equals("@" + parameter.getName())) {
                return parameter.getValue() == null ? Value.nullValue() : new Value(ValueKind.STRING, parameter.getValue());
            }
        }
        return null;
    }

    /** Whether the expression's value needs no row: it has no column, parameter or function. */
    public static boolean isConstant(ConverterSpec expression) {
        if (expression instanceof ComparisonSpec) {
            return isConstant(((ComparisonSpec) expression).getLeft()) && isConstant(((ComparisonSpec) expression).getRight());
        }
        if (expression instanceof LogicalSpec) {
            return isConstant(((LogicalSpec) expression).getLeft()) && isConstant(((LogicalSpec) expression).getRight());
        }
        if (expression instanceof NotSpec) {
            return isConstant(((NotSpec) expression).getInner());
        }
        if (expression instanceof ValueListSpec) {
            for (ConverterSpec value : ((ValueListSpec) expression).getValues()) {
                if (!isConstant(value)) return false;
            }
            return true;
        }
        if (expression instanceof ColumnExpression) {
            ConverterSpec source = ((ColumnExpression) expression).getSource();
            return source != null && isConstant(source);
        }
        return expression != null && expression.canEvaluate();
    }

    /** The value of a constant expression. */
    public static Value evaluate(ConverterSpec expression, boolean caseSensitive) throws Exception {
        return evaluate(expression, null, caseSensitive);
    }

    /** Whether the condition is true on the row. */
    public static boolean matches(ConverterSpec condition, FunctionContext row, boolean caseSensitive) throws Exception {
        return Boolean.TRUE.equals(truth(evaluate(condition, row, caseSensitive)));
    }

    /** The value of the expression on the row (null for a constant expression). */
    public static Value evaluate(ConverterSpec expression, FunctionContext row, boolean caseSensitive) throws Exception {
        if (expression == null) {
            return Value.nullValue();
        }
        if (expression instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression) expression;
            if (column.getSource() != null) return evaluate(column.getSource(), row, caseSensitive);
            return context(row, column.getName()).getColumnValue(column);
        }
        if (expression instanceof NotSpec) {
            return bool(not(truth(evaluate(((NotSpec) expression).getInner(), row, caseSensitive))));
        }
        if (expression instanceof LogicalSpec) {
            LogicalSpec logical = (LogicalSpec) expression;
            Boolean left = truth(evaluate(logical.getLeft(), row, caseSensitive));
            Boolean right = truth(evaluate(logical.getRight(), row, caseSensitive));
            Boolean decisive = logical.getOperator() == LogicalOperator.Or ? Boolean.TRUE : Boolean.FALSE;
            if (decisive.equals(left) || decisive.equals(right)) return bool(decisive);
            return bool(left == null || right == null ? null : not(decisive));
        }
        if (expression instanceof ComparisonSpec) {
            return bool(compare((ComparisonSpec) expression, row, caseSensitive));
        }
        if (expression instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) expression;
            SqlFunction function = context(row, call.getName()).getFunction(call);
            Object[] args = new Object[call.getArguments().size()];
            for (int i = 0; i < args.length; i++) {
                args[i] = evaluate(call.getArguments().get(i), row, caseSensitive).getObject(null);
            }
            return new Value(function.getSqlType(), function.evaluate(row, args), null);
        }
        if (expression instanceof CaseSpec) {
            CaseSpec choice = (CaseSpec) expression;
            for (int i = 0; i < choice.getResults().size(); i++) {
                if (matches(choice.getCondition(i), row, caseSensitive)) return evaluate(choice.getResults().get(i), row, caseSensitive);
            }
            return evaluate(choice.getOtherwise(), row, caseSensitive);
        }
        if (expression.canEvaluate()) {
            return expression.getValue();
        }
        throw new HBaseException("sql:evaluate", "The SQL engine cannot evaluate a " + expression.getClass().getSimpleName() + ".");
    }

    /** Whether the value matches the LIKE pattern: % stands for any run of characters, _ for one. */
    public static boolean like(String value, String pattern, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE))
            .matcher(value).matches();
    }

    private static Boolean compare(ComparisonSpec comparison, FunctionContext row, boolean caseSensitive) throws Exception {
        String operator = comparison.getOperator().toUpperCase();
        Value left = evaluate(comparison.getLeft(), row, caseSensitive);
        if (operator.endsWith("IN")) {
            boolean found = false;
            boolean unknown = false;
            for (ConverterSpec item : ((ValueListSpec) comparison.getRight()).getValues()) {
                Integer order = order(left, evaluate(item, row, caseSensitive), caseSensitive);
                found |= order != null && order == 0;
                unknown |= order == null;
            }
            Boolean in = found ? Boolean.TRUE : unknown ? null : Boolean.FALSE;
            return operator.startsWith("NOT") ? not(in) : in;
        }
        Value right = evaluate(comparison.getRight(), row, caseSensitive);
        if (operator.endsWith("LIKE")) {
            if (left.isNull() || right.isNull()) return null;
            boolean like = like(left.getString(null), right.getString(null), caseSensitive);
            return operator.startsWith("NOT") ? !like : like;
        }
        Integer order = order(left, right, caseSensitive);
        if (order == null) return null;
        switch (operator) {
            case "=": return order == 0;
            case "<>":
            case "!=": return order != 0;
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            case ">=": return order >= 0;
            default: throw new HBaseException("sql:evaluate", "Unknown operator " + comparison.getOperator() + ".");
        }
    }

    /** How the values compare: as numbers when one is a number and both read as numbers, else as booleans or as text. */
    static Integer order(Value left, Value right, boolean caseSensitive) throws Exception {
        if (left.isNull() || right.isNull()) {
            return null;
        }
        if (left.getKind() == ValueKind.NUMBER || right.getKind() == ValueKind.NUMBER) {
            BigDecimal a = StringUtil.toDecimal(left.getString(null), null);
            BigDecimal b = StringUtil.toDecimal(right.getString(null), null);
            if (a != null && b != null) return a.compareTo(b);
        }
        if (left.getKind() == ValueKind.BOOLEAN || right.getKind() == ValueKind.BOOLEAN) {
            return Boolean.compare(left.getBoolean(false), right.getBoolean(false));
        }
        String a = left.getString(null);
        String b = right.getString(null);
        return caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
    }

    private static FunctionContext context(FunctionContext row, String name) throws HBaseException {
        if (row == null) {
            throw new HBaseException("sql:evaluate", "[" + name + "] needs a row to be evaluated.");
        }
        return row;
    }

    private static Boolean truth(Value value) throws Exception {
        return value.isNull() ? null : Boolean.valueOf(value.getBoolean(false));
    }

    private static Boolean not(Boolean value) {
        return value == null ? null : Boolean.valueOf(!value);
    }

    private static Value bool(Boolean value) {
        return value == null ? Value.nullValue() : value ? Value.trueValue() : Value.falseValue();
    }
}
