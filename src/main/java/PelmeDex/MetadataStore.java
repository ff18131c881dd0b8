package PelmeDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The connection's local store: tables of rows kept in memory, such as the rows a batch
 * statement writes and LastResultInfo, the row keys the last statement affected.
 */
public class MetadataStore {
    private final Map<String, TableInfo> tables = new HashMap<String, TableInfo>();
    private final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();

    /** Creates the table of the columns (named by their table name). */
    public synchronized void createTable(ColumnInfo[] columns) throws HBaseException {
        TableInfo table = new TableInfo(columns);
        String name = table.getTableName().toLowerCase();
        if (tables.containsKey(name)) {
            throw new ParseError("The table [" + table.getTableName() + "] already exists.");
        }
        tables.put(name, table);
        rows.put(name, new ArrayList<String[]>());
    }

    /** Drops the table, if there is one. */
    public synchronized void removeTable(String tableName) {
        tables.remove(tableName.toLowerCase());
        rows.remove(tableName.toLowerCase());
    }

    /** Adds a row of the table: the row's values of the table's columns. */
    public synchronized void storeRow(String tableName, RequestContext row) throws HBaseException {
        TypedList<String> columns = table(tableName).getColumnNameList();
        String[] values = new String[columns.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.getValue(columns.get(i));
        }
        rows.get(tableName.toLowerCase()).add(values);
    }

    /** The table's rows, in the order they were stored. */
    public synchronized RequestContext[] loadRows(String tableName) throws HBaseException {
        TypedList<String> columns = table(tableName).getColumnNameList();
        List<String[]> stored = rows.get(tableName.toLowerCase());
        RequestContext[] result = new RequestContext[stored.size()];
        for (int r = 0; r < result.length; r++) {
            result[r] = new RssItemAdapter(new FeedItem(), true);
            for (int i = 0; i < columns.size(); i++) {
                result[r].setValue(columns.get(i), stored.get(r)[i]);
            }
        }
        return result;
    }

    private TableInfo table(String tableName) throws HBaseException {
        TableInfo table = tables.get(tableName.toLowerCase());
        if (table == null) {
            throw Errors.notFound(new ParseError("The table [" + tableName + "] does not exist."));
        }
        return table;
    }
}
