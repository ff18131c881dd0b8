package PelmeDex;

import java.text.MessageFormat;

/** INSERT INTO table [(column, ...)] VALUES (value, ...): the table, its columns and the values bound to them. */
public class InsertStatement extends AbstractQueryCommand {
    protected String commandName = "INSERT";
    /** For a batch, the table of the local store that holds the rows to write. */
    private TableInfo tableDefinition;

    public InsertStatement(ParserContext context) {
        super(context);
    }

    public InsertStatement(HBaseReader reader, ParserContext context) throws Exception {
        super(context);
        reader.peekRow();
        reader.openQuery("INTO");
        reader.peekRow();
        TableBinder.bind(this, reader);
        if (reader.nextRow().matches("(")) {
            do {
                reader.peekRow();
                DataRow column = reader.peekRow();
                if (!column.isName()) {
                    throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a column name.", column.text));
                }
                this.columnNames.add(column.name);
            } while (reader.nextRow().matches(","));
            reader.openQuery(")");
        }
        reader.openQuery("VALUES");
        reader.openQuery("(");
        do {
            Value value = readValue(reader);
            String column = (this.columnValues.size() < this.columnNames.size()) ? this.columnNames.get(this.columnValues.size()) : null;
            this.columnValues.add(new ColumnBinding(column, value));
        } while (reader.peekRow().matches(","));
        DataRow last = reader.currentRow();
        if (!last.matches(")") || reader.hasNextRow()) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]", last.text));
        }
        if (this.columnNames.size() > 0 && this.columnNames.size() != this.columnValues.size()) {
            throw reader.getError(MessageFormat.format("The number of values ({0}) does not match the number of columns ({1}).",
                    this.columnValues.size(), this.columnNames.size()));
        }
    }

    private static Value readValue(HBaseReader reader) throws Exception {
        DataRow token = reader.peekRow();
        String sign = "";
        if (token.matches("-") || token.matches("+")) {
            sign = token.matches("-") ? "-" : "";
            token = reader.peekRow();
        }
        if (token.kind == DataRow.Kind.NUMBER) {
            return new Value(ValueKind.NUMBER, sign + token.text);
        } else if (sign.isEmpty() && token.kind == DataRow.Kind.STRING) {
            return new Value(ValueKind.STRING, token.text);
        } else if (sign.isEmpty() && token.matches("NULL")) {
            return Value.nullValue();
        } else if (sign.isEmpty() && (token.matches("TRUE") || token.matches("FALSE"))) {
            return token.matches("TRUE") ? Value.trueValue() : Value.falseValue();
        }
        throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a value.", token.text));
    }

    /** The columns with the values bound to them. */
    @Override
    public TypedList<ColumnExpression> createEntries() {
        TypedList<ColumnExpression> entries = new TypedList<ColumnExpression>();
        for (ColumnBinding binding : this.columnValues) {
            entries.add(new ColumnEntry(binding.getName(), binding));
        }
        return entries;
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(null);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    protected void copyFrom(AbstractQueryCommand command) {
        super.copyFrom(command);
        this.commandName = ((InsertStatement) command).commandName;
        this.tableDefinition = ((InsertStatement) command).tableDefinition;
    }

    public OperationType getOperationType() {
        return OperationType.valueOf(this.commandName);
    }

    public TableInfo getTableDefinition() {
        return this.tableDefinition;
    }

    /** Makes the statement a batch writing the rows of the local store's table. */
    public void setTableDefinition(TableInfo tableDefinition) {
        this.tableDefinition = tableDefinition;
    }

    @Override
    public boolean isBatch() {
        return this.tableDefinition != null;
    }
}
