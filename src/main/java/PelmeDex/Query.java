package PelmeDex;

/** A SQL statement handed to an operation to run. */
public class Query {
    private final AbstractQueryCommand command;

    public Query(AbstractQueryCommand command) {
        this.command = command;
    }

    public AbstractQueryCommand getCommand() {
        return command;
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
