package PelmeDex;

/**
 * A connector to a JDBC driver.
 */
public abstract class JdbcConnector {
    protected final ConnectorConfig config;

    public JdbcConnector(ConnectorConfig config) {
        this.config = config;
    }

    public abstract String getDriverName();

    public DriverInfo getDriverInfo() {
        DriverInfo info = new DriverInfo();
        info.name = getDriverName();
        return info;
    }
}
