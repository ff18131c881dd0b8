/*
 * Sends one request for a single table row and reports success through the context outputs.
 * execute checks the required inputs and builds the row URL from them. It then attaches a JSON
 * body assembled by buildJsonBody and issues either a delete or a send.
 */
package PelmeDex;

public class RestOperation extends HBaseConnection implements Operation {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void execute(ExecutionContext ctx) throws HBaseException {
        this.initConnection(ctx);

        // Verify required parameters
        RequestParams.require("TableName", ctx);
        // All three inputs must be present before any URL or request work is done.
        RequestParams.require("rowkey", ctx);
        RequestParams.require("operation", ctx);

        // Build the URL as <server>table/rowkey[/column][/timestamp]
        String actionURL =
                HBaseConnection.buildServerUrl(ctx.getInput())
                        + StringUtil.urlEncode(ctx.getInputValue("TableName"))
                        + "/"
                        + StringUtil.urlEncode(ctx.getInputValue("rowkey"));
        // column and timestamp are optional and appended without URL encoding, so TableName t1,
        // rowkey r1, column cf:a and timestamp 5 give <server>t1/r1/cf:a/5.
        if (!StringUtil.isEmpty(ctx.getInputValue("column")))
            actionURL += "/" + ctx.getInputValue("column");
        if (!StringUtil.isEmpty(ctx.getInputValue("timestamp")))
            actionURL += "/" + ctx.getInputValue("timestamp");

        // Send the request
        HttpRequest req = new HttpRequest(ctx.getInput(), logger);
        req.setUrl(actionURL);
        req.setContentType("application/json");
        req.setAccept("application/json");
        req.setIncludeBody(true);
        HttpClient http = new HttpClient(req);
        String postContent = buildJsonBody();
        http.setPostData(postContent);
        try {
            // Only DELETE, in any letter case, issues a delete; every other operation value uses
            // send with the JSON body.
            if (ctx.getInputValue("operation").toUpperCase().equals("DELETE"))
                http.delete();
            else http.send();
            ctx.setOutputValue("Success", "true");
            ctx.pushResults();
        } catch (Exception e) {
            throw Errors.wrap(
                    new ParseError(ctx.getInputValue("Operation") + " failed: " + ErrorCodeException.messageOf(e)));
        } finally {
            // The client is closed whether the request succeeds or fails.
            http.close();
        }
    }

    private String buildJsonBody() throws HBaseException {
        // Paths and values are paired by index, so their counts must match; with two of each, path
        // i is set to value i as text.
        if (context.getInput().getValueCount("JSONRequestPath")
                != context.getInput().getValueCount("JSONRequestValue"))
            throw Errors.wrap(
                    new ParseError(
                            "You must specify an JSONRequestPath for each JSONRequestValue, and vice versa."));

        JsonBuilder builder = new JsonBuilder();
        for (int i = 0; i < context.getInput().getValueCount("JSONRequestPath"); i++) {
            // A missing path or value at an index becomes an empty string.
            String jsonPath = StringUtil.valueOrDefault(context.getInputValue("JSONRequestPath", i), "");
            String jsonRequestValue =
                    StringUtil.valueOrDefault(context.getInputValue("JSONRequestValue", i), "");
            builder.put(jsonPath, jsonRequestValue, JsonOptions.TEXT);
        }
        return builder.toString();
    }
}
