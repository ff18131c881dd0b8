/*
 * Copies connection settings from the execution context's "connection" property onto a request
 * client: server and port (dropping port 80 for http and 443 for https), the upper-cased auth
 * scheme, credentials, a Kerberos token and a series of optional tuning keys. It then lets
 * PropertyFileReader.apply act on the client, expands a "/_HOST" placeholder in the Kerberos SPN
 * with the server, and finally forces PostDataAfterNegotiate to false. BASIC auth without both a
 * user and a password raises a wrapped parse error.
 */
package PelmeDex;

public class ConnectionProperties {
	 public static void applyConnectionProperties(ExecutionContext ctx, RequestContext client) throws HBaseException 
	    {
	        String server, port, user, password;
	        ConnectionSettings settings = (ConnectionSettings)ctx.getProperty("connection");
	        
	        server = settings.get("Server");
	        // A missing port becomes "", so the equals checks below never see null.
	        port   = StringUtil.valueOrDefault(settings.get("Port"), "");
	        if(!StringUtil.isEmpty(server)) 
	        {
	            if(server.startsWith("http://") && port.equals("80") || server.startsWith("https://") && port.equals("443")) 
	            {
	            	port = "";
	            }
	            client.setValue("Server",server);
	        }
	        if(!StringUtil.isEmpty(port)) 
	        {
	        	client.setValue("Port",port);
	        }
	    
	        // authscheme must be present, because calling toUpperCase on a null result throws
	        // NullPointerException.
	        String authScheme = settings.get("authscheme").toUpperCase();
	        client.setValue("authscheme", authScheme);
	        
	        user     = settings.get("user");
	        password = settings.get("password");
	        
	        if(StringUtil.equals(authScheme, "BASIC") && (StringUtil.isEmpty(user) || StringUtil.isEmpty(password)))
	        {
	            throw Errors.wrap(new ParseError("User and Password are required when AuthScheme is set to BASIC"));
	        }
	        if(!StringUtil.isEmpty(user)) 
	        {
	            client.setValue("user", user);
	        }
	        if(!StringUtil.isEmpty(password)) 
	        {
	            client.setValue("password", password);
	        }
	  
	        // A token already on the client wins; the setting only fills an empty slot.
	        if(StringUtil.isEmpty(client.getValue("kerberostoken")) && !StringUtil.isEmpty(settings.get("KerberosToken"))) 
	        {
	        	client.setValue("kerberostoken",settings.get("KerberosToken"));
	        }
	        // Each optional key is copied only when non-empty, so any value the client already
	        // holds stays in place otherwise.
	        if(!StringUtil.isEmpty(settings.get("PageSize"))) 
	        {
	        	client.setValue("PageSize",settings.get("PageSize"));
	        }
	        if(!StringUtil.isEmpty(settings.get("TypeDetectionScheme"))) 
	        {
	        	client.setValue("TypeDetectionScheme", settings.get("TypeDetectionScheme"));
	        }
	        if(!StringUtil.isEmpty(settings.get("RowScanDepth"))) 
	        {
	        	client.setValue("RowScanDepth", settings.get("RowScanDepth"));
	        }
	        if(!StringUtil.isEmpty(settings.get("RetrieveSelectedColumnsOnly"))) 
	        {
	        	client.setValue("RetrieveSelectedColumnsOnly", settings.get("RetrieveSelectedColumnsOnly"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ResetTableMetadataOnDelete"))) 
	        {
	        	client.setValue("ResetTableMetadataOnDelete", settings.get("ResetTableMetadataOnDelete"));
	        }
	        if(!StringUtil.isEmpty(settings.get("IncludeDisabledTables"))) 
	        {
	        	client.setValue("IncludeDisabledTables", settings.get("IncludeDisabledTables"));
	        }
	        if(!StringUtil.isEmpty(settings.get("UseSQLFiltering"))) 
	        {
	        	client.setValue("UseSQLFiltering", settings.get("UseSQLFiltering"));
	        }
	        if(!StringUtil.isEmpty(settings.get("connectionobject"))) 
	        {
	        	client.setValue("connectionobject", settings.get("connectionobject"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ExposeColumnTimestamp"))) 
	        {
	        	client.setValue("ExposeColumnTimestamp", settings.get("ExposeColumnTimestamp"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ColumnEncoding"))) 
	        {
	        	client.setValue("ColumnEncoding", settings.get("ColumnEncoding"));
	        } 
	        if(!StringUtil.isEmpty(settings.get("ScannerCaching"))) 
	        {
	        	client.setValue("ScannerCaching", settings.get("ScannerCaching"));
	        }	        
	       
	        // Runs after the explicit copies, so the SPN step below sees whatever kerberosspn the
	        // client holds at that point.
	        PropertyFileReader.apply(client,settings);
	       
	        //append server name to spn if it is specified
	        String spn = StringUtil.valueOrDefault(client.getValue("kerberosspn"), "");
	        // indexOf > 0 requires text before "/_HOST"; e.g. "HTTP/_HOST" with server "db1"
	        // becomes "HTTP/db1", but a value starting with "/_HOST" is left unchanged.
	        if(spn.indexOf("/_HOST") > 0) 
	        {
	        	client.setValue("kerberosspn", StringUtil.replace(spn, "/_HOST", "/" + server));
	        }
	        
	         // Set last, so any earlier PostDataAfterNegotiate value on the client is overwritten.
	         client.setValue("PostDataAfterNegotiate","false");
	    }
}
