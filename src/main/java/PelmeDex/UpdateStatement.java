package PelmeDex;

/** UPDATE table SET column = value, ... WHERE ...: the table, the values bound to its columns and the rows' condition. */
public class UpdateStatement extends InsertStatement {
    private ConverterSpec whereClause;

    public UpdateStatement(ParserContext context, TableReference table, ConverterSpec whereClause) {
        super(context);
        this.commandName = "UPDATE";
        if (table != null) {
            TableBinder.bind(this, table);
        }
        this.whereClause = whereClause;
    }

    /** The WHERE clause. */
    @Override
    public ConverterSpec getOptions() {
        return this.whereClause;
    }

    @Override
    public void applyOptions(ConverterSpec whereClause) {
        this.whereClause = whereClause;
    }

    @Override
    public Object clone() {
        UpdateStatement copy = new UpdateStatement(null, null, null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractQueryCommand command) {
        super.copyFrom(command);
        this.whereClause = command.getOptions();
    }
}
