package PelmeDex;

import java.text.MessageFormat;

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

    /** UPDATE table SET column = value, ... [WHERE condition]; a value may be a parameter (@name). */
    public UpdateStatement(HBaseReader reader, ParserContext context) throws Exception {
        this(context, null, null);
        reader.nextToken();
        reader.nextToken();
        TableBinder.bind(this, reader);
        reader.expect("SET");
        Token taken;
        do {
            Token column = reader.nextToken();
            if (!column.isName()) {
                throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a column name.", column.text));
            }
            reader.expect("=");
            this.columnNames.add(column.name);
            this.columnValues.add(readBinding(reader, column.name));
        } while ((taken = reader.nextToken()).matches(","));
        readWhere(reader, taken);
    }

    /** [WHERE condition] to the end of the text, its first token taken; a value may be a parameter (@name). */
    protected void readWhere(HBaseReader reader, Token taken) throws Exception {
        if (taken.matches("WHERE")) {
            this.whereClause = SelectReader.readCondition(reader);
            SelectReader.readEnd(reader);
        } else if (taken.kind != Token.Kind.END) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]", taken.text));
        }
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
