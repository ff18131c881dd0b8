package PelmeDex;

import java.sql.Types;
import java.text.MessageFormat;

/**
 * The executor of a statement that writes rows (INSERT, UPDATE, DELETE). It runs the statement
 * directly: on HBase as RowModifyCommand, its parameters bound; an INSERT into a bulk table
 * (name#TEMP) keeps the row in the connection's local store, and INSERT INTO t SELECT ... FROM t#TEMP
 * writes the rows kept there as one batch. InsertExecutor runs the other INSERT ... SELECTs.
 */
public class ModifyExecutor extends SqlCommand {
    /** How the statement runs: 0 directly; an INSERT ... SELECT 1 in bulk batches, 2 row by row, 3 as a batch of parameterised INSERTs. */
    protected int insertMode;
    protected TableReference targetTable;
    /** Whether the statement's columns must be columns of its table (when the metadata is not dynamic). */
    protected boolean validateColumns = true;
    protected SourceSettings settings;
    /** The option whose value BULK has even one row of an INSERT ... SELECT written from the bulk table. */
    protected ConnectionProperty bulkModeProperty = ConnectionProperty.BatchOperationMode;
    /** Whether rows go to the source in batches as they are read (BatchSize), so that a row's values can go once queued. */
    protected boolean streaming;

    @Override
    public void init() {
        super.init();
        settings = new SourceSettings(connection);
        streaming = connection.getIntProperty("BatchSize", 0) > 0;
    }

    @Override
    protected void prepare() throws Exception {
        resolveTable();
    }

    @Override
    public ResultReader execute() throws Exception {
        return executeDirect();
    }

    protected void resolveTable() {
        targetTable = command.getTarget();
    }

    /** The table of the statement as it was normalized. */
    protected TableReference normalizedTable() {
        return query.getTarget();
    }

    protected String targetName() {
        return targetTable.getName();
    }

    protected ColumnInfo[] columnsFor(String table) throws HBaseException {
        return getMetadata().getColumns(connection.getCatalog(), connection.getSchema(), table, null);
    }

    /** Fails for a column the statement names that its table does not have. */
    protected void validateColumnNames() throws Exception {
        TableInfo table = new TableInfo(columnsFor(targetName()));
        for (String name : command.getCommand().getColumnNames()) {
            if (!table.hasColumn(name)) {
                throw new ParseError(MessageFormat.format("The column [{0}] does not exist in the table [{1}].", name, targetName()));
            }
        }
    }

    /** Fails when the INSERT gives no value to one of the fields, columns of the table that an INSERT must give. */
    protected void validateInsertColumns(InsertStatement insert, ColumnInfo[] columns, String[] fields) throws HBaseException {
        TableInfo table = new TableInfo(columns);
        for (String field : fields) {
            if (table.hasColumn(field) && insert.getColumnNames().stream().noneMatch(field::equalsIgnoreCase)) {
                throw new ParseError(MessageFormat.format("The column [{0}] must be given a value to insert into the table [{1}].", field, targetName()));
            }
        }
    }

    /** How the statement runs (insertMode): directly, unless it inserts the rows of a SELECT that is not of a bulk table. */
    protected int determineMode() throws Exception {
        InsertStatement insert = command.getInsertValues();
        if (insert == null || insert.getSource() == insert || isBulkInsert() || shouldUseBatchMode()) {
            return 0;
        }
        return getBatchMode(insert.getColumns(), insert.getSource());
    }

    /** The statement changed: it runs anew. */
    protected void reparse(Query command) {
        setQuery(command);
        rebuildProviders();
    }

    /** Normalizes the statement as a SELECT is (a constant WHERE folded): whether it changed. */
    protected boolean normalizeCommand() throws Exception {
        normalizeQuery(query);
        return query != command;
    }

    protected boolean hasNormalizationOptions() {
        return !StringUtil.isEmpty(settings.get(ConnectionProperty.NormalizationOptions));
    }

