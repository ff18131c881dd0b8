package PelmeDex;

public class UseStatement extends AbstractQueryCommand
{
	private String databaseName;
	
	public UseStatement(HBaseReader reader, StatementParams params)
		throws Exception
	{
		super(params);
		
		reader.expect("USE");
		HintParser.parse(this, reader);
		
		this.databaseName = reader.nextToken().text;
		
		if (!reader.isAtEnd() || this.databaseName == null)
			throw reader.syntaxError(Messages.format("Syntax error near [{0}]", Integer.valueOf(reader.getPosition())));
	}
	
	private UseStatement(StatementParams params)
	{
		super(params);
	}
	
	@Override
	public void run(QueryContext context)
		throws Exception
	{
	}
	
	public String getDatabaseName()
	{
		return this.databaseName;
	}
	
	@Override
	public Object clone()
	{
		UseStatement clon = new UseStatement(null);
		clon.copyFrom(this);
		
		return clon;
	}
	
	@Override
	protected void copyFrom(AbstractQueryCommand model)
	{
		super.copyFrom(model);
		
		this.databaseName = ((UseStatement)model).databaseName;
	}		
}
