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
        reader.peekRow();
        reader.peekRow();
        TableBinder.bind(this, reader);
        reader.openQuery("SET");
        DataRow taken;
        do {
            DataRow column = reader.peekRow();
            if (!column.isName()) {
                throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a column name.", column.text));
            }
            reader.openQuery("=");
            this.columnNames.add(column.name);
            this.columnValues.add(readBinding(reader, column.name));
        } while ((taken = reader.peekRow()).matches(","));
        readWhere(reader, taken);
    }

    /**
     * [WHERE column op value [AND ...]] to the end of the text, its first token taken; a value may be
     * a parameter (@name), a column of no table, as the filter builder finds parameters.
     */
    protected void readWhere(HBaseReader reader, DataRow taken) throws Exception {
        if (taken.matches("WHERE")) {
            do {
                DataRow column = reader.peekRow();
                DataRow operator = reader.peekRow();
                if (!column.isName() || operator.kind != DataRow.Kind.SYMBOL) {
                    throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a condition.", column.text));
                }
                ColumnBinding value = readBinding(reader, column.name);
                ConverterSpec term = new ComparisonSpec(new ColumnEntry(getTableInfo(), column.name, null), operator.text,
                        value.getParameter() != null ? new ColumnEntry(null, value.getParameter(), null) : new ValueExpression(value.getValue()));
                this.whereClause = (this.whereClause == null) ? term : new LogicalSpec(this.whereClause, LogicalOperator.And, term);
            } while ((taken = reader.peekRow()).matches("AND"));
        }
        if (taken.kind != DataRow.Kind.END) {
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