    /** Normalizes the columns of the INSERT as the options say (MatchColumnCase), marking the options modified when that changed them. */
    protected void applyNormalization(Query command, NormalizerOptions options) throws Exception {
        InsertStatement insert = command.getInsertValues();
        if (insert == null || !options.has("MatchColumnCase")) {
            return;
        }
        TableInfo table = new TableInfo(columnsFor(targetName()));
        TypedList<ColumnExpression> columns = insert.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            String name = columns.get(i).getName();
            if (table.hasColumn(name) && !table.getTargetName(name).equals(name)) {
                columns.set(i, new ColumnEntry(columns.get(i).getTable(), table.getTargetName(name), null));
                options.setModified();
            }
        }
        insert.setColumns(columns);
    }

    /** Whether a value may be given to the column: one the schema does not mark read-only (IsReadOnly). */
    protected boolean isInsertable(ColumnInfo column) {
        return !StringUtil.toBoolean(column.getAttribute("IsReadOnly"), false);
    }

    /** Whether the source writes many rows in one statement: RowModifyCommand writes a table of the local store as one batch. */
    protected boolean supportsBatch() {
        return true;
    }

    /** Hook: normalizes the columns of an INSERT; whether they changed (an UPDATE or DELETE has none). */
    public boolean normalizeInsertColumns() throws Exception {
        return false;
    }

    /** Whether the statement inserts rows from or into a bulk table (none but an INSERT does). */
    protected boolean isBulkInsert() {
        return false;
    }

    /** The bulk table the statement inserts from or into; null for none. */
    protected TableReference getTargetTable() {
        return null;
    }

    /** Whether an INSERT ... SELECT is left to the source to run as it is. */
    protected boolean shouldUseBatchMode() {
        return false;
    }

    /** How an INSERT ... SELECT of the columns from the SELECT runs (insertMode): directly, unless an INSERT says otherwise. */
    protected int getBatchMode(TypedList<ColumnExpression> columns, AbstractQueryCommand select) throws Exception {
        return 0;
    }

    /** The SQL of INSERT INTO the table SELECT the columns FROM its bulk table: an INSERT's. */
    protected String buildInsertSelectSql(TypedList<ColumnExpression> insertColumns, ColumnInfo[] sourceColumns) throws Exception {
        throw new UnsupportedOperationException("buildInsertSelectSql");
    }

    /** Gives the INSERT all the insertable columns of its table: an INSERT's. */
    protected boolean populateColumns(InsertStatement insert) throws Exception {
        throw new UnsupportedOperationException("populateColumns");
    }

    /** Hook: a batch is about to be written. */
    protected void beforeBatch() throws Exception {
    }

    /**
     * Runs the statement as it is, its parameters bound: an INSERT into a bulk table keeps the row in
     * the local store, one from a bulk table writes its rows as a batch, else RowModifyCommand runs it.
     */
    protected ResultReader executeDirect() throws Exception {
        AbstractQueryCommand statement = command.getCommand();
        if (statement instanceof InsertStatement) {
            statement = ((InsertStatement) statement).bind(parameters);
        }
        TableReference bulk = getTargetTable();
        if (bulk != null) {
            InsertStatement insert = (InsertStatement) statement;
            return new ResultBuilder(connection, null).setAffectedRows(insert.getSource() == insert ? stageRow(insert) : writeBatch(insert, bulk)).build();
        }
        int[] affected = {0};
        connection.execute(new RowModifyCommand(), row -> affected[0] += StringUtil.toInt(row.getValue("@affectedrows"), 0),
                new Object[] {"query", new Query(statement), "parameters", parameters});
        return new ResultBuilder(connection, null).setAffectedRows(affected[0]).build();
    }

    /** Keeps the row of INSERT INTO t#TEMP in the local store (the table made of the INSERT's columns when there is none). */
    private int stageRow(InsertStatement insert) throws HBaseException {
        MetadataStore store = connection.getMetadataStore();
        String table = insert.getTableName();
        RequestContext row = new RssItemAdapter(new AttributeItem(), true);
        ColumnInfo[] columns = new ColumnInfo[insert.getColumnValues().size()];
        for (int i = 0; i < columns.length; i++) {
            ColumnBinding value = insert.getColumnValues().get(i);
            columns[i] = new ColumnInfo(table, value.getName(), Types.VARCHAR, 0, null);
            row.setValue(value.getName(), value.getValue().getString(null));
        }
        if (!store.hasTable(table)) {
            store.createTable(columns);
        }
        store.storeRow(table, row);
        return 1;
    }

    /** Writes the rows of INSERT INTO t [(columns)] SELECT columns FROM t#TEMP as one batch (RowModifyCommand records LastResultInfo). */
    private int writeBatch(InsertStatement insert, TableReference bulk) throws Exception {
        MetadataStore store = connection.getMetadataStore();
        TypedList<ColumnExpression> selected = insert.getSource().createEntries();
        String[] source = new String[selected.size()];
        for (int i = 0; i < source.length; i++) {
            source[i] = selected.get(i).getName();
        }
        if (source.length == 1 && "*".equals(source[0])) {
            source = new TableInfo(store.columnsOf(bulk.getName())).getColumnNameList().toArray(new String[0]);
        }
        String[] target = insert.getColumnNames().isEmpty() ? source : insert.getColumnNames().toArray(new String[0]);
        // the rows under the names of the columns they are written to
        String rows = bulk.getName() + "#WRITE";
        store.removeTable(rows);
        store.copyTable(bulk.getName(), source, rows, target);
        try {
            InsertStatement batch = new InsertStatement(null);
            TableBinder.bind(batch, insert.getTableInfo());
            batch.setTableDefinition(new TableInfo(store.columnsOf(rows)));
            connection.execute(new RowModifyCommand(), row -> { }, new Object[] {"query", new Query(batch)});
            return store.readTable(rows).getRowCount();
        } finally {
            store.removeTable(rows);
        }
    }

    /** Runs a statement nested in this one: a SELECT (its rows), or the SQL text of an INSERT, UPDATE or DELETE. */
    protected ResultReader executeQuery(Query query, ParameterList parameters) throws Exception {
        SqlCommand executor;
        if (query.getSelect() != null) {
            executor = new HBaseSelectExecutor();
            executor.setConnection(connection);
            executor.setCommand(query);
            executor.setMode(1);
        } else {
            executor = new SqlCommandBuilder().create(connection, 1, query.getSqlText());
        }
        return executor.execute(parameters == null ? new ParameterList() : parameters);
    }
}
