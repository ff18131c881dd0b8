package PelmeDex;

class ShowTablesExecutor extends SqlCommand
{
    @Override
    protected void prepare()
        throws Exception
    {
    }

    @Override
    protected ResultReader processResult(ResultReader result)
        throws Exception
    {
        return result;
    }

    @Override
    public ResultReader execute()
        throws Exception
    {
        String pattern = command.getTarget().getName();
        
        if (!StringUtil.isEmpty(pattern)) {
            connection.getTableCache().refresh(pattern,false);
        }

        return new ResultBuilder(this.connection,null).setAffectedRows(0).build();
    }

}
