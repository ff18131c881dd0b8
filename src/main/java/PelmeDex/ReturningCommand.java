package PelmeDex;

/** INSERT ... RETURNING: an INSERT with the columns of the inserted row it returns. */
public class ReturningCommand extends InsertStatement {
    private TypedList<ColumnExpression> outputColumns;

    public ReturningCommand(ParserContext context, TypedList<ColumnExpression> outputColumns) {
        super(context);
        this.outputColumns = outputColumns;
    }

    public TypedList<ColumnExpression> getOutputColumns() {
        return this.outputColumns;
    }

    @Override
    public Object clone() {
        ReturningCommand copy = new ReturningCommand(null, this.outputColumns);
        copy.copyFrom(this);
        return copy;
    }
}
