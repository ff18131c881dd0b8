/*
 * Parses a USE statement made of the keyword, optional hints, and then exactly one database-name
 * token. run does nothing, and the parsed name is exposed through getDatabaseName.
 */
package PelmeDex;

public class UseStatement extends AbstractQueryCommand
{
	private String databaseName;
	
	public UseStatement(HBaseReader reader, ParserContext params)
		throws Exception
	{
		super(params);
		
		reader.expect("USE");
		HintParser.parse(this, reader);
		
		this.databaseName = reader.nextToken().text;
		
		// Extra tokens after the name, or a token with null text, raise a syntax error that
		// carries the reader position.
		if (reader.hasNextToken() || this.databaseName == null)
			throw reader.getError(java.text.MessageFormat.format("Syntax error near [{0}]", Integer.valueOf(reader.getPosition())));
	}
	
	private UseStatement(ParserContext params)
	{
		super(params);
	}
	
	@Override
	public void run(QueryVisitor visitor)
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
		// Uses the private constructor, which skips parsing; copyFrom then fills in the base
		// fields and the database name.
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
