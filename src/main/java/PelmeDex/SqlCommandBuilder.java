package PelmeDex;

import java.text.MessageFormat;

/** Makes the executor of a statement written as SQL text that writes rows: INSERT, UPDATE or DELETE. */
public class SqlCommandBuilder {

    /** The executor of the statement; mode 1 when it runs nested in another one. */
    public SqlCommand create(ConnectionContext connection, int mode, String sql) throws Exception {
        HBaseReader reader = new HBaseReader(sql);
        Token keyword = reader.getFirstToken();
        SqlCommand executor = new ModifyExecutor();
        AbstractQueryCommand statement;
        if (keyword != null && keyword.matches("INSERT")) {
            statement = new InsertStatement(reader, null);
            executor = new InsertExecutor();
        } else if (keyword != null && keyword.matches("UPDATE")) {
            statement = new UpdateStatement(reader, null);
        } else if (keyword != null && keyword.matches("DELETE")) {
            statement = new DeleteStatement(reader, null);
        } else {
            throw new ParseError(MessageFormat.format("Syntax error near [{0}]. Expected [INSERT], [UPDATE] or [DELETE].", keyword == null ? null : keyword.text));
        }
        executor.setConnection(connection);
        executor.setCommand(new Query(sql, statement));
        executor.setMode(mode);
        return executor;
    }
}
