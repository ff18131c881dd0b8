package PelmeDex;

/**
 * A comparison of two expressions: the operator is one of =, <>, !=, <, <=, >, >=,
 * LIKE, IN, NOT IN (the right side of IN is a ValueListSpec).
 */
public class ComparisonSpec extends ConverterSpec {
    private final ConverterSpec left;
    private final String operator;
    private final ConverterSpec right;

    public ComparisonSpec(ConverterSpec left, String operator, ConverterSpec right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ConverterSpec getLeft() {
        return this.left;
    }

    public String getOperator() {
        return this.operator;
    }

    public ConverterSpec getRight() {
        return this.right;
    }

    /** The name of the column on the left, or null when the left is not a column. */
    public String getLeftColumn() {
        return (this.left instanceof ColumnExpression) ? ((ColumnExpression) this.left).getName() : null;
    }

    /** The name of the column on the right, or null when the right is not a column. */
    public String getRightColumn() {
        return (this.right instanceof ColumnExpression) ? ((ColumnExpression) this.right).getName() : null;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        this.left.run(visitor);
        this.right.run(visitor);
    }
}
