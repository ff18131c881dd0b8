package PelmeDex;

/** The join that follows a table: the table joined to it (INNER JOIN table ON condition). */
public class JoinClause {
    private final TableReference table;
    private final ConverterSpec condition;

    public JoinClause(TableReference table, ConverterSpec condition) {
        this.table = table;
        this.condition = condition;
    }

    public TableReference getTable() {
        return this.table;
    }

    /** The ON condition a pair of rows must meet. */
    public ConverterSpec getCondition() {
        return this.condition;
    }
}
