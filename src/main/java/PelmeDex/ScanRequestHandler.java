package PelmeDex;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScanRequestHandler extends AbstractQuery implements Operation, Closeable { 	    
	 @Override
	 public void finish(RequestContext rc) throws HBaseException {
		 client.release(); 
	 }
	 
	 @Override
	 public String getCursor() {
		 return null;
	 }
	 
	 private int pushCount = 0;
	 private int scannerLimit = 0;
	 
	 @Override
	 public void execute(ExecutionContext ec) throws HBaseException {
		    prepare(ec);
		    // continuation cursor: url|pushCount|scannerLimit
		    String cursor = settings.get("rows@next");
		    boolean fetchPage = !StringUtil.isEmpty(cursor);
		    if (fetchPage) {
		      String[] values = StringUtil.split(cursor, false, "|");
		      settings.set("url", values[0]);
		      int fetchCount = StringUtil.toInt(values[1]);
		      pushCount = (fetchCount + 1);
		      settings.set("pushCount", StringUtil.valueOf(pushCount));
		      scannerLimit = StringUtil.toInt(values[2]);
		      settings.set("scannerLimit", StringUtil.valueOf(scannerLimit));
		    }
		    else
		    {
		      String tableName = StringUtil.defaultIfNull(settings.get("TableName"), "");
		      if (StringUtil.isEmpty(tableName)) {
		        throw Errors.wrap(new ParseError("TableName can not be empty."));
		      }    
		      settings.set("pushCount", StringUtil.valueOf(pushCount));
		      String parameter = StringUtil.defaultIfNull(settings.get("Parameter"), ""); 
		      if (!StringUtil.isEmpty(parameter)) {		    	  
		        SelectOptionsParser ph = new SelectOptionsParser(); 
		        StringListParser sp = new StringListParser(parameter, ph);	    
		    	sp.parse();
		    	Hashtable ht = ph.getParams();		    	
		        if (ht.get("LIMIT") != null) {
		          settings.set("scannerLimit", (String)((ArrayList)ht.get("LIMIT")).get(0));
		        }
		        
		        if (ht.get("STARTROW") != null) {
		        	settings.set("scannerStartRow", (String)((ArrayList)ht.get("STARTROW")).get(0));
		        }
		        
		        if (ht.get("STOPROW") != null) {
		        	settings.set("scannerStopRow", (String)((ArrayList)ht.get("STOPROW")).get(0));
		        }
		        
		        if (ht.get("COLUMNS") != null) {
		        	for (int i = 0; i < ((ArrayList)ht.get("COLUMNS")).size(); i++) {
		        		settings.set("columns", (String)((ArrayList)ht.get("COLUMNS")).get(i), i);
		        	}
		        }
		        if (ht.get("TIMERANGE") != null) {
		        	settings.set("scannerStartTimestamp", (String)((ArrayList)ht.get("TIMERANGE")).get(0));
		        	settings.set("scannerStopTimestamp", (String)((ArrayList)ht.get("TIMERANGE")).get(1));
		        }
		        if (ph.getOption() != null) {
		        	Filter filter = new FilterParser().parse(ph.getOption());
		        	settings.set("scannerFilter", filter.toFilterString());
		        }	    
		      }
		    }
	
		    try {
		      client.execute(new HbaseScanResponseParser(), settings, this);
		    }
		    catch (Exception ex) {
		      throw Errors.wrap((Throwable) ex);
		    }
	}
}
