/*
 * Deletes a table through its "/schema" URL, built from the server URL followed by the TableName
 * value, which must be present. On success it pushes one result row with Success set to true. The
 * HTTP client is closed whether the call succeeds or fails.
 */
package PelmeDex;

/**
 * DELETE operator
 *
 */
public class ApacheHBaseDeleteOperation extends AbstractQuery implements Operation {

  /**
   * Returns the name of the operation.
   */
  @Override
  public String getName() {
    return "";
  }

  /**
   * Executes a delete operation
   *
   * @param context Run-time execution context.
   */
  @Override
  public void execute(ExecutionContext context) throws HBaseException {
    initConnection(context);

    RequestParams.require("TableName", executionContext);

    String baseUrl = HBaseConnection.buildServerUrl(requestContext)
        + requestContext.getValue("TableName");
    String url = baseUrl + "/schema";

    HttpRequest request = new HttpRequest(requestContext, logger);

    request.setUrl(url);

    HttpClient httpClient = new HttpClient(request);
    try {
      httpClient.delete();

      executionContext.setOutputValue("Success", "true");
      executionContext.pushResults();
    } catch (Exception ex) {
      // Any failure is rethrown as a ParseError carrying the cause's message, including one raised
      // while pushing the result row.
      throw Errors.wrap(ex,
          new ParseError("Delete failed: " + ErrorCodeException.messageOf(ex)));
    } finally {

      httpClient.close();
    }

  }
}
