package PelmeDex;

/** DELETE FROM table WHERE ...: an UPDATE without values. */
public class DeleteStatement extends UpdateStatement {

    public DeleteStatement(ParserContext context, TableReference table, ConverterSpec whereClause) {
        super(context, table, whereClause);
        this.commandName = "DELETE";
    }

    @Override
    public Object clone() {
        DeleteStatement copy = new DeleteStatement(null, null, null);
        copy.copyFrom(this);
        return copy;
    }
}
