package PelmeDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Inserts rows either directly or by reading a source query and writing its rows in the mode
 * chosen in prepare.
 */
public class InsertExecutor extends ModifyExecutor {
    private int batchSize;

    @Override
    public void init() {
        super.init();
        // The default of -1, like any value of 0 or less, means no intermediate batches: every row
        // is accumulated and written once at the end.
        batchSize = connection.getIntProperty("BatchSize", -1);
    }

    @Override
    public ResultReader execute() throws Exception {
        if (insertMode == 0) {
            // Mode 0 never reads a source query; for every other mode the source reader is closed
            // in the finally block.
            return executeDirect();
        }

        ResultReader reader = null;

        try {
            reader = executeSource();

            if (insertMode == 1) {
                return executeBulkBatches(reader);
            } else if (insertMode == 3) {
                return executeRowByRow(reader);
            } else {
                // Mode 2, and any value other than 0, 1 or 3, inserts rows one statement at a
                // time.
                return executeSingleRows(reader, null);
            }
        } finally {
            if (reader != null)
                reader.close();
        }
    }

    @Override
    public void prepare() throws Exception {
        // Pass-through connections skip resolution, validation and mode selection, leaving
        // insertMode as it was.
        if (connection.isPassThrough())
            return;

        resolveTable();

        // Normalization can rewrite the command, so the target table is derived again before any
        // column is validated.
        if (normalizeInsertColumns()) {
            targetTable = normalizedTable();
        }

        if (!getMetadata().isDynamic() && validateColumns) {
            validateColumnNames();
        }

        // ValidateInsertColumns is a comma-separated list. It is checked only when the metadata is
        // not dynamic.
        String[] fields = ByteStringUtils.splitString(settings.get(ConnectionProperty.ValidateInsertColumns), ",", true, false);

        if (!getMetadata().isDynamic()) {
            if (fields != null && fields.length > 0) {
                validateInsertColumns(command.getInsertValues(), columnsFor(targetName()), fields);
            }
        }

        InsertStatement insert = command.getInsertValues();

        // The count check applies only when an explicit column list is present. For example, three
        // columns with two values throws, while no columns skips the check.
        if (insert.getColumns().size() > 0 && insert.getColumns().size() != insert.getSource().createEntries().size()) {
            throw Errors.create(
                    ErrorCategory.STMT,
                    "Column count does not match value count."
            );
        }

        // The mode is chosen last, once normalization has settled the column list.
        insertMode = determineMode();
    }

    @Override
    public boolean normalizeInsertColumns() throws Exception {
        if (!connection.isPassThrough()) {
            // Register Bool overrides
            BitAsBoolNormalizer normalizer = new BitAsBoolNormalizer(connection);
            // The normalizer always runs, but it registers the target columns only when
            // AllowNormalizeBitAsBool is set. Any rewrite is reparsed so later steps see the new
            // command.
            if (connection.getBooleanProperty("AllowNormalizeBitAsBool", false)) {
                normalizer.register(columnsFor(targetName()));
            }

            if (normalizer.apply(command)) {
                reparse(command);
            }
        }

        boolean modified = normalizeCommand();

        // Normalize the columnset
        NormalizerOptions nopts = null;

        if (hasNormalizationOptions()) {
            // NormalizationOptions replaces the defaults entirely when present.
            nopts = NormalizerOptions.parse(ByteStringUtils.splitString(settings.get(ConnectionProperty.NormalizationOptions), ",", true, false));
        } else {
            nopts = NormalizerOptions.parse(NormalizerOptions.DEFAULTS);
        }

        applyNormalization(command, nopts);

        // The non-short-circuit | makes sure the superclass normalization runs even when an
        // earlier step already reported a change.
        modified = modified | nopts.isModified() | super.normalizeInsertColumns();

        if (command.getOperationType() == OperationType.INSERT) {
            InsertStatement insert = command.getInsertValues();

            boolean supportsInsertSelect = supportsInsertSelect();

            // Without INSERT...SELECT support, a non-bulk insert with no column list is given
            // every insertable target column.
            if (!supportsInsertSelect && !isBulkInsert() && insert.getColumns().size() == 0) {
                modified |= populateColumns(insert);
            }
        }

        return modified;
    }

