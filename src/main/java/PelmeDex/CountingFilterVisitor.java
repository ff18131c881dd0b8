package PelmeDex;

class CountingFilterVisitor extends QueryVisitor
{
	private int flaggedCount;
	
	public CountingFilterVisitor(QueryVisitor target, boolean subqueries, boolean columns)
	{
		super(target, subqueries, columns);
	}

	@Override
	protected boolean visitStatement(AbstractQueryCommand command) 
		throws Exception 
	{
		// The count is reset for every statement; statements that are not SELECTs keep zero, so
		// visitColumn leaves their flags alone.
		this.flaggedCount = 0;
		
		if(command instanceof SelectStatement)
		{
			for (ColumnExpression col : ((SelectStatement)command).getColumns())
			{
				if (col.flagged)
					flaggedCount++;
			}
		}
		
		return super.visitStatement(command);
	}

	/**
     * Clears the flag of the column when more than one column of the statement is flagged.
     *
     * @param column
     *            column to visit
     * @return the column visited
     * @throws Exception
     *             if error occurs
     */
    @Override
    protected ColumnExpression visitColumn (ColumnExpression column) 
    	throws Exception 
    {
        // A single flagged column keeps its flag; two or more flagged columns all lose it.
        if (column.flagged && this.flaggedCount > 1)
        	column.flagged = false;
        
        return super.visitColumn(column);
    }
}
