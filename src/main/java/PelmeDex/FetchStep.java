package PelmeDex;

class FetchStep extends SqlCommand
{
    @Override
    protected void prepare() throws Exception
    {
    }

    @Override
    protected ResultReader processResult(ResultReader p_inputRow) throws Exception
    {
        return p_inputRow;
    }

    @Override
    public ResultReader execute() throws Exception
    {
        preparedQuery = prepare(getProvider(), new EvaluationContext(query, parameters));
        return getProvider().execute(preparedQuery, parameters, getMaxRows());
    }
}
