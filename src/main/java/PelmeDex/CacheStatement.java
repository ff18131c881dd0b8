/*
 * Parse-time statement that consumes two tokens, keeps the second one's name, and then hands the
 * reader to TableBinder.bind; run does nothing, and clone builds an instance through the private
 * constructor and copies state with copyFrom.
 */
package PelmeDex;

public class CacheStatement extends AbstractQueryCommand
{
    private String name;

    public CacheStatement(HBaseReader reader, ParserContext context) throws Exception
    {
        super(context);
        reader.nextToken();
        this.name = reader.nextToken().name;
        TableBinder.bind(this, reader);
    }

    private CacheStatement(ParserContext context)
    {
        super(context);
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception
    {
    }

    public String getName()
    {
        return name;
    }

    @Override
    public Object clone()
    {
        // The context is null here; copyFrom then supplies the name and the inherited state.
        CacheStatement clone = new CacheStatement(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    protected void copyFrom(AbstractQueryCommand original)
    {
        super.copyFrom(original);
        this.name = ((CacheStatement)original).name;
    }
}
