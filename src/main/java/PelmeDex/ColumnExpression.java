package PelmeDex;

/**
 * An entry of a statement's column list: a column or an expression (its source),
 * with the table it belongs to and its alias.
 */
public class ColumnExpression extends ConverterSpec {
    /** A mark the visitors set and clear. */
    public boolean flagged;
    private final TableReference table;
    private final String name;
    private final String alias;
    private final ConverterSpec source;

    public ColumnExpression(TableReference table, String name, String alias, ConverterSpec source) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.source = source;
    }

    public TableReference getTable() {
        return this.table;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    /** The expression the column takes its value from, or null for a plain column. */
    public ConverterSpec getSource() {
        return this.source;
    }

    /** Whether the column belongs to the table of that name or alias. */
    public boolean matches(String table) {
        return this.table != null && (StringUtil.equalsIgnoreCase(table, this.table.getName())
                || StringUtil.equalsIgnoreCase(table, this.table.getAlias()));
    }

    @Override
    public boolean canEvaluate() {
        return this.source != null && this.source.canEvaluate();
    }

    @Override
    public Value getValue() {
        return (this.source == null) ? Value.nullValue() : this.source.getValue();
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
        visitor.visitColumn(this);
        if (this.source != null) {
            this.source.run(visitor);
        }
    }
}
