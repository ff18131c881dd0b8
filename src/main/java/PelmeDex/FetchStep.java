/*
 * SqlCommand whose prepare hook and result processing do nothing; execute prepares the query
 * against the provider and runs it with the parameters and row limit.
 */
package PelmeDex;

class FetchStep extends SqlCommand
{
    @Override
    protected void prepare() throws Exception
    {
    }

    @Override
    protected ResultReader processResult(ResultReader result) throws Exception
    {
        return result;
    }

    @Override
    public ResultReader execute() throws Exception
    {
        preparedQuery = prepare(getProvider(), new EvaluationContext(query, parameters));
        return getProvider().execute(preparedQuery, parameters, getMaxRows());
    }
}
