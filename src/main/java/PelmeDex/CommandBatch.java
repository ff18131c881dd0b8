package PelmeDex;

import java.util.ArrayList;
import java.util.List;

/**
 * Statements (SQL text) queued to run one after another, each with its parameters, as a JDBC batch
 * runs them: add keeps a copy of the parameters, execute runs the queue and empties it.
 */
public class CommandBatch {
    private final ConnectionContext connection;
    private final List<Query> statements = new ArrayList<Query>();
    private final List<ParameterList> parameters = new ArrayList<ParameterList>();
    private Exception[] errors = new Exception[0];

    public CommandBatch(ConnectionContext connection) {
        this.connection = connection;
    }

    /** Queues the statement with a copy of its parameters; the owner is the caller's and is not used. */
    public void add(Object owner, Query statement, ParameterList parameters) {
        ParameterList copy = new ParameterList(parameters.size());
        copy.addAll(parameters);
        this.statements.add(statement);
        this.parameters.add(copy);
    }

    /** Runs the queued statements and empties the queue: the rows each affected (0 for one that failed: getError). */
    public int[] execute() {
        int[] counts = new int[statements.size()];
        errors = new Exception[counts.length];
        for (int i = 0; i < counts.length; i++) {
            try {
                counts[i] = new SqlCommandBuilder().create(connection, 1, statements.get(i).getSqlText()).execute(parameters.get(i)).getAffectedRows();
            } catch (Exception e) {
                errors[i] = e;
            }
        }
        clear();
        return counts;
    }

    /** The error of the statement of the last run; null when it succeeded. */
    public Exception getError(int index) {
        return errors[index];
    }

    public void clear() {
        statements.clear();
        parameters.clear();
    }
}
