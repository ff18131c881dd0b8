package PelmeDex;

/** The database SQL is written for: how it quotes a name (ANSI double quotes when not given). */
public class DatabaseSource {
    private final String quote;

    public DatabaseSource(String quote) {
        this.quote = quote == null ? "\"" : quote;
    }

    public String quote(String name) {
        return quote + name.replace(quote, quote + quote) + quote;
    }

    /** The columns' names, quoted, separated by commas. */
    public String formatColumns(TypedList<ColumnExpression> columns) {
        StringBuilder names = new StringBuilder();
        for (ColumnExpression column : columns) {
            names.append(names.length() == 0 ? "" : ", ").append(quote(column.getName()));
        }
        return names.toString();
    }

    /** The table's name, quoted (HBase tables have no catalog or schema). */
    public String formatTable(TableReference table) {
        return quote(table.getName());
    }
}
