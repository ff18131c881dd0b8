package PelmeDex;

public class NamedNode extends AbstractQueryCommand
{
    private String name;

    public NamedNode(HBaseReader reader, ParserContext context) throws Exception
    {
        super(context);
        reader.nextToken();
        this.name = reader.nextToken().name;
        TableBinder.bind(this, reader);
    }

    private NamedNode(ParserContext context)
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
        NamedNode clone = new NamedNode(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    protected void copyFrom(AbstractQueryCommand original)
    {
        super.copyFrom(original);
        this.name = ((NamedNode)original).name;
    }
}
