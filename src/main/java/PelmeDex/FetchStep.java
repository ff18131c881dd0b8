package PelmeDex;

class FetchStep extends BaseFetch
{
    @Override
    protected void reset() throws Exception
    {
    }

    @Override
    protected Row transform(Row p_inputRow) throws Exception
    {
        return p_inputRow;
    }

    @Override
    public Row execute() throws Exception
    {
        preparedQuery = prepare(getExecutor(), new FetchQuery(queryText, queryParameters, null, null));
        return getExecutor().fetch(preparedQuery, target, options);
    }
}
