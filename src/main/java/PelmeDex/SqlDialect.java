package PelmeDex;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The SQL dialect of a driver: its name, the statements it allows, its data types and its optional features.
 */
public abstract class SqlDialect {
    protected Connection connection;
    protected ConfigFlags settings;

    public SqlDialect(DialectContext context) {
        this.connection = context == null ? null : context.getConnection();
    }

    /**
     * Returns the configured dialect whose driver check accepts the name (a driver class or dialect name), or null.
     */
    public static SqlDialect forName(String name) throws Exception {
        return forName(name, null);
    }

    public static SqlDialect forName(String name, DialectContext context) throws Exception {
        SqlDialect dialect = null;
        if (CsvDialect.isCsvDriver(name)) dialect = new CsvDialect(context);
        else if (CdsDialect.isCdsDriver(name)) dialect = new CdsDialect(context);
        else if (DynamicsCrmDialect.isDynamicsCrmDriver(name)) dialect = new DynamicsCrmDialect(context);
        if (dialect != null) dialect.configure(false);
        return dialect;
    }

    public abstract String getDialectName();

    /**
     * Sets up the dialect's features.
     * @param cacheDialect True if the dialect is being retrieved from the cache
     */
    protected void configure(boolean cacheDialect) throws Exception {
        settings = createSettings();
    }

    protected ConfigFlags createSettings() {
        return new ConfigFlags();
    }

    public DialectCapabilities getCapabilities() {
        return new DialectCapabilities();
    }

    /**
     * Returns the data types (DataTypeInfo) that the connection reports.
     */
    protected Vector getDataTypes() throws SQLException {
        Vector types = new Vector();
        if (connection == null) return types;
        try (ResultSet rs = connection.getMetaData().getTypeInfo()) {
            while (rs.next()) {
                DataTypeInfo type = new DataTypeInfo();
                type.typeName = rs.getString("TYPE_NAME");
                type.sqlType = rs.getInt("DATA_TYPE");
                type.precision = rs.getInt("PRECISION");
                type.createParams = rs.getString("CREATE_PARAMS");
                type.localTypeName = rs.getString("LOCAL_TYPE_NAME");
                type.fixedSize = rs.getBoolean("FIXED_PREC_SCALE");
                types.add(type);
            }
        }
        return types;
    }
}
