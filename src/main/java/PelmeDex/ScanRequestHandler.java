/*
 * Runs a scan request. execute fills the request context with scan settings parsed from the
 * Parameter text or, for a follow-up page, with values from a continuation cursor. It then marks
 * the operation as scan and hands the context to the execution context together with an
 * HbaseScanResponseParser and this handler. Results come back through handle, which forwards the
 * context to pushRow.
 */
package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScanRequestHandler extends AbstractQuery implements Operation, RowHandler { 	    
	 @Override
	 public void handle(RequestContext rc) throws HBaseException {
		 pushRow(rc); 
	 }
	 
	 @Override
	 public String getName() {
		 return null;
	 }
	 
	 /**
	  * Set from the cursor on a follow-up page, where pushCount is one more than the count the
	  * cursor carries.
	  */
	 private int pushCount = 0;
	 private int scannerLimit = 0;
	 
	 @Override
	 public void execute(ExecutionContext ec) throws HBaseException {
		    initConnection(ec);
		    // continuation cursor: url|pushCount|scannerLimit
		    String cursor = requestContext.getValue("rows@next");
		    // A non-empty rows@next means a follow-up page, so TableName and Parameter are not
		    // read.
		    boolean fetchPage = !StringUtil.isEmpty(cursor);
		    if (fetchPage) {
		      // Example: cursor u|3|100 sets url u, pushCount 4 and scannerLimit 100; the cursor
		      // needs at least three parts.
		      String[] values = ByteStringUtils.splitString(cursor, "|", false, true);
		      requestContext.setValue("url", values[0]);
		      int fetchCount = StringUtil.toInt(values[1]);
		      pushCount = (fetchCount + 1);
		      requestContext.setValue("pushCount", String.valueOf(pushCount));
		      scannerLimit = StringUtil.toInt(values[2]);
		      requestContext.setValue("scannerLimit", String.valueOf(scannerLimit));
		    }
		    else
		    {
		      String tableName = StringUtil.valueOrDefault(requestContext.getValue("TableName"), "");
		      // A first page needs a table name; a missing or empty one is reported as a wrapped
		      // ParseError.
		      if (StringUtil.isEmpty(tableName)) {
		        throw Errors.wrap(new ParseError("TableName can not be empty."));
		      }    
		      // pushCount still holds its current value here, which is 0 on a fresh handler.
		      requestContext.setValue("pushCount", String.valueOf(pushCount));
		      String parameter = StringUtil.valueOrDefault(requestContext.getValue("Parameter"), ""); 
		      if (!StringUtil.isEmpty(parameter)) {		    	  
		        SelectOptionsParser options = new SelectOptionsParser(); 
		        StringListParser parser = new StringListParser(parameter, options);	    
		    	parser.parse();
		    	// Only the first value of LIMIT, STARTROW and STOPROW is used, every COLUMNS value
		    	// is added, and TIMERANGE needs at least two values, start then stop.
		    	Hashtable<String, ArrayList<String>> params = options.getParams();		    	
		        if (params.get("LIMIT") != null) {
		          requestContext.setValue("scannerLimit", params.get("LIMIT").get(0));
		        }
		        
		        if (params.get("STARTROW") != null) {
		        	requestContext.setValue("scannerStartRow", params.get("STARTROW").get(0));
		        }
		        
		        if (params.get("STOPROW") != null) {
		        	requestContext.setValue("scannerStopRow", params.get("STOPROW").get(0));
		        }
		        
		        if (params.get("COLUMNS") != null) {
		        	for (int i = 0; i < params.get("COLUMNS").size(); i++) {
		        		requestContext.addValue("columns", params.get("COLUMNS").get(i));
		        	}
		        }
		        if (params.get("TIMERANGE") != null) {
		        	requestContext.setValue("scannerStartTimestamp", params.get("TIMERANGE").get(0));
		        	requestContext.setValue("scannerStopTimestamp", params.get("TIMERANGE").get(1));
		        }
		        // Any free option text is parsed as a filter and stored as JSON.
		        if (options.getOption() != null) {
		        	Filter filter = new FilterParser().parse(options.getOption());
		        	requestContext.setValue("scannerFilter", filter.toJson());
		        }	    
		      }
		    }
	
		    requestContext.setValue("operation", "scan");
		    try {
		      // Any exception from the scan is rethrown through Errors.wrap.
		      executionContext.execute(new HbaseScanResponseParser(), requestContext, this);
		    }
		    catch (Exception ex) {
		      throw Errors.wrap(ex);
		    }
	}
}
