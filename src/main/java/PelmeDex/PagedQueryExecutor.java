/*
 * Scans a table over HTTP in pages and infers a schema from the cells it sees. execute opens a
 * scanner, then GETs protobuf cell sets from the same URL until an empty body or the row cap ends
 * the loop. processPage gives each column a case-insensitively unique alias, an encoding and
 * detected types. That state builds up across pages and goes to addSchemaColumns at the end.
 */
package PelmeDex;

import java.util.Hashtable;

public class PagedQueryExecutor
  extends HBaseConnection implements Operation {
  private TypeDetector typeDetector;
  /**
   * Lower-cased aliases already taken, used only as a set; values are empty strings.
   */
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
  public String getName() {
    return "";
  }

  @Override
  public void execute(ExecutionContext context) throws HBaseException {
    initConnection(context);
    // The row cap defaults to 100; a value of 0 or less removes the cap in processPage.
    int rowsMax = StringUtil.toInt(context.getInputValue("rowscandepth"), 100);
    int pagesize = StringUtil.toInt(context.getInputValue("pagesize"), 10000);
    boolean exposeColumnTimestamp = StringUtil.toBoolean(this.context.getInputValue("ExposeColumnTimestamp"), false);
    DetectionOptions settings = new DetectionOptions();
    settings.reset();
    settings.detectBoolean = true;
    settings.detectInteger = true;
    settings.detectLong = true;
    settings.detectDouble = true;
    settings.detectDate = true;
    settings.detectTimestamp = true;

    this.typeDetector = new TypeDetector(settings);
    String url = createScanner(context);
    // pagesize is sent as the n parameter; the same client and URL serve every page.
    url = url + "?n=" + pagesize;
    HttpRequest req = new HttpRequest(context.getInput(), this.logger);
    req.setKeepAlive(true);
    req.setUrl(url);
    req.setAccept("application/x-protobuf");
    req.setRawResponse(true);
    HttpClient cl = new HttpClient(req);


    byte[] buff = null;

    RestMessages.CellSet pbCells = null;
    while (this.hasMore) {
      try {
        buff = new HttpExecutor().execute(cl, "get");
        logData(buff);
        // A stored exception is rethrown here, so the catch below closes the client and wraps it.
        if (this.exception != null)
          throw this.exception;
        if (buff == null || buff.length <= 0) {
          this.hasMore = false;
          continue;
        }
        pbCells = RestMessages.CellSet.parseFrom(buff);
        processPage(pbCells, rowsMax);

      } catch (Exception ex) {
        if (cl != null)
          cl.close();
        throw Errors.wrap(ex);
      }
    }
    if (cl != null)
      cl.close();
    addSchemaColumns(this.context, this.typeDetector, this.columnAliases, this.encodings, exposeColumnTimestamp);
  }


  private void processPage(RestMessages.CellSet pbCells, int rowsMax) throws HBaseException {
    String encoding = StringUtil.valueOrDefault(this.context.getInputValue("ColumnEncoding"), "None");
    String typeDetection = StringUtil.valueOrDefault(this.context.getInputValue("typedetectionscheme"), "None");
    int rowsInThisPage = pbCells.getRowCount();
    int rowsExpected = rowsInThisPage;
    // Cuts the page to the rows left. Example: with rowsMax 100, rowsRead 95 and 10 rows in the
    // page, 5 rows are processed and the loop stops. If an earlier page ended exactly at 100, the
    // next page is cut to 0 rows and the loop stops.
    if (rowsMax > 0 && rowsExpected > rowsMax - this.rowsRead) {
      rowsInThisPage = rowsMax - this.rowsRead;
      this.hasMore = false;
    }

    for (int rowNum = 0; rowNum < rowsInThisPage; rowNum++) {

      String lastCol = "";
      String curVal = "";
      String columnName = "";
      for (int i = 0; i < pbCells.getRow(rowNum).getCellCount(); i++) {
        columnName = pbCells.getRow(rowNum).getCell(i).getColumn().toStringUtf8();
        // Only the first cell of each run of same-named cells in a row is examined; the rest of
        // the run is skipped.
        if (!columnName.equals(lastCol)) {
          lastCol = columnName;

          // give each column a unique alias, case-insensitively
          if (!this.columnAliases.containsKey(columnName)) {
            String lowerColumnName = columnName.toLowerCase();
            // Example: "Name" takes the alias "Name" and reserves "name". A later "NAME" finds
            // "name" taken, tries "name_1" and gets the alias "NAME_1".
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
            if (pbCells.getRow(rowNum).getCell(i).getValue().isValidUtf8()) {

              // UTF8 never overwrites a recorded encoding but BASE64 does, so one invalid value
              // keeps the column BASE64 for the rest of the scan.
              if (!this.encodings.containsKey(columnName)) {
                this.encodings.put(columnName, "UTF8");
              }
            } else {
              this.encodings.put(columnName, "BASE64");
            }
          } else {
            this.encodings.put(columnName, encoding);
          }


          // Under RowScan, every examined value goes to the detector and the string default below
          // is skipped; otherwise a column with no type yet becomes string.
          if (StringUtil.equalsIgnoreCase(typeDetection, "RowScan")) {
            curVal = pbCells.getRow(rowNum).getCell(i).getValue().toStringUtf8();
            this.typeDetector.observe(columnName, curVal);
            continue;
          }
          if (!this.typeDetector.hasType(columnName)) {

            this.typeDetector.setType(columnName, "string");
          }
        }
      }
    }


    this.rowsRead += rowsInThisPage;
  }
}
