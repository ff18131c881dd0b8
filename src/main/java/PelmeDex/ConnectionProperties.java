package PelmeDex;

public class ConnectionProperties {
	 public static void applyConnectionProperties(ExecutionContext ctx, RequestContext client) throws HBaseException 
	    {
	        String server, port, user, password;
	        ConnectionSettings settings = (ConnectionSettings)ctx.getAttribute("connection");
	        
	        server = settings.get("Server");
	        port   = StringUtil.defaultString(settings.get("Port"), "");
	        if(!StringUtil.isEmpty(server)) 
	        {
	            if(server.startsWith("http://") && port.equals("80") || server.startsWith("https://") && port.equals("443")) 
	            {
	            	port = "";
	            }
	            client.setProperty("Server",server);
	        }
	        if(!StringUtil.isEmpty(port)) 
	        {
	        	client.setProperty("Port",port);
	        }
	    
	        String authScheme = settings.get("authscheme").toUpperCase();
	        client.setProperty("authscheme", authScheme);
	        
	        user     = settings.get("user");
	        password = settings.get("password");
	        
	        if(StringUtil.equals(authScheme, "BASIC") && (StringUtil.isEmpty(user) || StringUtil.isEmpty(password)))
	        {
	            throw Errors.wrap(new ParseError("User and Password are required when AuthScheme is set to BASIC"));
	        }
	        if(!StringUtil.isEmpty(user)) 
	        {
	            client.setProperty("user", user);
	        }
	        if(!StringUtil.isEmpty(password)) 
	        {
	            client.setProperty("password", password);
	        }
	  
	        if(StringUtil.isEmpty(client.getProperty("kerberostoken")) && !StringUtil.isEmpty(settings.get("KerberosToken"))) 
	        {
	        	client.setProperty("kerberostoken",settings.get("KerberosToken"));
	        }
	        if(!StringUtil.isEmpty(settings.get("PageSize"))) 
	        {
	        	client.setProperty("PageSize",settings.get("PageSize"));
	        }
	        if(!StringUtil.isEmpty(settings.get("TypeDetectionScheme"))) 
	        {
	        	client.setProperty("TypeDetectionScheme", settings.get("TypeDetectionScheme"));
	        }
	        if(!StringUtil.isEmpty(settings.get("RowScanDepth"))) 
	        {
	        	client.setProperty("RowScanDepth", settings.get("RowScanDepth"));
	        }
	        if(!StringUtil.isEmpty(settings.get("RetrieveSelectedColumnsOnly"))) 
	        {
	        	client.setProperty("RetrieveSelectedColumnsOnly", settings.get("RetrieveSelectedColumnsOnly"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ResetTableMetadataOnDelete"))) 
	        {
	        	client.setProperty("ResetTableMetadataOnDelete", settings.get("ResetTableMetadataOnDelete"));
	        }
	        if(!StringUtil.isEmpty(settings.get("IncludeDisabledTables"))) 
	        {
	        	client.setProperty("IncludeDisabledTables", settings.get("IncludeDisabledTables"));
	        }
	        if(!StringUtil.isEmpty(settings.get("UseSQLFiltering"))) 
	        {
	        	client.setProperty("UseSQLFiltering", settings.get("UseSQLFiltering"));
	        }
	        if(!StringUtil.isEmpty(settings.get("connectionobject"))) 
	        {
	        	client.setProperty("connectionobject", settings.get("connectionobject"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ExposeColumnTimestamp"))) 
	        {
	        	client.setProperty("ExposeColumnTimestamp", settings.get("ExposeColumnTimestamp"));
	        }
	        if(!StringUtil.isEmpty(settings.get("ColumnEncoding"))) 
	        {
	        	client.setProperty("ColumnEncoding", settings.get("ColumnEncoding"));
	        } 
	        if(!StringUtil.isEmpty(settings.get("ScannerCaching"))) 
	        {
	        	client.setProperty("ScannerCaching", settings.get("ScannerCaching"));
	        }	        
	       
	        PropertyFileReader.apply(client,settings);
	       
	        //append server name to spn if it is specified
	        String spn = StringUtil.defaultString(client.getProperty("kerberosspn"), "");
	        if(spn.indexOf("/_HOST") > 0) 
	        {
	        	client.setProperty("kerberosspn", StringUtil.replace(spn, "/_HOST", "/" + server));
	        }
	        
	         client.setProperty("PostDataAfterNegotiate","false");
	    }
}
