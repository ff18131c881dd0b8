package PelmeDex;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection's local store, its in-memory H2 database (ConnectionContext.createRunner): tables
 * of rows kept as text, such as the rows a batch statement writes and LastResultInfo, the row keys
 * the last statement affected.
 */
public class MetadataStore {
    private static final DatabaseSource NAMES = new DatabaseSource(null);
    private final ConnectionContext connection;

    public MetadataStore(ConnectionContext connection) {
        this.connection = connection;
    }

    /** Creates the table of the columns (named by their table name). */
    public synchronized void createTable(ColumnInfo[] columns) throws HBaseException {
        String name = columns[0].getTableName();
        if (hasTable(name)) {
            throw new ParseError("The table [" + name + "] already exists.");
        }
        TypedList<ColumnDefinition> definitions = new TypedList<ColumnDefinition>();
        for (ColumnInfo column : columns) {
            ColumnDefinition definition = new ColumnDefinition();
            definition.name = column.getName();
            definition.type = "VARCHAR";
            definition.nullable = true;
            definitions.add(definition);
        }
        SqlBuilder sql = SqlBuilder.create();
        sql.setTable(new TableReference(null, null, name, null));
        sql.setColumns(definitions);
        run(sql.build(), null);
    }

    /** Drops the table, if there is one. */
    public synchronized void removeTable(String tableName) throws HBaseException {
        run("DROP TABLE IF EXISTS " + NAMES.quote(tableName), null);
    }

    /** Adds a row of the table: the row's values of the table's columns. */
    public synchronized void storeRow(String tableName, RequestContext row) throws HBaseException {
        ColumnInfo[] columns = columnsOf(tableName);
        ParameterList values = new ParameterList();
        for (ColumnInfo column : columns) {
            values.add(new Parameter(column.getName(), row.getValue(column.getName())));
        }
        run("INSERT INTO " + NAMES.quote(tableName) + " VALUES (?" + ", ?".repeat(columns.length - 1) + ")", values);
    }

    /** The table's rows, in the order they were stored. */
    public synchronized RequestContext[] loadRows(String tableName) throws HBaseException {
        ResultReader rows = readTable(tableName);
        List<RequestContext> result = new ArrayList<RequestContext>();
        try {
            while (rows.next()) {
                RequestContext row = new RssItemAdapter(new AttributeItem(), true);
                for (int i = 0; i < rows.getColumnCount(); i++) {
                    row.setValue(rows.getColumns()[i].getName(), (String) rows.getValue(i));
                }
                result.add(row);
            }
        } catch (Exception e) {
            throw Errors.wrap(e);
        }
        return result.toArray(new RequestContext[0]);
    }

    /** The table's rows as a result, in the order they were stored. */
    public synchronized ResultReader readTable(String tableName) throws HBaseException {
        columnsOf(tableName);
        return run("SELECT * FROM " + NAMES.quote(tableName) + " ORDER BY _ROWID_", null);
    }

    /** Removes the table's rows. */
    public synchronized void deleteRows(String tableName) throws HBaseException {
        run("DELETE FROM " + NAMES.quote(tableName), null);
    }

    /** Creates the table copy of the rows of the table: the values of its columns under the names given, in order. */
    public synchronized void copyTable(String tableName, String[] columns, String copy, String[] names) throws HBaseException {
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            select.append(i == 0 ? "" : ", ").append(NAMES.quote(columns[i])).append(" AS ").append(NAMES.quote(names[i]));
        }
        run("CREATE TABLE " + NAMES.quote(copy) + " AS SELECT " + select + " FROM " + NAMES.quote(tableName) + " ORDER BY _ROWID_", null);
    }

    public synchronized boolean hasTable(String tableName) throws HBaseException {
        try {
            return TableUtil.exists(connection.createRunner(false), new TableReference(null, null, tableName, null));
        } catch (Exception e) {
            throw Errors.wrap(e);
        }
    }

    /** The table's columns; the error hbase:notfound when there is no such table. */
    public synchronized ColumnInfo[] columnsOf(String tableName) throws HBaseException {
        if (!hasTable(tableName)) {
            throw Errors.notFound(new ParseError("The table [" + tableName + "] does not exist."));
        }
        try {
            return run("SELECT * FROM " + NAMES.quote(tableName) + " WHERE 1 = 0", null).getColumns();
        } catch (Exception e) {
            throw Errors.wrap(e);
        }
    }

    private ResultReader run(String sql, ParameterList values) throws HBaseException {
        try {
            StatementRunner runner = connection.createRunner(false);
            try (PreparedStatement statement = runner.prepare(new ExecuteRequest(Query.parse(sql), Statement.NO_GENERATED_KEYS))) {
                return runner.execute(statement, values, 0);
            }
        } catch (Exception e) {
            throw Errors.wrap(e);
        }
    }
}
