package PelmeDex;

/** A node of a statement's condition list: one condition (the WHERE clause's ANDed conditions). */
public class ColumnNode {
    private final ConverterSpec expression;

    public ColumnNode(ConverterSpec expression) {
        this.expression = expression;
    }

    public ConverterSpec getExpression() {
        return this.expression;
    }
}
