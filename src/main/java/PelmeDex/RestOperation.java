package PelmeDex;

public class RestOperation extends HBaseConnection implements Operation {
    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public void execute(ExecutionContext ctx) throws HBaseException {
        this.initConnection(ctx);

        // Verify required parameters
        RequestParams.require("TableName", ctx);
        RequestParams.require("rowkey", ctx);
        RequestParams.require("operation", ctx);

        // Build the URL as <server>table/rowkey[/column][/timestamp]
        String actionURL =
                HBaseConnection.buildServerUrl(ctx.getSettings())
                        + TextUtil.urlEncode(ctx.get("TableName"))
                        + "/"
                        + TextUtil.urlEncode(ctx.get("rowkey"));
        if (!TextUtil.isEmpty(ctx.get("column")))
            actionURL += "/" + ctx.get("column");
        if (!TextUtil.isEmpty(ctx.get("timestamp")))
            actionURL += "/" + ctx.get("timestamp");

        // Send the request
        HttpRequest req = new HttpRequest(ctx.getSettings(), logger);
        req.setUrl(actionURL);
        req.setContentType("application/json");
        req.setAccept("application/json");
        req.setIncludeBody(true);
        HttpClient http = new HttpClient(req);
        String postContent = buildJsonBody();
        http.setBody(postContent);
        try {
            if (ctx.get("operation").toUpperCase().equals("DELETE"))
                http.delete();
            else http.send();
            ctx.setOutput("Success", "true");
            ctx.commit();
        } catch (Exception e) {
            throw Errors.wrap(
                    new ParseError(ctx.get("Operation") + " failed: " + TextUtil.describe(e)));
        } finally {
            http.close();
        }
    }

    private String buildJsonBody() throws HBaseException {
        if (parameters.count("JSONRequestPath")
                != parameters.count("JSONRequestValue"))
            throw Errors.wrap(
                    new ParseError(
                            "You must specify an JSONRequestPath for each JSONRequestValue, and vice versa."));

        JsonBuilder builder = new JsonBuilder();
        for (int i = 0; i < parameters.count("JSONRequestPath"); i++) {
            String jsonPath = TextUtil.orDefault(parameters.get("JSONRequestPath", i), "");
            String jsonRequestValue =
                    TextUtil.orDefault(parameters.get("JSONRequestValue", i), "");
            builder.put(jsonPath, jsonRequestValue, JsonOptions.TEXT);
        }
        return builder.toString();
    }
}