    @Override
    protected boolean isBulkInsert() {
        return isBulkOperation();
    }

    @Override
    protected TableReference getTargetTable() {
        if (command != null && command.getInsertValues() != null && command.getInsertValues().getSource() != null) {
            AbstractQueryCommand table = command.getInsertValues().getSource();

            String targetName = table.getTableName();
            // Only a source named as a bulk table yields a target; otherwise the result is null.
            if (targetName != null && BulkTableNames.isBulkName(targetName)) {
                return table.getTableInfo();
            }
        }
        return null;
    }

    @Override
    protected boolean shouldUseBatchMode() {
        return !isBulkOperation() && supportsInsertSelect();
    }

    @Override
    protected int getBatchMode(TypedList<ColumnExpression> columns, AbstractQueryCommand select) throws Exception {
        // Returns 0 with INSERT...SELECT support. Otherwise a BatchOperationMode of "General" (any
        // case) gives 3, driver batch support gives 1, and anything else gives 2.
        if (supportsInsertSelect())
            return 0;

        // Get the batch operation mode
        String mode = settings.get(ConnectionProperty.BatchOperationMode);

        if (StringUtil.equalsIgnoreCase("General", mode)) {
            return 3;
        }

        if (supportsBatch()) {
            return 1;
        }

        return 2;
    }

    @Override
    protected String buildInsertSelectSql(TypedList<ColumnExpression> insertColumns, ColumnInfo[] sourceColumns)
            throws Exception {
        // Build SQL for INSERT INTO...SELECT
        DatabaseSource dialect = new DatabaseSource(null);

        // Build column lists
        String targetColumns = dialect.formatColumns(insertColumns);

        StringBuilder sourceBuilder = new StringBuilder();
        for (int i = 0; i < sourceColumns.length; i++) {
            if (i > 0)
                sourceBuilder.append(", ");
            ColumnInfo col = sourceColumns[i];
            // The column label is preferred over the name, and each is bracketed. For example,
            // columns id and label Name give "[id], [Name]".
            sourceBuilder.append("[")
                    .append(StringUtil.isEmpty(col.getColumnLabel()) ? col.getName() : col.getColumnLabel())
                    .append("]");
        }
        String sourceColumnList = sourceBuilder.toString();

        // Build complete SQL
        sourceBuilder.setLength(0);
        // For example: INSERT INTO T (a, b) SELECT [id], [Name] FROM <bulk table of T>. The column
        // list is omitted when it is empty.
        sourceBuilder.append("INSERT INTO ")
                .append(dialect.formatTable(targetTable))
                .append(StringUtil.isEmpty(targetColumns) ? "" : " (" + targetColumns + ") ")
                .append("SELECT ")
                .append(sourceColumnList)
                .append(" FROM " + dialect.formatTable(BulkTableNames.bulkTableOf(targetTable)));

        return sourceBuilder.toString();
    }

    @Override
    protected boolean populateColumns(InsertStatement insert)
            throws Exception {
        // Adds only insertable target columns. Returns true even when none qualify, which leaves
        // an empty column list.
        TypedList columns = new TypedList();
        ColumnInfo[] srcMeta = columnsFor(targetName());

        for (int i = 0; i < srcMeta.length; i++) {
            ColumnInfo col = srcMeta[i];

            if (isInsertable(col)) {
                String colName = col.getName();
                ColumnEntry entry = new ColumnEntry(null, colName, null);
                columns.add(entry);
            }
        }

        insert.setColumns(columns);
        return true;
    }


    private boolean isBulkOperation() {
        if (command != null && command.getInsertValues() != null && command.getInsertValues().getSource() != null) {
            AbstractQueryCommand table = command.getInsertValues().getSource();

            String tableName = table.getTableName();
            if (tableName != null && BulkTableNames.isBulkName(tableName)) {
                return true;
            }
        }
        return false;
    }

    private ResultReader executeSource() throws Exception {
        if (isBulkOperation()) {
            // Bulk sources are meant to take the direct path; reading them as a query is refused.
            throw new HBaseException("Insert", "The bulk operation should be " + "executed directly!");
        }

        AbstractQueryCommand table = command.getInsertValues().getSource();
        Query sql = new Query(table);

        return executeQuery(sql, parameters);
    }


