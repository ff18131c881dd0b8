package PelmeDex;

/** A statement to plan, with the most rows it is to give (-1 for all). */
public class QueryPlan {
    private final Query statement;
    private final int maxRows;

    public QueryPlan(Query statement, int maxRows) {
        this.statement = statement;
        this.maxRows = maxRows;
    }

    public Query getStatement() {
        return statement;
    }

    public int getMaxRows() {
        return maxRows;
    }
}
