package PelmeDex;

import java.text.MessageFormat;

/** Binds the table a statement names to the statement. */
final class TableBinder {

    private TableBinder() {
    }

    /** The token just read names the statement's table. */
    static void bind(AbstractQueryCommand command, HBaseReader reader) throws Exception {
        Token token = reader.currentToken();
        if (token == null || !token.isName()) {
            throw reader.getError(MessageFormat.format("Syntax error near [{0}]. Expected a table name.", token == null ? null : token.text));
        }
        bind(command, new TableReference(null, null, token.name, null));
    }

    static void bind(AbstractQueryCommand command, TableReference table) {
        command.setTableName(table.getName());
        command.setTableInfo(table);
    }
}