    /**
     * Stages source rows in a bulk table and moves them into the target with one INSERT...SELECT
     * per batch.
     */
    private ResultReader executeBulkBatches(ResultReader reader) throws Exception {
        TypedList targetColumns = command.getInsertValues().getColumns();
        BatchStore batches = new BatchStore(connection.getMetadataStore());

        try {
            // Get columns from reader and setup
            ColumnInfo[] sourceColumns = reader.getColumns();
            batches.createTable(targetTable, sourceColumns);

            // Get converter
            ValueConverter converter = new ValueConverter();

            // Column name to index map
            HashMap columnMap = buildColumnIndexMap(sourceColumns);

            // Storage for the current row
            List rowSnapshot = new ArrayList();
            Query insertSelectSql = null;
            int totalRowsAffected = 0;
            int countOfRowsAdded = 0;

            // Start the rows
            while (reader.next()) {
                rowSnapshot.clear();
                // A fresh rowset is built for every row.
                RequestContext rowSet = new RssItemAdapter(new AttributeItem(), true);
                rowSet.setWritable(true);

                // Add the values
                Vector row = new Vector();
                for (int i = 0; i < reader.getColumnCount(); i++) {
                    Object value = reader.getValue(i);
                    // The raw values are kept for the single-row fallback below, while converted
                    // values go into the bulk table.
                    rowSnapshot.add(value);

                    // Store the value in the rowset
                    row.add(converter.convert(value));
                }

                // Add the column definitions to the rowset
                rowSet.setHeaders(columnMap);

                // Add the data rows to the set
                rowSet.setRows(row);

                // Add the rowset to the batches
                batches.addRows(targetTable, rowSet);

                // Increment the count of rows added
                countOfRowsAdded++;

                // See if we need to apply the batch
                if (batchSize > 0 && batchSize == countOfRowsAdded) {
                    // Reset the counter
                    countOfRowsAdded = 0;

                    // Create SQL if not already cached
                    if (insertSelectSql == null) {
                        // The SQL is parsed once and reused for every batch.
                        insertSelectSql = Query.parse(buildInsertSelectSql(targetColumns, sourceColumns));
                    }

                    // Execute the batch and get count
                    int rowsAffected = executeAndCount(insertSelectSql, batches);
                    totalRowsAffected += rowsAffected;
                }
            }

            // See if we need to flush
            if (countOfRowsAdded > 0) {
                // Determine if we can bypass the batch requirement
                boolean isBulkMode = StringUtil.equalsIgnoreCase(
                        settings.get(bulkModeProperty), "BULK"
                );

                // If there is just one row, then we should use the single row
                // optimizations, but only if the bulk load flag is not set.
                if (countOfRowsAdded == 1 && !isBulkMode) {
                    // Clear the row from the bulk table
                    batches.clear(targetTable);

                    // Insert the remembered row with a single-row insert
                    executeSingleRows(reader, rowSnapshot);

                    // Increment the row counts for progress
                    totalRowsAffected++;
                } else {
                    // Create SQL if not already cached
                    if (insertSelectSql == null) {
                        insertSelectSql = Query.parse(buildInsertSelectSql(targetColumns, sourceColumns));
                    }

                    // Execute the batch and get count
                    int rowsAffected = executeAndCount(insertSelectSql, batches);
                    totalRowsAffected += rowsAffected;
                }
            }

            // All batches executed, return a blank reader
            return new ResultBuilder(connection, null).setAffectedRows(totalRowsAffected).build();
        } finally {
            // Clear entire batch system
            batches.clear(targetTable);

            // Close the batch system
            batches.close();
        }
    }

