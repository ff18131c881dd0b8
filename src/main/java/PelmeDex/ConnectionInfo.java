package PelmeDex;

/** What a connection is: the name of its SQL dialect (SqlDialect.forName). */
public class ConnectionInfo {
    private final String dialectName;

    public ConnectionInfo(String dialectName) {
        this.dialectName = dialectName;
    }

    public String getDialectName() {
        return dialectName;
    }
}
