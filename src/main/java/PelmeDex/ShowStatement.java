package PelmeDex;

/** SHOW TABLES [LIKE 'pattern']: its table is the pattern of the tables' names (% for all). */
public class ShowStatement extends AbstractQueryCommand {

    public ShowStatement(HBaseReader reader, ParserContext context) throws Exception {
        super(context);
        reader.expect("SHOW");
        reader.expect("TABLES");
        String pattern = "%";
        if (reader.hasNextToken()) {
            reader.expect("LIKE");
            pattern = reader.nextToken().text;
        }
        if (reader.hasNextToken()) {
            throw reader.getError("Syntax error near [" + reader.nextToken().text + "]");
        }
        TableBinder.bind(this, new TableReference(null, null, pattern, null));
    }

    private ShowStatement(ParserContext context) {
        super(context);
    }

    @Override
    public void run(QueryVisitor visitor) throws Exception {
    }

    @Override
    public Object clone() {
        ShowStatement clone = new ShowStatement(null);
        clone.copyFrom(this);
        return clone;
    }
}
