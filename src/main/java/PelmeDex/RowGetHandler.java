/*
 * Fetches one row from an HBase REST endpoint and publishes its cells as output values. execute
 * checks that TableName and rowkey are given, builds the URL from the server URL plus the
 * separately encoded table and row key, asks for a compressed protobuf body, and parses any
 * non-empty response as a CellSet. addCells then writes the row key and each column into the
 * secondary request context and pushes the result once.
 */
package PelmeDex;

import com.google.protobuf.ByteString;

public class RowGetHandler extends HBaseConnection implements Operation {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ExecutionContext context) throws HBaseException {
        initConnection(context);

        RequestParams.require("TableName", context);
        RequestParams.require("rowkey", context);

        String url = buildServerUrl(context.getInput());
        url += StringUtil.urlEncode(context.getInputValue("TableName"));
        url += "/" + StringUtil.urlEncode(context.getInputValue("rowkey"));

        HttpRequest request = new HttpRequest(this.context.getInput(), logger);
        request.setRawResponse(true);
        request.setUrl(url);
        request.setAccept("application/x-protobuf");
        request.setCompressionEnabled(true);

        HttpClient client = new HttpClient(request);

        try {
            byte[] responseData = new HttpExecutor().execute(client, "get");

            logData(responseData);

            // A missing or empty body publishes nothing, so no result row is pushed.
            if (responseData != null && responseData.length > 0) {
                // extract the cells and the row key
                addCells(RestMessages.CellSet.parseFrom(responseData));
            }
        }
        catch (Exception e) {
            // Any failure, including a protobuf parse error, is rethrown through Errors.wrap, and
            // the finally block closes the client on both paths.
            throw Errors.wrap(e);
        }
        finally {
            client.close();
        }

    }

    /**
     * Adds the row key and the cells of the response to the request context, optionally with each cell's timestamp.
     */
    private void addCells(RestMessages.CellSet cells) throws HBaseException {

        // An unset encoding means None; a value other than None, UTF8 or BASE64 leaves every
        // column value as the empty string.
        String columnEncoding = StringUtil.valueOrDefault(this.context.getInputValue("ColumnEncoding"), "None");
        boolean exposeTimestamp = StringUtil.toBoolean(this.context.getInputValue("ExposeColumnTimestamp"), false);

        RequestContext rc = this.context.getSecondary();

        rc.setWritable(true);
        rc.setReadAll(true);

        // Only the first row of the CellSet is read, and its key is published under rowKeyAlias.
        rc.setValue(rowKeyAlias, cells.getRow(0).getKey().toStringUtf8());

        for (int c = 0; c < cells.getRow(0).getCellCount(); c++) {

            String colName = cells.getRow(0).getCell(c).getColumn().toStringUtf8();

            String colValue = "";
            if (StringUtil.equalsIgnoreCase(columnEncoding, "None")) {
                ByteString v = cells.getRow(0).getCell(c).getValue();
                // With None, valid UTF-8 is kept as text and any other bytes are Base64-encoded,
                // so binary cells still produce printable values.
                if (v.isValidUtf8()) {
                    colValue = v.toStringUtf8();
                }
                else {
                    colValue = StringUtil.base64Encode(v.toByteArray());
                }
            }
            else if (StringUtil.equalsIgnoreCase(columnEncoding, "UTF8")) {
                colValue = cells.getRow(0).getCell(c).getValue().toStringUtf8();
            }
            else if (StringUtil.equalsIgnoreCase(columnEncoding, "BASE64")) {
                colValue = StringUtil.base64Encode(cells.getRow(0).getCell(c).getValue().toByteArray());
            }
            rc.setValue(colName, colValue);

            if (exposeTimestamp) {
                // With timestamps on, column cf:a also gets a companion value named cf:a plus
                // updateTimeSuffix, holding the cell timestamp as decimal text.
                String updatetimeCol = colName + updateTimeSuffix;
                long updatetime = cells.getRow(0).getCell(c).getTimestamp();
                rc.setValue(updatetimeCol, Long.toString(updatetime));
            }
        }

        // Pushed once after all columns are set, so the row comes out as a single result.
        this.context.pushResults();

    }
}
