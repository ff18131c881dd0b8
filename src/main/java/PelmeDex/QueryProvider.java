package PelmeDex;

/** Where an executor's SELECT gets its rows: prepares the statement and runs it. Providers may form a chain. */
public interface QueryProvider {

    /** The provider after this one in the chain; null for the last. */
    QueryProvider getNext();

    PreparedQuery prepare(EvaluationContext context) throws Exception;

    QueryResult execute(PreparedQuery query, ParameterList parameters, int maxRows) throws Exception;
}
