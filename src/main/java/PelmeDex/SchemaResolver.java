package PelmeDex;

import java.util.ArrayList;
import java.util.List;

/** Resolves the tables a statement reads: their metadata, as the executor running the statement loads it. */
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

    /** The metadata of the statement's table, with the columns of the tables joined to it. */
    public TableInfo resolve() throws Exception {
        SelectStatement select = statement.getSelect();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        for (TableReference table = select.getFirstTable(); table != null; table = table.hasJoin() ? table.getJoin().getTable() : null) {
            TableInfo info = command.loadTables(table.getCatalog(), table.getSchema(), table.getName(), select.getWhereColumns()).get(table.getName().toLowerCase());
            for (String name : info.getColumnNameList()) {
                columns.add(info.getColumn(name));
            }
        }
        return new TableInfo(columns.toArray(new ColumnInfo[0]));
    }
}
