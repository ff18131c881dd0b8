/*
 * SQL command whose results are marked read-only. Its payload comes straight from evaluateRows,
 * remote filters are not applied, and post-processing returns the payload unchanged.
 */
package PelmeDex;

public class DefaultSession extends SqlCommand {
    @Override
    public void applyRemoteFilters() throws Exception {
    }

    @Override
    protected QueryResult createResult(Query query,
        FilterSet filters) throws Exception {
        QueryResult result = super.createResult(query, filters);

        if (result != null) {
            result.setReadOnly(true);
        }

        return result;
    }

    @Override
    public QueryResult createPayload() throws Exception {
        return evaluateRows();
    }

    @Override
    protected QueryResult postProcessResult(
        QueryResult payload) throws Exception {
        return payload;
    }
}
