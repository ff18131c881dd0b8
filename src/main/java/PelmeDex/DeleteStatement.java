package PelmeDex;

/** DELETE FROM table WHERE ...: an UPDATE without values. */
public class DeleteStatement extends UpdateStatement {

    public DeleteStatement(ParserContext context, TableReference table, ConverterSpec whereClause) {
        super(context, table, whereClause);
        this.commandName = "DELETE";
    }

    /** DELETE FROM table [WHERE condition]; a value may be a parameter (@name). */
    public DeleteStatement(HBaseReader reader, ParserContext context) throws Exception {
        this(context, null, null);
        reader.nextToken();
        reader.expect("FROM");
        reader.nextToken();
        TableBinder.bind(this, reader);
        readWhere(reader, reader.nextToken());
    }

    @Override
    public Object clone() {
        DeleteStatement copy = new DeleteStatement(null, null, null);
        copy.copyFrom(this);
        return copy;
    }
}
