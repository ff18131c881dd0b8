package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScanRequestHandler extends AbstractQuery implements Operation, Closeable { 	    
	 @Override
	 public void handle(RequestContext rc) throws HBaseException {
		 pushRow(rc); 
	 }
	 
	 @Override
	 public String getName() {
		 return null;
	 }
	 
	 private int pushCount = 0;
	 private int scannerLimit = 0;
	 
	 @Override
	 public void execute(ExecutionContext ec) throws HBaseException {
		    initConnection(ec);
		    // continuation cursor: url|pushCount|scannerLimit
		    String cursor = requestContext.getValue("rows@next");
		    boolean fetchPage = !StringUtil.isEmpty(cursor);
		    if (fetchPage) {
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
		      if (StringUtil.isEmpty(tableName)) {
		        throw Errors.wrap(new ParseError("TableName can not be empty."));
		      }    
		      requestContext.setValue("pushCount", String.valueOf(pushCount));
		      String parameter = StringUtil.valueOrDefault(requestContext.getValue("Parameter"), ""); 
		      if (!StringUtil.isEmpty(parameter)) {		    	  
		        SelectOptionsParser ph = new SelectOptionsParser(); 
		        StringListParser sp = new StringListParser(parameter, ph);	    
		    	sp.parse();
		    	Hashtable ht = ph.getParams();		    	
		        if (ht.get("LIMIT") != null) {
		          requestContext.setValue("scannerLimit", (String)((ArrayList)ht.get("LIMIT")).get(0));
		        }
		        
		        if (ht.get("STARTROW") != null) {
		        	requestContext.setValue("scannerStartRow", (String)((ArrayList)ht.get("STARTROW")).get(0));
		        }
		        
		        if (ht.get("STOPROW") != null) {
		        	requestContext.setValue("scannerStopRow", (String)((ArrayList)ht.get("STOPROW")).get(0));
		        }
		        
		        if (ht.get("COLUMNS") != null) {
		        	for (int i = 0; i < ((ArrayList)ht.get("COLUMNS")).size(); i++) {
		        		requestContext.addValue("columns", (String)((ArrayList)ht.get("COLUMNS")).get(i));
		        	}
		        }
		        if (ht.get("TIMERANGE") != null) {
		        	requestContext.setValue("scannerStartTimestamp", (String)((ArrayList)ht.get("TIMERANGE")).get(0));
		        	requestContext.setValue("scannerStopTimestamp", (String)((ArrayList)ht.get("TIMERANGE")).get(1));
		        }
		        if (ph.getOption() != null) {
		        	Filter filter = new FilterParser().parse(ph.getOption());
		        	requestContext.setValue("scannerFilter", filter.toJson());
		        }	    
		      }
		    }
	
		    requestContext.setValue("operation", "scan");
		    try {
		      executionContext.execute(new HbaseScanResponseParser(), requestContext, this);
		    }
		    catch (Exception ex) {
		      throw Errors.wrap(ex);
		    }
	}
}
