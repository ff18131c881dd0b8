package PelmeDex;

public class DefaultSession extends BaseSession {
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
    public Payload createPayload() throws Exception {
        return evaluateRows();
    }

    @Override
    protected Payload postProcessResult(
        Payload payload) throws Exception {
        return payload;
    }
}
