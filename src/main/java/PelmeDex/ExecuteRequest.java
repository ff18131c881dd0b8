package PelmeDex;

/** A statement to run on the local store, with whether the keys it generates are to be returned (java.sql.Statement.RETURN_GENERATED_KEYS, 1). */
public class ExecuteRequest {
    private final Query query;
    private final int generatedKeys;

    public ExecuteRequest(Query query, int generatedKeys) {
        this.query = query;
        this.generatedKeys = generatedKeys;
    }

    public Query getQuery() {
        return query;
    }

    public int getGeneratedKeys() {
        return generatedKeys;
    }
}
