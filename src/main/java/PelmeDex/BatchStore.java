package PelmeDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A batch's use of the connection's local store (MetadataStore): the rows staged for a table in its
 * bulk table (BulkTableNames) until one INSERT ... SELECT writes them, and the batch's results
 * (RESULTS: LastResultInfo, which the write records). close drops the bulk tables the batch made.
 */
public class BatchStore {
    public static final String RESULTS = "LastResultInfo";
    private final MetadataStore store;
    private final List<String> created = new ArrayList<String>();

    public BatchStore(MetadataStore store) {
        this.store = store;
    }

    /** Makes the table's bulk table anew, of the columns (their names). */
    public void createTable(TableReference table, ColumnInfo[] columns) throws HBaseException {
        String name = BulkTableNames.bulkTableOf(table).getName();
        ColumnInfo[] bulk = new ColumnInfo[columns.length];
        for (int i = 0; i < columns.length; i++) {
            bulk[i] = new ColumnInfo(name, columns[i].getName(), Types.VARCHAR, 0, null);
        }
        store.removeTable(name);
        store.createTable(bulk);
        created.add(name);
    }

    /** Stages the row (its values named by the bulk table's columns). */
    public void addRows(TableReference table, RequestContext row) throws HBaseException {
        store.storeRow(BulkTableNames.bulkTableOf(table).getName(), row);
    }

    /** Removes the rows staged for the table. */
    public void clear(TableReference table) throws HBaseException {
        release(BulkTableNames.bulkTableOf(table).getName());
    }

    /** The rows staged for the table were written: removes them. */
    public void release(TableReference table) throws HBaseException {
        clear(table);
    }

    /** The rows of the store's table were read: removes them. */
    public void release(String tableName) throws HBaseException {
        if (store.hasTable(tableName)) {
            store.deleteRows(tableName);
        }
    }

    /** The rows of the store's table. */
    public ResultReader getResults(String tableName) throws HBaseException {
        return store.readTable(tableName);
    }

    /** Drops the bulk tables the batch made. */
    public void close() throws HBaseException {
        for (String name : created) {
            store.removeTable(name);
        }
        created.clear();
    }
}
