/*
 * Fetches HBase REST data as protobuf and turns it into result rows. execute reads the paging and
 * schema inputs and maps source columns to schema names and encodings. It then takes or builds a
 * URL and performs a GET with a protobuf Accept header. It either returns the raw bytes
 * base64-encoded or parses them as a CellSet. Scans go through parseCells, which emits one result
 * per cell and may record a resume token. Other requests go through parseRows, which emits one
 * result per row. The column name and encoding tables persist across calls on the same instance.
 */
package PelmeDex;

import java.util.Hashtable;

public class HbaseScanResponseParser extends HBaseConnection implements Operation
{
    /**
     * Maps each source column to its schema encoding; this table is rebuilt on every execute.
     */
    protected Hashtable<String, String> encodings;
    protected String url;
    /**
     * False only for a direct row URL built from the table and row key; in that case parseRows
     * omits the url output.
     */
    protected boolean urlGenerated;
    /**
     * Lower-cased output names already taken, used to keep columns that differ only in case apart.
     */
    protected Hashtable usedColumnNames;
    /**
     * Maps a source column to its output name. It is filled from the schema in execute and by
     * parseRows for columns the schema lacks.
     */
    protected Hashtable columnNames;
    /**
     * Encoding per column, requested or detected in parseRows and kept for later rows.
     */
    protected Hashtable columnEncodings;

