package PelmeDex;

public class RowGetHandler extends HBaseConnection implements Operation {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(ExecutionContext context) throws OperationException {
        initConnection(context);

        ParamValidator.require("TableName", context);
        ParamValidator.require("rowkey", context);

        String url = buildServerUrl(context.getConnectionProperties());
        url += ConfigUtils.urlEncode(context.getInput("TableName"));
        url += "/" + ConfigUtils.urlEncode(context.getInput("rowkey"));

        HttpRequest request = new HttpRequest(this.context.getConnectionProperties(), logger);
        request.setRawResponse(true);
        request.setUrl(url);
        request.setAccept("application/x-protobuf");
        request.setCompressionEnabled(true);

        HttpClient client = new HttpClient(request);

        Object errorStatus = null;

        try {
            byte[] responseData = new ResponseReader().read(client, "get");

            checkResponse(responseData);

            if (responseData != null && responseData.length > 0) {
                // extract the cells and the row key
                addCells(CellSetMessages.CellSet.parseFrom(responseData));
            }
        }
        catch (Exception e) {
            throw Exceptions.wrap((Throwable) e);
        }
        finally {
            client.close();
        }

    }

    /**
     * Adds the row key and the cells of the response to the request context, optionally with each cell's timestamp.
     */
    private void addCells(CellSetMessages.CellSet cells) throws OperationException {

        String columnEncoding = ConfigUtils.ifEmpty(this.context.getInput("ColumnEncoding"), "None");
        boolean exposeTimestamp = ConfigUtils.toBoolean(this.context.getInput("ExposeColumnTimestamp"), false);

        RequestContext rc = this.context.beginRow();

        rc.setPopulated(true);
        rc.setSelectedColumns("*");

        rc.setValue(rowKeyAlias, cells.getRow(0).getKey().toUtf8String());

        for (int c = 0; c < cells.getRow(0).getCellCount(); c++) {

            String colName = cells.getRow(0).getCell(c).getColumn().toUtf8String();

            String colValue = "";
            if (ConfigUtils.equalsIgnoreCase(columnEncoding, "None")) {
                ByteData v = cells.getRow(0).getCell(c).getValue();
                if (v.isValidUtf8()) {
                    colValue = v.toUtf8String();
                }
                else {
                    colValue = ConfigUtils.base64Encode(v.toBytes());
                }
            }
            else if (ConfigUtils.equalsIgnoreCase(columnEncoding, "UTF8")) {
                colValue = cells.getRow(0).getCell(c).getValue().toUtf8String();
            }
            else if (ConfigUtils.equalsIgnoreCase(columnEncoding, "BASE64")) {
                colValue = ConfigUtils.base64Encode(cells.getRow(0).getCell(c).getValue().toBytes());
            }
            rc.setValue(colName, colValue);

            if (exposeTimestamp) {
                String updatetimeCol = colName + timestampSuffix;
                long updatetime = cells.getRow(0).getCell(c).getTimestamp();
                rc.setValue(updatetimeCol, Long.toString(updatetime));
            }
        }

        this.context.endRow();

    }
}
