package PelmeDex;

class ShowTablesExecutor extends BaseExecutor
{
    @Override
    protected void initialize()
        throws Exception
    {
    }

    @Override
    protected ResultSet passThrough(ResultSet result)
        throws Exception
    {
        return result;
    }

    @Override
    public ResultSet executeStatement()
        throws Exception
    {
        String pattern = statement.getTarget().getPattern();
        
        if (!StringUtil.isEmpty(pattern)) {
            TableCache.refresh(pattern,false);
        }

        return new ResultBuilder(this.connection,null).setCount(0).build();
    }

}
