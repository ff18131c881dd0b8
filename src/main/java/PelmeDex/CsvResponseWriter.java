package PelmeDex;

import java.util.Vector;

/**
 * Streams query results as CSV or TSV. The header is built from the first row's source and fixes
 * the column list for every later row. Each row is flushed to the output as soon as it is built.
 */
public class CsvResponseWriter extends ResponseWriter {
	private StringBuffer buffer;
	private char delimiter;
	private boolean excludeRss;

	private Vector headerNames;
	private String lineEnd;
	private int rowCount;
	private Vector requestedColumns;

	public CsvResponseWriter() {
		this.delimiter = ',';
		this.buffer = new StringBuffer();
		this.excludeRss = false; // Default to include RSS columns in CSV/TSV
		// results
		this.headerNames = null;
		// Rows are separated by CRLF; the last row has no trailing line break.
		this.lineEnd = "\r\n";
		this.rowCount = 0;
	}

	/** ************************************************************************
	 * Builds the csv/tsv header row.
	 * 
	 * @param source
	 *            The column source of the current row.
	 * @return The header row.
	 */
	private String buildHeader(AttributeItem source) throws HBaseException {

		ParsedName column;
		String columnName;
		StringBuilder header;
		boolean isFirst = true;

		header = new StringBuilder();
		// Column order comes from the columnnames parameter if given, then the default columns,
		// then the names on the first row. Once set it isn't recomputed.
		if (this.requestedColumns == null && this.hasColumns) {
			this.requestedColumns = this.getDefaultColumns();
		} else if (this.requestedColumns == null) {
			this.requestedColumns = source.getNames(null, true);
		}
		// headerNames must already exist when this loop runs; writeFeed creates it. Only columns
		// that pass the filters are recorded, so rows get the same cells as the header.
		for (int i = 0; i < this.requestedColumns.size(); i++) {

			/* Check if the column is excluded. */
			columnName = (String) this.requestedColumns.elementAt(i);
			column = HashMaps.parseName(columnName, true);
			if (column == null) {
				continue;
			}
			if (column.namespace != null && column.namespace.equals("rss")) {
				if (this.excludeRss)
					continue;
			}
			// A non-empty column filter keeps only the listed names, unless it holds "*".
			if (this.columnFilter.size() > 0 && !this.columnFilter.containsKey(column.name)
					&& !this.columnFilter.containsKey("*")) {
				continue;
			}

			/* Add the delimiter. */
			if (!isFirst) {
				header.append(this.delimiter);
			} else {
				isFirst = false;
			}

			/* Store the column name. */
			this.headerNames.add(columnName);

			/* Add the column. */
			this.appendHeaderCell(header, column, i);
		}
		header.append(this.lineEnd);

		return header.toString();
	}

	/** ************************************************************************
	 * Appends a header cell.
	 * 
	 * @param builder
	 *            The string builder of the response header.
	 * @param ci
	 *            The column information.
	 * @param i
	 *            The current column index.
	 */
	private void appendHeaderCell(StringBuilder builder, ParsedName ci, int i) {

		String formattedHeader = ci.name;

		/* Format the header cell name. */
		if (!this.rawHeaders) {
			formattedHeader = StringUtil.defaultIfBlank(this.formatCell(ci.name), formattedHeader);
		}
		// Only the first header cell is affected: "ID", or a name starting with "ID_", becomes
		// lowercase, e.g. "ID_KEY" becomes "id_key".
		if (i == 0 && (formattedHeader.equals("ID") || formattedHeader.startsWith("ID_"))) {
			formattedHeader = formattedHeader.toLowerCase();
		}

		/* Append the header name. */
		builder.append(this.escapeField(formattedHeader));
	}

	/** ************************************************************************
	 * Builds a row.
	 * 
	 * @param source
	 *            The column source of the row.
	 * @return The row string.
	 */
	private String buildRow(AttributeItem source) throws HBaseException {

		StringBuilder row;
		row = new StringBuilder();
		// Cells follow headerNames, so a row has exactly one cell per header column. A cell is
		// empty when the source has no value.
		for (int i = 0; i < this.headerNames.size(); i++) {
			if (i != 0) {
				row.append(this.delimiter);
			}
			row.append(this.buildCell(source, (String) this.headerNames.elementAt(i)));
		}
		return row.toString();
	}

	private String buildCell(AttributeItem source, String originalName) throws HBaseException {
		String alias = this.getAlias(originalName);
		String cellVal = this.joinWords(source.getValues(originalName));
		// The alias is joined in only when both the alias and the value are non-empty.
		if (!StringUtil.isEmpty(alias) && !StringUtil.isEmpty(cellVal)) {
			cellVal = this.joinValue(cellVal, alias);
		}
		return this.escapeField(cellVal);
	}

	/** ************************************************************************
	 * Converts a string to a formatted string based on the current csv/tsv
	 * configuration.
	 * 
	 * @param value
	 *            The value to format.
	 * @return The formatted cell value.
	 */
	private String escapeField(String value) {

		boolean hasDelimiter, hasQuote;
		String valueString;

		valueString = "";
		hasDelimiter = false;
		hasQuote = false;

		// A value holding the delimiter or a double quote is wrapped in quotes with each quote
		// doubled, e.g. a"b becomes "a""b". CR and LF are removed rather than quoted, so every row
		// stays on one line.
		if (value.indexOf(this.delimiter) != -1) {
			hasDelimiter = true;
		}

		if (value.indexOf('"') != -1) {
			hasQuote = true;
		}

		/* Quote the value if it contains the delimiter or quotes. */
		if (hasDelimiter || hasQuote) {
			valueString += "\"";
		}

		for (int i = 0; i < value.length(); i++) {
			char currVal = value.charAt(i);
			switch (currVal) {
				case '\"' :
					valueString += "\"\"";
					break;
				case '\r' :
				case '\n' :
					break;
				default :
					valueString += currVal;
					break;
			}
		}

		if (hasDelimiter || hasQuote) {
			valueString += "\"";
		}

		return valueString;
	}

