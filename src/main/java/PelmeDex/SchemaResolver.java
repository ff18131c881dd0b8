package PelmeDex;

/** Resolves the table a statement reads: its metadata, as the executor running the statement loads it. */
public class SchemaResolver {
    private final Query statement;
    private final QueryCommand command;

    private SchemaResolver(Query statement, QueryCommand command) {
        this.statement = statement;
        this.command = command;
    }

    public static SchemaResolver create(Query statement, QueryCommand command) {
        return new SchemaResolver(statement, command);
    }

    /** The metadata of the statement's table. */
    public TableInfo resolve() throws Exception {
        SelectStatement select = statement.getSelect();
        TableReference table = select.getFirstColumn();
        return command.loadTables(table.getCatalog(), table.getSchema(), table.getName(), select.getWhereColumns()).get(table.getName().toLowerCase());
    }
}