    public HbaseScanResponseParser() {
        this.usedColumnNames = new Hashtable();
        this.columnNames = new Hashtable();
        this.columnEncodings = new Hashtable();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(final ExecutionContext context) throws HBaseException {
        this.initConnection(context);
        final boolean parseResponse = StringUtil.toBoolean(context.getInputValue("ParseResponse"), true);
        final String responseData = StringUtil.valueOrDefault(context.getInputValue("ResponseJSON"), "");
        // pagesize is sent as the n= row limit. Together with pushCount as the page number, it
        // drives paging in parseCells.
        final int rowsLimit = StringUtil.toInt(context.getInputValue("pagesize"), 10000);
        final int pageIndex = StringUtil.toInt(context.getInputValue("pushCount"), 0);
        final int scannerLimit = StringUtil.toInt(context.getInputValue("scannerLimit"), 0);
        this.encodings = new Hashtable<String, String>();
        // Each schema column other than the row-key alias maps its source field to its encoding
        // and to its schema name.
        for (int x = 0; x < this.context.getInput().getValueCount("SchemaColumnName"); ++x) {
            final String name = this.context.getInputValue("SchemaColumnName", x);
            if (!name.toLowerCase().equals(this.rowKeyAlias)) {
                final String columnName = this.context.getInputValue("SchemaColumnSourceField", x);
                this.encodings.put(columnName, this.context.getInputValue("SchemaEncoding", x));
                this.columnNames.put(columnName, name);
            }
        }
        this.urlGenerated = true;
        this.url = StringUtil.valueOrDefault(context.getInputValue("url"), "");
        if (StringUtil.isEmpty(this.url)) {
            // A scan, or any request without a row key, goes through a scanner. Otherwise the URL
            // is table/row with optional column and timestamp parts; only the table and row are
            // URL-encoded.
            if (StringUtil.equalsIgnoreCase(context.getInputValue("operation"), "scan") || StringUtil.isEmpty(context.getInputValue("row_key"))) {
                this.url = this.createScanner(context);
            }
            else {
                RequestParams.require("TableName", context);
                this.url = HBaseConnection.buildServerUrl(context.getInput());
                this.url = this.url + StringUtil.urlEncode(context.getInputValue("tablename"));
                this.url = this.url + "/" + StringUtil.urlEncode(context.getInputValue("row_key"));
                if (!StringUtil.isEmpty(context.getInputValue("column"))) {
                    this.url = this.url + "/" + context.getInputValue("column");
                }
                if (!StringUtil.isEmpty(context.getInputValue("timestamp"))) {
                    this.url = this.url + "/" + context.getInputValue("timestamp");
                }
                this.urlGenerated = false;
            }
        }
        // Example: with pagesize 500, the URL is requested with ?n=500 appended.
        final String requestUrl = this.url + "?n=" + rowsLimit;
        final HttpRequest httpRequest = new HttpRequest(context.getInput(), this.logger);
        httpRequest.setRawResponse(true);
        httpRequest.setUrl(requestUrl);
        httpRequest.setAccept("application/x-protobuf");
        httpRequest.setRawResponse(true);
        this.httpClient = new HttpClient(httpRequest);
        byte[] buffer = null;
        try {
            final HttpExecutor httpExecutor = new HttpExecutor();
            buffer = httpExecutor.execute(this.httpClient, "get");
            this.httpClient.check(this.httpClient.getResponseCode()); // a row not there (404) is an error here, unlike for RowGetHandler
            this.logData(buffer);
        }
        catch (HBaseException hbe) {
            throw Errors.wrap(hbe);
        }
        finally {
            // On a 204 response, the body is still read, with any error ignored, before the client
            // is closed.
            if (this.httpClient.getResponseCode() == 204) {
                try {
                    this.httpClient.getResponse();
                }
                catch (Exception ex) {}
            }
            this.httpClient.close();
        }
        // A stored exception from the connection base is rethrown only after the client has been
        // closed.
        if (this.exception != null) {
            throw this.exception;
        }
        if (!parseResponse) {
            // When parsing is off, responsedata holds the base64-encoded body, or the ResponseJSON
            // input when no bytes came back.
            context.setOutputValue("responsedata", (buffer == null) ? responseData : StringUtil.base64Encode(buffer));
            context.pushResults();
        }
        else {
            try {
                if (buffer != null) {
                    // Both branches parse the same CellSet message; they differ only in how it is
                    // converted to output.
                    if (StringUtil.equalsIgnoreCase(context.getInputValue("operation"), "scan")) {
                        final RestMessages.CellSet results = RestMessages.CellSet.parseFrom(buffer);
                        this.parseCells(results, rowsLimit, pageIndex, scannerLimit);
                    }
                    else {
                        final RestMessages.CellSet results = RestMessages.CellSet.parseFrom(buffer);
                        this.parseRows(results);
                    }
                }
            }
            catch (Exception e) {
                throw Errors.wrap(e);
            }
        }
    }

    /**
     * Emits one result per row. Each result holds the row key under rowKeyAlias and one value per
     * distinct column, encoded as base64 or UTF-8, plus an optional timestamp per column. The same
     * output item is cleared with '*' and reused for each row.
     */
    public void parseRows(final RestMessages.CellSet results) throws HBaseException {
        final String encoding = StringUtil.valueOrDefault(this.context.getInputValue("ColumnEncoding"), "None");
        final boolean timeStamp = StringUtil.toBoolean(this.context.getInputValue("ExposeColumnTimestamp"), false);
        final RequestContext outputItem = this.context.getSecondary();
        outputItem.setOrdered(true);
        final int nRows = results.getRowCount();
        for (int i = 0; i < nRows; ++i) {
            outputItem.removeValue("*");
            outputItem.addValue(this.rowKeyAlias, results.getRow(i).getKey().toStringUtf8());
            // only the first of consecutive cells with the same column is written
            String previousColumnName = "";
            for (int j = 0; j < results.getRow(i).getCellCount(); ++j) {
                final String columnName = results.getRow(i).getCell(j).getColumn().toStringUtf8();
                // With encoding None, a column is UTF8 until any of its cells is not valid UTF-8.
                // After that it stays BASE64, including in later rows. A named encoding applies to
                // every column.
                if (StringUtil.equalsIgnoreCase(encoding, "None")) {
                    if (results.getRow(i).getCell(j).getValue().isValidUtf8()) {
                        if (!this.columnEncodings.containsKey(columnName)) {
                            this.columnEncodings.put(columnName, "UTF8");
                        }
                    }
                    else {
                        this.columnEncodings.put(columnName, "BASE64");
                    }
                }
                else {
                    this.columnEncodings.put(columnName, encoding);
                }
                if (!columnName.equals(previousColumnName)) {
                    previousColumnName = columnName;
                    String outputName = columnName;
                    if (this.columnNames.containsKey(columnName)) {
                        outputName = (String)this.columnNames.get(columnName);
                    }
                    else {
                        // Columns the schema lacks get a name that is unique ignoring case. If
                        // 'cf:a' is already used, 'CF:A' becomes 'CF:A_1', then '_2', and so on.
                        // The chosen name is stored, so the column keeps it in later rows.
                        String kColumnName = columnName.toLowerCase();
                        if (this.usedColumnNames.containsKey(kColumnName)) {
                            int z = 0;
                            do {
                                ++z;
                                kColumnName = columnName.toLowerCase() + "_" + z;
                            } while (this.usedColumnNames.containsKey(kColumnName));
                            this.columnNames.put(columnName, columnName + "_" + z);
                            outputName = columnName + "_" + z;
                        }
                        else {
                            this.columnNames.put(columnName, columnName);
                        }
                        this.usedColumnNames.put(kColumnName, "");
                    }
                    String outputValue;
                    // the schema's encoding, else the one requested or detected for the column
                    String columnEncoding = StringUtil.valueOrDefault(this.encodings.get(columnName), "None");
                    if (StringUtil.equalsIgnoreCase(columnEncoding, "None")) {
                        // Falls back to this column's entry from the loop above, which is always
                        // present at this point.
                        columnEncoding = (String)this.columnEncodings.get(columnName);
                    }
                    if (columnEncoding.toLowerCase().equals("base64")) {
                        outputValue = StringUtil.base64Encode(results.getRow(i).getCell(j).getValue().toByteArray());
                    }
                    else {
                        outputValue = results.getRow(i).getCell(j).getValue().toStringUtf8();
                    }
                    // Output names are lower-cased, and the timestamp name adds updateTimeSuffix
                    // to the same lower-cased name.
                    outputItem.addValue(outputName.toLowerCase(), outputValue);
                    if (timeStamp) {
                        final String timestampName = outputName.toLowerCase() + this.updateTimeSuffix;
                        final String timestampValue = String.valueOf(results.getRow(i).getCell(j).getTimestamp());
                        outputItem.addValue(timestampName, timestampValue);
                    }
                }
            }
            // url is exposed only when it came from input or from the scanner.
            if (this.urlGenerated) {
                outputItem.addValue("url", this.url);
            }
            this.context.getSecondary().copyFrom(outputItem);
            this.context.pushResults();
        }
    }

    /**
     * Emits one result per cell, each with a ROW value and a COLUMN+CELL text. Base64 is used only
     * when the schema asks for it; otherwise the value is decoded as UTF-8.
     */
    private void parseCells(final RestMessages.CellSet results, final int rowsLimit, final int pageIndex, final int scannerLimit) throws HBaseException {
        final RequestContext outputItem = this.context.getSecondary();
        outputItem.setOrdered(true);
        final int nRows = results.getRowCount();
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < nRows; ++x) {
            final int nCells = results.getRow(x).getCellCount();
            // scannerLimit caps rows across pages, since row x of page p is overall row x +
            // rowsLimit*p. Example: with pagesize 100, page 2 and limit 250, x=50 gives 250 > 249
            // and returns, so rows 0 to 49 are emitted.
            if (scannerLimit > 0 && x + rowsLimit * pageIndex > scannerLimit - 1) {
                return;
            }
            for (int y = 0; y < nCells; ++y) {
                final String key = results.getRow(x).getCell(y).getColumn().toStringUtf8();
                final long timestamp = results.getRow(x).getCell(y).getTimestamp();
                String cellValue;
                if (StringUtil.valueOrDefault(this.encodings.get(key), "").toLowerCase().equals("base64")) {
                    cellValue = StringUtil.base64Encode(results.getRow(x).getCell(y).getValue().toByteArray());
                }
                else {
                    cellValue = results.getRow(x).getCell(y).getValue().toStringUtf8();
                }
                sb.setLength(0);
                final String cellText = this.formatCell(sb, key, timestamp, cellValue);
                outputItem.addValue("ROW", results.getRow(x).getKey().toStringUtf8());
                outputItem.addValue("COLUMN+CELL", cellText);
                // On the last cell of a full page, the token url|page|limit is handed to the page
                // provider, but only if it is an HttpPageProvider.
                if (x == rowsLimit - 1 && y == nCells - 1) {
                    final Object pageProvider = this.context.getProperty("pageprovider");
                    if (pageProvider instanceof HttpPageProvider) {
                        final HttpPageProvider httpProvider = (HttpPageProvider)pageProvider;
                        final String resumeToken = this.url + "|" + pageIndex + "|" + scannerLimit;
                        httpProvider.setResumeToken(resumeToken);
                    }
                }
                this.context.pushResults();
            }
        }
    }
    
    /**
     * The caller clears sb before each call, so the returned text holds only this cell.
     */
    private String formatCell(final StringBuilder sb, final String key, final long timestamp, final String value) {
        sb.append("column=").append(key).append(", ");
        sb.append("timestamp=").append(timestamp).append(", ");
        sb.append("value=").append(value);
        return sb.toString();
    }
}
