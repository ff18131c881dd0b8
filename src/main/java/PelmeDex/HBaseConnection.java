/*
 * Shared helpers for HBase REST operations: static XML fragments that declare common inputs, a
 * builder for the service base URL, connection setup that picks up a log writer, scanner creation
 * over HTTP, and emission of schema rows for a table's columns. initConnection must run first,
 * because it stores the context and settings and sets the logger that createScanner and logData
 * use. addSchemaColumns writes one output row per pushResults call. All StateHandler callbacks are
 * left empty.
 */
package PelmeDex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base class for Apache HBase calls.
 */

public class HBaseConnection implements StateHandler
{
  /**
   * Name given to the generated key column that addSchemaColumns emits first.
   */
  public static String rowKeyName = "RowKey";
  public static String rowKeyAlias = "rowkey";
  /**
   * Appended to a column's name and source field to form the datetime companion column added when
   * updateTimeKey is set.
   */
  public static String updateTimeSuffix = "_updatetime";

  /**
   * These static strings hold XML elements; the input fragments declare each input by name and
   * description, and some add a source, a default or allowed values.
   */
  protected static String namespaceXml = "" +
"<ns name='http://www.connector.example/ns?ApacheHBaseOps/v1/' />";
  
  // these properties are available to all the connections
  protected static String connectionPropsXml = "" +
"<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. " +
  "Zero (0) means no timeout.' default='60' />" + 
"<input name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />" +
"<input name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />" +
"<input name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />" + 
"<input name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />" +
"<input name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />" +
"<input name='proxy_authscheme'  desc='The authentication scheme of the proxy server.'  values='BASIC,DIGEST,NONE,NTLM,NEGOTIATE' def='BASIC' />" + 
"<input name='proxy_authtoken'   desc='The proxy authentication token.' />" + 
"<input name='proxy_ssltype'     desc='The SSL type of the proxy server.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>" + 
"<input name='firewall_server'   desc='The IP address or host name of the firewall.' source='firewall_host' />" + 
"<input name='firewall_port'     desc='The port number of the firewall.' source='firewall_port' />" + 
"<input name='firewall_user'     desc='The user Id used to authenticate with the firewall.' source='firewall_user' />" +
"<input name='firewall_password' desc='The password used to authenticate with the firewall.' source='firewall_password' />" +
"<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>" +
"<input name='logfile'           desc='The file where exchanged/transferred data is logged.'/>";


  // these properties are available to all the connections
  protected static String serverPortXml= "" +
"<input name='server'     desc='The server where Apache HBase REST service is located.' />\r\n" +
"<input name='port'       desc='The port used to connect to the Apache HBase REST service.' />";


  // these properties are available to connections that have paging 
  protected static String pageSizeXml= "" +
"<input name='pagesize'       desc='The size of the page.' />";

  protected static String pageTokenXml= "" +
"<input name='pagetoken'        desc='Page token, returned by a previous call, to request the next page of results.' />";

  protected static String startIndexXml= "" +
"<input name='startindex'       desc='The start index, used when paging through results' />";


  /**
   * Replaced by a new client on each createScanner call and closed once that request finishes.
   */
  protected HttpClient httpClient;
  protected HBaseException exception = null;
  protected ExecutionContext context;
  /**
   * Set by initConnection from the context's connection property; its Logfile value decides
   * whether logger is set.
   */
  protected ConnectionSettings connection = null; // the connection object
  protected String logFileName = null;
  /**
   * Stays null unless the Logfile setting is non-empty, in which case logData writes nothing.
   */
  protected LogWriter logger = null;

  /***************************************************************************************************************************
   *   
   *   
   * UTILITY METHODS  
   *  
   *  
   *  
  **************************************************************************************************************************/
  
  public static String buildServerUrl(RequestContext rc)
	throws HBaseException
  {
    String server = StringUtil.valueOrDefault(rc.getValue("server"), "");
    
    // if user didn't provide protocol, make it http.
    if (
      !server.startsWith("http:") &&
      !server.startsWith("https:")
    )
      server = "http://" + server;
    
    if (StringUtil.isEmpty(rc.getValue("port"))) return server.endsWith("/") ? server : server + "/";
    
    // Searching from three characters past :// skips the scheme's own slashes, so this finds where
    // the host ends and the path begins.
    int slash = server.indexOf("/", server.indexOf("://") + 3);
        
    // A server with no path gets the port at its very end.
    if (slash == -1) slash = server.length();
    
    String textLeft = server.substring(0, slash);
    String textRight = server.substring(slash);
    
    String newServer = textLeft + ":" + rc.getValue("port") +
      textRight;
    
    if (newServer.endsWith("/"))
      return newServer;
    else 
      return newServer + "/";
  }
  
  
  /**
   * Stores the execution context and sets up the logger when a log file is configured.
   */
  protected void initConnection(ExecutionContext ec) throws HBaseException 
  {
    // The cast requires the context's connection property to be a ConnectionSettings.
    this.context = ec;
    this.connection = (ConnectionSettings) context.getProperty("connection");

    // An empty or missing Logfile value leaves logger null.
    logFileName = connection.get("Logfile");
    if (!StringUtil.isEmpty(logFileName))
      logger = connection.getLogWriter();
  }
  

