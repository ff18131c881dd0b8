package PelmeDex;

/** A constant: a literal value. */
public class ValueExpression extends ConverterSpec {
    private final Value literal;

    public ValueExpression(Value literal) {
        this.literal = literal;
    }

    @Override
    public boolean canEvaluate() {
        return true;
    }

    @Override
    public Value getValue() {
        return this.literal;
    }
}