    private int executeAndCount(Query sql, BatchStore batchContext) throws Exception {
        // Execute the SQL with event handling
        beforeBatch();

        try {
            // The select's own result is closed at once, because the counts come from the batch
            // store's results.
            executeQuery(sql, null).close();
        } finally {
            // The staged table is released even when execution throws.
            batchContext.release(targetTable);
        }

        // Get the result set from BatchContext
        ResultReader batchResults = batchContext.getResults(BatchStore.RESULTS);
        int rowsAffected = 0;

        // Count successful operations and check for errors
        int colSuccess = batchResults.indexOf("Success");
        int colRows = batchResults.indexOf("AffectedRows");
        int colError = batchResults.indexOf("ErrorMessage");
        int colExType = batchResults.indexOf("ErrorStatusCode");

        while (batchResults.next()) {
            // Add affected rows
            int rowsAffectedForThisOp = StringUtil.toInt(
                    batchResults.getString(colRows),
                    1// default to 1 if not specified
            );

            // Check success status
            boolean success = StringUtil.toBoolean(
                    batchResults.getString(colSuccess),
                    false
            );

            // The first failed operation stops counting and throws, with the code defaulting to
            // "BatchException".
            if (!success) {
                // Get error details
                String errorType = StringUtil.valueOrDefault(
                        batchResults.getString(colExType),
                        "BatchException"
                );
                String errorMessage = batchResults.getString(colError);

                // Create and throw the error
                throw Errors.wrap(
                        new ParseError.Builder()
                                .category(ErrorCategory.BULK)
                                .message(StringUtil.isEmpty(errorMessage) ? "An unknown exception occurred."
                                        : errorMessage)
                                .property("exception.code", errorType)
                                .build()
                );
            }

            // Use the affected rows count, or 1 if not specified
            rowsAffected += (rowsAffectedForThisOp >= 0) ? rowsAffectedForThisOp : 1;
        }

        // Clean up
        batchContext.release(BatchStore.RESULTS);
        return rowsAffected;
    }

    /**
     * Queues one parameterized statement per source row and runs the queue every batchSize rows.
     * The statement is built and parsed once for all rows.
     */
    private ResultReader executeRowByRow(ResultReader reader) throws Exception {
        CommandBatch batch = new CommandBatch(connection);
        TypedList columns = command.getInsertValues().getColumns();
        ColumnInfo[] metadata = reader.getColumns();
        int columnCount = metadata.length;
        StringBuilder sb = new StringBuilder();

        DatabaseSource dialect = new DatabaseSource(null);

        // Construct the parameterized SQL
        sb.append(command.getOperationType().name())
                .append(" INTO ")
                .append(dialect.formatTable(targetTable))
                .append(columns.size() == 0 ? "" : " (" + dialect.formatColumns(columns) + ")")
                .append(" VALUES (");

        for (int i = 0; i < columnCount; i++) {
            if (i != 0) sb.append(", ");
            // One placeholder per source column. For example, three columns give "VALUES (@p0,
            // @p1, @p2)".
            sb.append("@p" + i);
        }
        sb.append(")");

        // Add the update to the batch
        Query sql = Query.parse(sb.toString());
        int totalCount = 0;

        // Get the converter
        ValueConverter converter = new ValueConverter();
        int countOfRowsAdded = 0;

        // Build the parameters
        while (reader.next()) {
            // Create the parameter list
            ParameterList parameters = new ParameterList(columnCount);

            // Add the parameters
            for (int i = 0; i < columnCount; i++) {
                // Get the value
                Object value = reader.getValue(i);
                int sqlType = metadata[i].getDataType();

                // Create the parameter
                String name = "@p" + i;

                // Convert the value and add to the parameter list
                parameters.add(new Parameter(
                        name,
                        sqlType,
                        converter.convert(value, sqlType, metadata[i].getScale())
                ));
            }

            // Add the batched query
            batch.add(null, sql, parameters);

            // Increment the count of rows added so that we know
            // how many rows to flush...
            countOfRowsAdded++;

            // Clear the parameters if we are streaming data
            if (streaming)
                parameters.clear();

            // Try executing the current batch
            if (batchSize > 0 && batchSize == countOfRowsAdded) {
                // Run the batches
                totalCount += sumBatchResults(batch);
                // Rows are counted from zero again for the next batch.
                countOfRowsAdded = 0;
            }
        }

        // See if we need to flush
        if (countOfRowsAdded > 0) {
            // Leftover rows are run once after the loop; with batchSize 0 or less, this is the
            // only run.
            totalCount += sumBatchResults(batch);
        }

        // Return the result
        return new ResultBuilder(connection, null).setAffectedRows(totalCount).build();
    }

