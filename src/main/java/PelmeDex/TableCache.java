package PelmeDex;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** The tables of a connection that SHOW TABLES found: the HBase tables ListTablesCommand lists. */
public class TableCache {
    private final ConnectionContext connection;
    private final TreeSet<String> tables = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    /** Whether the tables are all of the connection's: listed with the pattern %. */
    private boolean complete;

    public TableCache(ConnectionContext connection) {
        this.connection = connection;
    }

    /**
     * Lists the tables again and keeps those whose names match the LIKE pattern in place of the
     * ones kept before; unless keepColumns, their columns are discovered again when next needed.
     */
    public synchronized void refresh(String pattern, boolean keepColumns) throws HBaseException {
        List<String> listed = new ArrayList<String>();
        connection.execute(new ListTablesCommand(), row -> listed.add(row.getValue("name")), new Object[0]);
        tables.removeIf(name -> QueryUtils.like(name, pattern, false));
        complete |= "%".equals(pattern);
        for (String name : listed) {
            if (QueryUtils.like(name, pattern, false)) {
                tables.add(name);
                if (!keepColumns) connection.releaseTable(null, null, name);
            }
        }
    }

    public synchronized List<String> getTables() {
        return new ArrayList<String>(tables);
    }

    /** All the tables; listed first unless they have been. */
    public synchronized List<String> load() throws HBaseException {
        if (!complete) {
            refresh("%", true);
        }
        return getTables();
    }
}
