package PelmeDex;

import java.text.MessageFormat;

/**
 * INSERT INTO table [(column, ...)] VALUES (value, ...): the table, its columns and the values bound to
 * them (a value may be a parameter, @name); or INSERT INTO table [(column, ...)] SELECT ..., the rows of
 * the SELECT.
 */
public class InsertStatement extends AbstractQueryCommand {
    protected String commandName = "INSERT";
    /** For a batch, the table of the local store that holds the rows to write. */
    private TableInfo tableDefinition;
    /** The SELECT the rows come from; null for VALUES. */
    private SelectStatement source;

    public InsertStatement(ParserContext context) {
        super(context);
    }

    public InsertStatement(HBaseReader reader, ParserContext context) throws Exception {
        super(context);
        reader.nextToken();
        reader.expect("INTO");
        reader.nextToken();
        TableBinder.bind(this, reader);
        if (reader.peekToken().matches("(")) {
            do {
                reader.nextToken();
                Token column = reader.nextToken();
                if (!column.isName()) {
                    throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a column name.", column.text));
                }
                this.columnNames.add(column.name);
            } while (reader.peekToken().matches(","));
            reader.expect(")");
        }
        if (reader.peekToken().matches("SELECT")) {
            this.source = SelectReader.readSelect(reader, context);
            SelectReader.readEnd(reader);
            return;
        }
        reader.expect("VALUES");
        reader.expect("(");
        do {
            String column = (this.columnValues.size() < this.columnNames.size()) ? this.columnNames.get(this.columnValues.size()) : null;
            this.columnValues.add(readBinding(reader, column));
        } while (reader.nextToken().matches(","));
        Token last = reader.currentToken();
        if (!last.matches(")") || reader.hasNextToken()) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]", last.text));
        }
        if (this.columnNames.size() > 0 && this.columnNames.size() != this.columnValues.size()) {
            throw reader.getError(MessageFormat.format("The number of values ({0}) does not match the number of columns ({1}).",
                    this.columnValues.size(), this.columnNames.size()));
        }
    }

    /** The value bound to the column: a literal, or a parameter (@name), bound when the statement runs. */
    protected static ColumnBinding readBinding(HBaseReader reader, String column) throws Exception {
        if (reader.peekToken().kind == Token.Kind.PARAMETER) {
            return new ColumnBinding(column, Value.nullValue(), reader.nextToken().text);
        }
        return new ColumnBinding(column, readValue(reader));
    }

    private static Value readValue(HBaseReader reader) throws Exception {
        ConverterSpec value = SelectReader.readValue(reader);
        if (!(value instanceof ValueExpression)) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a value.", reader.currentToken().text));
        }
        return value.getValue();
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
        this.source = ((InsertStatement) command).source;
    }

    /** The statement the rows come from: the SELECT, or for VALUES the statement itself. */
    public AbstractQueryCommand getSource() {
        return (this.source != null) ? this.source : this;
    }

    /** The columns the statement names, as columns of its table. */
    public TypedList<ColumnExpression> getColumns() {
        TypedList<ColumnExpression> columns = new TypedList<ColumnExpression>();
        for (String name : this.columnNames) {
            columns.add(new ColumnEntry(getTableInfo(), name, null));
        }
        return columns;
    }

    /** Names the columns, and binds the values to them in order. */
    public void setColumns(TypedList<ColumnExpression> columns) {
        this.columnNames.clear();
        for (int i = 0; i < columns.size(); i++) {
            String name = columns.get(i).getName();
            this.columnNames.add(name);
            if (i < this.columnValues.size()) {
                ColumnBinding binding = this.columnValues.get(i);
                this.columnValues.set(i, new ColumnBinding(name, binding.getValue(), binding.getParameter()));
            }
        }
    }

    /** A copy of the statement with its parameters' values bound (a parameter @name is given as @name or name). */
    public InsertStatement bind(ParameterList parameters) {
        InsertStatement bound = (InsertStatement) clone();
        for (int i = 0; i < bound.columnValues.size(); i++) {
            ColumnBinding binding = bound.columnValues.get(i);
            Value value = (binding.getParameter() == null) ? null : QueryUtils.parameterValue(parameters, binding.getParameter());
            if (value != null) {
                bound.columnValues.set(i, new ColumnBinding(binding.getName(), value));
            }
        }
        return bound;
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
