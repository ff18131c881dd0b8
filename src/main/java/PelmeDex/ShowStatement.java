package PelmeDex;

/** SHOW TABLES [LIKE 'pattern']: its table is the pattern of the tables' names (% for all). */
public class ShowStatement extends AbstractQueryCommand {

    public ShowStatement(HBaseReader reader, ParserContext context) throws Exception {
        super(context);
        reader.openQuery("SHOW");
        reader.openQuery("TABLES");
        String pattern = "%";
        if (reader.hasNextRow()) {
            reader.openQuery("LIKE");
            pattern = reader.peekRow().text;
        }
        if (reader.hasNextRow()) {
            throw reader.getError("Syntax error near [" + reader.peekRow().text + "]");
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
