package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class HbaseScanResponseParser extends HBaseConnection implements Operation
{
    protected Hashtable<String, String> encodings;
    protected String url;
    protected boolean urlGenerated;
    protected Hashtable usedColumnNames;
    protected Hashtable columnNames;
    protected Hashtable columnEncodings;

    public HbaseScanResponseParser() {
        this.usedColumnNames = new Hashtable();
        this.columnNames = new Hashtable();
        this.columnEncodings = new Hashtable();
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public void execute(final ExecutionContext context) throws HBaseException {
        this.initConnection(context);
        final boolean parseResponse = StringUtil.toBoolean(context.getInput("ParseResponse"), true);
        final String responseData = StringUtil.valueOrDefault(context.getInput("ResponseJSON"), "");
        final int rowsLimit = StringUtil.toInt(context.getInput("pagesize"), 10000);
        final int retryCount = StringUtil.toInt(context.getInput("pushCount"), 0);
        final int chunksLimit = StringUtil.toInt(context.getInput("scannerLimit"), 0);
        this.encodings = new Hashtable<String, String>();
        for (int x = 0; x < this.context.getInputCount("SchemaColumnName"); ++x) {
            final String name = this.context.getInput("SchemaColumnName", x);
            if (!name.toLowerCase().equals(this.rowKeyAlias)) {
                final String columnName = this.context.getInput("SchemaColumnSourceField", x);
                this.encodings.put(columnName, this.context.getInput("SchemaEncoding", x));
                this.columnNames.put(columnName, name);
            }
        }
        this.urlGenerated = true;
        this.url = StringUtil.valueOrDefault(context.getInput("url"), "");
        if (StringUtil.isEmpty(this.url)) {
            if (StringUtil.equalsIgnoreCase(context.getInput("operation"), "scan") || StringUtil.isEmpty(context.getInput("row_key"))) {
                this.url = this.createScanner(context);
            }
            else {
                RequestParams.checkRequired("TableName", context);
                this.url = HBaseConnection.buildServerUrl(context.getSettings());
                this.url = String.valueOf(this.url) + StringUtil.encodeUrlPart(context.getInput("tablename"));
                this.url = String.valueOf(this.url) + "/" + StringUtil.encodeUrlPart(context.getInput("row_key"));
                if (!StringUtil.isEmpty(context.getInput("column"))) {
                    this.url = String.valueOf(this.url) + "/" + context.getInput("column");
                }
                if (!StringUtil.isEmpty(context.getInput("timestamp"))) {
                    this.url = String.valueOf(this.url) + "/" + context.getInput("timestamp");
                }
                this.urlGenerated = false;
            }
        }
        final String requestUrl = this.url + "?n=" + rowsLimit;
        final HttpRequest httpRequest = new HttpRequest(context.getSettings(), this.logger);
        httpRequest.setBinaryContent(true);
        httpRequest.setUrl(requestUrl);
        httpRequest.setAccept("application/x-protobuf");
        httpRequest.setRawResponse(true);
        this.httpRequest = new HttpClient(httpRequest);
        byte[] buffer = null;
        try {
            final ResponseReader protoHelper = new ResponseReader();
            buffer = protoHelper.readBytes(this.httpRequest, "get");
            this.logData(buffer);
        }
        catch (HBaseException hbe) {
            throw Errors.wrap((Throwable)hbe);
        }
        finally {
            if (this.httpRequest.getResponseCode() == 204) {
                try {
                    this.httpRequest.readResponse();
                }
                catch (Exception ex) {}
            }
            this.httpRequest.disconnect();
        }
        if (this.exception != null) {
            throw this.exception;
        }
        if (!parseResponse) {
            context.setOutput("responsedata", responseData);
            context.pushOutput();
        }
        else {
            try {
                if (buffer != null) {
                    if (StringUtil.equalsIgnoreCase(context.getInput("operation"), "scan")) {
                        final CellSetProtos.RowSet results = CellSetProtos.RowSet.parseFrom(buffer);
                        this.parseCells(results, rowsLimit, retryCount, chunksLimit);
                    }
                    else {
                        final CellSetProtos.RowSet results = CellSetProtos.RowSet.parseFrom(buffer);
                        this.parseRows(results);
                    }
                }
            }
            catch (Exception e) {
                throw Errors.wrap((Throwable)e);
            }
        }
    }

    public void parseRows(final CellSetProtos.RowSet results) throws HBaseException {
        final String encoding = StringUtil.valueOrDefault(this.context.getInput("ColumnEncoding"), "None");
        final boolean timeStamp = StringUtil.toBoolean(this.context.getInput("ExposeColumnTimestamp"), false);
        new ArrayList<String>();
        final RequestContext outputItem = this.context.getOutputItem();
        outputItem.setOrdered(true);
        final int nRows = results.getRowsCount();
        for (int i = 0; i < nRows; ++i) {
            outputItem.removeValue("*");
            outputItem.addValue(this.rowKeyAlias, results.getRows(i).getKey().toStringUtf8());
            // only the first of consecutive cells with the same column is written
            String previousColumnName = "";
            for (int j = 0; j < results.getRows(i).getValuesCount(); ++j) {
                final String columnName = results.getRows(i).getValues(j).getColumn().toStringUtf8();
                if (StringUtil.equalsIgnoreCase(encoding, "None")) {
                    if (results.getRows(i).getValues(j).getData().isValidUtf8()) {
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
                    String xColName = columnName;
                    final String value = "";
                    if (this.columnNames.containsKey(columnName)) {
                        xColName = (String)this.columnNames.get(columnName);
                    }
                    else {
                        String kColumnName = columnName.toLowerCase();
                        if (this.usedColumnNames.containsKey(kColumnName)) {
                            int z = 0;
                            do {
                                ++z;
                                kColumnName = String.valueOf(columnName.toLowerCase()) + "_" + z;
                            } while (this.usedColumnNames.containsKey(kColumnName));
                            this.columnNames.put(columnName, String.valueOf(columnName) + "_" + z);
                            xColName = String.valueOf(columnName) + "_" + z;
                        }
                        else {
                            this.columnNames.put(columnName, columnName);
                        }
                        this.usedColumnNames.put(kColumnName, "");
                    }
                    String xValue;
                    if (StringUtil.valueOrDefault(this.encodings.get(columnName), "").toLowerCase().equals("base64")) {
                        xValue = StringUtil.encodeBase64(results.getRows(i).getValues(j).getData().toByteArray());
                    }
                    else {
                        xValue = results.getRows(i).getValues(j).getData().toStringUtf8();
                    }
                    outputItem.addValue(xColName.toLowerCase(), xValue);
                    if (timeStamp) {
                        final String xxColName = String.valueOf(xColName.toLowerCase()) + this.updateTimeSuffix;
                        final String xxValue = String.valueOf(results.getRows(i).getValues(j).getTimestamp());
                        outputItem.addValue(xxColName, xxValue);
                    }
                }
            }
            if (this.urlGenerated) {
                outputItem.addValue("url", this.url);
            }
            StringUtil.copyValues(outputItem, this.context.getOutputItem(), false);
            this.context.pushOutput();
        }
    }

    private void parseCells(final CellSetProtos.RowSet results, final int rowsLimit, final int retryCount, final int chunksLimit) throws HBaseException {
        final RequestContext outputItem = this.context.getOutputItem();
        outputItem.setOrdered(true);
        final int nRows = results.getRowsCount();
        final StringBuilder sb = new StringBuilder();
        for (int x = 0; x < nRows; ++x) {
            final int nCells = results.getRows(x).getValuesCount();
            if (chunksLimit > 0 && x + rowsLimit * retryCount > chunksLimit - 1) {
                return;
            }
            for (int y = 0; y < nCells; ++y) {
                final String key = results.getRows(x).getValues(y).getColumn().toStringUtf8();
                final long timestamp = results.getRows(x).getValues(y).getTimestamp();
                String value = "";
                String xValue;
                if (StringUtil.valueOrDefault(this.encodings.get(key), "").toLowerCase().equals("base64")) {
                    xValue = StringUtil.encodeBase64(results.getRows(x).getValues(y).getData().toByteArray());
                }
                else {
                    xValue = results.getRows(x).getValues(y).getData().toStringUtf8();
                }
                sb.setLength(0);
                final String cellText = this.formatCell(sb, key, timestamp, xValue);
                outputItem.addValue("ROW", results.getRows(x).getKey().toStringUtf8());
                outputItem.addValue("COLUMN+CELL", cellText);
                if (x == rowsLimit - 1 && y == nCells - 1) {
                    final PageProvider pageProvider = (PageProvider)this.context.getObject("pageprovider");
                    if (pageProvider instanceof HttpPageProvider) {
                        final HttpPageProvider httpProvider = (HttpPageProvider)pageProvider;
                        final String oResumeTokenHash = String.valueOf(this.url) + "|" + retryCount + "|" + chunksLimit;
                        httpProvider.setResumeToken(oResumeTokenHash);
                    }
                }
                this.context.pushOutput();
            }
        }
    }
    
    private String formatCell(final StringBuilder sb, final String key, final long timestamp, final String value) {
        sb.append("column=").append(key).append(", ");
        sb.append("timestamp=").append(timestamp).append(", ");
        sb.append("value=").append(value);
        return sb.toString();
    }
}
