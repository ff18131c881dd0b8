package PelmeDex;

/** The join that follows a table: the table joined to it. */
public class JoinClause {
    private final TableReference table;

    public JoinClause(TableReference table) {
        this.table = table;
    }

    public TableReference getTable() {
        return this.table;
    }
}