  protected String createScanner(ExecutionContext ec) 
  throws HBaseException
  {
    HttpRequest wr= new HttpRequest(ec.getInput(), 
    logger);
    String url = StringUtil.valueOrDefault(buildServerUrl(ec.getInput()), "");
    wr.setUrl(url+ec.getInputValue("tablename")+"/scanner");
    wr.setContentType("text/xml");
    wr.setConfig("PostDataAfterNegotiate=false");
    wr.setPostMode(true);
   
    httpClient = new HttpClient(wr);
    
    StringBuilder xml= new StringBuilder();
    // maxVersions is fixed at 1; each optional attribute below is added only when its input is
    // non-empty.
    xml.append("<Scanner maxVersions=\"1\"");

    // Row keys are Base64-encoded into startRow and endRow, while the timestamps below are copied
    // as given.
    if (StringUtil.isEmpty(ec.getInputValue("scannerStartRow")) == false) 
      xml.append(" startRow=\"").append(StringUtil.base64Encode(
        ec.getInputValue("scannerStartRow"))).append("\"");
        
    if (StringUtil.isEmpty(ec.getInputValue("scannerStopRow")) == false) 
      xml.append(" endRow=\"").append(StringUtil.base64Encode(
        ec.getInputValue("scannerStopRow"))).append("\"");
    
    if (StringUtil.isEmpty(ec.getInputValue("scannerStartTimestamp")) == false) 
      xml.append(" startTime=\"").append(ec.getInputValue("scannerStartTimestamp")).append("\"");
    
    if (StringUtil.isEmpty(ec.getInputValue("scannerStopTimestamp")) == false) 
      xml.append(" endTime=\"").append(ec.getInputValue("scannerStopTimestamp")).append("\"");

    // A missing ScannerCaching input counts as 0, and 0 leaves the caching attribute out.
    String caching= StringUtil.valueOrDefault(ec.getInputValue("ScannerCaching"), "0");
    
    if (caching.equals("0") == false) 
      xml.append(" caching=\"").append(caching).append("\"");
      
    xml.append(">");
  
    // Adds one Base64-encoded column element per value of the multi-valued columns input.
    for (int i = 0; i < ec.getInput().getValueCount("columns"); i++){
      xml.append("<column>").append(StringUtil.base64Encode(ec.getInputValue("columns", i))).append("</column>");
    }

    // The filter text is XML-encoded so characters such as < and & cannot break the Scanner
    // element.
    if (StringUtil.isEmpty(ec.getInputValue("scannerfilter")) == false) 
      xml.append("<filter>").append(StringUtil.xmlEncode(ec.getInputValue("scannerfilter"))).append("</filter>");
    
    xml.append("</Scanner>");

    httpClient.setPostData(xml.toString());
    // Any failure is rethrown wrapped with a ParseError naming the cause, and the client is closed
    // either way.
    try {    
      httpClient.execute();
    } catch (Exception x) {
      throw Errors.wrap(x, 
        new ParseError("Could not create scanner: " + ErrorCodeException.messageOf(x)));
    } finally {
      httpClient.close();
    }
    
    // The scanner's address comes back in the location response header and is the result; an empty
    // or missing header raises an error instead.
    String path= StringUtil.valueOrDefault((String)httpClient.getResponseHeaders().get("location"), "");
    if (StringUtil.isEmpty(path)) {
      throw Errors.wrap(
        new ParseError("Returned Location was empty."));
    } else {
      return path;
    }
  }
  

