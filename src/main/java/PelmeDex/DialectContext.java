package PelmeDex;

import java.sql.Connection;

/**
 * What a dialect is built with: the JDBC connection of its driver, if any.
 */
public class DialectContext {
    private final Connection connection;

    public DialectContext(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
