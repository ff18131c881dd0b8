package PelmeDex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Base of the SQL-side HBase operations. The engine hands them, as properties, the statement
 * ("query"), its parameter values ("parameters"), the SQL connection with the tables' metadata
 * ("metadata") and whom to tell of conditions HBase cannot filter ("filterlistener").
 */
public abstract class AbstractQuery implements Operation {
    protected ExecutionContext executionContext;
    /** A copy of the input item (the operation's inputs and the connection's settings), the input of the operations it calls. */
    protected RequestContext requestContext;
    /** The connection's log. */
    protected LogWriter logger;
    protected Query query;
    protected ParameterList keyColumns;
    protected ConnectionContext metadata;
    /** Turns the statement's WHERE clause into HBase filters and row keys. */
    protected ApacheHBaseFilterBuilder resolver;

    protected void initConnection(ExecutionContext context) throws HBaseException {
        executionContext = context;
        requestContext = context.createItem();
        copyItem(context.getInput(), requestContext);
        logger = ((ConnectionSettings) context.getProperty("connection")).getLogWriter();
        query = (Query) context.getProperty("query");
        keyColumns = (ParameterList) context.getProperty("parameters");
        metadata = (ConnectionContext) context.getProperty("metadata");
        resolver = new ApacheHBaseFilterBuilder();
        resolver.setConnectionProvider(metadata);
        resolver.setFilterListener((FilterListener) context.getProperty("filterlistener"));
    }

    /** Passes a row that a called operation pushed on to this operation's caller. */
    protected void pushRow(RequestContext row) throws HBaseException {
        copyItem(row, executionContext.getSecondary());
        executionContext.pushResults();
    }

    protected static void copyItem(RequestContext source, RequestContext target) throws HBaseException {
        target.setOrdered(source.isOrdered());
        target.copyFrom(source);
    }

    /** The value as text for a column of the SQL type (a decimal with the column's scale); null for NULL. */
    public static String toSqlValue(int sqlType, Value value, int scale, ConnectionContext connection) throws HBaseException {
        if (value == null || value.isNull()) return null;
        if ((sqlType != Types.DECIMAL && sqlType != Types.NUMERIC) || scale <= 0) return value.getString(null);
        try {
            return value.getDecimal(BigDecimal.ZERO).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            throw Errors.wrap(e);
        }
    }
}
