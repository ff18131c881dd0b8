package PelmeDex;

/**
 * An expression of a statement: the WHERE/HAVING condition, a select item,
 * a GROUP BY or ORDER BY term, a table source or a constant.
 */
public abstract class ConverterSpec implements Copyable, Cloneable {

    /** Whether the value can be computed without a row (a constant). */
    public boolean canEvaluate() {
        return false;
    }

    /** Whether the expression carries a value. */
    public boolean hasValue() {
        return canEvaluate();
    }

    /** The value of a constant expression; the null value otherwise. */
    public Value getValue() {
        return Value.nullValue();
    }

    /** Hands the visitor the parts of this expression. */
    public void run(QueryVisitor visitor) throws Exception {
    }

    /** A shallow copy of the expression, of the same kind. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hook: the expression is placed under a parent expression. */
    protected void setParent(ConverterSpec parent) {
    }

    /** Hook: copies the state of this expression into a copy of it. */
    protected void copyInto(ConverterSpec other) {
    }
}
