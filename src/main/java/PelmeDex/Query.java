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
}
