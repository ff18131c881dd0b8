package PelmeDex;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs INSERT, UPDATE, UPSERT and DELETE. Row values are bound as JSON path/value pairs on
 * requestContext and submitted as a RestOperation; responses come back through handle.
 */
public class RowModifyCommand extends AbstractQuery implements Operation, RowHandler {

	private boolean successSent = false;
	protected Vector<String> rowKeys;

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(ExecutionContext context) throws HBaseException {
		this.initConnection(context);
		AbstractQueryCommand command = this.query.getCommand();
		TableReference tableInfo = command.getTableInfo();
		TableInfo rowData = null;
		String tablename = null;
		try {
			ColumnInfo[] columns = this.metadata.getColumnDefs(tableInfo.getCatalog(),
					tableInfo.getSchema(), tableInfo.getName());
			rowData = new TableInfo(columns);
			tablename = rowData.getName(0);
		} catch (Exception e1) {
			// A metadata lookup failure is ignored unless the command is a batch. rowData then
			// stays null, every column goes through type detection, and the table name falls back
			// to the query's.
			if (command.isBatch()) {
				throw Errors.wrap(e1);
			}
		}
		if (StringUtil.isBlank(tablename)) {
			tablename = tableInfo.getName();
		}
		this.requestContext.addValue("tablename", tablename);

		boolean releaseTable = false;
		if (this.query.getOperationType() == OperationType.INSERT) {

			this.requestContext.setValue("operation", "INSERT");
			this.requestContext.setValue("rowkey", "fake-row-key");

			// Bind the entries to the context.
			TableInfo td;
			// The table definition comes from the insert values, or from the upsert values when
			// there are none.
			if (query.getInsertValues() != null) {
				td = query.getInsertValues().getTableDefinition();
			} else {
				td = query.getUpsertValues().getTableDefinition();
			}

			// With a table definition, rows are loaded from the metadata store and each is bound
			// at its own row index. rowKeys keeps each row's key at the same index.
			if (td != null) {
				try {
					this.rowKeys = new Vector<String>();
					RequestContext[] rows = this.metadata.getMetadataStore()
							.loadRows(td.getTableName());
					for (int i = 0; i < rows.length; i++) {
						TypedList<ColumnExpression> entries = new TypedList<ColumnExpression>();

						for (String name : td.getColumnNameList()) {
							entries.add(new ColumnEntry(name,
									new ColumnBinding(name, new Value(ValueKind.STRING,
											rows[i].getValue(name)))));

							if (name.equalsIgnoreCase(HBaseConnection.rowKeyName)) {
								// A later row-key column for the same row overwrites the earlier
								// key.
								if (this.rowKeys.size() == i) {
									this.rowKeys.add(rows[i].getValue(name));
								} else {
									this.rowKeys.set(i, rows[i].getValue(name));
								}
							}
						}

						// releaseTable stays true once any row has changed the metadata.
						boolean metadataChanged = bindRowAt(requestContext, entries, rowData, true, i);
						if (!releaseTable) {
							releaseTable = metadataChanged;
						}
					}
				} catch (Exception e) {
					throw Errors.wrap(e);
				}

			} else {
				boolean metadataChanged = bindRow(requestContext, query.getInsertValues().createEntries(),
						rowData, true);
				if (!releaseTable) {
					releaseTable = metadataChanged;
				}
			}

			// Submit the request.
			this.executionContext.execute(new RestOperation(), requestContext, this);
			// All bound rows go out in one request, and then their keys are stored as the last
			// result.
			if (rowKeys != null && rowKeys.size() > 0) {
				storeLastResult(rowKeys);
			}

		} else if (this.query.getOperationType() == OperationType.UPDATE
				|| this.query.getOperationType() == OperationType.UPSERT) {

			TableInfo ud = (this.query.getOperationType() == OperationType.UPSERT)
					? query.getUpsertValues().getTableDefinition()
					: query.getUpdateValues().getTableDefinition();

			this.requestContext.setValue("operation", "UPDATE");
			this.requestContext.setValue("rowkey", "fake-row-key");
			if (ud != null) {

				try {
					this.rowKeys = new Vector<String>();
					RequestContext[] rows = this.metadata.getMetadataStore()
							.loadRows(ud.getTableName());
					for (int u = 0; u < rows.length; u++) {
						TypedList<ColumnExpression> entries = new TypedList<ColumnExpression>();

						for (String name : ud.getColumnNameList()) {
							entries.add(new ColumnEntry(name,
									new ColumnBinding(name, new Value(ValueKind.STRING,
											rows[u].getValue(name)))));
							if (name.equalsIgnoreCase(HBaseConnection.rowKeyName)) {
								if (this.rowKeys.size() == u) {
									this.rowKeys.add(rows[u].getValue(name));
								} else {
									this.rowKeys.set(u, rows[u].getValue(name));
								}
							}
						}

						boolean metadataChanged = bindRowAt(requestContext, entries, rowData, true, u);
						if (!releaseTable) {
							releaseTable = metadataChanged;
						}
					}
				} catch (Exception e) {
					throw Errors.wrap(e);
				}

			} else {
				TypedList<ColumnExpression> entries = (this.query.getOperationType() == OperationType.UPSERT)
						? query.getUpsertValues().createEntries()
						: query.getUpdateValues().createEntries();

				// The keys come from the filter on the key columns, and at least one is required.
				String[] keyValues = (this.query.getOperationType() == OperationType.UPSERT)
						? resolver.getFilterValues(query.getUpsertValues(), keyColumns)
						: resolver.getFilterValues(query.getUpdateValues(), keyColumns);
				if (keyValues == null || keyValues.length == 0) {
					throw Errors.wrap(new ParseError("A " + HBaseConnection.rowKeyName
							+ " must be specified to update a record."));
				}
				for (int k = 0; k < keyValues.length; k++) { // each key binds a row of its own
					// Each key gets its own copy of the entries plus a row key entry, so the same
					// values are written to every keyed row, at index k.
					TypedList<ColumnExpression> row = (TypedList<ColumnExpression>) entries.clone();
					row.add(new ColumnEntry(HBaseConnection.rowKeyName, new ColumnBinding(
							HBaseConnection.rowKeyName, new Value(ValueKind.STRING, keyValues[k]))));
					boolean metadataChanged = bindRowAt(requestContext, row, rowData, true, k);
					if (!releaseTable) {
						releaseTable = metadataChanged;
					}
				}
			}

			// Submit the request.
			this.executionContext.execute(new RestOperation(), requestContext, this);
			if (rowKeys != null && rowKeys.size() > 0) {
				storeLastResult(rowKeys);
			}

		} else if (this.query.getOperationType() == OperationType.DELETE) {
			// Metadata is released after a delete only if ResetTableMetadataOnDelete is true; it
			// defaults to false.
			releaseTable = StringUtil.toBoolean(
					this.requestContext.getValue("ResetTableMetadataOnDelete"), false);

			this.requestContext.setValue("operation", "DELETE");

			TableInfo td = query.getDeleteValues().getTableDefinition();

			if (td != null) {

				try {
					this.rowKeys = new Vector<String>();
					RequestContext[] rows = this.metadata.getMetadataStore()
							.loadRows(td.getTableName());
					// Unlike insert and update, each loaded row is deleted with its own request,
					// reusing requestContext with the row key replaced.
					for (int i = 0; i < rows.length; i++) {
						String rowKey = "";

						for (String name : td.getColumnNameList()) {
							if (name.equalsIgnoreCase(HBaseConnection.rowKeyName)) {
								// Each row needs exactly one row-key column; a second one fails
								// the whole delete.
								if (StringUtil.isBlank(rowKey)) {
									rowKey = rows[i].getValue(name);
									rowKeys.add(rowKey);
								} else {
									throw Errors.wrap(new ParseError(
											"Only one row can be deleted at a time."));
								}
							}
						}

						// Validate the row key.
						if (StringUtil.isBlank(rowKey)) {
							throw Errors.wrap(new ParseError("A " + HBaseConnection.rowKeyName
									+ " must be specified to delete a record."));
						}

						this.requestContext.setValue("rowkey", rowKey);

						// Submit the request.
						this.executionContext.execute(new RestOperation(), requestContext, this);
					}

					// Save result info for batch deletes.
					if (rowKeys != null && rowKeys.size() > 0) {
						this.storeLastResult(rowKeys);
					}
				} catch (Exception e) {
					throw Errors.wrap(e);
				}

			} else {
				String[] keyValues = resolver.getFilterValues(query.getDeleteValues(), keyColumns);
				if (keyValues == null || keyValues.length == 0) {
					throw Errors.wrap(new ParseError("A " + HBaseConnection.rowKeyName
							+ " must be specified to delete a record."));
				} else if (keyValues.length > 1) {
					throw Errors.wrap(new ParseError("Only one row can be deleted at a time."));
				} else {
					// The read runs first, so a scan failing with 404 raises a not-found error
					// before the delete is sent.
					checkRowExists(requestContext, keyValues[0]);
					this.requestContext.setValue("rowkey", keyValues[0]);
					this.executionContext.execute(new RestOperation(), requestContext, this);
				}
			}
		}

		// Release the cached table metadata if binding the columns changed it.
		if (releaseTable) {
			// Releasing is best effort; a failure here is ignored and doesn't fail the statement.
			try {
				this.metadata.releaseTable(tableInfo.getCatalog(), tableInfo.getSchema(),
						tableInfo.getName());
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void handle(RequestContext context) throws HBaseException {

		// Only the first successful response sets outputs. @affectedrows is then always "1", even
		// for a multi-row request. Every other response only pushes results.
		if (StringUtil.toBoolean(context.getValue("Success"), false) && !successSent) {
			this.executionContext.setOutputValue("@affectedrows", "1");
			this.executionContext.pushResults();
			successSent = true;
			this.executionContext.setOutputValue("Success", context.getValue("Success"));
			this.executionContext.pushResults();
		} else {
			this.executionContext.pushResults();
		}
	}

	/** ************************************************************************
	 * Binds the query entry and row data to the request context for use in the
	 * schema JSON.
	 * 
	 * @param columnEntries
	 *            The columns to bind on to the context.
	 * @param rowData
	 *            Meta column information for the column entries.
	 * @param parse
	 *            Flag indicating that the row key should be checked against
	 *            the existing rows.
	 * @return Flag indicating if the binding operation affected the table meta
	 *         information stored by the connection.
	 */
	private boolean bindRow(RequestContext context, TypedList<ColumnExpression> columnEntries,
			TableInfo rowData, boolean parse) throws HBaseException {

		return this.bindRowAt(context, columnEntries, rowData, parse, 0);
	}

	/** ************************************************************************
	 * Binds the query entry and row data to the request context for use in the
	 * schema JSON.
	 * 
	 * @param columns
	 *            The columns to bind on to the context.
	 * @param rowData
	 *            Meta column information for the column entries.
	 * @param parse
	 *            Flag indicating that the row key should be checked against
	 *            the existing rows.
	 * @return Flag indicating if the binding operation affected the table meta
	 *         information stored by the connection.
	 */
	private boolean bindRowAt(RequestContext context, TypedList<ColumnExpression> columns, TableInfo rowData,
			boolean parse, int at) throws HBaseException {

		boolean hasRowKey = false;
		boolean releaseTable = false;
		Hashtable<Integer, Integer> perRow = new Hashtable<Integer, Integer>();

		for (int i = 0; i < columns.size(); i++) {
			String name;
			boolean found;
			int rowIndex;
			int pos;
			int sqlType;
			int precision;
			// Columns go to row at unless the name carries a 1-based "#n" suffix, e.g. "city#2"
			// binds to Row[1]. A non-numeric suffix gives index -1.
			rowIndex = at;

			/* Get the column name. */
			ColumnExpression column = columns.get(i);
			name = column.getName();
			if ((pos = name.indexOf("#")) >= 0) {
				rowIndex = StringUtil.toInt(name.substring(pos + 1), 0) - 1;
				name = name.substring(0, pos);
			}

			found = true;

			/* Map the column to its source field in the table metadata. */
			if (rowData != null && rowData.hasColumn(name)) {
				// A known column is renamed to its other:sourcefield attribute when that is set,
				// and its type is looked up under the new name.
				name = StringUtil.defaultIfBlank(
						rowData.getAttribute(name, "other:sourcefield"), name);
			} else {
				found = false;
			}

			/* Format the value according to the data type. */
			String columnValue = null;
			try {
				if (found) {
					sqlType = rowData.getSqlType(name);
					precision = rowData.getScale(name);
				} else {
					// No metadata for the column: infer the SQL type from the value.
					String value = column.getValue().getString(null);
					DetectionOptions opts = new DetectionOptions();
					opts.reset();
					opts.detectInteger = true;
					opts.detectDouble = true;
					opts.detectDate = true;
					opts.detectTimestamp = true;
					opts.detectBoolean = true;
					opts.detectNulls = true;
					TypeDetector detector = new TypeDetector(opts);
					detector.observe(name, value);
					String dtype = detector.getDataType(name);
					// Detected "datetime" gives TIMESTAMP, "double" gives DOUBLE and "int" gives
					// BIGINT. Anything else, including booleans, becomes VARCHAR.
					if (dtype.equals("datetime")) {
						sqlType = Types.TIMESTAMP;
					} else if (dtype.equals("double")) {
						sqlType = Types.DOUBLE;
					} else if (dtype.equals("int")) {
						sqlType = Types.BIGINT;
					} else {
						sqlType = Types.VARCHAR;
					}
					// A column without metadata reports a metadata change, so the caller releases
					// the cached table.
					releaseTable = true;
					precision = 0;
				}
				columnValue = toSqlValue(sqlType, column.getValue(), precision, this.metadata);

			} catch (Exception e) {
				throw Errors.wrap(e);
			}

			/* Store the entry value. */
			if (name.equalsIgnoreCase(HBaseConnection.rowKeyName)) {
				// The row key is checked against existing rows only when parse is true. It is
				// written to Row[r]/key.
				if (parse) {
					checkRowExists(context, columnValue);
				}
				context.addValue("JSONRequestPath", "/json/Row[" + rowIndex + "]/key");
				context.addValue("JSONRequestValue", StringUtil.base64Encode(columnValue));
				hasRowKey = true;
			} else {
				// Cell indexes count from 0 within each row, e.g. the second non-key column of row
				// 1 goes to Row[1]/Cell[1]. Name and value are added as two path/value pairs, both
				// base64-encoded, in that order.
				if (perRow.containsKey(rowIndex)) {
					perRow.put(rowIndex, perRow.get(rowIndex) + 1);
				} else {
					perRow.put(rowIndex, 0);
				}

				context.addValue("JSONRequestPath",
						"/json/Row[" + rowIndex + "]/Cell[" + perRow.get(rowIndex) + "]/column");
				context.addValue("JSONRequestValue", StringUtil.base64Encode(name));
				context.addValue("JSONRequestPath",
						"/json/Row[" + rowIndex + "]/Cell[" + perRow.get(rowIndex) + "]/$");
				context.addValue("JSONRequestValue", StringUtil.base64Encode(columnValue));
			}
		}

		/* Verify that a row key exists. */
		if (!hasRowKey) {
			// Every call needs a row-key column among the columns.
			throw Errors
					.wrap(new ParseError("A RowKey must be specified when inserting or modifying a row."));
		}

		/* Verify we don't have offset #s by reserved indexes */
		for (int i = 0; i < perRow.size(); i++) {
			// Passes whenever row at has cells. Otherwise every index from 0 up to the number of
			// used rows must have cells.
			if (!perRow.containsKey(i) && !perRow.containsKey(at))
				throw Errors.wrap(new ParseError(
						"The columns using the # syntax are incorrectly sequenced. They must start with 1 and increment sequentially."));
		}
		return releaseTable;
	}

	/** ************************************************************************
	 * Checks the passed row key does or does not exist, depending on the
	 * command type. When inserting the row key must not be found and when
	 * updating or deleting the row key must be found.
	 * 
	 * @param context
	 *            The context.
	 * @param rowKey
	 *            The row key to check.
	 */
	private void checkRowExists(RequestContext context, String rowKey) throws HBaseException {

		/* Send a read request to check if the row key exists. */
		RequestContext requestContext;
		// The read runs on a copy of the request, with the row key set and schema pushing turned
		// off.
		RequestContext[] requestContexts = null;
		requestContext = executionContext.createItem();
		copyItem(context, requestContext);
		requestContext.setValue("row_key", rowKey);
		requestContext.setValue("pushschema", "FALSE");

		// A failed read is a not-found error only for UPDATE and DELETE with "404" in the message.
		// Any other failure is ignored and leaves the result null, so the insert check below
		// passes.
		try {
			requestContexts = this.executionContext.call(new HbaseScanResponseParser(), requestContext);
		} catch (Exception e) {
			// Check for 404 errors.
			if ((this.query.getOperationType() == OperationType.UPDATE
					|| this.query.getOperationType() == OperationType.DELETE)
					&& StringUtil.contains(ErrorCodeException.messageOf(e), "404")) {
				throw Errors.notFound(new ParseError("The row [" + rowKey + "] does not exist."));
			}
		}

		/* Check for insert when 1 row is found. */
		if (this.query.getOperationType() == OperationType.INSERT && requestContexts != null
				&& requestContexts.length == 1) {
			// An INSERT fails only when the read returns exactly one row; UPSERT never fails here.
			throw Errors.wrap(new ParseError("The row [" + rowKey + "] already exists."));
		}
	}

	/**
	 * Replaces the LastResultInfo table on every call. It writes one row per key, with Success
	 * "true" and AffectedRows "1".
	 */
	private void storeLastResult(Vector<String> rowKeys) throws HBaseException {
		// Save result info for the affected rows.
		try {
			ColumnInfo[] infoColumns = {new ColumnInfo("LastResultInfo", HBaseConnection.rowKeyName, Types.VARCHAR, 0, null),
					new ColumnInfo("LastResultInfo", "Success", Types.BOOLEAN, 0, null), new ColumnInfo("LastResultInfo", "AffectedRows", Types.INTEGER, 0, null)};

			// Delete the old metadata and create a new table.
			this.metadata.getMetadataStore().removeTable("LastResultInfo");
			this.metadata.getMetadataStore().createTable(infoColumns);

			RequestContext requestContext;
			HashMap<String, Integer> headerMap = null;
			for (int i = 0; i < rowKeys.size(); i++) {
				requestContext = this.executionContext.createItem();
				String r = rowKeys.get(i);

				requestContext.setWritable(true);

				// Save information.
				int index;
				Vector<String> row = new Vector<String>();
				// The header map is built once and shared by every row. Its order must match the
				// infoColumns order.
				if (headerMap == null) {
					index = 0;
					headerMap = new HashMap<String, Integer>();
					headerMap.put(HBaseConnection.rowKeyName, index++);
					headerMap.put("Success", index++);
					headerMap.put("AffectedRows", index++);
				}
				row.add(r);
				row.add("true");
				row.add("1");
				requestContext.setHeaders(headerMap);
				requestContext.setRows(row);
				this.metadata.getMetadataStore().storeRow("LastResultInfo", requestContext);
			}
		} catch (Exception e) {
			throw Errors.wrap(e);
		}
	}

}
