package PelmeDex;

/** A SQL statement handed to an operation or an executor to run: its text, and the statement read from it. */
public class Query {
    private final String sqlText;
    private final AbstractQueryCommand command;

    public Query(AbstractQueryCommand command) {
        this(null, command);
    }

    public Query(String sqlText, AbstractQueryCommand command) {
        this.sqlText = sqlText;
        this.command = command;
    }

    /** The statement of the SQL text, run as it is written (on the local store). */
    public static Query parse(String sqlText) {
        return new Query(sqlText, null);
    }

    public AbstractQueryCommand getCommand() {
        return command;
    }

    /** The SQL text; the statement written out when there is no text. */
    public String getSqlText() {
        return sqlText != null ? sqlText : String.valueOf(command);
    }

    /** The SELECT statement; null when the statement is not one. */
    public SelectStatement getSelect() {
        return (command instanceof SelectStatement) ? (SelectStatement) command : null;
    }

    /** The statements joined by a set operation (UNION); null when the statement is not one. */
    public CompositeStatement getUnion() {
        return (command instanceof CompositeStatement) ? (CompositeStatement) command : null;
    }

    public UseStatement getUseStatement() {
        return (command instanceof UseStatement) ? (UseStatement) command : null;
    }

    /** The table the statement reads or writes. */
    public TableReference getTarget() {
        return command.getTableInfo();
    }

    /** The kind of a statement that writes rows; null for any other statement. */
    public OperationType getOperationType() {
        return (command instanceof InsertStatement) ? ((InsertStatement) command).getOperationType() : null;
    }

    /** The INSERT statement; null when the statement is not one. */
    public InsertStatement getInsertValues() {
        return (getOperationType() == OperationType.INSERT) ? (InsertStatement) command : null;
    }

    public UpsertStatement getUpsertValues() {
        return (getOperationType() == OperationType.UPSERT) ? (UpsertStatement) command : null;
    }

    public UpdateStatement getUpdateValues() {
        return (getOperationType() == OperationType.UPDATE) ? (UpdateStatement) command : null;
    }

    public DeleteStatement getDeleteValues() {
        return (getOperationType() == OperationType.DELETE) ? (DeleteStatement) command : null;
    }
}
