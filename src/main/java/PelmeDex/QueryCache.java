package PelmeDex;

import java.util.Hashtable;

/**
 * The results of SELECT statements a connection keeps when AutoCache is on, by statement text,
 * for CacheTolerance seconds (600 by default): a SELECT run again in that time reads the kept rows.
 */
public class QueryCache {
    private final ConnectionContext connection;
    private final Hashtable<String, QueryResult> results = new Hashtable<String, QueryResult>();
    private final Hashtable<String, Long> times = new Hashtable<String, Long>();

    public QueryCache(ConnectionContext connection) {
        this.connection = connection;
    }

    /** Keeps the result of the statement on the table, when AutoCache is on. */
    public void store(TableInfo table, Query query, QueryResult result) {
        if (connection.getBooleanProperty("AutoCache", false) && table != null) {
            results.put(query.getSqlText(), result);
            times.put(query.getSqlText(), System.currentTimeMillis());
        }
    }

    /** The rows kept for the statement, read from the first; null when none are kept or they are too old. */
    public QueryResult lookup(Query query) {
        String key = query.getSqlText();
        Long time = times.get(key);
        int tolerance = connection.getIntProperty("CacheTolerance", 600);
        if (time == null || !connection.getBooleanProperty("AutoCache", false) || System.currentTimeMillis() - time > tolerance * 1000L) {
            return null;
        }
        QueryResult kept = results.get(key);
        return new QueryResult(kept.getColumns(), kept.getRows(), kept.getAffectedRows());
    }
}