  /**
   * Emits the fixed RowKey column marked as key, then each column of the map in sorted order under
   * its fieldAlias name when one exists, plus, with updateTimeKey, a datetime companion after
   * each. A column cf:a aliased A yields rows A and A_updatetime, with source fields cf:a and
   * cf:a_updatetime.
   */
  protected void addSchemaColumns(ExecutionContext ec, ColumnTypeMap columns, Hashtable fieldAlias, Hashtable encodings, boolean updateTimeKey)
  throws HBaseException
  {
    int counter;
    // add the default rowkey
    ec.getSecondary().removeValue("*");
    ec.setOutputValue("ColumnName", rowKeyName);
    ec.setOutputValue("TableName", ec.getInputValue("TableName"));
    ec.setOutputValue("IsKey", "true");
    ec.setOutputValue("SystemDataType", "string");
    ec.setOutputValue("Required", "false");
    ec.setOutputValue("IsReadOnly", "false");
    ec.setOutputValue("Description", "This is a generated column, no description is available.");
    ec.setOutputValue("@isschema", "true");
    ec.pushResults();
    
    // then iterate through the others and add them

    Enumeration keys= columns.getColumns().keys();
    
    String[] locCols= new String[columns.getColumns().size()];
    
    counter= 0;
    while (keys.hasMoreElements()) {
      locCols[counter++] = (String)keys.nextElement();
    }
       
    // sort the column names
    locCols= StringUtil.sort(locCols);
    
    // The output name may be an alias, but other:sourcefield keeps the original column name.
    for (int i= 0; i < locCols.length; i++) {
      ec.getSecondary().removeValue("*");
      ec.setOutputValue("ColumnName",
        fieldAlias.containsKey(locCols[i])?
          (String)fieldAlias.get(locCols[i]):locCols[i]
      );

      ec.setOutputValue("TableName", ec.getInputValue("TableName"));
      ec.setOutputValue("IsKey", "false");
      ec.setOutputValue("SystemDataType", columns.getDataType(locCols[i]));
      ec.setOutputValue("Required", "false");
      ec.setOutputValue("IsReadOnly", "false");
      ec.setOutputValue("Description", "This is a generated column, no description is available.");
      ec.setOutputValue("@isschema", "true");
      ec.setOutputValue("other:sourcefield", locCols[i]);

      // add encoding to columns.
      ec.setOutputValue("other:Encoding",
        fieldAlias.containsKey(locCols[i])?
          (String)encodings.get(locCols[i]):"UTF8");
      ec.pushResults();
      
      // The companion is typed datetime and named with updateTimeSuffix after the alias or,
      // without one, after the column name.
      if (updateTimeKey == true) {
        ec.getSecondary().removeValue("*");
        ec.setOutputValue("ColumnName",
          fieldAlias.containsKey(locCols[i])?
            fieldAlias.get(locCols[i])+updateTimeSuffix:locCols[i]+updateTimeSuffix
        );
  
        ec.setOutputValue("TableName", ec.getInputValue("TableName"));
        ec.setOutputValue("IsKey", "false");
        ec.setOutputValue("SystemDataType", "datetime");
        ec.setOutputValue("Required", "false");
        ec.setOutputValue("IsReadOnly", "false");
        ec.setOutputValue("Description", "This is a generated column, no description is available.");
        ec.setOutputValue("@isschema", "true");
        ec.setOutputValue("other:sourcefield", locCols[i]+updateTimeSuffix);
  
        // add encoding to columns.
        ec.setOutputValue("other:Encoding",
          fieldAlias.containsKey(locCols[i])?
            (String)encodings.get(locCols[i]):"UTF8");
        ec.pushResults();
      }
      
    }
  }


  /**
   * Writes the bytes as text at log level 3 tagged DATA, followed by CRLF; nothing is logged when
   * logger is null.
   */
  protected void logData(byte[] data)
  {
    // Exceptions from conversion or logging are swallowed, so a logging problem never fails the
    // calling operation.
    try {
      if (logger != null)
        logger.log(3, ByteStringUtils.toStringFromBytes(data) + "\r\n", "DATA");
    } catch (Exception x) {}
  }
  
  

  
  /***************************************************************************************************************************
   *   
   *   
   * BLANK OVERIDES FOR THIS CODE- STATE HANDLER COMMANDS THAT ARE NOT USED.  
   *  
   *  
   *  
  **************************************************************************************************************************/
  
  /// STATE HANDLER METHODS
  @Override public void onError(int code, String description){}
  /**
   * These callbacks, like onError above, accept their events and do nothing.
   */
  @Override public void onSchema(String schema, int type, String bias){}
  @Override public void onValue(int size, String strval){}
  @Override public void onSize(int size){}
  @Override public void onStatus(int code, String description) {}
  @Override public void onHeader(String key, String data){}
  @Override public void onStatusValues(int code, String values, String ns){}
  @Override public void onNamespace(String ns, boolean[] values){}
  @Override public void onData(byte[] data, String mc, String pl, String mc64, boolean[] namespacesAvailable){}
  @Override public void onText(String data){}
  @Override public void onRecord(String records, String names, String dynamic, String mc, String spl, boolean splits){}
  @Override public void onCount(int size){}
  @Override public void onMethod(String method, int scope, String value){}
  @Override public void onRecordData(int code, long id, int recIdx, byte[] data){}
}