	/**
	 * *************************************************************************
	 * Transforms a query result record into this response format, appends it
	 * to the buffer and flushes the buffer.
	 * 
	 * @param context
	 *            The current evaluation context.
	 * @param source
	 *            The evaluated column source object.
	 */
	@Override
	public void writeFeed(EvalContext context, AttributeItem source) throws HBaseException {

		/* Separate the rows with a line break. */
		if (this.rowCount != 0) {
			// The header ends with its own line break, so the separator goes only before the
			// second and later rows.
			this.buffer.append(this.lineEnd);
		}

		/* Build the response header only once. */
		if (this.headerNames == null) {
			// The header is built on the first call only. headerNames must be created before
			// buildHeader fills it.
			this.headerNames = new Vector();
			this.buffer.append(this.buildHeader(source));
		}

		/* Append the content row. */
		this.buffer.append(this.buildRow(source));
		this.rowCount++;

		/* Flush the buffer. */
		this.flushOutput(context);
	}

	/**
	 * *************************************************************************
	 * Flushes the buffer into the output stream.
	 * 
	 * @param context
	 *            The current evaluation context.
	 */
	protected void flushOutput(EvalContext context) throws HBaseException {

		byte[] content;

		try {

			/* Write the buffer into the output stream. */
			content = ByteStringUtils.toUtf8Bytes(this.buffer.toString());
			// With no output stream the content is dropped. The buffer is replaced only after a
			// successful write, so after a failure the unsent text remains.
			if (context.output != null) {
				context.output.write(content);
				context.output.flush();
			}

			/* Initialize a new empty buffer. */
			this.buffer = new StringBuffer();
		} catch (Exception e) {
			throw new HBaseException("rsb:console_repsonse",
					"Unable to write csv/tsv to the response."
							+ "The write failed because of the following error."
							+ ErrorCodeException.messageOf(e));
		}
	}

	private String joinWords(Vector words) {

		String val;
		val = "";
		if (words != null) {
			// Multiple values are joined with single spaces; null gives an empty string.
			if (words.size() == 1) {
				val = (String) words.elementAt(0);
			} else {
				for (int i = 0; i < words.size(); i++) {
					if (i != 0) {
						val += " ";
					}
					val += (String) words.elementAt(i);
				}
			}
		}
		return val;
	}

	@Override
	public void configure(EvalContext context) throws HBaseException {

		super.configure(context);
		String fileName;
		String title;
		String format;

		/* Check for exclude rss parameter */
		format = context.request.format;
		if (context.request.hasParam("ex_non_rss")) {
			this.excludeRss = true;
		}

		fileName = null;
		title = null;
		/* Try to get the file name first */
		if (context.request.hasParam("filename")) {
			/* filename is used */
			String url = "&" + context.request.queryString;
			// A leading "&" lets the first parameter match "&filename=" too. The value is read raw
			// from the query string up to the next "&" and then URL-decoded.
			int startOfParam = url.indexOf("&filename=") + "&filename=".length();
			int endOfParam = url.indexOf('&', startOfParam);
			// indexOf gives -1 when the parameter is last, and the value then runs to the end.
			if (endOfParam >= startOfParam) {
				fileName = url.substring(startOfParam, endOfParam);
			} else {
				fileName = url.substring(startOfParam);
			}
			fileName = StringUtil.urlDecode(fileName);
		} else { // Get the rss:title
			title = context.response().getProperty("rss:title");
		}

		// Any format other than "csv" is written as TSV. The attachment name is the filename
		// parameter, else the rss:title plus the extension, else export.csv or export.tsv.
		if (format.equals("csv")) {
			String attachmentName = "export.csv";
			if (fileName != null) {
				attachmentName = fileName;
			} else if (title != null) {
				attachmentName = title + ".csv";
			}

			if (context.response() != null) {
				context.response().setHeader(
						"Content-Disposition", "attachment; filename=" + attachmentName);
			}
			this.delimiter = ',';
		} else {
			String attachmentName = "export.tsv";
			if (fileName != null) {
				attachmentName = fileName;
			} else if (title != null) {
				attachmentName = title + ".tsv";
			}

			if (context.response() != null) {
				context.response().setHeader(
						"Content-Disposition", "attachment; filename=" + attachmentName);
			}
			this.delimiter = '\t';
		}

		/* Try to get the column name list. */
		String columnNames = null;

		if (context.request.hasParam("columnnames")) {
			/* columnnames is used */
			String url = "&" + context.request.queryString;
			int startOfParam = url.indexOf("&columnnames=") + "&columnnames=".length();
			int endOfParam = url.indexOf('&', startOfParam);
			if (endOfParam >= startOfParam) {
				columnNames = url.substring(startOfParam, endOfParam);
			} else {
				columnNames = url.substring(startOfParam);
			}
			columnNames = StringUtil.urlDecode(columnNames);
		}

		// Requested names are split on commas and lowercased before matching.
		if (!StringUtil.isBlank(columnNames)) {
			/* Search for the passed columns. */
			String[] columnNameList = ByteStringUtils.splitString(columnNames, ",", true, false);
			this.requestedColumns = new Vector<String>();
			for (String columnName : columnNameList) {
				this.requestedColumns.add(columnName.toLowerCase());
			}
		}
	}
}
