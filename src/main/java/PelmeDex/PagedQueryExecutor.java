package PelmeDex;

import java.util.Hashtable;

public class PagedQueryExecutor
  extends HBaseConnection implements Operation {
  private TypeDetector scanner;
  private Hashtable seenLowerNames;
  private Hashtable columnAliases;
  private Hashtable encodings;
  private int rowsRead;
  private boolean hasMore;

  public PagedQueryExecutor() {
    this.seenLowerNames = new Hashtable<Object, Object>();
    this.columnAliases = new Hashtable<Object, Object>();
    this.encodings = new Hashtable<Object, Object>();
    this.rowsRead = 0;

    this.hasMore = true;
  }

  @Override
  public String getIdentifierPrefix() {
    return "";
  }

  @Override
  public void fetchRows(ExecutionContext context) throws HBaseException {
    initConnection(context);
    int rowsMax = StringUtil.toInt(context.getProperty("rowscandepth"), 100);
    int pagesize = StringUtil.toInt(context.getProperty("pagesize"), 10000);
    boolean exposeColumnTimestamp = StringUtil.toBoolean(this.context.getProperty("ExposeColumnTimestamp"), false);
    DetectionOptions settings = new DetectionOptions();
    settings.reset();
    settings.detectBoolean = true;
    settings.detectInteger = true;
    settings.detectLong = true;
    settings.detectDouble = true;
    settings.detectDate = true;
    settings.detectTimestamp = true;

    this.scanner = new TypeDetector(settings);
    String url = createScanner(context);
    url = url + "?n=" + pagesize;
    HttpRequest req = new HttpRequest(context.getConnectionSettings(), this.logger);
    req.setKeepAlive(true);
    req.setUrl(url);
    req.setAccept("application/x-protobuf");
    req.setBinaryResponse(true);
    HttpClient cl = new HttpClient(req);


    byte[] buff = null;

    HBaseMessages.CellSet pbCells = null;
    while (this.hasMore) {
      try {
        buff = new HttpExecutor().execute(cl, "get");
        logData(buff);
        if (this.exception != null)
          throw this.exception;
        if (buff == null || buff.length <= 0) {
          this.hasMore = false;
          continue;
        }
        pbCells = HBaseMessages.CellSet.parseFrom(buff);
        processPage(pbCells, rowsMax);

      } catch (Exception ex) {
        if (cl != null)
          cl.close();
        throw Errors.wrap((Throwable) ex);
      }
    }
    if (cl != null)
      cl.close();
    addSchemaColumns(this.context, this.scanner, this.columnAliases, this.encodings, exposeColumnTimestamp);
  }


  private void processPage(HBaseMessages.CellSet pbCells, int rowsMax) throws HBaseException {
    String encoding = "None";
    String typeDetection = "None";
    int rowsExpected = 0;
    int rowsInThisPage = 0;

    encoding = StringUtil.defaultIfEmpty(this.context.getProperty("ColumnEncoding"), "None");
    typeDetection = StringUtil.defaultIfEmpty(this.context.getProperty("typedetectionscheme"), "None");
    rowsInThisPage = pbCells.getRowsCount();
    rowsExpected = rowsInThisPage;
    if (rowsMax > 0 && rowsExpected > rowsMax - this.rowsRead) {
      rowsInThisPage = rowsMax - this.rowsRead;
      this.hasMore = false;
    }

    for (int rowNum = 0; rowNum < rowsInThisPage; rowNum++) {

      String lastCol = "";
      String curVal = "";
      String columnName = "";
      for (int i = 0; i < pbCells.getRows(rowNum).getValuesCount(); i++) {
        columnName = pbCells.getRows(rowNum).getValues(i).getColumn().toStringUtf8();
        if (!columnName.equals(lastCol)) {
          lastCol = columnName;

          // give each column a unique alias, case-insensitively
          if (!this.columnAliases.containsKey(columnName)) {
            String lowerColumnName = columnName.toLowerCase();
            if (this.seenLowerNames.containsKey(lowerColumnName)) {
              int suffix = 0;
              do {
                suffix++;
                lowerColumnName = columnName.toLowerCase() + "_" + suffix;
              } while (this.seenLowerNames.containsKey(lowerColumnName));

              this.columnAliases.put(columnName, columnName + "_" + suffix);
            } else {
              this.columnAliases.put(columnName, columnName);
            }
            this.seenLowerNames.put(lowerColumnName, "");
          }


          if (StringUtil.equalsIgnoreCase(encoding, "None")) {
            if (pbCells.getRows(rowNum).getValues(i).getData().isValidUtf8()) {

              if (!this.encodings.containsKey(columnName)) {
                this.encodings.put(columnName, "UTF8");
              }
            } else {
              this.encodings.put(columnName, "BASE64");
            }
          } else {
            this.encodings.put(columnName, encoding);
          }


          if (StringUtil.equalsIgnoreCase(typeDetection, "RowScan")) {
            curVal = pbCells.getRows(rowNum).getValues(i).getData().toStringUtf8();
            this.scanner.observe(columnName, curVal);
            continue;
          }
          if (!this.scanner.hasType(columnName)) {

            this.scanner.setType(columnName, "string");
          }
        }
      }
    }


    this.rowsRead += rowsInThisPage;
  }
}
