/*
 * Holds proxy connection settings behind getters and setters; after setConnected(true), the
 * setters for host, port, type, user, password, authorization and auto-detect throw error 211
 * until the flag is cleared. Setting the user or password rebuilds the authorization string from
 * both values, and setType fills in a default port when none is set. Equality compares the stored
 * values but ignores the connected and active flags.
 */
package PelmeDex;

public class FirewallSettings extends BaseSettings
{
    /**
     * Lock flag checked by most setters; only setConnected changes it.
     */
    private boolean connected;
    /**
     * Base64 of "user:password" after setUser or setPassword, or whatever setAuthorization last
     * stored.
     */
    private String authorization;
    private String host;
    private String password;
    private String user;
    private String nonProxyHosts;
    private String proxyRealm;
    /**
     * Zero means no port chosen; setType replaces zero with a default.
     */
    private int port;
    private int type;
    private boolean autoDetect;
    private boolean enabled;
    private boolean active;

    public FirewallSettings()
    {
        autoDetect = false;
        nonProxyHosts = "";
        proxyRealm    = "";
        enabled       = true;
        active = false;
        port = 0;
        type = 0;
        connected = false;
        authorization = "";
        host = "";
        password    = "";
        user        = "";
    }

    public String getAuthorization()
    {
        return authorization;
    }

    public String getHost()
    {
        return host;
    }

    public String getPassword()
    {
        return password;
    }

    public int getPort()
    {
        return port;
    }

    public int getType()
    {
        return type;
    }

    public String getUser()
    {
        return user;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAutoDetect()
    {
        return autoDetect;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getNonProxyHosts()
    {
        return nonProxyHosts;
    }

    public String getProxyRealm()
    {
        return proxyRealm;
    }

    //------------------------------------------ Set Methods ----------------------------------------------------------------

    public void setAuthorization(String settingValue) throws ErrorCodeException
    {
        // A value stored here is replaced by the next setUser or setPassword call, since both
        // rebuild it.
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall Authorization while connected.");
        authorization = settingValue != null ? settingValue : "";
    }
    
    public void setHost(String settingValue)
    {
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall Host while connected.");
        host = settingValue != null ? settingValue : "";
    }

    public void setPassword(String settingValue)
    {
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall Password while connected.");
        password = settingValue != null ? settingValue : "";
        encodeCredentials();
    }

    public void setPort(int settingValue)
    {
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall Port while connected.");
        port = settingValue;
    }

    public void setType(int settingValue)
    {
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall Type while connected.");
        // Example: with port 0, setType(1) gives port 80 and setType(2) gives 1080; a port already
        // set, say 8080, is kept, and setType(0) leaves the port untouched.
        type = settingValue;

        //port 0 with a firewall type set means use the default port of that type
        if(port == 0 && settingValue != 0)
            port = (settingValue == 1 ? 80 : 1080);
    }

    public void setUser(String settingValue)
    {
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall User while connected.");
        user = settingValue != null ? settingValue : "";
        encodeCredentials();
    }

    public void setAutoDetect(boolean settingValue)
    {
        // The feature check runs before the connected check, so enabling auto-detect where it is
        // unsupported reports 702 even while connected.
        if(settingValue && !ServerSoftwareCheck.supportsFeature(ServerSoftwareCheck.FEATURE_PROXY_AUTODETECT))
            throw new ErrorCodeException(702, "Automatic firewall detection functionality is not available in android.");
            
        if(connected)  throw new ErrorCodeException(211, "Cannot change Firewall AutoDetect while connected.");
        autoDetect = settingValue;
    }

    public void setNonProxyHosts(String hosts)
    {
        // No connected check applies here or in setProxyRealm, and the value is stored as given,
        // without the null-to-empty mapping the other setters use.
        nonProxyHosts = hosts;
    }

    public void setProxyRealm(String realm)
    {
        proxyRealm = realm;
    }

    // rebuilds the authorization value from "user:password"
    private void encodeCredentials()
    {
        // With user and password both empty, authorization is cleared; if either is set, e.g. user
        // "u" with an empty password, the encoded text is "u:".
        if((user.length() == 0) && (password.length() == 0)){
            authorization = "";
        }
        else{
            authorization = StringUtil.base64Encode(ByteStringUtils.toBytes(user+":"+password));
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

/**
   * Enables or disables use of the settings defined here.
   * @param mode - True to enable the settings, false to disable
   */

    public void setEnabled(boolean mode)
    {
        enabled = mode;
    }

//------------------------------------ Internal Methods ---------------------------------------------------
  
  public void setConnected(boolean state)
  {
    // This flag is the only switch for the setters' error 211 lock.
    connected = state;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof FirewallSettings)) return false;
    FirewallSettings conv = (FirewallSettings)o;

    // connected and active are not compared, so a connected instance equals an otherwise identical
    // unconnected one.
    return authorization.equals(conv.authorization) &&
           host.equals(conv.host) &&
           password.equals(conv.password) &&
           user.equals(conv.user) &&
           nonProxyHosts.equals(conv.nonProxyHosts) &&
           proxyRealm.equals(conv.proxyRealm) &&
           autoDetect == conv.autoDetect &&
           port == conv.port &&
           type == conv.type &&
           enabled == conv.enabled;
  }
}
