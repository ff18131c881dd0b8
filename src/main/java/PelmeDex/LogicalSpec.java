package PelmeDex;

/** Two conditions joined by AND or OR. */
public class LogicalSpec extends ConverterSpec {
    private final ConverterSpec left;
    private final LogicalOperator operator;
    private final ConverterSpec right;

    public LogicalSpec(ConverterSpec left, LogicalOperator operator, ConverterSpec right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public ConverterSpec getLeft() {
        return this.left;
    }

    public LogicalOperator getOperator() {
        return this.operator;
    }

    public ConverterSpec getRight() {
        return this.right;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        this.left.run(visitor);
        this.right.run(visitor);
    }
}