    /**
     * Runs the queued statements and sums their update counts. The first statement that reports an
     * error is rethrown. The queue is cleared either way.
     */
    private int sumBatchResults(CommandBatch batches) throws Exception {
        int totalCount = 0;

        try {
            // Execute the batch
            int[] batchUpdateCounts = batches.execute();

            if (batchUpdateCounts != null) {
                for (int i = 0; i < batchUpdateCounts.length; i++) {
                    // Check for an error on this statement
                    Exception error = batches.getError(i);

                    if (error != null) {
                        throw error;
                    }

                    // Indicate the amount of rows hit by this query
                    totalCount += batchUpdateCounts[i];
                }
            }
        } finally {
            // Clear the batches
            batches.clear();
        }
        return totalCount;
    }

    /**
     * Runs one insert per reader row, then one more for additionalValues when given.
     * additionalValues must hold at least one value per source column, in source column order.
     */
    private ResultReader executeSingleRows(ResultReader reader, List<Object> additionalValues) throws Exception {
        TypedList columns = command.getInsertValues().getColumns();
        ColumnInfo[] metadata = reader.getColumns();
        int columnCount = metadata.length;
        StringBuilder sb = new StringBuilder();

        DatabaseSource dialect = new DatabaseSource(null);

        // Construct the parameterized SQL
        sb.append(command.getOperationType().name())
                .append(" INTO ")
                .append(dialect.formatTable(targetTable))
                .append(columns.size() == 0 ? "" : " (" + dialect.formatColumns(columns) + ")")
                .append(" VALUES (");

        for (int i = 0; i < columnCount; i++) {
            if (i != 0) sb.append(", ");
            sb.append("@p" + i);
        }
        sb.append(")");

        int count = 0;

        // Get the converter
        ValueConverter converter = new ValueConverter();

        // Build the parameters
        while (reader.next()) {
            // Create the parameter list
            ParameterList parameters = new ParameterList(columnCount);

            // Add the parameters
            for (int i = 0; i < columnCount; i++) {
                // Get the value
                Object value = reader.getValue(i);
                int sqlType = metadata[i].getDataType();

                // Create the parameter
                String name = "@p" + i;

                // Convert the value and add to the parameter list
                parameters.add(new Parameter(
                        name,
                        sqlType,
                        converter.convert(value, sqlType, metadata[i].getScale())
                ));
            }

            // Apply the update
            ResultReader row = null;

            try {
                // Build the SQL
                Query sql = Query.parse(
                        sb.toString()
                );

                // Apply the update
                row = executeQuery(sql, parameters);

                // Increment rows
                count += row.getAffectedRows();
            } finally {
                if (row != null)
                    row.close();
            }
        }

        // Add the values vector if its not null
        if (additionalValues != null) {
            // Create the parameter list
            ParameterList parameters = new ParameterList(columnCount);

            // Add the parameters
            for (int i = 0; i < columnCount; i++) {
                // Get the value
                Object value = additionalValues.get(i);

                // Create the parameter
                String name = "@p" + i;

                // Convert the value as the rows above are and add it to the parameter list
                parameters.add(new Parameter(
                        name,
                        metadata[i].getDataType(),
                        converter.convert(value, metadata[i].getDataType(), metadata[i].getScale())
                ));
            }

            // Apply the update
            ResultReader row = null;

            try {
                // Build the SQL
                Query sql = Query.parse(
                        sb.toString()
                );

                // Apply the update
                row = executeQuery(sql, parameters);

                // Increment rows
                count += row.getAffectedRows();
            } finally {
                if (row != null)
                    row.close();
            }
        }

        // Prepare to return the result
        return new ResultBuilder(connection, null).setAffectedRows(count).build();
    }

    /**
     * Maps lowercased column names to their positions. Names that differ only in case keep the
     * last position.
     */
    private HashMap buildColumnIndexMap(ColumnInfo[] columns)
            throws HBaseException {
        HashMap map = new HashMap();

        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                map.put(
                        columns[i].getName().toLowerCase(),
                        i
                );
            }
        }

        return map;
    }

    private boolean supportsInsertSelect() {
        // INSERT...SELECT is treated as unsupported unless the connection enables it.
        return connection.getBoolean(ConnectionProperty.SupportInsertSelect, false);
    }
}
