package PelmeDex;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Tables of the local store. */
final class TableUtil {

    /** Whether the local store the runner runs on has the table. */
    public static boolean exists(StatementRunner runner, TableReference table) throws HBaseException {
        try (ResultSet tables = runner.getStore().getMetaData().getTables(null, null, table.getName(), null)) {
            return tables.next();
        } catch (SQLException e) {
            throw Errors.wrap(e);
        }
    }
}
