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
  public String getOperationName() {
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

    ParamChecks.require("TableName", requestContext);

    String baseUrl = HBaseConnection.buildServerUrl(requestContext)
        + requestContext.getString("TableName");
    String url = baseUrl + "/schema";

    HttpRequest request = new HttpRequest(requestContext, requestParams);

    request.setPath(url);

    HttpClient httpClient = new HttpClient(request);
    try {
      httpClient.execute();

      executionContext.setOutputValue("Success", "true");
      executionContext.pushResults();
    } catch (Exception ex) {
      throw Errors.create(ex,
          new ParseError("Delete failed: " + ConfigUtils.getMessage(ex)));
    } finally {

      httpClient.close();
    }

  }
}
